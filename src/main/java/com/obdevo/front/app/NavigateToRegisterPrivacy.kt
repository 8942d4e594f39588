/*
 * Callable action that moves the given auth route state to REGISTER_PRIVACY when invoked.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

internal class NavigateToRegisterPrivacy(
    private val currentRoute: MutableState<AuthRoute>,
) : Function0<Unit> {
    override fun invoke() {
        currentRoute.value = AuthRoute.REGISTER_PRIVACY
    }
}
