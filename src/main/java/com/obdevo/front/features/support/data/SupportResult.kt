/*
 * Two-case outcome of SupportRepository calls: possibly-null data or an error message.
 */
package com.obdevo.front.features.support.data

sealed class SupportResult<out T> {
    data class Success<out T>(val data: T?) : SupportResult<T>()
    data class Error(val message: String) : SupportResult<Nothing>()
}
