/*
 * Hosts the statistics list as the content of a box-scoped pull-to-refresh slot. It lays out a
 * padded, full-width LazyColumn whose rows come from StatisticsScreenLazyColumnContent, built with
 * the same back callback, state and view model.
 */
package com.obdevo.front.features.statistics.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class StatisticsScreenPullToRefreshContent(
    private val onBack: () -> Unit,
    private val state: State<StatisticsUiState>,
    private val viewModel: StatisticsViewModel,
) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(pullToRefreshScope: BoxScope) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(start = 16.dp, top = 48.dp, end = 16.dp, bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            content = StatisticsScreenLazyColumnContent(onBack, state, viewModel),
        )
    }
}
