/*
 * Callback that sets the shared authentication route state to LOGIN when it is invoked.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

private class SetCurrentRouteLoginAgain(
    private val currentRoute: MutableState<AuthRoute>,
) : () -> Unit {
    override fun invoke() {
        currentRoute.value = AuthRoute.LOGIN
    }
}
