/*
 * Opens PRIVACY_POLICY by setting the profile route, after first writing HELP_CENTER into the
 * separate back route state.
 */
package com.obdevo.front.app

import androidx.compose.runtime.MutableState

internal class OpenPrivacyPolicy(
    private val profileBackRoute: MutableState<ProfileRoute>,
    private val profileRoute: MutableState<ProfileRoute>,
) : Function0<Unit> {
    override fun invoke() {
        profileBackRoute.value = ProfileRoute.HELP_CENTER
        profileRoute.value = ProfileRoute.PRIVACY_POLICY
    }
}
