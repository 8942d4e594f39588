/*
 * Groups a device's uuid, suggested name and optional app version.
 */
package com.obdevo.front.features.devices.presentation

internal data class LocalDeviceInfo(
    val uuid: String,
    val suggestedName: String,
    val appVersion: String?
)
