/*
 * Wraps a nullable list of devices, so callers must handle null apart from an empty list.
 */
package com.obdevo.front.core.network.dto

data class DevicesResponse(
    val data: List<DeviceDto>?,
)
