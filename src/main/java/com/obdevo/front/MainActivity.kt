/*
 * Starts the app: it initializes the token and theme stores with the application context, sets
 * lock-screen behaviour from the intent, may ask for notification permission, then draws
 * edge-to-edge Compose content. Each new intent re-applies the lock-screen mode.
 */
package com.obdevo.front

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import com.obdevo.front.app.ObdeVoApp
import com.obdevo.front.core.designsystem.theme.ThemeStore
import com.obdevo.front.core.network.TokenStore

class MainActivity : ComponentActivity() {
    companion object {
        const val EXTRA_OPEN_PAYMENT_ALERT = "open_payment_alert"
    }

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity starts; the empty callback ignores the user's answer.
     */
    private val notificationPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both stores are initialized before setContent so that the composed app can read them.
        TokenStore.init(applicationContext)
        ThemeStore.init(applicationContext)
        applyPaymentAlertWindowMode(intent)
        maybeRequestNotificationPermission()
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent { ObdeVoApp() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A reused instance re-reads the extra, so a plain launch after an alert turns both window
        // flags off again.
        applyPaymentAlertWindowMode(intent)
    }

    private fun maybeRequestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val granted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
        if (granted) return
        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    // Show over the lock screen and wake the display only when opened for a payment alert.
    private fun applyPaymentAlertWindowMode(intent: Intent?) {
        val openAlert = intent?.getBooleanExtra(EXTRA_OPEN_PAYMENT_ALERT, false) == true
        setShowWhenLocked(openAlert)
        setTurnScreenOn(openAlert)
    }
}
