/*
 * Holds the reply to a reset code check, where every field, including verified, may be null.
 */
package com.obdevo.front.core.network.dto

data class VerifyPasswordResetCodeResponse(
    val message: String?,
    val verified: Boolean?,
    val expires_at: String?
)
