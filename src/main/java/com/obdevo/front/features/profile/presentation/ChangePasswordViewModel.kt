/*
 * Field setters and save() all write one MutableStateFlow, exposed read-only as uiState. save()
 * validates a snapshot, then calls the repository in viewModelScope and records success as
 * completed or failure as an error.
 */
package com.obdevo.front.features.profile.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obdevo.front.features.profile.data.ProfileRepository
import com.obdevo.front.features.profile.data.ProfileResult

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ChangePasswordViewModel(
    private val repository: ProfileRepository = ProfileRepository(),
) : ViewModel() {

    private val _uiState = MutableStateFlow(ChangePasswordUiState())
    val uiState: StateFlow<ChangePasswordUiState> = _uiState.asStateFlow()

    /**
     * Each edit clears both messages, so stale feedback vanishes as the user types.
     */
    fun onCurrentChange(v: String) = _uiState.update { it.copy(current = v, errorMessage = null, successMessage = null) }
    fun onNewChange(v: String) = _uiState.update { it.copy(new = v, errorMessage = null, successMessage = null) }
    fun onConfirmChange(v: String) = _uiState.update { it.copy(confirm = v, errorMessage = null, successMessage = null) }

    /**
     * Replaces everything with defaults, dropping typed passwords and the completed flag.
     */
    fun reset() = _uiState.update { ChangePasswordUiState() }

    fun save() {
        val s = _uiState.value
        // A second tap while a request runs returns without launching another.
        if (s.isSaving) return

        if (s.current.isBlank() || s.new.isBlank() || s.confirm.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Completa todos los campos.") }
            return
        }
        // Checked before matching, so a 7-character pair like "abc1234" reports length, not
        // mismatch.
        if (s.new.length < 8) {
            _uiState.update { it.copy(errorMessage = "La nueva contraseña debe tener al menos 8 caracteres.") }
            return
        }
        if (s.new != s.confirm) {
            _uiState.update { it.copy(errorMessage = "La confirmación no coincide.") }
            return
        }

        // Set before launch, so the guard above blocks an immediate repeat.
        _uiState.update { it.copy(isSaving = true, errorMessage = null, successMessage = null) }
        viewModelScope.launch {
            // Sends snapshot s, so edits typed during the request are not sent.
            when (val res = repository.changePassword(s.current, s.new)) {
                is ProfileResult.Success -> {
                    _uiState.update {
                        it.copy(isSaving = false, completed = true, successMessage = res.data)
                    }
                }
                is ProfileResult.Error -> {
                    // completed stays false here; only the error message is set.
                    _uiState.update { it.copy(isSaving = false, errorMessage = res.message) }
                }
            }
        }
    }
}
