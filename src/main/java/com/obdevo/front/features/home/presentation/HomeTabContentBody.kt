/*
 * Lays out the home tab as one vertically scrolling column: the header, the summary area, an
 * optional error, then up to five recent notifications. Each branch reads state.value inside
 * invoke, so Compose redraws the body when HomeUiState changes. The two navigation callbacks pass
 * straight through to SummaryGrid.
 */
package com.obdevo.front.features.home.presentation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.obdevo.front.core.designsystem.components.CPGlassCard
import com.obdevo.front.core.designsystem.theme.CPTheme

// Scrollable body of the home tab shown inside the pull-to-refresh box.
internal class HomeTabContentBody(
    private val onOpenStatistics: () -> Unit,
    private val onOpenDevices: () -> Unit,
    private val state: State<HomeUiState>
): ((@Composable (BoxScope) -> Unit)) {
    @Composable
    override fun invoke(pullToRefreshScope: BoxScope) {
                // The padding comes after verticalScroll, so it applies inside the scrolled
                // content, and the 56dp top and 120dp bottom gaps scroll with the column.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp)
                        .padding(top = 56.dp, bottom = 120.dp)
                ) {
                    // The business name prefers the summary's business and falls back to the
                    // profile's. Either name stays null until its data arrives.
                    HomeHeader(userName = state.value.me?.user?.name, businessName = state.value.summary?.business?.name ?: state.value.me?.business?.name)
                    Spacer(modifier = Modifier.height(20.dp))
                    // The loading line shows only when no summary exists yet. Once a summary is
                    // present, a reload keeps showing the old grid.
                    if (state.value.summary == null && state.value.isLoading) {
                        Text(
                            text = "Cargando resumen...",
                            color = CPTheme.colors.textMuted,
                            style = MaterialTheme.typography.bodySmall
                        )
                    } else {
                        // This branch also runs with a null summary after loading has finished, so
                        // SummaryGrid must handle null.
                        SummaryGrid(summary = state.value.summary, onOpenStatistics = onOpenStatistics, onOpenDevices = onOpenDevices)
                    }
                    // The error shows whenever errorMessage is set, whatever the loading flag or
                    // summary state.
                    state.value.errorMessage?.let { message ->
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(
                            text = message,
                            color = CPTheme.colors.danger,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                    Text(
                        text = "Movimientos recientes",
                        style = MaterialTheme.typography.titleMedium,
                        color = CPTheme.colors.text,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    if (state.value.notifications.isEmpty()) {
                        CPGlassCard {
                            Text(
                                text = "Sin movimientos todavia.",
                                color = CPTheme.colors.textMuted,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    } else {
                        // Only the first five notifications are drawn, in list order, each after
                        // an 8dp spacer. For example, with 8 notifications, items 6 to 8 are not
                        // shown.
                        state.value.notifications.take(5).forEach { notification ->
                            Spacer(modifier = Modifier.height(8.dp))
                            NotificationItem(n = notification)
                        }
                    }
                }
    }
}
