/*
 * Robolectric tests of the signed-in home, statistics and movements screens, run against the
 * backend stub that BackendRule starts with the demo account signed in. Expected figures are not
 * fixed in the tests: standIn asks the same endpoint with the demo token, and the UI is compared
 * with that answer. The wait helpers poll for up to 15 s and idle the main looper 100 ms per round
 * so network replies reach the UI. Some tests build view models directly and read their uiState.
 * Tests that stop TestBackend.stub restart it in a finally block; stop keeps the bound port, so
 * the app's base URL still works afterwards.
 */
package com.obdevo.front.tabs

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obdevo.front.BackendRule
import com.obdevo.front.MainActivity
import com.obdevo.front.TestBackend
import com.obdevo.front.feedPayment
import com.obdevo.front.features.home.presentation.HomeViewModel
import com.obdevo.front.features.movements.presentation.MovementBankFilter
import com.obdevo.front.features.movements.presentation.MovementsViewModel
import com.obdevo.front.features.statistics.presentation.StatisticsBankFilter
import com.obdevo.front.features.statistics.presentation.StatisticsViewModel
import com.obdevo.front.features.support.presentation.formatDateTime
import com.obdevo.front.waitForText
import java.time.LocalDate
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class SignedInTabsTest {
    @get:Rule(order = 0)
    val backend = BackendRule(signedIn = true)

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    // The stand-in's own answer, read with the demo token.
    private fun standIn(path: String): JsonObject {
        // baseUrl already ends in "/api/", so path is given without a leading slash, for example
        // "dashboard/summary".
        val request = Request.Builder().url(TestBackend.stub.baseUrl + path)
            .header("Authorization", "Bearer ${backend.token}").header("Accept", "application/json").build()
        return OkHttpClient().newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    /**
     * Locale.GERMANY makes "%,d" group thousands with dots, and toLong drops any cents. For
     * example, 45000.75 becomes "COP 45.000".
     */
    private fun cop(amount: Double) = "COP " + "%,d".format(Locale.GERMANY, amount.toLong())

    // Waits for the headline's total (not a per-bank row with the same amount), so the request is done.
    private fun waitForStatsTotal(query: String) {
        // The query must be the one the screen sends, because the expected total comes from the
        // backend's answer to that same query.
        val total = cop(standIn("dashboard/statistics?$query").getAsJsonObject("data").getAsJsonObject("headline")["total_amount"].asDouble)
        compose.waitUntil(15_000) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            compose.onAllNodes(hasText(total) and hasAnySibling(hasText("Total recibido"))).fetchSemanticsNodes().isNotEmpty()
        }
    }

    private fun waitGone(text: String) = compose.waitUntil(15_000) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    // Lets the main looper take the replies until done holds.
    private fun settle(done: () -> Boolean) = compose.waitUntil(15_000) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        done()
    }

    /**
     * Requiring a click action picks the clickable chip or button when the same text also appears
     * as plain text. onNode fails if more than one node still matches.
     */
    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    @Test // Home: greeting, the four cards and the five newest movements as the stand-in has them.
    fun homeShowsSeedFigures() {
        val summary = standIn("dashboard/summary").getAsJsonObject("data")
        // The list comes newest first. Five senders must show and the sixth must not, so the seed
        // needs at least six payments or senders[5] throws.
        val senders = standIn("payment-notifications").getAsJsonArray("data").take(6).map { it.asJsonObject["sender_name"].asString }
        compose.waitForText("Hola, Ana Demo")
        compose.waitForText(cop(summary["all_time_total_amount"].asDouble))
        // Label and count must sit in one merged node, which hasText checks against every text
        // that node holds.
        listOf("Pagos hoy" to "today_payments_count", "Dispositivos online" to "online_devices_count", "Total dispositivos" to "total_devices_count")
            .forEach { (label, key) -> compose.onNode(hasText(label) and hasText(summary[key].asString)).assertExists() }
        senders.take(5).forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText(senders[5]).assertDoesNotExist()
    }

    @Test // Home: a payment fed while it shows joins the list and raises the dialog, closed by Entendido.
    fun fedPaymentRaisesDialog() {
        compose.waitForText("Hola, Ana Demo")
        compose.waitForText("Juan Perez")
        feedPayment(backend.token!!, "Nequi", "Recibiste $ 45.000 de Laura Gomez")
        compose.waitForText("Nuevo pago recibido")
        compose.waitForText("COP 45.000")
        // Exactly two nodes carry the fed sender's name: the list row and the dialog. check throws
        // IllegalStateException with the count found.
        compose.onAllNodesWithText("Laura Gomez").fetchSemanticsNodes().let { check(it.size == 2) { "list + dialog: ${it.size}" } }
        compose.onNodeWithText("Entendido").performClick()
        waitGone("Nuevo pago recibido")
        compose.onNodeWithText("Laura Gomez").assertExists()
    }

    @Test // Home: a failed refresh keeps the list, so the next one alerts no payment already shown.
    fun failedHomeRefreshRaisesNoAlert() {
        // This view model is built outside the UI. The test waits until its first load has primed
        // notifications before stopping the backend, so the failed refresh is the only one
        // affected.
        val home = HomeViewModel()
        settle { home.uiState.value.notificationsPrimed && !home.uiState.value.isLoading }
        TestBackend.stub.stop()
        try {
            home.refresh()
            settle { !home.uiState.value.isLoading }
        } finally {
            // The backend is restarted even if the wait times out, so the closing refresh and the
            // later tests reach it.
            TestBackend.stub.start()
        }
        home.refresh()
        settle { !home.uiState.value.isLoading }
        // Both fields are compared as one pair, so a failure shows the error and the pending
        // payment together.
        assertEquals(null to null, home.uiState.value.run { errorMessage to pendingIncomingPayment })
    }

    @Test // Statistics: a bank picked while the first load runs is loaded once that load ends.
    fun statisticsBankPickedDuringLoad() {
        val stats = StatisticsViewModel()
        // The bank is picked right after construction, while the first load is still running.
        stats.onBankSelected(StatisticsBankFilter.BANCOLOMBIA)
        settle { stats.uiState.value.run { data != null && !isLoading && !isRefreshing } }
        // The backend echoes bank_name exactly as sent, so this also checks that the app sends the
        // lowercase key.
        assertEquals("bancolombia", stats.uiState.value.data?.filters?.bank_name)
    }

    @Test // Statistics: from the payments card, bank, range and a blank custom date, then back home.
    fun statisticsFollowFilters() {
        // LocalDate.now() and the backend's today() both use the JVM's default zone, so the two
        // sides agree on the dates.
        val today = LocalDate.now()
        compose.waitForText("Pagos hoy")
        compose.onNodeWithText("Pagos hoy").performClick()
        // Opening from the payments card expects the default window of seven days, today minus 6
        // through today.
        waitForStatsTotal("date_from=${today.minusDays(6)}&date_to=$today")
        val latest = standIn("dashboard/statistics?date_from=${today.minusDays(6)}&date_to=$today").getAsJsonObject("data").getAsJsonObject("headline")["latest_payment_at"].asString
        compose.onNodeWithText(formatDateTime(latest)).assertExists()
        click("Bancolombia")
        waitForStatsTotal("bank_name=bancolombia&date_from=${today.minusDays(6)}&date_to=$today")
        // The 30-day range runs from today minus 29 through today, both days included.
        click("30 días")
        waitForStatsTotal("bank_name=bancolombia&date_from=${today.minusDays(29)}&date_to=$today")
        compose.onNodeWithText("Desde").performTextClearance()
        click("Aplicar")
        // With "Desde" cleared, the app sends no date_from. The backend then falls back to date_to
        // minus 6, so the expected total is again the seven-day one.
        waitForStatsTotal("bank_name=bancolombia&date_to=$today")
        compose.onNodeWithContentDescription("Regresar").performClick()
        compose.waitForText("Hola, Ana Demo")
    }

    @Test // Movements: the seed's list, then only Nequi's as the stand-in filters them.
    fun movementsListAndFilterByBank() {
        // meta.total counts every matching payment whatever per_page is. The screen shows "N
        // visibles de N" only while all payments fit on the first page of 20.
        val all = standIn("payment-notifications?per_page=20")["meta"].asJsonObject["total"].asInt
        val nequi = standIn("payment-notifications?per_page=20&bank_name=nequi")
        val nequiCount = nequi["meta"].asJsonObject["total"].asInt
        compose.onNodeWithText("Movimientos").performClick()
        compose.waitForText("$all visibles de $all")
        click("Nequi")
        compose.waitForText("$nequiCount visibles de $nequiCount")
        nequi.getAsJsonArray("data").forEach { compose.onNodeWithText(it.asJsonObject["sender_name"].asString).assertExists() }
        // This seed sender belongs to another bank, so it must disappear under the filter.
        compose.onNodeWithText("Maria Gomez").assertDoesNotExist()
    }

    @Test // Movements: a bank picked while the first page loads is listed once that load ends.
    fun movementsBankPickedDuringLoad() {
        val nequiCount = standIn("payment-notifications?per_page=20&bank_name=nequi")["meta"].asJsonObject["total"].asInt
        val moves = MovementsViewModel()
        moves.onBankFilterSelected(MovementBankFilter.NEQUI)
        settle { moves.uiState.value.run { movements.isNotEmpty() && !isLoading && !isRefreshing } }
        // totalCount must equal the backend's meta.total for that bank, which shows the picked
        // filter reached the request.
        assertEquals(nequiCount, moves.uiState.value.totalCount)
    }

    @Test // Movements: typing part of a sender's name leaves that sender's payments, as the stand-in counts them.
    fun movementsSearchBySender() {
        // The backend folds case and accents and matches the term in sender, title, message, raw
        // text and bank name. The count can therefore include payments whose sender is different.
        val count = standIn("payment-notifications?per_page=20&search=laura")["meta"].asJsonObject["total"].asInt
        compose.onNodeWithText("Movimientos").performClick()
        compose.waitForText("Juan Perez")
        compose.onNodeWithText("Buscar").performTextInput("laura")
        compose.waitForText("$count visibles de $count")
        compose.onNodeWithText("Laura Torres").assertExists()
        compose.onNodeWithText("Juan Perez").assertDoesNotExist()
    }

    @Test // Movements: more than 20 payments show 20, and "Cargar 20 más" brings the rest.
    fun movementsLoadMore() {
        // Nine payments of 1.000 to 9.000 from the same sender. The test expects the total to
        // reach 21, one more than a page of 20.
        repeat(9) { feedPayment(backend.token!!, "Nequi", "Recibiste $ ${it + 1}.000 de Cliente Nuevo") }
        compose.onNodeWithText("Movimientos").performClick()
        compose.waitForText("20 visibles de 21")
        // hasScrollToIndexAction finds the lazy list; the button lies below the first 20 rows and
        // must be scrolled into view.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Cargar 20 más"))
        compose.onNodeWithText("Cargar 20 más").performClick()
        // Page 2 at 20 per page holds only the 21st newest payment, which is the oldest one. The
        // wait uses its sender name.
        compose.waitForText(standIn("payment-notifications?per_page=20&page=2").getAsJsonArray("data")[0].asJsonObject["sender_name"].asString)
        // performScrollToNode fails when no node matches, so this line is the test's final
        // assertion.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Mostrando 21 de 21 movimientos"))
    }

    @Test // Movements: with the stand-in down the error card shows, and Cerrar closes it.
    fun movementsErrorCardWhenStandInDown() {
        compose.waitForText("Hola, Ana Demo")
        // The backend goes down only after home has loaded, so the movements request is the one
        // that fails.
        TestBackend.stub.stop()
        try {
            compose.onNodeWithText("Movimientos").performClick()
            compose.waitForText("Sin conexión. Verifica tu WiFi.")
            compose.onNodeWithText("Cerrar").performClick()
            waitGone("Sin conexión. Verifica tu WiFi.")
        } finally {
            TestBackend.stub.start()
        }
    }
}
