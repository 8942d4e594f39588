/*
 * Robolectric tests of PaymentSyncForegroundService. Signing in through the UI must start it, and
 * signing out must stop it. A payment fed to the backend must make it post an alert whose intent
 * opens MainActivity over the lock screen. Service starts and stops are read from the shadow
 * application's queues, where each read consumes one entry. Notifications come from the shadow
 * NotificationManager, and the main looper is idled by hand so queued results are handled before
 * each check.
 */
package com.obdevo.front.notifications

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.obdevo.front.BackendRule
import com.obdevo.front.DEMO_EMAIL
import com.obdevo.front.DEMO_PASSWORD
import com.obdevo.front.MainActivity
import com.obdevo.front.feedPayment
import com.obdevo.front.features.notifications.service.PaymentSyncForegroundService
import com.obdevo.front.signInAsDemo
import com.obdevo.front.waitForText
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class PaymentSyncTest {
    /**
     * Order 0 makes this the outer rule, so the backend is up before the compose rule launches
     * MainActivity and stays up until after it closes.
     */
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val serviceName = PaymentSyncForegroundService::class.java.name

    @Test
    fun signingInStartsTheServiceAndLoggingOutStopsIt() {
        compose.waitForText("Iniciar sesion")
        // nextStartedService gives null once the queue is empty, which ends the sequence. This
        // drains every start recorded so far, so the check after sign-in sees only starts caused
        // by signing in.
        assertTrue(generateSequence { shadowOf(app).nextStartedService }.none { it.component?.className == serviceName })
        compose.onNodeWithText("Correo electronico").performTextInput(DEMO_EMAIL)
        compose.onNodeWithText("Contrasena").performTextInput(DEMO_PASSWORD)
        compose.onNodeWithText("Iniciar sesion").performClick()
        compose.waitForText("Mi cuenta")
        assertEquals(serviceName, shadowOf(app).nextStartedService.component?.className)

        compose.onNodeWithText("Mi cuenta").performClick()
        compose.waitForText("Cerrar sesion")
        compose.onNodeWithText("Cerrar sesion").performClick()
        compose.waitForText("Iniciar sesion")
        assertEquals(serviceName, shadowOf(app).nextStoppedService.component?.className)
    }

    @Test
    fun newPaymentPostsAnAlertThatOpensMainActivityInPaymentAlertMode() {
        val token = signInAsDemo()
        // Drives the service's onCreate and onStartCommand directly (flags 0, start id 1), without
        // going through the sign-in screen.
        Robolectric.buildService(PaymentSyncForegroundService::class.java).create().startCommand(0, 1)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The first check only primes: the seed's payments raise no alert.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // A wall-clock pause between two idles lets work running off the main thread finish, so
        // its result is queued before the second idle drains it.
        Thread.sleep(500)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Only the service's own notification may be present here. "android.title" is the key that
        // Notification.EXTRA_TITLE names.
        assertEquals(listOf("Sincronizando pagos"), notifications.allNotifications.map { it.extras.getString("android.title") })

        feedPayment(token, "Nequi", "Recibiste $ 45.000 de Laura Gomez")
        // Two notifications means the sync one plus the alert. The looper is idled on every poll,
        // so a result handed to the main thread gets posted.
        compose.waitUntil(15_000) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            notifications.allNotifications.size == 2
        }
        val alert = notifications.allNotifications.first { it.extras.getString("android.title") != "Sincronizando pagos" }
        assertEquals("Nuevo pago recibido: COP 45.000", alert.extras.getString("android.title"))

        // savedIntent is the Intent wrapped by the alert's PendingIntent, so MainActivity starts
        // as a tap on the alert would start it.
        val alertIntent = shadowOf(alert.contentIntent).savedIntent
        val opened = Robolectric.buildActivity(MainActivity::class.java, alertIntent).setup().get()
        assertTrue(shadowOf(opened).showWhenLocked && shadowOf(opened).turnScreenOn)
        // A plain launch must set neither flag, which shows that the lock-screen flags come from
        // the alert's intent and not from MainActivity itself.
        val plain = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        assertFalse(shadowOf(plain).showWhenLocked || shadowOf(plain).turnScreenOn)
    }
}
