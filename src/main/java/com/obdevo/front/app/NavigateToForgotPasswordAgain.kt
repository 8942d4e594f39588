/*
 * Same write as NavigateToForgotPassword: invoking it sets the given auth route to
 * FORGOT_PASSWORD.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

internal class NavigateToForgotPasswordAgain(
    private val currentRoute: MutableState<AuthRoute>,
) : Function0<Unit> {
    override fun invoke() {
        currentRoute.value = AuthRoute.FORGOT_PASSWORD
    }
}
