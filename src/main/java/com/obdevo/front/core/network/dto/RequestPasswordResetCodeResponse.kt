/*
 * Holds a reset-code reply with a message and an expiry in minutes, both nullable.
 */
package com.obdevo.front.core.network.dto

data class RequestPasswordResetCodeResponse(
    val message: String?,
    val expires_in_minutes: Int?
)
