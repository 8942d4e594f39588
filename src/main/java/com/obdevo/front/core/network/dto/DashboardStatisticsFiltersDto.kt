/*
 * Bank name and date range filters for statistics, held as strings, each possibly null.
 */
package com.obdevo.front.core.network.dto

data class DashboardStatisticsFiltersDto(
    val bank_name: String?,
    val date_from: String?,
    val date_to: String?
)
