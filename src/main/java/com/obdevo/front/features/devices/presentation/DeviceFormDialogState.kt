/*
 * Holds the title, confirm label and starting name and type for a device form dialog, with an
 * optional target device.
 */
package com.obdevo.front.features.devices.presentation

import com.obdevo.front.core.network.dto.DeviceDto

internal data class DeviceFormDialogState(
    val title: String,
    val confirmLabel: String,
    val initialName: String,
    val initialType: String,
    val targetDevice: DeviceDto? = null
)
