/*
 * Carries the non-null email and code for checking a password reset code.
 */
package com.obdevo.front.core.network.dto

data class VerifyPasswordResetCodeRequest(
    val email: String,
    val code: String
)
