/*
 * Describes a business record; id and owner_user_id are Long, and every field is nullable.
 */
package com.obdevo.front.core.network.dto

data class BusinessDto(
    val id: Long?,
    val name: String?,
    val slug: String?,
    val status: String?,
    val timezone: String?,
    val currency: String?,
    val parser_version: String?,
    val owner_user_id: Long?
)
