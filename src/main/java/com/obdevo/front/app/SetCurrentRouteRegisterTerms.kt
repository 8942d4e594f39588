/*
 * Callback that switches the shared authentication route state to REGISTER_TERMS when it is
 * invoked.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

private class SetCurrentRouteRegisterTerms(
    private val currentRoute: MutableState<AuthRoute>,
) : () -> Unit {
    override fun invoke() {
        currentRoute.value = AuthRoute.REGISTER_TERMS
    }
}
