package com.obdevo.front.features.statistics.presentation

/** Botón tipo chip para presets y filtros. */
data class StatisticsChipItem(
    val label: String,
    val selected: Boolean,
    val onClick: () -> Unit,
)
