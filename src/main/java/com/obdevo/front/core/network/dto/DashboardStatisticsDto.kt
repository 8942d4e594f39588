/*
 * Bundles business, filters, headline and per-bank and timeline lists for statistics; either list
 * may be null, not just empty.
 */
package com.obdevo.front.core.network.dto

data class DashboardStatisticsDto(
    val business: BusinessDto?,
    val filters: DashboardStatisticsFiltersDto?,
    val headline: DashboardStatisticsHeadlineDto?,
    val bank_breakdown: List<DashboardBankBreakdownDto>?,
    val timeline: List<DashboardTimelinePointDto>?
)
