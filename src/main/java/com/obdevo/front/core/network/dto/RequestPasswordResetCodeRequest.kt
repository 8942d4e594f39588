package com.obdevo.front.core.network.dto

/**
 * Body of the reset-code request; the backend mails a code to this address.
 */
data class RequestPasswordResetCodeRequest(
    val email: String
)
