/*
 * Reports this device's Android ID as online through the repository every 30 seconds, skipping any
 * pass that lacks a token.
 */
package com.obdevo.front.features.devices.presentation

import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import com.obdevo.front.core.network.TokenStore
import com.obdevo.front.features.devices.data.DevicesRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
fun DeviceHeartbeatEffect(
    repository: DevicesRepository = DevicesRepository()
) {
    // Uses the application context, so the long-running loop keeps no reference to the calling
    // screen.
    val context = LocalContext.current.applicationContext

    // Keyed on Unit, the effect starts once and is cancelled when the composable leaves
    // composition, which ends the loop.
    LaunchedEffect(Unit) {
        TokenStore.init(context)

        // Report this device as online every 30 seconds while signed in
        while (isActive) {
            // The token and ID are read again on each pass, so signing in or out takes effect
            // within one interval.
            val token = TokenStore.token
            val deviceUuid = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )

            if (!token.isNullOrBlank() && !deviceUuid.isNullOrBlank()) {
                repository.heartbeat(deviceUuid, "online")
            }

            delay(30_000)
        }
    }
}
