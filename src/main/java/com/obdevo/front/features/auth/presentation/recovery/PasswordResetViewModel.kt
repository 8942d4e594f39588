/*
 * Runs a three-step password recovery flow: request an emailed code, verify the code typed into
 * separate digit boxes, then set a new password. Input callbacks rewrite an immutable UI state
 * held in a StateFlow. Each submit method validates locally, raises a busy flag, calls the
 * repository inside viewModelScope, and folds the result back into state. One-shot signals go out
 * through a buffered channel exposed as a flow. The verify and reset steps read the email and
 * digits already stored in that same state object.
 */
package com.obdevo.front.features.auth.presentation.recovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obdevo.front.features.auth.data.PasswordResetRepository
import com.obdevo.front.features.auth.data.PasswordResetResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class PasswordResetViewModel(
    private val repository: PasswordResetRepository = PasswordResetRepository()
) : ViewModel() {

    /**
     * Every change goes through update, so edits from input callbacks and from finishing
     * coroutines are applied atomically and do not overwrite each other.
     */
    private val _uiState = MutableStateFlow(PasswordResetUiState())
    val uiState: StateFlow<PasswordResetUiState> = _uiState.asStateFlow()

    /**
     * With a BUFFERED channel, send in the coroutines below does not suspend while no collector is
     * active, up to the default buffer size. With receiveAsFlow, each event reaches only one
     * collector and is never replayed.
     */
    private val _events = Channel<PasswordResetEvent>(Channel.BUFFERED)
    val events: Flow<PasswordResetEvent> = _events.receiveAsFlow()

    fun onEmailChange(value: String) {
        // Clearing both messages removes stale feedback as soon as the user edits the address.
        _uiState.update { it.copy(email = value, errorMessage = null, infoMessage = null) }
    }

    fun onCodeDigitChange(index: Int, digit: String) {
        // An out-of-range index is ignored instead of failing on the list assignment below.
        if (index !in 0 until PasswordResetUiState.CODE_LENGTH) return

        // Keeps only the first digit found, so input "a7b9" stores "7". Input with no digits
        // stores an empty string, which clears the box.
        val clean = digit.filter { it.isDigit() }.take(1)

        _uiState.update { state ->
            val newDigits = state.codeDigits.toMutableList()
            newDigits[index] = clean

            state.copy(codeDigits = newDigits, errorMessage = null)
        }
    }

    fun onCodeDigitBackspace(index: Int) {
        if (index !in 0 until PasswordResetUiState.CODE_LENGTH) return

        _uiState.update { state ->
            val newDigits = state.codeDigits.toMutableList()

            // Only this index is cleared. An empty box stays empty, and no neighbouring digit
            // changes.
            if (newDigits[index].isNotBlank()) {
                newDigits[index] = ""
            }

            // Unlike the other input callbacks, this one keeps any current errorMessage.
            state.copy(codeDigits = newDigits)
        }
    }

    fun onNewPasswordChange(value: String) {
        _uiState.update { it.copy(newPassword = value, errorMessage = null) }
    }

    fun onNewPasswordConfirmationChange(value: String) {
        _uiState.update { it.copy(newPasswordConfirmation = value, errorMessage = null) }
    }

    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    fun clearInfo() {
        _uiState.update { it.copy(infoMessage = null) }
    }

    fun submitEmail() {
        val state = _uiState.value

        // Ignores repeat taps while a request is already in flight.
        if (state.isLoading) return

        // A loose format check: any non-blank text containing "@" passes. For example, " a@ "
        // passes and is trimmed before it is sent.
        if (state.email.isBlank() || !state.email.contains("@")) {
            _uiState.update { it.copy(errorMessage = "Ingresa un correo valido.") }
            return
        }

        _uiState.update { it.copy(isLoading = true, errorMessage = null, infoMessage = null) }

        viewModelScope.launch {
            // Uses the state captured before launch, so the address sent is the one present at tap
            // time.
            when (val result = repository.requestCode(state.email.trim())) {
                is PasswordResetResult.Success -> {
                    // Falls back to 10 minutes when the response gives no expiry.
                    val expires = result.data.expires_in_minutes ?: 10

                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            infoMessage = result.data.message
                                ?: "Si el correo esta registrado, enviaremos un codigo de 6 digitos.",
                            expiresInMinutes = expires
                        )
                    }

                    // Sent after the state update, so a collector reacting to the event already
                    // sees isLoading false and the new expiry.
                    _events.send(PasswordResetEvent.CodeRequested(expires))
                }

                is PasswordResetResult.Error -> {
                    _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
                }
            }
        }
    }

    fun resendCode() {
        val state = _uiState.value

        // Blocked while a resend or a main request is running. It skips submitEmail's format check
        // and resends to the stored address.
        if (state.isResending || state.isLoading) return

        _uiState.update { it.copy(isResending = true, errorMessage = null, infoMessage = null) }

        viewModelScope.launch {
            when (val result = repository.requestCode(state.email.trim())) {
                is PasswordResetResult.Success -> {
                    val expires = result.data.expires_in_minutes ?: 10

                    _uiState.update {
                        it.copy(
                            isResending = false,
                            infoMessage = "Te reenviamos un nuevo codigo. Revisa tu correo.",
                            expiresInMinutes = expires
                        )
                    }

                    _events.send(PasswordResetEvent.CodeRequested(expires))
                }

                is PasswordResetResult.Error -> {
                    _uiState.update { it.copy(isResending = false, errorMessage = result.message) }
                }
            }
        }
    }

    fun submitCode() {
        val state = _uiState.value

        if (state.isLoading) return

        // When isCodeComplete is false, nothing is sent and only the error is shown.
        if (!state.isCodeComplete) {
            _uiState.update { it.copy(errorMessage = "Ingresa los 6 digitos del codigo.") }
            return
        }

        // Joins the boxes in index order, so ["1","2","3","4","5","6"] becomes "123456".
        val code = state.codeDigits.joinToString("")

        _uiState.update { it.copy(isLoading = true, errorMessage = null) }

        viewModelScope.launch {
            when (val result = repository.verifyCode(state.email.trim(), code)) {
                is PasswordResetResult.Success -> {
                    val message = result.data.message ?: "Codigo verificado correctamente."

                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            infoMessage = message,
                            codeVerified = true
                        )
                    }

                    // The codeVerified flag in state and this event both mark success.
                    _events.send(PasswordResetEvent.CodeVerified(message))
                }

                is PasswordResetResult.Error -> {
                    _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
                }
            }
        }
    }

    fun submitReset() {
        val state = _uiState.value

        if (state.isLoading) return

        // Length counts Kotlin String characters, which are UTF-16 units.
        if (state.newPassword.length < PasswordResetUiState.MIN_PASSWORD_LENGTH) {
            _uiState.update {
                it.copy(errorMessage = "La contrasena debe tener al menos 8 caracteres.")
            }
            return
        }

        // This check runs only after the length check, so a short, mismatched pair reports the
        // length error.
        if (state.newPassword != state.newPasswordConfirmation) {
            _uiState.update {
                it.copy(errorMessage = "Las contrasenas no coinciden.")
            }
            return
        }

        // Reuses the digits from the verification step. This method does not read codeVerified, so
        // whether the code is accepted depends on the repository's response.
        val code = state.codeDigits.joinToString("")

        _uiState.update { it.copy(isLoading = true, errorMessage = null) }

        viewModelScope.launch {
            when (
                val result = repository.resetPassword(
                    state.email.trim(),
                    code,
                    state.newPassword,
                    state.newPasswordConfirmation
                )
            ) {
                is PasswordResetResult.Success -> {
                    val message = result.data.message ?: "Contrasena actualizada correctamente."

                    _uiState.update {
                        it.copy(isLoading = false, infoMessage = message)
                    }

                    // The event carries the final message for whoever collects it.
                    _events.send(PasswordResetEvent.PasswordResetFinished(message))
                }

                is PasswordResetResult.Error -> {
                    // On failure the typed passwords and code stay in state, so the user can retry
                    // without re-entering them.
                    _uiState.update {
                        it.copy(isLoading = false, errorMessage = result.message)
                    }
                }
            }
        }
    }
}
