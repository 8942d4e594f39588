/*
 * Holds the devices screen state in one StateFlow and changes it from the results of repository
 * calls. Each public action checks its input first, then sets a busy flag (isLoading for fetches,
 * isSaving plus activeDeviceId for writes). It then launches a coroutine in viewModelScope whose
 * result branch clears that flag and either merges the returned device into the list or stores an
 * error message. The local device identity set through setLocalDeviceInfo is needed for
 * registration and pins that device to the top whenever the list is sorted. Success and error
 * messages stay until clearMessages is called.
 */
package com.obdevo.front.features.devices.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obdevo.front.core.network.dto.DeviceDto
import com.obdevo.front.core.network.dto.RegisterDeviceRequestBody
import com.obdevo.front.core.network.dto.UpdateDeviceRequestBody
import com.obdevo.front.features.devices.data.DevicesRepository
import com.obdevo.front.features.devices.data.DevicesResult

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * When no repository is passed in, the view model builds its own DevicesRepository.
 */
class DevicesViewModel(
    private val repository: DevicesRepository = DevicesRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(DevicesUiState())
    /**
     * The UI gets a read-only view, so every change goes through the update calls in this class.
     */
    val uiState: StateFlow<DevicesUiState> = _uiState.asStateFlow()

    init {
        // The first fetch starts as soon as the view model is created, so the current-device
        // pinning depends on whatever uuid is in state when that result arrives.
        refresh()
    }

    fun setLocalDeviceInfo(
        uuid: String,
        suggestedName: String,
        appVersion: String?
    ) {
        // The comparison lets repeated calls with the same values, such as on every recomposition,
        // return without touching state.
        val current = _uiState.value
        if (
            current.currentDeviceUuid == uuid &&
            current.currentDeviceNameSuggestion == suggestedName &&
            current.currentDeviceAppVersion == appVersion
        ) {
            return
        }

        // Only the identity fields change here; the existing device list is not re-sorted.
        _uiState.update {
            it.copy(
                currentDeviceUuid = uuid,
                currentDeviceNameSuggestion = suggestedName,
                currentDeviceAppVersion = appVersion
            )
        }
    }

    fun refresh() {
        // A call made while a fetch is already running is dropped instead of starting a second
        // request.
        if (_uiState.value.isLoading) return

        // The old error is cleared up front so it does not stay on screen during the new fetch.
        _uiState.update {
            it.copy(
                isLoading = true,
                errorMessage = null
            )
        }

        viewModelScope.launch {
            when (val result = repository.fetchDevices()) {
                is DevicesResult.Success -> {
                    // The state is read inside update at the moment the result arrives, so a uuid
                    // set during the fetch is still used for sorting.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            devices = sortDevices(
                                devices = result.data,
                                currentDeviceUuid = it.currentDeviceUuid
                            )
                        )
                    }
                }

                is DevicesResult.Error -> {
                    // On failure the previous device list is kept and only the error is shown.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = result.message
                        )
                    }
                }
            }
        }
    }

    fun registerCurrentDevice(
        deviceName: String,
        deviceType: String
    ) {
        // This snapshot also supplies the app version sent in the request body below.
        val current = _uiState.value
        val uuid = current.currentDeviceUuid
        // Both validation failures only set an error and leave isSaving untouched, so no request
        // is made.
        if (uuid.isNullOrBlank()) {
            _uiState.update {
                it.copy(errorMessage = "No se pudo identificar este dispositivo.")
            }
            return
        }

        if (deviceName.isBlank()) {
            _uiState.update {
                it.copy(errorMessage = "Ingresa un nombre para este dispositivo.")
            }
            return
        }

        _uiState.update {
            it.copy(
                isSaving = true,
                errorMessage = null,
                successMessage = null
            )
        }

        viewModelScope.launch {
            // The name is trimmed before sending. Because whitespace-only names were rejected
            // above, the trimmed name is never empty; for example "  Tablet " becomes "Tablet".
            val result = repository.registerDevice(
                RegisterDeviceRequestBody(
                    uuid = uuid,
                    device_name = deviceName.trim(),
                    device_type = deviceType,
                    app_version = current.currentDeviceAppVersion
                )
            )

            when (result) {
                is DevicesResult.Success -> {
                    _uiState.update {
                        // The device returned by the server replaces any entry with the same id,
                        // so registering an already listed device does not create a duplicate row.
                        val merged = upsertDevice(it.devices, result.data)
                        it.copy(
                            isSaving = false,
                            devices = sortDevices(merged, it.currentDeviceUuid),
                            successMessage = result.message ?: "Dispositivo registrado correctamente."
                        )
                    }
                }

                is DevicesResult.Error -> {
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            errorMessage = result.message
                        )
                    }
                }
            }
        }
    }

    fun updateDevice(
        deviceId: Long,
        deviceName: String,
        deviceType: String,
        status: String? = null
    ) {
        if (deviceName.isBlank()) {
            _uiState.update {
                it.copy(errorMessage = "Ingresa un nombre para el dispositivo.")
            }
            return
        }

        // activeDeviceId marks the busy row. Both result branches reset it to null, together
        // with isSaving.
        _uiState.update {
            it.copy(
                isSaving = true,
                activeDeviceId = deviceId,
                errorMessage = null,
                successMessage = null
            )
        }

        viewModelScope.launch {
            // A null status is passed through to the body as given.
            val result = repository.updateDevice(
                deviceId = deviceId,
                body = UpdateDeviceRequestBody(
                    device_name = deviceName.trim(),
                    device_type = deviceType,
                    status = status
                )
            )

            when (result) {
                is DevicesResult.Success -> {
                    _uiState.update {
                        val merged = upsertDevice(it.devices, result.data)
                        it.copy(
                            isSaving = false,
                            activeDeviceId = null,
                            devices = sortDevices(merged, it.currentDeviceUuid),
                            successMessage = result.message ?: "Dispositivo actualizado correctamente."
                        )
                    }
                }

                is DevicesResult.Error -> {
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            activeDeviceId = null,
                            errorMessage = result.message
                        )
                    }
                }
            }
        }
    }

    fun togglePause(device: DeviceDto) {
        // A device without an id is ignored without any state change or message.
        val deviceId = device.id ?: return
        // Only "paused" switches to "online"; any other value, including null or "offline",
        // switches to "paused".
        val nextStatus = if (device.status == "paused") "online" else "paused"

        _uiState.update {
            it.copy(
                isSaving = true,
                activeDeviceId = deviceId,
                errorMessage = null,
                successMessage = null
            )
        }

        viewModelScope.launch {
            val result = repository.updateDevice(
                deviceId = deviceId,
                body = UpdateDeviceRequestBody(status = nextStatus)
            )

            when (result) {
                is DevicesResult.Success -> {
                    _uiState.update {
                        val merged = upsertDevice(it.devices, result.data)
                        it.copy(
                            isSaving = false,
                            activeDeviceId = null,
                            devices = sortDevices(merged, it.currentDeviceUuid),
                            successMessage =
                                if (nextStatus == "paused") {
                                    "Dispositivo pausado correctamente."
                                } else {
                                    "Dispositivo reactivado correctamente."
                                }
                        )
                    }
                }

                is DevicesResult.Error -> {
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            activeDeviceId = null,
                            errorMessage = result.message
                        )
                    }
                }
            }
        }
    }

    fun deleteDevice(device: DeviceDto) {
        val deviceId = device.id ?: return

        _uiState.update {
            it.copy(
                isSaving = true,
                activeDeviceId = deviceId,
                errorMessage = null,
                successMessage = null
            )
        }

        viewModelScope.launch {
            when (val result = repository.deleteDevice(deviceId)) {
                is DevicesResult.Success -> {
                    _uiState.update {
                        // The row is removed locally and the server list is not fetched again;
                        // every entry with this id is dropped.
                        val updated = it.devices.filterNot { item -> item.id == deviceId }
                        it.copy(
                            isSaving = false,
                            activeDeviceId = null,
                            devices = sortDevices(updated, it.currentDeviceUuid),
                            successMessage = result.message ?: "Dispositivo eliminado correctamente."
                        )
                    }
                }

                is DevicesResult.Error -> {
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            activeDeviceId = null,
                            errorMessage = result.message
                        )
                    }
                }
            }
        }
    }

    fun clearMessages() {
        _uiState.update {
            it.copy(
                errorMessage = null,
                successMessage = null
            )
        }
    }

    private fun upsertDevice(
        devices: List<DeviceDto>,
        updated: DeviceDto
    ): List<DeviceDto> {
        // Any entry with the same id is removed and the new one is appended at the end. For
        // example, [A(1), B(2)] with B'(2) gives [A, B'], and callers then call sortDevices to fix
        // the order.
        return devices.filterNot { it.id == updated.id } + updated
    }

    private fun sortDevices(
        devices: List<DeviceDto>,
        currentDeviceUuid: String?
    ): List<DeviceDto> {
        // The list is sorted by three keys. True sorts before false under descending order, so the
        // local device comes first. Next comes the status rank in ascending order. The last key is
        // last_seen_at, compared as a string in descending order, with null treated as "" so those
        // devices go last. For example, two online devices seen at "2024-05-02" and "2024-05-01"
        // keep that order.
        return devices.sortedWith(
            compareByDescending<DeviceDto> { it.uuid == currentDeviceUuid }
                .thenBy { statusPriority(it.status) }
                .thenByDescending { it.last_seen_at.orEmpty() }
        )
    }

    private fun statusPriority(status: String?): Int {
        // A lower number sorts earlier. Unknown or null statuses share rank 2, behind online (0)
        // and paused (1).
        return when (status) {
            "online" -> 0
            "paused" -> 1
            else -> 2
        }
    }
}
