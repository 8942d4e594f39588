/*
 * Describes a user whose five fields are all nullable, so callers must null-check each one.
 */
package com.obdevo.front.core.network.dto

data class UserDto(
    val id: Long?,
    val name: String?,
    val email: String?,
    val is_active: Boolean?,
    val last_login_at: String?
)
