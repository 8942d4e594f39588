/*
 * Wraps statistics under data, which may be null, so callers check it before use.
 */
package com.obdevo.front.core.network.dto

data class DashboardStatisticsResponse(
    val data: DashboardStatisticsDto?
)
