/*
 * Callback that switches the profile route state to EDIT without recording a back route.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

private class SetProfileRouteEdit(
    private val profileRoute: MutableState<ProfileRoute>,
) : () -> Unit {
    override fun invoke() {
        profileRoute.value = ProfileRoute.EDIT
    }
}
