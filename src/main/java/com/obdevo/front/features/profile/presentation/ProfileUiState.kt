/*
 * Immutable state for the profile screen, holding loading and logout flags, the user and an error.
 */
package com.obdevo.front.features.profile.presentation

import com.obdevo.front.core.network.dto.UserDto

data class ProfileUiState(
    val isLoading: Boolean = false,
    val user: UserDto? = null,
    val errorMessage: String? = null,
    val isLoggingOut: Boolean = false
)
