/*
 * Carries email, code, new password and its confirmation, all required and non-null.
 */
package com.obdevo.front.core.network.dto

data class ResetPasswordWithCodeRequest(
    val email: String,
    val code: String,
    val password: String,
    val password_confirmation: String
)
