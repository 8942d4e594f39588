/*
 * Holds the login form and runs the sign-in. The setters copy each edit into LoginUiState.
 * onLoginClick takes a snapshot of that state and calls AuthRepository.login in viewModelScope. On
 * success it stores the token and user before sending the token on loginSuccess; on failure it
 * puts the repository's message into the state.
 */
package com.obdevo.front.features.auth.presentation.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obdevo.front.core.network.TokenStore
import com.obdevo.front.core.session.SessionStore
import com.obdevo.front.features.auth.data.AuthRepository
import com.obdevo.front.features.auth.data.AuthResult
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LoginViewModel(
    private val repository: AuthRepository = AuthRepository()
) : ViewModel() {
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    // Each signed-in token is handed on once, apart from the UI state, so it is not replayed.
    private val _loginSuccess = Channel<String>(Channel.BUFFERED)
    val loginSuccess: Flow<String> = _loginSuccess.receiveAsFlow()

    fun onEmailChange(value: String) {
        // Editing the email or password clears the last error, but toggling remember-me does not.
        _uiState.update { it.copy(email = value, errorMessage = null) }
    }

    fun onPasswordChange(value: String) {
        _uiState.update { it.copy(password = value, errorMessage = null) }
    }

    fun onRememberMeChange(value: Boolean) {
        _uiState.update { it.copy(rememberMe = value) }
    }

    fun onLoginClick() {
        val state = _uiState.value
        // Taps are ignored while a request runs, so repeated taps do not start a second login.
        if (state.isLoading) return

        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            // The request uses the snapshot taken above, so edits made while it runs are not sent.
            // The email is trimmed, and the password is sent exactly as typed.
            when (val result = repository.login(state.email.trim(), state.password)) {
                is AuthResult.Success -> {
                    // "Recordarme" decides whether the token outlives a restart.
                    TokenStore.save(result.token, remember = state.rememberMe)
                    SessionStore.setUser(result.user)
                    _uiState.update { it.copy(isLoading = false) }
                    // The token is sent only after TokenStore and SessionStore are set, so the
                    // collector navigates with the session in place. On the buffered channel, this
                    // send suspends only when the buffer is full.
                    _loginSuccess.send(result.token)
                }
                is AuthResult.Error -> {
                    // The repository's message replaces any earlier error, and no token is sent.
                    _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
                }
            }
        }
    }
}
