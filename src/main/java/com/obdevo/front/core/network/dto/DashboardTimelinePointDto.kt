/*
 * Holds one dated point with a payment count and total amount; every field may be null.
 */
package com.obdevo.front.core.network.dto

data class DashboardTimelinePointDto(
    val date: String?,
    val payments_count: Int?,
    val total_amount: Double?,
)
