/*
 * Same as NavigateToVerifyCode: invoking it writes VERIFY_CODE into the held auth route state.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

internal class NavigateToVerifyCodeAgain(
    private val currentRoute: MutableState<AuthRoute>,
) : Function0<Unit> {
    override fun invoke() {
        currentRoute.value = AuthRoute.VERIFY_CODE
    }
}
