package com.obdevo.front.features.profile.data

/** Result type for profile mutations. */
sealed class ProfileResult<out T> {
    data class Success<T>(val data: T) : ProfileResult<T>()
    /**
     * Typed Nothing so that, with out T, one Error fits any ProfileResult<T>.
     */
    data class Error(val message: String) : ProfileResult<Nothing>()
}
