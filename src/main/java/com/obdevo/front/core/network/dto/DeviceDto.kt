/*
 * Describes one device record; every field is nullable, so any value absent from the data arrives
 * as null.
 */
package com.obdevo.front.core.network.dto

data class DeviceDto(
    val id: Long?,
    val business_id: Long?,
    val uuid: String?,
    val device_name: String?,
    val device_type: String?,
    val platform: String?,
    val status: String?,
    val last_seen_at: String?,
    val app_version: String?,
    val push_token: String?,
    val metadata: Map<String, Any?>?,
    val created_at: String?,
)
