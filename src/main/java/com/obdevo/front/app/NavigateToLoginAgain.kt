/*
 * Does the same as NavigateToLogin: invoking it sets the auth route to LOGIN.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

internal class NavigateToLoginAgain(
    private val currentRoute: MutableState<AuthRoute>,
) : Function0<Unit> {
    override fun invoke() {
        currentRoute.value = AuthRoute.LOGIN
    }
}
