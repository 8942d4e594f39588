/*
 * Drives the account tab of the signed-in shell against TestBackend's stub: profile, name editing,
 * password change, help-center search, contact form, policy pages, account deletion and logout.
 * BackendRule(signedIn = true) runs first and stores a remembered demo token, so MainActivity
 * opens straight into the shell. Every wait idles the paused main looper in 100 ms steps, because
 * HTTP responses are only delivered to the UI when that looper runs. Each test is an ordered chain
 * of clicks and waits, and each step relies on the screen the previous step reached.
 */
package com.obdevo.front.account

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextReplacement
import com.obdevo.front.BackendRule
import com.obdevo.front.DEMO_EMAIL
import com.obdevo.front.DEMO_PASSWORD
import com.obdevo.front.MainActivity
import com.obdevo.front.core.network.TokenStore
import com.obdevo.front.signInAsDemo
import com.obdevo.front.waitForText
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AccountTabTest {
    @get:Rule(order = 0)
    val backend = BackendRule(signedIn = true)

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Scrolls before clicking so targets lower in a scrolling screen can be clicked;
     * onNodeWithText fails when no node or more than one node matches.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Replaces the field's whole content, so typing into the same label twice leaves only the
     * second value.
     */
    private fun type(label: String, value: String) = compose.onNodeWithText(label).performScrollTo().performTextReplacement(value)

    private fun openAccount() {
        compose.waitForText("Mi cuenta")
        compose.onNodeWithText("Mi cuenta").performClick()
        // The demo email appears only once the profile data has arrived, so it marks the tab as
        // loaded.
        compose.waitForText(DEMO_EMAIL)
    }

    private fun openHelpCenter() {
        openAccount()
        click("Centro de ayuda")
        compose.waitForText("Olvidé mi contraseña")
    }

    /**
     * The opposite of waitForText: it polls until no node carries the text and fails after 15 s.
     */
    private fun waitGone(text: String) = compose.waitUntil(15_000) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    // A screen reopened after a save must not close itself again.
    private fun assertStays(text: String) {
        compose.waitForText(text)
        // Moves the compose clock and the main looper 2 s ahead, so a delayed close left over from
        // the earlier save has already fired before the existence check.
        compose.mainClock.advanceTimeBy(2_000)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        compose.onNodeWithText(text).assertExists()
    }

    // The BrandHeader back button has neither text nor description; it is the screen's first clickable.
    private fun brandBack() = compose.onAllNodes(hasClickAction()).onFirst().performClick()

    @Test
    fun profileShowsDemoUser() {
        openAccount()
        compose.waitForText("Ana Demo")
    }

    @Test
    fun editNameRejectsEmptyThenShowsInProfile() {
        openAccount()
        click("Informacion personal")
        compose.waitForText("Guardar cambios")
        // An empty name makes the first save return the required-fields message instead of calling
        // the stub.
        compose.onNodeWithText("Nombre").performTextClearance()
        click("Guardar cambios")
        compose.waitForText("Nombre y correo son obligatorios.")
        type("Nombre", "Ana Maria")
        click("Guardar cambios")
        // A successful save closes the edit screen, and the new name then shows in the profile.
        waitGone("Guardar cambios")
        compose.waitForText("Ana Maria")
        click("Informacion personal")
        assertStays("Guardar cambios")
    }

    @Test
    fun changePasswordRejectsMismatchThenNewOneLogsIn() {
        openAccount()
        click("Cambiar contrasena")
        compose.waitForText("Actualizar contrasena")
        type("Contrasena actual", DEMO_PASSWORD)
        type("Nueva contrasena", "nueva12345")
        // The confirmation differs from the new password; the retry below replaces only the
        // confirmation field.
        type("Confirmar nueva contrasena", "otra12345")
        click("Actualizar contrasena")
        compose.waitForText("La confirmación no coincide.")
        type("Confirmar nueva contrasena", "nueva12345")
        click("Actualizar contrasena")
        compose.waitForText("Contraseña actualizada correctamente.")
        compose.waitForText(DEMO_EMAIL)
        // A fresh login with the new password shows the stub stored it; it also saves the new
        // token as remembered.
        signInAsDemo("nueva12345")
        click("Cambiar contrasena")
        assertStays("Actualizar contrasena")
    }

    @Test
    fun helpCenterSearch() {
        openHelpCenter()
        type("Buscar", "dispositivo")
        // The list filters as the user types, and the unrelated question disappearing shows the
        // filter ran before the matching entry is checked.
        waitGone("Olvidé mi contraseña")
        compose.waitForText("¿Cómo registro un dispositivo?")
        type("Buscar", "zzz")
        compose.waitForText("No encontramos resultados para tu busqueda.")
    }

    @Test
    fun contactRejectsEmptySubjectThenSends() {
        openAccount()
        click("Contactanos")
        compose.waitForText("Enviar solicitud")
        type("Mensaje", "No veo mis pagos de hoy")
        click("Enviar solicitud")
        compose.waitForText("Completa el asunto y el mensaje.")
        type("Asunto", "Sin pagos hoy")
        // Matching text and click action together picks the clickable option, because onNode fails
        // when several nodes carry the text.
        compose.onNode(hasText("Pagos") and hasClickAction()).performScrollTo().performClick()
        compose.onNode(hasText("WhatsApp") and hasClickAction()).performScrollTo().performClick()
        click("Enviar solicitud")
        compose.waitForText("Recibimos tu mensaje. Te responderemos pronto.")
    }

    @Test
    fun policiesOpenFromHelpCenterAndReturn() {
        openHelpCenter()
        click("Politica de privacidad")
        compose.waitForText("Política de privacidad")
        compose.waitForText("Actualizada: ", substring = true)
        brandBack()
        compose.waitForText("Olvidé mi contraseña")
        click("Politica de tratamiento de datos")
        compose.waitForText("Política de tratamiento de datos")
        compose.waitForText("Responsable")
        brandBack()
        compose.waitForText("Olvidé mi contraseña")
    }

    @Test
    fun deletionRejectsWrongWordThenPendsAndCancels() {
        openHelpCenter()
        click("Eliminar cuenta")
        compose.waitForText("Solicitar eliminacion")
        type("Contrasena actual", DEMO_PASSWORD)
        type("Palabra de confirmacion", "BORRAR")
        click("Solicitar eliminacion")
        // The stand-in's error repeats the hint line "Escribe ELIMINAR para confirmar."
        compose.waitUntil(15_000) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            compose.onAllNodesWithText("Escribe ELIMINAR para confirmar.").fetchSemanticsNodes().size == 2
        }
        type("Palabra de confirmacion", "ELIMINAR")
        click("Solicitar eliminacion")
        // The valid word switches the screen to the pending state, which offers the cancel action.
        compose.waitForText("Tienes una eliminacion programada")
        click("Cancelar eliminacion")
        compose.waitForText("Solicitud de eliminación cancelada.")
        // After cancelling, the request button is back, so a new deletion request could be made.
        compose.waitForText("Solicitar eliminacion")
    }

    @Test
    fun logoutReturnsToLogin() {
        openAccount()
        click("Cerrar sesion")
        compose.waitForText("Bienvenido")
        compose.waitForText("Iniciar sesion")
        // Logging out must clear the stored token as well as navigate, or the next launch would
        // open signed in.
        assertNull(TokenStore.token)
    }
}
