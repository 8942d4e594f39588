/*
 * Holds a profile update reply, where both message and user may be null.
 */
package com.obdevo.front.core.network.dto

data class UpdateProfileResponse(
    val message: String?,
    val user: UserDto?
)
