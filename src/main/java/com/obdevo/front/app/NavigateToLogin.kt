/*
 * Callable action that sets the given auth route state to LOGIN when invoked.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

internal class NavigateToLogin(
    private val currentRoute: MutableState<AuthRoute>,
) : Function0<Unit> {
    override fun invoke() {
        currentRoute.value = AuthRoute.LOGIN
    }
}
