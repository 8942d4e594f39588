/*
 * Drives the contact-us screen through one state flow that the UI observes. The support hub is
 * seeded from SupportStore, fetched from the repository only when absent or forced, and each
 * fetched hub is handed back to SupportStore. Field edits clear earlier feedback, while submit
 * validates the form, sends the trimmed text through the repository and reports the outcome in
 * that same state.
 */
package com.obdevo.front.features.support.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obdevo.front.core.session.SupportStore
import com.obdevo.front.features.support.data.SupportRepository
import com.obdevo.front.features.support.data.SupportResult

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ContactUsViewModel(
    private val repository: SupportRepository = SupportRepository(),
) : ViewModel() {

    /**
     * Starting from the stored hub lets init skip the network request when a hub is already held.
     */
    private val _uiState = MutableStateFlow(ContactUsUiState(hub = SupportStore.hub.value))
    val uiState: StateFlow<ContactUsUiState> = _uiState.asStateFlow()

    init {
        if (_uiState.value.hub == null) {
            loadHub()
        }
    }

    /**
     * Each field setter also clears the error and success messages, so feedback from an earlier
     * attempt disappears once the user edits.
     */
    fun onCategoryChange(value: String) {
        _uiState.update { it.copy(category = value, errorMessage = null, successMessage = null) }
    }

    fun onSubjectChange(value: String) {
        _uiState.update { it.copy(subject = value, errorMessage = null, successMessage = null) }
    }

    fun onMessageChange(value: String) {
        _uiState.update { it.copy(message = value, errorMessage = null, successMessage = null) }
    }

    fun onPreferredChannelChange(value: String) {
        _uiState.update { it.copy(preferredChannel = value, errorMessage = null, successMessage = null) }
    }

    fun loadHub(force: Boolean = false) {
        // The isLoading guard stops overlapping fetches, and passing force as true refetches even
        // when a hub is already present.
        if (_uiState.value.isLoading) return
        if (!force && _uiState.value.hub != null) return
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            when (val result = repository.getHub()) {
                is SupportResult.Success -> {
                    SupportStore.setHub(result.data)
                    _uiState.update { current ->
                        current.copy(
                            isLoading = false,
                            hub = result.data,
                        )
                    }
                }
                is SupportResult.Error -> {
                    // On failure any previous hub stays in place and only the error message is
                    // set.
                    _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
                }
            }
        }
    }

    fun submit() {
        val current = _uiState.value
        if (current.isSending) return
        // A whitespace-only subject or message counts as empty, so nothing is sent and an error is
        // shown instead.
        if (current.subject.isBlank() || current.message.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Completa el asunto y el mensaje.") }
            return
        }
        _uiState.update { it.copy(isSending = true, errorMessage = null, successMessage = null) }
        // The request uses the snapshot taken before launch, so text typed while sending is not
        // sent, and a success clears subject and message anyway.
        viewModelScope.launch {
            when (
                val result = repository.submitContact(
                    category = current.category,
                    subject = current.subject.trim(),
                    message = current.message.trim(),
                    preferredChannel = current.preferredChannel,
                )
            ) {
                is SupportResult.Success -> {
                    // Falls back to a default confirmation when the response carries no data or no
                    // message.
                    val msg = result.data?.message ?: "Solicitud enviada correctamente."
                    _uiState.update {
                        it.copy(
                            isSending = false,
                            subject = "",
                            message = "",
                            successMessage = msg,
                        )
                    }
                }
                is SupportResult.Error -> {
                    _uiState.update { it.copy(isSending = false, errorMessage = result.message) }
                }
            }
        }
    }
}
