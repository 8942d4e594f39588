/*
 * Only uuid must be given; status defaults to "online" and last_seen_at to null.
 */
package com.obdevo.front.core.network.dto

data class HeartbeatRequestBody(
    val uuid: String,
    val status: String = "online",
    val last_seen_at: String? = null,
)
