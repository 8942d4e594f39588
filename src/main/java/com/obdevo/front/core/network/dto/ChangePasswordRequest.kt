/*
 * Carries the current password, the new password and its confirmation; all three are required and
 * non-null.
 */
package com.obdevo.front.core.network.dto

data class ChangePasswordRequest(
    val current_password: String,
    val password: String,
    val password_confirmation: String
)
