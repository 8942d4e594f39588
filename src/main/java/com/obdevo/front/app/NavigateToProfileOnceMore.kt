/*
 * Performs the same write as NavigateToProfile: invoking it sets the profile route to PROFILE.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

internal class NavigateToProfileOnceMore(
    private val profileRoute: MutableState<ProfileRoute>,
) : Function0<Unit> {
    override fun invoke() {
        profileRoute.value = ProfileRoute.PROFILE
    }
}
