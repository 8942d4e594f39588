/*
 * Device update body; every field defaults to null, so any can be left out.
 */
package com.obdevo.front.core.network.dto

data class UpdateDeviceRequestBody(
    val device_name: String? = null,
    val device_type: String? = null,
    val status: String? = null
)
