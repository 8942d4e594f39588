/*
 * Holds the login form fields and request state; a null errorMessage shows no error.
 */
package com.obdevo.front.features.auth.presentation.login

data class LoginUiState(
    val email: String = "",
    val password: String = "",
    val rememberMe: Boolean = false,
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)
