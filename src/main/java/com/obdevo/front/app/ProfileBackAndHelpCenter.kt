/*
 * Callback that opens the help center from the profile by writing both shared route states.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

private class ProfileBackAndHelpCenter(
    private val profileBackRoute: MutableState<ProfileRoute>,
    private val profileRoute: MutableState<ProfileRoute>,
) : () -> Unit {
    override fun invoke() {
        // The back target is written first so a later back callback returns to PROFILE.
        profileBackRoute.value = ProfileRoute.PROFILE
        profileRoute.value = ProfileRoute.HELP_CENTER
    }
}
