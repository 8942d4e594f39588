/*
 * Carries email and password, plus a device name that defaults to "android-app" when not given.
 */
package com.obdevo.front.core.network.dto

data class LoginRequest(
    val email: String,
    val password: String,
    val device_name: String = "android-app"
)
