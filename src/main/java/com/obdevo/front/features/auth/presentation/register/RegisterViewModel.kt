/*
 * Holds the registration form and runs sign-up. The setters copy each edit into RegisterUiState
 * and clear any error. registerClicked first checks the legal box, then calls
 * AuthRepository.register. On success it keeps the token in memory only, stores the user in
 * SessionStore, and puts the token into successToken. The screen must call consumeRegisterSuccess
 * after acting on that token; otherwise it stays in state and is seen again on the next
 * collection.
 */
package com.obdevo.front.features.auth.presentation.register

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obdevo.front.core.network.TokenStore
import com.obdevo.front.core.session.SessionStore
import com.obdevo.front.features.auth.data.AuthRepository
import com.obdevo.front.features.auth.data.AuthResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RegisterViewModel(
    private val repository: AuthRepository = AuthRepository()
) : ViewModel() {
    private val _uiState = MutableStateFlow(RegisterUiState())
    val uiState: StateFlow<RegisterUiState> = _uiState.asStateFlow()

    fun fullNameChanged(value: String) {
        _uiState.update { it.copy(fullName = value, errorMessage = null) }
    }

    fun emailChanged(value: String) {
        _uiState.update { it.copy(email = value, errorMessage = null) }
    }

    fun passwordChanged(value: String) {
        _uiState.update { it.copy(password = value, errorMessage = null) }
    }

    fun acceptLegalChanged(value: Boolean) {
        _uiState.update { it.copy(acceptLegal = value, errorMessage = null) }
    }

    fun registerClicked() {
        val state = _uiState.value
        // Taps are ignored while a request runs, so a double tap cannot create the account twice.
        if (state.isLoading) return
        // The repository always sends the legal acceptance, so it may only be called once the box
        // is ticked.
        if (!state.acceptLegal) {
            // The box is checked before isLoading is set, so a refused tap never shows a spinner.
            // Ticking the box clears this message through acceptLegalChanged.
            _uiState.update {
                it.copy(errorMessage = "Debes aceptar los Terminos y condiciones y la Politica de privacidad.")
            }
            return
        }

        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            // Uses the snapshot taken before the request. The name and email are trimmed, and the
            // password is sent as typed.
            when (val result = repository.register(state.fullName.trim(), state.email.trim(), state.password)) {
                is AuthResult.Success -> {
                    // Kept like a login without "Recordarme": the form has no such choice.
                    TokenStore.save(result.token, remember = false)
                    SessionStore.setUser(result.user)
                    _uiState.update { it.copy(isLoading = false, successToken = result.token) }
                }
                is AuthResult.Error -> {
                    // The repository's message replaces any earlier error, and successToken stays
                    // null.
                    _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
                }
            }
        }
    }

    /**
     * Clearing successToken keeps one account creation from being handled twice.
     */
    fun consumeRegisterSuccess() {
        _uiState.update { it.copy(successToken = null) }
    }
}
