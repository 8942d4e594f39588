/*
 * Defines four home tabs with display titles; only Cuenta's title differs from its constant name.
 */
package com.obdevo.front.core.designsystem.components

enum class HomeTab(val title: String) {
    Inicio("Inicio"),
    Movimientos("Movimientos"),
    Dispositivos("Dispositivos"),
    Cuenta("Mi cuenta")
}
