/*
 * Holds a deletion reply: message, scheduled_for as text and grace_days, each of which may be
 * null.
 */
package com.obdevo.front.core.network.dto

data class RequestAccountDeletionResponse(
    val message: String?,
    val scheduled_for: String?,
    val grace_days: Int?
)
