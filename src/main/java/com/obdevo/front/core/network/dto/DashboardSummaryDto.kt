/*
 * Dashboard summary with business, today and all-time totals, device counts and the last payment,
 * each field nullable.
 */
package com.obdevo.front.core.network.dto

data class DashboardSummaryDto(
    val business: BusinessDto?,
    val today_total_amount: Double?,
    val all_time_total_amount: Double?,
    val today_payments_count: Int?,
    val online_devices_count: Int?,
    val total_devices_count: Int?,
    val last_payment: PaymentNotificationDto?
)
