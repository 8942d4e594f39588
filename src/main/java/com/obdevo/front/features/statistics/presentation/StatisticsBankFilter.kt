/*
 * Bank filters pair a displayed label with the bankName value passed to the API; ALL passes null.
 */
package com.obdevo.front.features.statistics.presentation

/** Filtros por banco. */
enum class StatisticsBankFilter(val label: String, val apiValue: String?) {
    ALL("Todos", null),
    NEQUI("Nequi", "nequi"),
    BANCOLOMBIA("Bancolombia", "bancolombia"),
    DAVIPLATA("Daviplata", "daviplata"),
    OTHERS("Otros", "others"),
}
