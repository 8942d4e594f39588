/*
 * Holds the statistics screen's state, keeping date inputs as ISO yyyy-MM-dd strings from
 * LocalDate.toString.
 */
package com.obdevo.front.features.statistics.presentation

import com.obdevo.front.core.network.dto.DashboardStatisticsDto
import java.time.LocalDate

data class StatisticsUiState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val data: DashboardStatisticsDto? = null,
    val selectedBank: StatisticsBankFilter = StatisticsBankFilter.ALL,
    val selectedPreset: StatisticsRangePreset = StatisticsRangePreset.LAST_7_DAYS,
    val dateFromInput: String = LocalDate.now().minusDays(6).toString(),
    val dateToInput: String = LocalDate.now().toString(),
    val errorMessage: String? = null,
)
