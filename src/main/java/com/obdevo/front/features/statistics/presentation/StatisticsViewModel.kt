/*
 * Holds the statistics screen's state in one StateFlow and fetches statistics from the repository
 * when the bank or date range changes. User actions update the state first and then call refresh.
 * If no data has arrived yet, refresh starts a full-screen load; otherwise it starts a pull-style
 * refresh. Only one fetch runs at a time: a request that arrives mid-fetch sets a flag, and the
 * running coroutine starts one more fetch when it ends, using the filters current at that moment.
 * Editing the date text switches the preset to CUSTOM without fetching until applyCustomDates is
 * called.
 */
package com.obdevo.front.features.statistics.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obdevo.front.features.statistics.data.StatisticsRepository
import com.obdevo.front.features.statistics.data.StatisticsResult
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StatisticsViewModel(
    private val repository: StatisticsRepository = StatisticsRepository(),
) : ViewModel() {

    private val _uiState = MutableStateFlow(StatisticsUiState())
    val uiState: StateFlow<StatisticsUiState> = _uiState.asStateFlow()

    // Set when a refresh arrives while a load runs; that load then refreshes with the newest filter.
    private var reloadPending = false

    init {
        refresh()
    }

    fun onBankSelected(filter: StatisticsBankFilter) {
        _uiState.update { it.copy(selectedBank = filter) }
        refresh()
    }

    fun onPresetSelected(preset: StatisticsRangePreset) {
        val today = LocalDate.now()
        val updatedState = when {
            preset.days != null -> {
                // The range includes today, so a 7-day preset chosen on the 10th gives a from-date
                // of the 4th, covering the 4th through the 10th.
                val fromDate = today.minusDays(preset.days - 1)
                _uiState.value.copy(
                    selectedPreset = preset,
                    dateFromInput = fromDate.toString(),
                    dateToInput = today.toString(),
                )
            }
            else -> _uiState.value.copy(selectedPreset = preset)
        }

        _uiState.value = updatedState
        // CUSTOM keeps the current date inputs and waits for applyCustomDates, so no fetch starts
        // here.
        if (preset != StatisticsRangePreset.CUSTOM) {
            refresh()
        }
    }

    fun onDateFromChanged(value: String) {
        _uiState.update {
            it.copy(
                selectedPreset = StatisticsRangePreset.CUSTOM,
                dateFromInput = value,
            )
        }
    }

    fun onDateToChanged(value: String) {
        _uiState.update {
            it.copy(
                selectedPreset = StatisticsRangePreset.CUSTOM,
                dateToInput = value,
            )
        }
    }

    fun applyCustomDates() {
        refresh()
    }

    fun refresh() {
        // Existing data picks the mode: the first load sets isLoading, and later loads set
        // isRefreshing so the screen can keep showing its data.
        load(_uiState.value.data != null)
    }

    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    private fun load(isManualRefresh: Boolean) {
        val currentState = _uiState.value
        // While a request is in flight, a new one runs once that one ends
        if (currentState.isLoading || currentState.isRefreshing) {
            reloadPending = true
            return
        }

        // Setting the flag before launching means any call that arrives before this fetch ends is
        // deferred instead of starting a parallel request.
        _uiState.update {
            if (isManualRefresh) it.copy(isRefreshing = true) else it.copy(isLoading = true)
        }

        viewModelScope.launch {
            // Filters are read from the state when the coroutine runs, and blank date inputs are
            // sent as null.
            when (val result = repository.fetchStatistics(
                bankName = _uiState.value.selectedBank.apiValue,
                dateFrom = _uiState.value.dateFromInput.takeIf { it.isNotBlank() },
                dateTo = _uiState.value.dateToInput.takeIf { it.isNotBlank() },
            )) {
                is StatisticsResult.Success -> _uiState.update {
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        data = result.data,
                    )
                }
                is StatisticsResult.Error -> _uiState.update {
                    // On error the previous data stays in state alongside the message.
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        errorMessage = result.message,
                    )
                }
            }
            // The loading flags were cleared above, so this refresh passes the in-flight check,
            // and several deferred requests collapse into this one fetch.
            if (reloadPending) {
                reloadPending = false
                refresh()
            }
        }
    }
}
