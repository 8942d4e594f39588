/*
 * Represents a repository outcome: success with data and an optional message, or an error with a
 * message.
 */
package com.obdevo.front.features.devices.data

sealed class DevicesResult<out T> {
    data class Success<T>(
        val data: T,
        val message: String? = null
    ) : DevicesResult<T>()

    data class Error(
        val message: String
    ) : DevicesResult<Nothing>()
}
