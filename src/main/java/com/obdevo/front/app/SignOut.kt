/*
 * Callback that logs the user out. It stops the payment sync foreground service, clears the token,
 * session and support stores, and then resets each route and tab state it holds to a starting
 * value.
 */
package com.obdevo.front.app

import android.content.Context

import androidx.compose.runtime.MutableState

import com.obdevo.front.core.designsystem.components.HomeTab
import com.obdevo.front.core.network.TokenStore
import com.obdevo.front.core.session.SessionStore
import com.obdevo.front.core.session.SupportStore
import com.obdevo.front.features.notifications.service.PaymentSyncForegroundService

private class SignOut(
    private val context: Context,
    private val authToken: MutableState<String?>,
    private val currentRoute: MutableState<AuthRoute>,
    private val selectedTab: MutableState<HomeTab>,
    private val mainDetailRoute: MutableState<MainDetailRoute>,
    private val profileRoute: MutableState<ProfileRoute>,
) : () -> Unit {
    override fun invoke() {
        // The background sync is stopped first, before the stores it could read are cleared.
        PaymentSyncForegroundService.stop(context)
        TokenStore.clear()
        SessionStore.clear()
        SupportStore.clear()
        // A null token replaces the stored string; the login callbacks only ever write non-null
        // values.
        authToken.value = null
        currentRoute.value = AuthRoute.LOGIN
        // The next session starts on the Inicio tab with no detail screen open.
        selectedTab.value = HomeTab.Inicio
        mainDetailRoute.value = MainDetailRoute.NONE
        profileRoute.value = ProfileRoute.PROFILE
    }
}
