/*
 * Success holds the response body, and Error holds only a displayable message.
 */
package com.obdevo.front.features.auth.data

sealed class PasswordResetResult<out T> {
    data class Success<T>(val data: T) : PasswordResetResult<T>()
    data class Error(val message: String) : PasswordResetResult<Nothing>()
}
