/*
 * Callback that switches the profile route state to CHANGE_PASSWORD without recording any back
 * route.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

private class SetProfileRouteChangePassword(
    private val profileRoute: MutableState<ProfileRoute>,
) : () -> Unit {
    override fun invoke() {
        profileRoute.value = ProfileRoute.CHANGE_PASSWORD
    }
}
