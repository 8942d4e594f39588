/*
 * Support contact form payload; preferred_channel is nullable and has no default.
 */
package com.obdevo.front.core.network.dto

data class SubmitSupportContactRequest(
    val category: String,
    val subject: String,
    val message: String,
    val preferred_channel: String?
)
