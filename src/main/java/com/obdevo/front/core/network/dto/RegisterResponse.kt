/*
 * Holds a registration reply in which message, user, business and token may each be null.
 */
package com.obdevo.front.core.network.dto

data class RegisterResponse(
    val message: String?,
    val user: UserDto?,
    val business: BusinessDto?,
    val token: String?
)
