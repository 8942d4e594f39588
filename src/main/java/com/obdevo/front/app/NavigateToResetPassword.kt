/*
 * Callable action that moves the given auth route state to RESET_PASSWORD when invoked.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

internal class NavigateToResetPassword(
    private val currentRoute: MutableState<AuthRoute>,
) : Function0<Unit> {
    override fun invoke() {
        currentRoute.value = AuthRoute.RESET_PASSWORD
    }
}
