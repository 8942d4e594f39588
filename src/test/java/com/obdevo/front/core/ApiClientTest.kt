/*
 * Calls each ApiService endpoint through RetrofitClient against TestBackend's stub and checks the
 * parsed bodies against the stub's seed data. Before each test the seed is restored and the stored
 * token cleared, so requests go out without Authorization until a test saves a token. The long
 * test is one ordered session: later calls depend on earlier results, such as the registered
 * device's id, the changed password and the reset code read from the stub.
 */
package com.obdevo.front.core

import com.obdevo.front.DEMO_EMAIL
import com.obdevo.front.DEMO_PASSWORD
import com.obdevo.front.TestBackend
import com.obdevo.front.core.network.RetrofitClient
import com.obdevo.front.core.network.TokenStore
import com.obdevo.front.core.network.dto.ChangePasswordRequest
import com.obdevo.front.core.network.dto.HeartbeatRequestBody
import com.obdevo.front.core.network.dto.LoginRequest
import com.obdevo.front.core.network.dto.RegisterDeviceRequestBody
import com.obdevo.front.core.network.dto.RegisterRequest
import com.obdevo.front.core.network.dto.RequestAccountDeletionBody
import com.obdevo.front.core.network.dto.RequestPasswordResetCodeRequest
import com.obdevo.front.core.network.dto.ResetPasswordWithCodeRequest
import com.obdevo.front.core.network.dto.SubmitSupportContactRequest
import com.obdevo.front.core.network.dto.UpdateDeviceRequestBody
import com.obdevo.front.core.network.dto.UpdateProfileRequest
import com.obdevo.front.core.network.dto.VerifyPasswordResetCodeRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import retrofit2.Response

/** The app's RetrofitClient against the backend stand-in. */
class ApiClientTest {
    // TestBackend sets obdevo.api.url before RetrofitClient's first use.
    private val api = TestBackend.stub.let { RetrofitClient.apiService }

    /**
     * Asserts a 2xx status, with the code and error body in the failure message, then returns the
     * body; a null body fails through !!.
     */
    private fun <T> Response<T>.ok(): T {
        assertTrue("${code()} ${errorBody()?.string()}", isSuccessful)
        return body()!!
    }

    /**
     * Restoring the seed before every test keeps the fixed counts (12 notifications, 2 devices)
     * true whatever order the tests run in.
     */
    @Before fun reset() = TestBackend.stub.reset().also { TokenStore.clear() }

    @After fun signOut() = TokenStore.clear()

    @Test
    fun storedTokenIsSentWithEachRequest() = runBlocking {
        val token = api.login(LoginRequest(DEMO_EMAIL, DEMO_PASSWORD)).ok().token!!
        // Logging in alone stores nothing, so /me still answers 401 until TokenStore holds the
        // token.
        assertEquals(401, api.me().code())
        TokenStore.save(token, remember = false)
        val me = api.me()
        assertEquals(DEMO_EMAIL, me.ok().user?.email)
        // The headers are read from the request actually sent, which shows the client adds them
        // from TokenStore.
        assertEquals("Bearer $token", me.raw().request.header("Authorization"))
        assertEquals("application/json", me.raw().request.header("Accept"))
    }

    @Test
    fun everyCallReachesTheStandInAndParses() = runBlocking {
        val login = api.login(LoginRequest(DEMO_EMAIL, DEMO_PASSWORD)).ok()
        assertEquals("Ana Demo", login.user?.name)
        TokenStore.save(login.token!!, remember = false)
        assertEquals("Tienda Demo", api.me().ok().business?.name)
        val summary = api.dashboardSummary().ok().data!!
        // The seed's counts: 3 payments today, 2 devices, 1 of them online.
        assertEquals(listOf(3, 2, 1), listOf(summary.today_payments_count, summary.total_devices_count, summary.online_devices_count))
        assertEquals(7, api.dashboardStatistics(null, null, null).ok().data?.timeline?.size)
        assertEquals(12, api.paymentNotifications().ok().meta?.total)
        // Page 2 with 2 per page returns the third and fourth matches in the stub's order, and
        // last_page 2 shows there is no third page.
        val nequi = api.paymentNotifications(page = 2, perPage = 2, bankName = "Nequi", search = null).ok()
        assertEquals(listOf("Andres Diaz", "Camilo Vargas"), nequi.data?.map { it.sender_name })
        assertEquals(2, nequi.meta?.last_page)
        assertEquals(42300.0, api.paymentNotifications(search = "laura").ok().data?.single()?.amount)
        assertEquals(listOf("seed-caja-1", "seed-caja-2"), api.devices().ok().data?.map { it.uuid })
        val device = api.registerDevice(RegisterDeviceRequestBody("t-caja-3", "Caja 3", "phone")).ok().device!!
        assertEquals("Caja 3", device.device_name)
        // The id from registration is reused for update and delete, so the test removes only the
        // device it created.
        assertEquals("paused", api.updateDevice(device.id!!, UpdateDeviceRequestBody(status = "paused")).ok().device?.status)
        assertEquals("online", api.heartbeat(HeartbeatRequestBody("t-caja-3")).ok().device?.status)
        assertNotNull(api.deleteDevice(device.id!!).ok().message)
        assertEquals("Ana María", api.updateProfile(UpdateProfileRequest("Ana María", DEMO_EMAIL)).ok().user?.name)
        // From here the demo password is the new one, and the deletion request below must send it.
        assertNotNull(api.changePassword(ChangePasswordRequest(DEMO_PASSWORD, "nueva12345", "nueva12345")).ok().message)
        assertEquals("ObdeVo", api.supportHub().ok().brand?.app_name)
        assertNotNull(api.submitSupportContact(SubmitSupportContactRequest("pagos", "Asunto", "Mensaje", null)).ok().request_id)
        assertEquals("ELIMINAR", api.accountDeletionStatus().ok().confirmation_word)
        assertEquals(15, api.requestAccountDeletion(RequestAccountDeletionBody("nueva12345", "ELIMINAR", null)).ok().grace_days)
        assertEquals(true, api.accountDeletionStatus().ok().request?.can_cancel)
        assertNotNull(api.cancelAccountDeletion().ok().message)
        assertEquals(15, api.requestPasswordResetCode(RequestPasswordResetCodeRequest(DEMO_EMAIL)).ok().expires_in_minutes)
        // The reset code comes from the stub's record, not from any API response.
        val code = TestBackend.stub.sentResetCode(DEMO_EMAIL)!!
        assertEquals(true, api.verifyPasswordResetCode(VerifyPasswordResetCodeRequest(DEMO_EMAIL, code)).ok().verified)
        assertNotNull(api.resetPasswordWithCode(ResetPasswordWithCodeRequest(DEMO_EMAIL, code, "otra12345", "otra12345")).ok().message)
        assertEquals("Luis", api.register(RegisterRequest("Luis", "luis@obdevo.test", "clave12345", true)).ok().user?.name)
        assertNotNull(api.logout().ok().message)
        // After logout, /me answers 401 again.
        assertEquals(401, api.me().code())
    }
}
