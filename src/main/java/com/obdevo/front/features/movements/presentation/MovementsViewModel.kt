/*
 * Keeps a paged, filterable list of movements in one state flow and fills it from the repository,
 * starting with a first load at construction. Search typing, bank filter changes and manual
 * refreshes all go through refresh, which restarts at page one, while loadMore appends the next
 * page. loadPage starts no new fetch while a load flag is set; a reload asked for meanwhile is
 * remembered in reloadPending and replayed when that fetch ends.
 */
package com.obdevo.front.features.movements.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obdevo.front.features.movements.data.MovementsPage
import com.obdevo.front.features.movements.data.MovementsRepository
import com.obdevo.front.features.movements.data.MovementsResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Number of items asked for in every fetch.
 */
private const val PAGE_SIZE = 20

class MovementsViewModel(
    private val repository: MovementsRepository = MovementsRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(MovementsUiState())
    val uiState: StateFlow<MovementsUiState> = _uiState.asStateFlow()

    /**
     * Holds the pending debounce, so each keystroke cancels the one before it.
     */
    private var searchJob: Job? = null

    // Set when a reload arrives while a load runs; that load then reloads with the newest filter.
    private var reloadPending = false

    init {
        refresh()
    }

    fun onSearchQueryChange(value: String) {
        _uiState.update { it.copy(searchQuery = value) }
        searchJob?.cancel()
        // Debounce typing before reloading the list.
        searchJob = viewModelScope.launch {
            delay(450)
            refresh()
        }
    }

    fun onBankFilterSelected(filter: MovementBankFilter) {
        if (_uiState.value.selectedBank == filter) return
        _uiState.update { it.copy(selectedBank = filter) }
        refresh()
    }

    fun refresh() {
        // A non-empty list means a pull-to-refresh that keeps items on screen; an empty list shows
        // the full loading state instead.
        loadPage(reset = true, isManualRefresh = _uiState.value.movements.isNotEmpty())
    }

    fun loadMore() {
        val state = _uiState.value
        // Skipped while any load runs or after the last page, so repeated scroll events cannot
        // request the same page twice.
        if (state.isLoading || state.isRefreshing || state.isLoadingMore || !state.hasMore) return
        loadPage(reset = false, isManualRefresh = false)
    }

    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    private fun loadPage(reset: Boolean, isManualRefresh: Boolean) {
        val current = _uiState.value
        // While any load is in flight, a new reload is not started but runs once that load ends,
        // so a filter or query changed meanwhile is still listed.
        if (current.isLoading || current.isRefreshing || current.isLoadingMore) {
            reloadPending = true
            return
        }
        // A reset always asks for page 1; otherwise currentPage 3, for example, gives page 4.
        val nextPage = if (reset) 1 else current.currentPage + 1

        _uiState.update {
            when {
                reset && isManualRefresh -> it.copy(isRefreshing = true, errorMessage = null)
                // A first load also clears currentPage and re-arms hasMore; a manual refresh keeps
                // them until the new page arrives.
                reset -> it.copy(isLoading = true, errorMessage = null, currentPage = 0, hasMore = true)
                else -> it.copy(isLoadingMore = true, errorMessage = null)
            }
        }

        viewModelScope.launch {
            // Filter and query are read when the coroutine runs, so they are the newest values at
            // fetch time.
            val bank = _uiState.value.selectedBank.apiValue
            val query = _uiState.value.searchQuery.trim()
            when (val result = repository.fetchMovements(nextPage, PAGE_SIZE, bank, query)) {
                is MovementsResult.Error -> {
                    // On failure the list and paging stay as they were; only the flags are cleared
                    // and the message is set.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            isLoadingMore = false,
                            errorMessage = result.message
                        )
                    }
                }
                is MovementsResult.Success -> {
                    val page: MovementsPage = result.data
                    val meta = page.meta
                    // A reset replaces the list; load-more appends the new page to it.
                    val merged = if (reset) page.items else _uiState.value.movements + page.items
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            isLoadingMore = false,
                            movements = merged,
                            currentPage = meta?.current_page ?: nextPage,
                            hasMore = (meta?.current_page ?: nextPage) < (meta?.last_page ?: (meta?.current_page ?: nextPage)),
                            totalCount = meta?.total ?: merged.size,
                            errorMessage = null
                        )
                    }
                }
            }
            // Several reloads asked for during the load collapse into this single refresh.
            if (reloadPending) {
                reloadPending = false
                refresh()
            }
        }
    }
}
