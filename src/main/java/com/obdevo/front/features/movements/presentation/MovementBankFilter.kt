/*
 * Bank filter choices, each pairing a display label with its API value; ALL has none.
 */
package com.obdevo.front.features.movements.presentation

enum class MovementBankFilter(val label: String, val apiValue: String?) {
    ALL("Todos", null),
    NEQUI("Nequi", "nequi"),
    BANCOLOMBIA("Bancolombia", "bancolombia"),
    DAVIPLATA("Daviplata", "daviplata"),
    OTHERS("Otros", "others")
}
