package com.obdevo.front.features.profile.presentation

/**
 * completed becomes true only after a successful save; reset() clears it when the screen hands off.
 */
data class ChangePasswordUiState(
    val current: String = "",
    val new: String = "",
    val confirm: String = "",
    val isSaving: Boolean = false,
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val completed: Boolean = false,
)
