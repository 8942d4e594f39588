/*
 * Wraps the summary under a nullable data field, checked before use.
 */
package com.obdevo.front.core.network.dto

data class DashboardSummaryResponse(
    val data: DashboardSummaryDto?
)
