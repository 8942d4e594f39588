/*
 * Support contact details; every field, including the channels list, may be null.
 */
package com.obdevo.front.core.network.dto

data class SupportContactDto(
    val email: String?,
    val privacy_email: String?,
    val whatsapp: String?,
    val phone: String?,
    val website: String?,
    val location: String?,
    val channels: List<ContactChannelDto>?
)
