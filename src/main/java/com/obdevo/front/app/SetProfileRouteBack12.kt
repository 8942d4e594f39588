/*
 * Back callback that copies the saved back route into the profile route state.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

private class SetProfileRouteBack12(
    private val profileBackRoute: MutableState<ProfileRoute>,
    private val profileRoute: MutableState<ProfileRoute>,
) : () -> Unit {
    override fun invoke() {
        // The back route is left as is, so repeated calls land on the same screen.
        profileRoute.value = profileBackRoute.value
    }
}
