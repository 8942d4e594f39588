/*
 * Callback that switches the shared authentication route state to FORGOT_PASSWORD when it is
 * invoked.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

private class SetCurrentRouteForgotPassword(
    private val currentRoute: MutableState<AuthRoute>,
) : () -> Unit {
    override fun invoke() {
        currentRoute.value = AuthRoute.FORGOT_PASSWORD
    }
}
