package com.obdevo.front.features.statistics.presentation

/** Rango rápido de fechas (días hasta hoy inclusive). */
enum class StatisticsRangePreset(val label: String, val days: Long?) {
    /**
     * Counts include today, so 7 days starts six days back.
     */
    LAST_7_DAYS("7 días", 7),
    LAST_30_DAYS("30 días", 30),
    LAST_90_DAYS("90 días", 90),
    /**
     * CUSTOM has no day count; its dates come from the manual inputs.
     */
    CUSTOM("Personalizado", null),
}
