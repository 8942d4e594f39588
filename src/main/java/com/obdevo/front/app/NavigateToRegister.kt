/*
 * Callable action that sets the given auth route state to REGISTER when invoked.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

internal class NavigateToRegister(
    private val currentRoute: MutableState<AuthRoute>,
) : Function0<Unit> {
    override fun invoke() {
        currentRoute.value = AuthRoute.REGISTER
    }
}
