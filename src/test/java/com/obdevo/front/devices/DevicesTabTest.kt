/*
 * Drives the Devices tab of the signed-in shell against the stub's two seeded devices: listing and
 * filters, registering the current device, renaming, pausing and resuming, deleting and the
 * periodic heartbeat. Each test first writes Settings.Secure.ANDROID_ID; a seed UUID makes that
 * seed's card this device, and any other value leaves the current device unregistered. stored
 * reads the stub's state through DevicesRepository, so the assertions check what the server keeps,
 * not only what the UI shows. An idling resource registered around each test lays out any open
 * dialog windows during Compose's idle checks.
 */
package com.obdevo.front.devices

import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.core.view.children
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import com.obdevo.front.BackendRule
import com.obdevo.front.MainActivity
import com.obdevo.front.core.network.dto.DeviceDto
import com.obdevo.front.features.devices.data.DevicesRepository
import com.obdevo.front.features.devices.data.DevicesResult
import com.obdevo.front.waitForText
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * These tests click without scrolling, so every target has to fit on the 1600dp-tall screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class DevicesTabTest {
    @get:Rule(order = 0)
    val backend = BackendRule(signedIn = true)

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    // Robolectric runs no layout pass for a dialog window while Compose waits for idle, so the focused
    // name field would stall every wait; measure open dialogs' Compose roots on each idle check.
    private val dialogLayout = object : IdlingResource {
        override fun getName() = "dialog-layout"
        // No callback is kept: isIdleNow always returns true, so nothing ever waits on a
        // transition.
        override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) = Unit
        @OptIn(ExperimentalComposeUiApi::class)
        override fun isIdleNow(): Boolean {
            // Only dialogs still showing are measured; for each one, the first Compose root found
            // under its decor view is laid out.
            ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.window?.decorView?.let(::composeRoot)?.measureAndLayoutForTest() }
            // Always idle: the resource exists for the layout side effect, not to hold tests back.
            return true
        }
    }

    /**
     * Depth-first search returning the first ViewRootForTest in child order, or null if the tree
     * has none.
     */
    private fun composeRoot(view: View): ViewRootForTest? =
        view as? ViewRootForTest ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::composeRoot)

    @Before
    fun watchDialogs() { IdlingRegistry.getInstance().register(dialogLayout) }

    /**
     * Unregistering after each test keeps the resource from outliving the activity it measures.
     */
    @After
    fun unwatchDialogs() { IdlingRegistry.getInstance().unregister(dialogLayout) }

    private fun openTab(androidId: String) {
        // Written before the tab opens, so the list is matched against this ID when it loads.
        Settings.Secure.putString(compose.activity.contentResolver, Settings.Secure.ANDROID_ID, androidId)
        compose.waitForText("Inicio")
        compose.onNodeWithText("Dispositivos").performClick()
        // A seed device's name appearing marks the list as loaded.
        compose.waitForText("Caja principal")
    }

    private fun waitGone(text: String) = compose.waitUntil(15_000) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    /**
     * The cast fails the test if the fetch fails; the result is null when no device has the UUID,
     * as after a delete.
     */
    private fun stored(uuid: String): DeviceDto? =
        (runBlocking { DevicesRepository().fetchDevices() } as DevicesResult.Success).data.firstOrNull { it.uuid == uuid }

    // List: both seed devices; each filter keeps only its own status.
    @Test
    fun listsAndFilters() {
        openTab("otro-equipo")
        compose.waitForText("Caja 2")
        compose.onNodeWithText("Pausados").performClick()
        // Pausados leaves only the paused seed, Activos only the online one, and Desconectados
        // neither, which gives the empty message.
        waitGone("Caja principal")
        compose.onNodeWithText("Caja 2").assertExists()
        compose.onNodeWithText("Activos").performClick()
        waitGone("Caja 2")
        compose.onNodeWithText("Caja principal").assertExists()
        compose.onNodeWithText("Desconectados").performClick()
        compose.waitForText("No hay dispositivos para mostrar")
        compose.onNodeWithText("Todos").performClick()
        compose.waitForText("Caja 2")
    }

    // Register: an empty name is refused; a named one is stored under ANDROID_ID and marked as this device.
    @Test
    fun registersThisDevice() {
        openTab("equipo-nuevo")
        compose.waitForText("Este dispositivo aún no está registrado en tu negocio.")
        compose.onNodeWithText("Registrar este dispositivo").performClick()
        compose.onNodeWithText("Nombre del dispositivo").performTextClearance()
        compose.onNodeWithText("Registrar").performClick()
        // After the refused submit, the test reopens the dialog before typing a name.
        compose.waitForText("Ingresa un nombre para este dispositivo.")
        compose.onNodeWithText("Registrar este dispositivo").performClick()
        compose.onNodeWithText("Nombre del dispositivo").performTextClearance()
        compose.onNodeWithText("Nombre del dispositivo").performTextInput("Caja tablet")
        // Selecting Tablet is what makes the stored device_type "tablet".
        compose.onNodeWithText("Tablet").performClick()
        compose.onNodeWithText("Registrar").performClick()
        compose.waitForText("Este dispositivo")
        compose.onNodeWithText("Caja tablet").assertExists()
        waitGone("Registrar este dispositivo")
        // The ANDROID_ID set for this test is the UUID the stub stores the new device under.
        assertEquals("Caja tablet" to "tablet", stored("equipo-nuevo")!!.let { it.device_name to it.device_type })
    }

    // Rename: this device's card comes first; the new name reaches the stand-in.
    @Test
    fun renamesThisDevice() {
        openTab("seed-caja-1")
        compose.waitForText("Este dispositivo")
        // Index 0 is this device's card, which is listed first.
        compose.onAllNodesWithText("Editar")[0].performClick()
        compose.waitForText("Editar dispositivo")
        compose.onNodeWithText("Nombre del dispositivo").performTextClearance()
        compose.onNodeWithText("Nombre del dispositivo").performTextInput("Caja norte")
        compose.onNodeWithText("Guardar cambios").performClick()
        compose.waitForText("Dispositivo actualizado correctamente.")
        compose.onNodeWithText("Caja norte").assertExists()
        assertEquals("Caja norte", stored("seed-caja-1")!!.device_name)
    }

    // Pause then resume this device; the stand-in follows each step.
    @Test
    fun pausesAndResumes() {
        openTab("seed-caja-1")
        compose.onNodeWithText("Pausar").performClick()
        // Matched as a substring, so the shown text can hold more than this sentence.
        compose.waitForText("Dispositivo pausado correctamente.", substring = true)
        assertEquals("paused", stored("seed-caja-1")!!.status)
        // The seeded second device is also paused, so two resume buttons show; index 0 belongs to
        // this device's card.
        compose.onAllNodesWithText("Reanudar")[0].performClick()
        compose.waitForText("Dispositivo reactivado correctamente.", substring = true)
        compose.onNodeWithText("Pausar").assertExists()
        assertEquals("online", stored("seed-caja-1")!!.status)
    }

    // Delete: the second card (paused Caja 2), after confirming.
    @Test
    fun deletesADevice() {
        openTab("otro-equipo")
        compose.waitForText("Caja 2")
        // This ANDROID_ID matches neither seed, so the cards keep seed order and index 1 is the
        // second seed.
        compose.onAllNodesWithText("Eliminar")[1].performClick()
        compose.waitForText("¿Seguro que deseas eliminar \"Caja 2\"?")
        compose.onNodeWithText("Sí, eliminar").performClick()
        waitGone("Caja 2")
        assertEquals(null, stored("seed-caja-2"))
        compose.onNodeWithText("Caja principal").assertExists()
    }

    // Heartbeat: 30 s of the fake clock after the first beat, the stand-in's last_seen_at for ANDROID_ID moves.
    @Test
    fun heartbeatMovesLastSeen() {
        compose.waitForText("Inicio")
        // Set after the shell is up; the heartbeat sends whatever ID is set when it fires.
        Settings.Secure.putString(compose.activity.contentResolver, Settings.Secure.ANDROID_ID, "seed-caja-2")
        val before = stored("seed-caja-2")!!.last_seen_at
        // Moving the compose clock 30 s ahead brings on the next beat; the stub is then polled
        // until last_seen_at changes.
        compose.mainClock.advanceTimeBy(30_000)
        compose.waitUntil(15_000) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            stored("seed-caja-2")!!.last_seen_at != before
        }
        // This seed starts paused, and a heartbeat sets it online, as ApiClientTest also shows.
        assertEquals("online", stored("seed-caja-2")!!.status)
    }
}
