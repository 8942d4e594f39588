/*
 * Identical to NavigateToProfile: each invoke writes PROFILE into the profile route state it
 * holds.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

internal class NavigateToProfileAgain(
    private val profileRoute: MutableState<ProfileRoute>,
) : Function0<Unit> {
    override fun invoke() {
        profileRoute.value = ProfileRoute.PROFILE
    }
}
