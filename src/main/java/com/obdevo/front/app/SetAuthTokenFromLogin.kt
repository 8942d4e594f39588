/*
 * Callback that stores the token string it receives in the shared nullable token state.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

private class SetAuthTokenFromLogin(
    private val authToken: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(token: String) {
        authToken.value = token
    }
}
