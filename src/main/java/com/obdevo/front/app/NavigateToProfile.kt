/*
 * Callable action that resets the given profile route state to PROFILE on each invoke.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

internal class NavigateToProfile(
    private val profileRoute: MutableState<ProfileRoute>,
) : Function0<Unit> {
    override fun invoke() {
        profileRoute.value = ProfileRoute.PROFILE
    }
}
