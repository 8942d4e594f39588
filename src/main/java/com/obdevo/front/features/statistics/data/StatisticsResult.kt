package com.obdevo.front.features.statistics.data

/** Resultado de una petición de estadísticas: datos o mensaje de error. */
sealed class StatisticsResult<out T> {
    data class Success<T>(val data: T) : StatisticsResult<T>()
    /**
     * Nothing with out T lets Error stand in for any StatisticsResult type.
     */
    data class Error(val message: String) : StatisticsResult<Nothing>()
}
