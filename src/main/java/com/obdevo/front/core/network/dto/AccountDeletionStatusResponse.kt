/*
 * Repeats AccountDeletionConfigDto's settings fields and adds a pending flag and a nested request,
 * both nullable and not tied together by the type.
 */
package com.obdevo.front.core.network.dto

data class AccountDeletionStatusResponse(
    val has_pending_request: Boolean?,
    val grace_days: Int?,
    val confirmation_word: String?,
    val audit_mode: String?,
    val warning_title: String?,
    val warning_message: String?,
    val warning_points: List<String>?,
    val request: AccountDeletionRequestDto?
)
