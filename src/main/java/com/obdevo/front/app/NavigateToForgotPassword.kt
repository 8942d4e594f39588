/*
 * Callable action that writes FORGOT_PASSWORD into the given auth route state, so readers
 * recompose.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

internal class NavigateToForgotPassword(
    private val currentRoute: MutableState<AuthRoute>,
) : Function0<Unit> {
    override fun invoke() {
        currentRoute.value = AuthRoute.FORGOT_PASSWORD
    }
}
