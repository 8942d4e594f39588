/*
 * Carries sign-up details with the legal-acceptance flag; device_name defaults to "android-app".
 */
package com.obdevo.front.core.network.dto

data class RegisterRequest(
    val name: String,
    val email: String,
    val password: String,
    val accepted_legal: Boolean,
    val device_name: String = "android-app"
)
