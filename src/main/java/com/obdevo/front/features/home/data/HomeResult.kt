/*
 * Carries either a fetched value or a user-facing error message.
 */
package com.obdevo.front.features.home.data

sealed class HomeResult<out T> {
    data class Success<T>(val data: T) : HomeResult<T>()
    data class Error(val message: String) : HomeResult<Nothing>()
}
