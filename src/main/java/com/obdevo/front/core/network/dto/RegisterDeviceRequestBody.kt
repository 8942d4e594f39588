/*
 * Carries a device registration; platform defaults to "android", while app_version and status
 * default to null.
 */
package com.obdevo.front.core.network.dto

data class RegisterDeviceRequestBody(
    val uuid: String,
    val device_name: String,
    val device_type: String,
    val platform: String = "android",
    val app_version: String? = null,
    val status: String? = null
)
