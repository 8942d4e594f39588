/*
 * Holds the profile screen's state and drives loading the current user and logging out. On
 * creation it collects the shared session user. A non-null user is copied into the state, and a
 * null one clears the state when no token is stored or calls fetch when a token exists. fetch
 * calls the me endpoint, stores the result in SessionStore and turns failures into error text.
 * Logout tries the backend call, then clears the token, session and support stores whatever its
 * outcome.
 */
package com.obdevo.front.features.profile.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obdevo.front.core.network.ApiService
import com.obdevo.front.core.network.RetrofitClient
import com.obdevo.front.core.network.TokenStore
import com.obdevo.front.core.session.SessionStore
import com.obdevo.front.core.session.SupportStore
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

class ProfileViewModel : ViewModel() {
    private val api: ApiService = RetrofitClient.apiService

    /**
     * Every change goes through update, which applies an atomic copy, so the collector and the
     * launched coroutines don't overwrite each other's fields.
     */
    private val _state = MutableStateFlow(ProfileUiState())
    val state: StateFlow<ProfileUiState> = _state.asStateFlow()

    init {
        // Reacciona a logins/registros/cambios de /me que ocurran fuera del ViewModel.
        viewModelScope.launch {
            SessionStore.user.collect { u ->
                if (u != null) {
                    _state.update { it.copy(user = u) }
                } else {
                    if (TokenStore.token.isNullOrBlank()) {
                        _state.update { it.copy(isLoading = false, user = null, errorMessage = null) }
                    } else {
                        // Hay token pero no usuario -> refrescar /me
                        fetch()
                    }
                }
            }
        }
    }

    /** Carga (o recarga) /me SOLO si hay token. */
    fun fetch() {
        val token = TokenStore.token
        if (token.isNullOrBlank()) {
            _state.update { it.copy(isLoading = false, user = null, errorMessage = null) }
            return
        }
        // Ignores a second request while one is in flight, so the collector and a manual reload
        // can't start two me calls at once.
        if (_state.value.isLoading) return

        _state.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                val resp = api.me()
                if (resp.isSuccessful) {
                    val u = resp.body()?.user
                    SessionStore.setUser(u)
                    _state.update { it.copy(isLoading = false, user = u) }
                } else {
                    _state.update { it.copy(isLoading = false, errorMessage = "Error ${resp.code()}") }
                }
            } catch (e: HttpException) {
                _state.update { it.copy(isLoading = false, errorMessage = "Error HTTP: ${e.code()}") }
            } catch (_: IOException) {
                _state.update { it.copy(isLoading = false, errorMessage = "Sin conexión.") }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, errorMessage = e.message ?: "Error") }
            }
        }
    }

    /** Logout: no dejar ningún token */
    fun onLogoutClicked(onLogoutFinished: () -> Unit) {
        // Ignores repeated taps; the flag is reset only after all stores are cleared.
        if (_state.value.isLoggingOut) return
        _state.update { it.copy(isLoggingOut = true) }

        viewModelScope.launch {
            // Intenta invalidar en backend, pero no bloquear cierre si falla.
            try { api.logout() } catch (_: Exception) {}

            // Limpieza SIEMPRE
            TokenStore.clear()
            SessionStore.clear()
            SupportStore.clear()

            _state.update { it.copy(isLoggingOut = false) }
            // Called only after cleanup, and not at all if the scope is cancelled first.
            onLogoutFinished()
        }
    }
}
