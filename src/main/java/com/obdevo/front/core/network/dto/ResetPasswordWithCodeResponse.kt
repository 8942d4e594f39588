/*
 * Holds a password reset reply whose only field, message, may be null.
 */
package com.obdevo.front.core.network.dto

data class ResetPasswordWithCodeResponse(
    val message: String?
)
