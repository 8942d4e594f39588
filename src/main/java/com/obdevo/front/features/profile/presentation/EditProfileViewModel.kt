/*
 * Keeps the edit-profile form in a StateFlow and saves it through the repository. startWith fills
 * name and email from a user, and the change handlers edit those fields. save checks the fields,
 * marks the form as saving and calls updateProfile in viewModelScope. On success it writes the
 * returned user to SessionStore and to the form state.
 */
package com.obdevo.front.features.profile.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obdevo.front.core.network.dto.UserDto
import com.obdevo.front.core.session.SessionStore
import com.obdevo.front.features.profile.data.ProfileRepository
import com.obdevo.front.features.profile.data.ProfileResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class EditProfileViewModel(
    private val repository: ProfileRepository = ProfileRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(EditProfileUiState())
    val uiState: StateFlow<EditProfileUiState> = _uiState.asStateFlow()

    /**
     * A null user leaves both fields empty, and the other state fields such as isSaving are kept.
     */
    fun startWith(user: UserDto?) {
        _uiState.update {
            it.copy(
                name = user?.name.orEmpty(),
                email = user?.email.orEmpty()
            )
        }
    }

    fun onNameChange(value: String) {
        // Editing a field clears any shown error or success message.
        _uiState.update { it.copy(name = value, errorMessage = null, successMessage = null) }
    }

    fun onEmailChange(value: String) {
        _uiState.update { it.copy(email = value, errorMessage = null, successMessage = null) }
    }

    fun clearMessages() {
        _uiState.update { it.copy(successMessage = null, errorMessage = null) }
    }

    fun save() {
        // This snapshot is taken before the launch, so the request sends the values as of this
        // call, even if fields change while saving.
        val current = _uiState.value
        // Repeat calls are ignored while a request is pending.
        if (current.isSaving) return

        if (current.name.isBlank() || current.email.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Nombre y correo son obligatorios.") }
            return
        }

        _uiState.update { it.copy(isSaving = true, errorMessage = null, successMessage = null) }
        viewModelScope.launch {
            when (
                val result = repository.updateProfile(
                    name = current.name.trim(),
                    email = current.email.trim()
                )
            ) {
                is ProfileResult.Success -> {
                    // The session is updated only when the response carries a user.
                    result.data?.let { SessionStore.setUser(it) }

                    // Each field falls back to the current form value when the response has no
                    // user data.
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            name = result.data?.name ?: it.name,
                            email = result.data?.email ?: it.email,
                            successMessage = "Datos actualizados."
                        )
                    }
                }

                is ProfileResult.Error -> {
                    // Resetting isSaving lets save run again.
                    _uiState.update { it.copy(isSaving = false, errorMessage = result.message) }
                }
            }
        }
    }
}
