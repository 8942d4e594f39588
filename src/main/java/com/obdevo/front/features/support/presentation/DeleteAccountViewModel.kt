/*
 * Drives the account-deletion screen by keeping one DeleteAccountUiState in a StateFlow that every
 * action replaces through copy. Construction calls refresh to load the deletion status. submit
 * checks the password and confirmation word before asking the repository for deletion, and cancel
 * withdraws a request. After either succeeds, refresh reloads the status so the screen follows the
 * server. Editing any field clears both messages.
 */
package com.obdevo.front.features.support.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obdevo.front.features.support.data.SupportRepository
import com.obdevo.front.features.support.data.SupportResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DeleteAccountViewModel(
    private val repository: SupportRepository = SupportRepository()
) : ViewModel() {
    /**
     * Only this class writes the state; the UI reads the read-only uiState view.
     */
    private val _uiState = MutableStateFlow(DeleteAccountUiState())
    val uiState: StateFlow<DeleteAccountUiState> = _uiState.asStateFlow()

    init {
        // Loads the status as soon as the view model is created.
        refresh()
    }

    fun onCurrentPasswordChange(value: String) {
        _uiState.update { it.copy(currentPassword = value, errorMessage = null, successMessage = null) }
    }

    fun onConfirmationWordChange(value: String) {
        _uiState.update { it.copy(confirmationWord = value, errorMessage = null, successMessage = null) }
    }

    fun onReasonChange(value: String) {
        _uiState.update { it.copy(reason = value, errorMessage = null, successMessage = null) }
    }

    fun refresh() {
        // Ignores calls while a load is in flight; both result branches reset isLoading.
        if (_uiState.value.isLoading) return
        // successMessage is kept, so a message set just before the refresh calls in submit and
        // cancel stays visible.
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            when (val result = repository.getDeletionStatus()) {
                is SupportResult.Success -> {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            status = result.data
                        )
                    }
                }
                is SupportResult.Error -> {
                    _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
                }
            }
        }
    }

    fun submit() {
        // The request uses this snapshot, so text typed after submission starts is not sent.
        val state = _uiState.value
        // isSubmitting is shared with cancel, so a submit and a cancel never run at the same time.
        if (state.isSubmitting) return
        if (state.currentPassword.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Ingresa tu contrasena actual.") }
            return
        }
        if (state.confirmationWord.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Debes escribir la palabra de confirmacion.") }
            return
        }

        _uiState.update { it.copy(isSubmitting = true, errorMessage = null, successMessage = null) }
        viewModelScope.launch {
            // The password is sent as typed, but the confirmation word is trimmed. A reason of "
            // " becomes null.
            when (val result = repository.requestDeletion(
                currentPassword = state.currentPassword,
                confirmationWord = state.confirmationWord.trim(),
                reason = state.reason.takeIf { it.isNotBlank() }
            )) {
                is SupportResult.Success -> {
                    // Uses a default text when the response data or its message is null.
                    val message = result.data?.message ?: "Solicitud registrada."
                    _uiState.update {
                        it.copy(
                            isSubmitting = false,
                            currentPassword = "",
                            confirmationWord = "",
                            reason = "",
                            successMessage = message
                        )
                    }
                    // Runs after the form is cleared, so the fresh status replaces the one shown
                    // before the request.
                    refresh()
                }
                is SupportResult.Error -> {
                    // Form inputs are kept so the user can retry without retyping.
                    _uiState.update { it.copy(isSubmitting = false, errorMessage = result.message) }
                }
            }
        }
    }

    fun cancel() {
        // Blocked while submit or another cancel is in progress.
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true, errorMessage = null, successMessage = null) }
        viewModelScope.launch {
            when (val result = repository.cancelDeletion()) {
                is SupportResult.Success -> {
                    val message = result.data?.message ?: "Eliminacion cancelada."
                    _uiState.update {
                        it.copy(
                            isSubmitting = false,
                            successMessage = message
                        )
                    }
                    // Reloads the status so the screen reflects the withdrawn request.
                    refresh()
                }
                is SupportResult.Error -> {
                    _uiState.update { it.copy(isSubmitting = false, errorMessage = result.message) }
                }
            }
        }
    }
}
