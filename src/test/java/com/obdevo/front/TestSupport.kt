package com.obdevo.front

import android.app.Application
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.obdevo.front.core.network.TokenStore
import com.obdevo.front.features.auth.data.AuthRepository
import com.obdevo.front.features.auth.data.AuthResult
import com.obdevo.stub.BackendStub
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowLooper

const val DEMO_EMAIL = "demo@obdevo.test"
const val DEMO_PASSWORD = "demo12345"

/** One backend stand-in per test JVM; the app's RetrofitClient reads its URL from obdevo.api.url. */
object TestBackend {
    val stub: BackendStub = BackendStub().start().also { System.setProperty("obdevo.api.url", it.baseUrl) }
}

/**
 * Starts each test from the stand-in's seed; with signedIn, the demo account's token is stored as a
 * remembered login, so MainActivity opens the signed-in shell. Put it before the compose rule.
 */
class BackendRule(private val signedIn: Boolean = false) : ExternalResource() {
    var token: String? = null
        private set

    override fun before() {
        TestBackend.stub.reset()
        if (signedIn) token = signInAsDemo()
    }
}

/** Advances the paused main looper until [text] shows (responses arrive on OkHttp's threads). */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) {
    waitUntil(timeoutMillis) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }
}

/** Logs the demo account in through the app's AuthRepository and stores the token as "Recordarme" does. */
fun signInAsDemo(password: String = DEMO_PASSWORD): String {
    TokenStore.init(ApplicationProvider.getApplicationContext<Application>())
    val result = runBlocking { AuthRepository().login(DEMO_EMAIL, password) } as AuthResult.Success
    TokenStore.save(result.token, remember = true)
    return result.token
}

/** Feeds a captured bank notification to the stand-in's intake, as a device would send it. */
fun feedPayment(token: String, title: String, message: String, deviceUuid: String = "seed-caja-1") {
    val json = RetrofitJson.toJson(
        mapOf(
            "device_uuid" to deviceUuid,
            "package_name" to "com.nequi.MobileApp",
            "title" to title,
            "message" to message,
            "received_at" to java.time.OffsetDateTime.now().toString(),
        ),
    )
    val request = Request.Builder()
        .url(TestBackend.stub.baseUrl + "payment-notifications")
        .header("Authorization", "Bearer $token")
        .header("Accept", "application/json")
        .post(json.toRequestBody("application/json".toMediaType()))
        .build()
    OkHttpClient().newCall(request).execute().use { check(it.isSuccessful) { "intake: ${it.code}" } }
}

private val RetrofitJson = com.google.gson.Gson()
