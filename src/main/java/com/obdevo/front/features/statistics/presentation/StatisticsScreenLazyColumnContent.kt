/*
 * Builds the statistics list rows from the current UI state. It always adds the header and actions
 * rows, adds an error row when a message is set, and then adds either loading placeholders or the
 * content rows.
 */
package com.obdevo.front.features.statistics.presentation

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State

/**
 * Implements the LazyListScope receiver lambda as a class, so an instance can be passed directly
 * as LazyColumn content.
 */
internal class StatisticsScreenLazyColumnContent(
    private val onBack: () -> Unit,
    private val state: State<StatisticsUiState>,
    private val viewModel: StatisticsViewModel,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyList: LazyListScope) {
        lazyList.item { StatisticsHeaderItem(onBack, state) }
        lazyList.item { StatisticsActionsItem(viewModel, state) }
        // The error row goes above the loading and content rows, so it can show alongside either
        // of them.
        if (state.value.errorMessage != null) {
            lazyList.item { StatisticsErrorItem(viewModel, state) }
        }

        // Placeholder rows only while the first load has no data yet
        if (state.value.isLoading && state.value.data == null) {
            lazyList.items(4) { StatisticsLoadingPlaceholder() }
        } else {
            // This branch also runs while loading when data already exists, so a refresh keeps the
            // earlier data on screen.
            lazyList.item { StatisticsContentHeader(state) }
            lazyList.item { StatisticsContentBody(state) }
            lazyList.item { StatisticsContentFooter(state) }
        }
    }
}
