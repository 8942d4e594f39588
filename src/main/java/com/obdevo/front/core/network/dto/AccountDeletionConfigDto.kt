/*
 * Holds account deletion settings and warning text; every field is nullable, so readers must
 * handle null.
 */
package com.obdevo.front.core.network.dto

data class AccountDeletionConfigDto(
    val grace_days: Int?,
    val confirmation_word: String?,
    val audit_mode: String?,
    val warning_title: String?,
    val warning_message: String?,
    val warning_points: List<String>?
)
