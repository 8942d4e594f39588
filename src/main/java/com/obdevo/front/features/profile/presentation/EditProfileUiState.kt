/*
 * Immutable screen state: name and email inputs, loading and saving flags, optional messages.
 */
package com.obdevo.front.features.profile.presentation

data class EditProfileUiState(
    val name: String = "",
    val email: String = "",
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val errorMessage: String? = null,
    val successMessage: String? = null,
)
