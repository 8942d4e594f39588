/*
 * Success carries data; Error carries only a user-facing message string.
 */
package com.obdevo.front.features.movements.data

sealed class MovementsResult<out T> {
    data class Success<T>(val data: T) : MovementsResult<T>()
    data class Error(val message: String) : MovementsResult<Nothing>()
}
