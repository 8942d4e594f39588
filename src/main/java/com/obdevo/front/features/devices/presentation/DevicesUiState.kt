/*
 * Holds the devices screen state: loading and saving flags, the device list, the active device ID,
 * this device's UUID, suggested name and app version, and error and success messages.
 */
package com.obdevo.front.features.devices.presentation

import com.obdevo.front.core.network.dto.DeviceDto

data class DevicesUiState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val activeDeviceId: Long? = null,
    val devices: List<DeviceDto> = emptyList(),
    val currentDeviceUuid: String? = null,
    val currentDeviceNameSuggestion: String = "",
    val currentDeviceAppVersion: String? = null,
    val errorMessage: String? = null,
    val successMessage: String? = null
)
