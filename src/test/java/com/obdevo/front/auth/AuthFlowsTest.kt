/*
 * Runs the signed-out flows against TestBackend's stub: a login error, remembered login across a
 * simulated process restart, registration with the legal checkbox, the legal pages and password
 * recovery. The compose rule is empty, so each test launches MainActivity itself through
 * ActivityScenario, and restart can close it and launch it again mid-test. BackendRule stores no
 * token, so a launch opens on the login screen unless a login was remembered.
 */
package com.obdevo.front.auth

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.obdevo.front.BackendRule
import com.obdevo.front.DEMO_EMAIL
import com.obdevo.front.DEMO_PASSWORD
import com.obdevo.front.MainActivity
import com.obdevo.front.TestBackend
import com.obdevo.front.core.network.TokenStore
import com.obdevo.front.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AuthFlowsTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * Returns the scenario so a test can close it later.
     */
    private fun launch() = ActivityScenario.launch(MainActivity::class.java)

    /**
     * Replaces the field's content, so retyping the password after a failed attempt leaves only
     * the new one.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextReplacement(text)

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Only the email and password fields and the remember toggle are touched before submitting.
     */
    private fun logIn(password: String, remember: Boolean = false) {
        type("Correo electronico", DEMO_EMAIL)
        type("Contrasena", password)
        // Treats the remember checkbox as the only toggleable node on the login screen; onNode
        // fails if there are several.
        if (remember) compose.onNode(isToggleable()).performClick()
        click("Iniciar sesion")
    }

    // A new application over the same SharedPreferences, then a new launch: what a process restart does.
    private fun restart(scenario: ActivityScenario<MainActivity>): ActivityScenario<MainActivity> {
        // Closing the old activity first leaves only the relaunched one composed while the test
        // waits.
        scenario.close()
        val app = ApplicationProvider.getApplicationContext<Application>()
        TokenStore.init(object : ContextWrapper(app) { override fun getApplicationContext(): Context = this })
        return launch()
    }

    @Test
    fun wrongPasswordShowsTheServerMessageThenDemoLoginReachesTheShell() {
        launch()
        logIn("wrong-pass")
        compose.waitForText("Las credenciales no son correctas.")
        type("Contrasena", DEMO_PASSWORD)
        click("Iniciar sesion")
        compose.waitForText("Hola, Ana Demo")
        listOf("Inicio", "Movimientos", "Dispositivos", "Mi cuenta").forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun recordarmeDecidesWhetherANewLaunchOpensSignedIn() {
        var scenario = launch()
        logIn(DEMO_PASSWORD)
        compose.waitForText("Hola, Ana Demo")
        // The first login did not use remember, so the relaunch must show the login form again,
        // and the next logIn relies on that.
        scenario = restart(scenario)
        // Lets the relaunched activity compose the login form before anything is typed.
        compose.waitForIdle()
        logIn(DEMO_PASSWORD, remember = true)
        compose.waitForText("Hola, Ana Demo")
        // After a remembered login, the second relaunch reaches the greeting without any typing.
        restart(scenario)
        compose.waitForText("Hola, Ana Demo")
    }

    @Test
    fun registerAsksForTheLegalBoxThenCreatesTheAccount() {
        launch()
        click("Registrate")
        type("Nombre", "Luis Nuevo")
        type("Correo electronico", "luis@obdevo.test")
        type("Contrasena", "luis12345")
        click("Crear cuenta")
        // The first submit, without the box checked, gets the acceptance message; the toggle below
        // is the only toggleable node on the form.
        compose.waitForText("Debes aceptar los Terminos y condiciones y la Politica de privacidad.")
        compose.onNode(isToggleable()).performClick()
        click("Crear cuenta")
        compose.waitForText("Hola, Luis Nuevo")
    }

    @Test
    fun bothLegalPagesOpenFromRegisterAndComeBack() {
        launch()
        click("Registrate")
        type("Nombre", "Luis Nuevo")
        listOf("Terminos y condiciones" to "Uso de la cuenta", "Politica de privacidad" to "Datos que recolectamos").forEach { (link, section) ->
            click(link)
            compose.waitForText(section)
            // The first clickable node is the header's back button; after going back, the typed
            // name must still be in the form.
            compose.onAllNodes(hasClickAction()).onFirst().performClick()
            compose.waitForText("Crea tu cuenta")
            compose.onNodeWithText("Luis Nuevo").assertExists()
        }
    }

    @Test
    fun recoveryWithThePrintedCodeSetsANewPasswordThatLogsIn() {
        launch()
        click("Olvidaste tu contrasena?")
        type("Correo electronico", DEMO_EMAIL)
        click("Enviar codigo")
        compose.waitForText("Paso 2 de 3")
        // Matched as a substring because the neutral confirmation continues past this phrase.
        compose.waitForText("Si el correo está registrado", substring = true)
        click("Reenviar codigo")
        compose.waitForText("Te reenviamos un nuevo codigo. Revisa tu correo.")
        // The resend replaced the first code, so only the newly printed one verifies.
        val code = TestBackend.stub.sentResetCode(DEMO_EMAIL)!!
        val boxes = compose.onAllNodes(hasSetTextAction())
        // One digit per box, in the order onAllNodes returns the text fields; a six-digit code
        // fills boxes 0 to 5.
        code.forEachIndexed { i, digit -> boxes[i].performTextInput("$digit") }
        click("Verificar codigo")
        compose.waitForText("Paso 3 de 3")
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("nueva12345")
        fields[1].performTextInput("nueva12399")
        // A mismatched confirmation keeps the reset button disabled; replacing it with the same
        // password enables the button.
        compose.onNodeWithText("Restablecer contrasena").assertIsNotEnabled()
        fields[1].performTextReplacement("nueva12345")
        compose.onNodeWithText("Restablecer contrasena").assertIsEnabled().performClick()
        // A successful reset returns to the welcome screen, where the new password is then used to
        // log in.
        compose.waitForText("Bienvenido")
        logIn("nueva12345")
        compose.waitForText("Hola, Ana Demo")
    }
}
