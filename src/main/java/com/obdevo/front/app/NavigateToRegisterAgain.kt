/*
 * Same as NavigateToRegister: invoking it writes REGISTER into the held auth route state.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

internal class NavigateToRegisterAgain(
    private val currentRoute: MutableState<AuthRoute>,
) : Function0<Unit> {
    override fun invoke() {
        currentRoute.value = AuthRoute.REGISTER
    }
}
