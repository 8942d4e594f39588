/*
 * Callback that sets the shared authentication route state back to LOGIN when invoked.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

private class SetCurrentRouteLogin(
    private val currentRoute: MutableState<AuthRoute>,
) : () -> Unit {
    override fun invoke() {
        currentRoute.value = AuthRoute.LOGIN
    }
}
