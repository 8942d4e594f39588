package com.obdevo.front.features.statistics.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obdevo.front.core.designsystem.components.CPGlassCard
import com.obdevo.front.core.designsystem.components.CPPrimaryButton
import com.obdevo.front.core.designsystem.components.CPTextField
import com.obdevo.front.core.designsystem.components.ObdeVoBackdrop
import com.obdevo.front.core.designsystem.theme.CPTheme
import com.obdevo.front.features.movements.presentation.InlineErrorCard
import com.obdevo.front.features.movements.presentation.formatAmount
import com.obdevo.front.features.support.presentation.formatDateTime

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StatisticsScreen(
    onBack: () -> Unit,
    viewModel: StatisticsViewModel = viewModel(),
) {
    // The rows read the State itself, so they follow each new value without new instances.
    val state = viewModel.uiState.collectAsStateWithLifecycle()

    ObdeVoBackdrop {
        PullToRefreshBox(
            isRefreshing = state.value.isRefreshing,
            onRefresh = { viewModel.refresh() },
            modifier = Modifier.fillMaxSize(),
        ) {
            StatisticsScreenPullToRefreshContent(onBack, state, viewModel)(this)
        }
    }
}

@Composable
internal fun StatisticsHeaderItem(onBack: () -> Unit, state: State<StatisticsUiState>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Regresar", tint = CPTheme.colors.text)
        }
        Column {
            Text(
                text = "Estadísticas",
                style = MaterialTheme.typography.headlineMedium,
                color = CPTheme.colors.text,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = state.value.data?.business?.name ?: "Resumen de tus pagos",
                style = MaterialTheme.typography.bodyMedium,
                color = CPTheme.colors.textMuted,
            )
        }
    }
}

@Composable
internal fun StatisticsActionsItem(viewModel: StatisticsViewModel, state: State<StatisticsUiState>) {
    val ui = state.value
    CPGlassCard {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Banco", style = MaterialTheme.typography.titleSmall, color = CPTheme.colors.text)
            ChipRow(StatisticsBankFilter.entries.map { StatisticsChipItem(it.label, it == ui.selectedBank) { viewModel.onBankSelected(it) } })
            Text("Rango", style = MaterialTheme.typography.titleSmall, color = CPTheme.colors.text)
            ChipRow(StatisticsRangePreset.entries.map { StatisticsChipItem(it.label, it == ui.selectedPreset) { viewModel.onPresetSelected(it) } })
            // Editing a date switches to CUSTOM; nothing is fetched until Aplicar.
            CPTextField(
                label = "Desde",
                value = ui.dateFromInput,
                onValueChange = viewModel::onDateFromChanged,
                leadingIcon = Icons.Outlined.CalendarToday,
                placeholder = "AAAA-MM-DD",
            )
            CPTextField(
                label = "Hasta",
                value = ui.dateToInput,
                onValueChange = viewModel::onDateToChanged,
                leadingIcon = Icons.Outlined.CalendarToday,
                placeholder = "AAAA-MM-DD",
            )
            if (ui.selectedPreset == StatisticsRangePreset.CUSTOM) {
                CPPrimaryButton(text = "Aplicar", onClick = viewModel::applyCustomDates)
            }
        }
    }
}

@Composable
private fun ChipRow(chips: List<StatisticsChipItem>) {
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        chips.forEach { chip ->
            FilterChip(selected = chip.selected, onClick = chip.onClick, label = { Text(chip.label) })
        }
    }
}

@Composable
internal fun StatisticsErrorItem(viewModel: StatisticsViewModel, state: State<StatisticsUiState>) {
    InlineErrorCard(state.value.errorMessage.orEmpty(), viewModel::clearError)
}

@Composable
internal fun StatisticsLoadingPlaceholder() {
    CPGlassCard {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .height(72.dp)
                .clip(CPTheme.radii.sm)
                .background(CPTheme.colors.surface.copy(alpha = 0.85f)),
        )
    }
}

@Composable
internal fun StatisticsContentHeader(state: State<StatisticsUiState>) {
    val data = state.value.data
    val headline = data?.headline
    val currency = data?.business?.currency ?: "COP"
    CPGlassCard {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("Total recibido", style = MaterialTheme.typography.bodySmall, color = CPTheme.colors.textMuted)
            Text(
                text = formatAmount(headline?.total_amount, currency),
                style = MaterialTheme.typography.headlineSmall,
                color = CPTheme.colors.primary,
                fontWeight = FontWeight.Bold,
            )
            HorizontalDivider(color = CPTheme.colors.glassBorder)
            StatLine("Pagos", (headline?.payments_count ?: 0).toString())
            StatLine("Promedio por pago", formatAmount(headline?.average_amount, currency))
            StatLine("Dispositivos online", (headline?.online_devices_count ?: 0).toString())
            StatLine("Último pago", headline?.latest_payment_at?.let(::formatDateTime) ?: "Sin fecha")
        }
    }
}

@Composable
internal fun StatisticsContentBody(state: State<StatisticsUiState>) {
    val data = state.value.data
    val currency = data?.business?.currency ?: "COP"
    StatisticsSection(title = "Por banco", emptyText = "Sin pagos por banco en este rango.", isEmpty = data?.bank_breakdown.isNullOrEmpty()) {
        data?.bank_breakdown.orEmpty().forEach { bank ->
            StatLine(
                label = "${bank.bank_name ?: "Otro"} · ${bank.payments_count ?: 0} pagos",
                value = formatAmount(bank.total_amount, currency),
            )
        }
    }
}

@Composable
internal fun StatisticsContentFooter(state: State<StatisticsUiState>) {
    val data = state.value.data
    val currency = data?.business?.currency ?: "COP"
    StatisticsSection(title = "Por día", emptyText = "Sin movimientos en este rango.", isEmpty = data?.timeline.isNullOrEmpty()) {
        data?.timeline.orEmpty().forEach { point ->
            StatLine(
                label = "${point.date ?: "-"} · ${point.payments_count ?: 0} pagos",
                value = formatAmount(point.total_amount, currency),
            )
        }
    }
}

@Composable
private fun StatisticsSection(title: String, emptyText: String, isEmpty: Boolean, rows: @Composable () -> Unit) {
    CPGlassCard {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, color = CPTheme.colors.text, fontWeight = FontWeight.SemiBold)
            if (isEmpty) {
                Text(emptyText, style = MaterialTheme.typography.bodySmall, color = CPTheme.colors.textMuted)
            } else {
                rows()
            }
        }
    }
}

@Composable
private fun StatLine(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium, color = CPTheme.colors.textSecondary)
        Text(value, style = MaterialTheme.typography.bodyMedium, color = CPTheme.colors.text, fontWeight = FontWeight.SemiBold)
    }
}
