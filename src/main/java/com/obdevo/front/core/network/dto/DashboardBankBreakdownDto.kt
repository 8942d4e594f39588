/*
 * One bank's payment count and total amount; all three fields may be null.
 */
package com.obdevo.front.core.network.dto

data class DashboardBankBreakdownDto(
    val bank_name: String?,
    val payments_count: Int?,
    val total_amount: Double?
)
