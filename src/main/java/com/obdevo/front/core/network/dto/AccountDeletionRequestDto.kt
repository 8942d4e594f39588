/*
 * Describes one deletion request; times stay as strings and every field is nullable.
 */
package com.obdevo.front.core.network.dto

data class AccountDeletionRequestDto(
    val status: String?,
    val requested_at: String?,
    val scheduled_for: String?,
    val reason: String?,
    val can_cancel: Boolean?
)
