/*
 * Callback that returns the profile route state to PROFILE when it is invoked.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

private class SetProfileRouteProfile2(
    private val profileRoute: MutableState<ProfileRoute>,
) : () -> Unit {
    override fun invoke() {
        profileRoute.value = ProfileRoute.PROFILE
    }
}
