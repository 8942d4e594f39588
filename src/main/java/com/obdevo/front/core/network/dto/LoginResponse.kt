/*
 * Holds a login reply; every field is nullable, so callers must null-check each.
 */
package com.obdevo.front.core.network.dto

data class LoginResponse(
    val message: String?,
    val user: UserDto?,
    val business: BusinessDto?,
    val token: String?
)
