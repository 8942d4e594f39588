/*
 * Pairs a message with the affected device; either may be null.
 */
package com.obdevo.front.core.network.dto

data class DeviceMutationResponse(
    val message: String?,
    val device: DeviceDto?,
)
