/*
 * Fetches the support hub through the repository and seeds its state from the hub already in
 * SupportStore, so no fetch happens when one exists. Success writes the hub to both the shared
 * store and the screen state. Failure keeps the previous hub and sets only the message.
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

class HelpCenterViewModel(
    private val repository: SupportRepository = SupportRepository()
) : ViewModel() {

    // Starts from the cached hub so the screen can render before the network call completes.
    private val _uiState = MutableStateFlow(
        HelpCenterUiState(hub = SupportStore.hub.value)
    )
    val uiState: StateFlow<HelpCenterUiState> = _uiState.asStateFlow()

    init {
        refresh()
    }

    fun onQueryChange(value: String) {
        _uiState.update { it.copy(query = value) }
    }

    fun refresh(force: Boolean = false) {
        // Drops overlapping requests: a call made while one is in flight is ignored, even with
        // force.
        if (_uiState.value.isLoading) return
        // Without force, a hub taken from the store makes the fetch in init do nothing.
        if (!force && _uiState.value.hub != null) return

        // Clearing the error here hides the old message while a retry loads.
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            when (val result = repository.getHub()) {
                is SupportResult.Success -> {
                    SupportStore.setHub(result.data)
                    _uiState.update {
                        it.copy(isLoading = false, hub = result.data, errorMessage = null)
                    }
                }
                is SupportResult.Error -> {
                    _uiState.update {
                        it.copy(isLoading = false, errorMessage = result.message)
                    }
                }
            }
        }
    }
}
