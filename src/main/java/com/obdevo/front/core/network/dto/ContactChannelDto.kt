/*
 * Holds one contact channel; every field is nullable and may be absent.
 */
package com.obdevo.front.core.network.dto

data class ContactChannelDto(
    val id: String?,
    val title: String?,
    val description: String?,
    val value: String?,
    val action_url: String?
)
