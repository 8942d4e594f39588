/*
 * Headline totals and counts for statistics; latest_payment_at stays a string and any field may be
 * null.
 */
package com.obdevo.front.core.network.dto

data class DashboardStatisticsHeadlineDto(
    val total_amount: Double?,
    val payments_count: Int?,
    val average_amount: Double?,
    val online_devices_count: Int?,
    val latest_payment_at: String?
)
