package com.obdevo.front.features.auth.presentation.register

/**
 * successToken is set once an account is created and stays until the screen has handed it on.
 */
data class RegisterUiState(
    val fullName: String = "",
    val email: String = "",
    val password: String = "",
    val acceptLegal: Boolean = false,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val successToken: String? = null
)
