/*
 * Lists the device filter choices, each with a Spanish display label.
 */
package com.obdevo.front.features.devices.presentation

internal enum class DeviceFilter(val label: String) {
    ALL("Todos"),
    ONLINE("Activos"),
    PAUSED("Pausados"),
    OFFLINE("Desconectados")
}
