/*
 * Callback that copies the token string it receives into the shared nullable token state.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

private class SetAuthTokenValue(
    private val authToken: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(token: String) {
        authToken.value = token
    }
}
