/*
 * Callable action that moves the given auth route state to VERIFY_CODE when invoked.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

internal class NavigateToVerifyCode(
    private val currentRoute: MutableState<AuthRoute>,
) : Function0<Unit> {
    override fun invoke() {
        currentRoute.value = AuthRoute.VERIFY_CODE
    }
}
