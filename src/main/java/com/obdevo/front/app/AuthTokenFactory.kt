package com.obdevo.front.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.obdevo.front.core.network.TokenStore

/**
 * Estado del token de sesión. Se inicializa desde [TokenStore].
 */
@Composable
internal fun rememberAuthTokenState(): MutableState<String?> {
    // Se carga una sola vez al entrar a la composición.
    return remember { mutableStateOf(TokenStore.token) }
}
