/*
 * Checks the error text each repository derives from failed or incomplete responses, without a
 * network. A JDK dynamic proxy implements ApiService so that every method, whatever its arguments,
 * returns the one Response a test supplies; err builds an error Response with a chosen code, body
 * and status message. Results are compared as strings after the Error(message=...) wrapper is
 * removed, so the checks depend on the error result's data-class toString form. The cases fix an
 * order: first validation error, then body message, then per-repository fallbacks by status, then
 * "Error code: status".
 */
package com.obdevo.front.core

import com.obdevo.front.core.network.ApiService
import com.obdevo.front.core.network.dto.DeviceMutationResponse
import com.obdevo.front.core.network.dto.LoginResponse
import com.obdevo.front.core.network.dto.RegisterDeviceRequestBody
import com.obdevo.front.core.network.dto.UpdateDeviceRequestBody
import com.obdevo.front.features.auth.data.AuthRepository
import com.obdevo.front.features.auth.data.PasswordResetRepository
import com.obdevo.front.features.devices.data.DevicesRepository
import com.obdevo.front.features.home.data.HomeRepository
import com.obdevo.front.features.movements.data.MovementsRepository
import com.obdevo.front.features.profile.data.ProfileRepository
import com.obdevo.front.features.statistics.data.StatisticsRepository
import com.obdevo.front.features.support.data.SupportRepository
import com.google.gson.Gson
import java.io.IOException
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Each repository's error texts, from an ApiService whose every call answers a given Response. */
class RepositoryErrorRulesTest {
    /**
     * Suspend methods work through the proxy too: returning a value instead of a suspension marker
     * makes it the call's result at once.
     */
    private fun api(answer: () -> Response<*>) = Proxy.newProxyInstance(
        ApiService::class.java.classLoader, arrayOf(ApiService::class.java),
    ) { _, _, _ -> answer() } as ApiService

    /**
     * Defaults give an empty body and a status text such as "Status 401", so only cases that reach
     * the generic form show the status text.
     */
    private fun err(code: Int, body: String = "", status: String = "Status $code") = api {
        Response.error<Any>(
            body.toResponseBody("application/json".toMediaType()),
            okhttp3.Response.Builder().code(code).message(status).protocol(Protocol.HTTP_1_1)
                .request(Request.Builder().url("http://localhost/").build()).build(),
        )
    }

    /**
     * For example "Error(message=Correo tomado.)" becomes "Correo tomado."; only one trailing
     * parenthesis is removed.
     */
    private fun msg(result: Any) = result.toString().removePrefix("Error(message=").removeSuffix(")")

    @Test
    fun firstValidationErrorThenMessageThenStatusText() = runBlocking {
        // The first entry of the first errors field wins over the top-level message and the other
        // fields.
        val both = """{"message":"Revisa los datos.","errors":{"email":["Correo tomado.","Otro"],"name":["Falta"]}}"""
        assertEquals("Correo tomado.", msg(ProfileRepository(err(422, both)).updateProfile("Ana", "a@b.co")))
        assertEquals("Revisa los datos.", msg(ProfileRepository(err(422, """{"message":"Revisa los datos.","errors":{}}""")).changePassword("a", "b")))
        // A non-JSON body yields no message, so the text falls back to code and status: "Error
        // 422: Unprocessable".
        assertEquals("Error 422: Unprocessable", msg(ProfileRepository(err(422, "<html>", "Unprocessable")).updateProfile("Ana", "a@b.co")))
        assertEquals("Error 503: Unavailable", msg(SupportRepository(err(503, "", "Unavailable")).getHub()))
    }

    @Test
    fun authFallbacks() = runBlocking {
        // For login, both a 401 and a 422 with an empty object give the credentials text; register
        // on 422 gets its own text, and 500 gets the server text with the code.
        assertEquals("Credenciales incorrectas.", msg(AuthRepository(err(401)).login("a@b.co", "x")))
        assertEquals("Credenciales incorrectas.", msg(AuthRepository(err(422, "{}")).login("a@b.co", "x")))
        assertEquals("No se pudo crear la cuenta.", msg(AuthRepository(err(422)).register("Ana", "a@b.co", "x")))
        assertEquals("Error del servidor (500). Intenta de nuevo.", msg(AuthRepository(err(500)).register("Ana", "a@b.co", "x")))
        assertEquals("Error 404: Not Found", msg(AuthRepository(err(404, "", "Not Found")).login("a@b.co", "x")))
        // The token is a single space, and login still reports no token, so a blank token counts
        // as missing.
        val noToken = api { Response.success(LoginResponse("ok", null, null, " ")) }
        assertEquals("El servidor no devolvió un token.", msg(AuthRepository(noToken).login("a@b.co", "x")))
    }

    @Test
    fun passwordResetFallbacks() = runBlocking {
        val repo = { a: ApiService -> PasswordResetRepository(a) }
        // Status 429, 422 and 5xx each map to a fixed text; 502 keeps its code in the message.
        assertEquals("Demasiadas solicitudes. Espera unos minutos.", msg(repo(err(429)).requestCode("a@b.co")))
        assertEquals("Datos invalidos.", msg(repo(err(422)).verifyCode("a@b.co", "1")))
        assertEquals("Error del servidor (502). Intenta de nuevo.", msg(repo(err(502)).resetPassword("a@b.co", "1", "p", "p")))
        // A success whose body is null gives the empty-response text instead of a crash.
        assertEquals("Respuesta vacia del servidor.", msg(repo(api { Response.success(null) }).requestCode("a@b.co")))
    }

    @Test
    fun devicesFallbackPerCall() = runBlocking {
        // Every call answers 500, yet each method returns its own fallback, so the status text
        // never shows here.
        val repo = DevicesRepository(err(500))
        val body = RegisterDeviceRequestBody("u", "Caja", "phone")
        assertEquals("No se pudo cargar la lista de dispositivos.", msg(repo.fetchDevices()))
        assertEquals("No se pudo registrar el dispositivo.", msg(repo.registerDevice(body)))
        assertEquals("No se pudo actualizar el dispositivo.", msg(repo.updateDevice(1, UpdateDeviceRequestBody())))
        assertEquals("No se pudo eliminar el dispositivo.", msg(repo.deleteDevice(1)))
        assertEquals("No se pudo procesar el heartbeat del dispositivo.", msg(repo.heartbeat("u")))
        // A successful response without a device still fails registration.
        val noDevice = DevicesRepository(api { Response.success(DeviceMutationResponse("ok", null)) })
        assertEquals("El servidor no devolvió el dispositivo registrado.", msg(noDevice.registerDevice(body)))
    }

    @Test
    fun homeMovementsStatisticsStatusTexts() = runBlocking {
        // Every code gets the status text "Not Found", but only 404 shows it, because 401, 403 and
        // 5xx have fixed texts.
        suspend fun moves(code: Int) = msg(MovementsRepository(err(code, "", "Not Found")).fetchMovements(1, 15, null, null))
        assertEquals("Sesión expirada. Inicia sesión de nuevo.", moves(401))
        assertEquals("No tienes permisos.", moves(403))
        assertEquals("Error del servidor (502).", moves(502))
        assertEquals("Error 404: Not Found", moves(404))
        assertEquals("Error del servidor (500).", msg(StatisticsRepository(err(500)).fetchStatistics(null, null, null)))
        assertEquals("Sesión expirada. Inicia sesión de nuevo.", msg(HomeRepository(err(401)).fetchMe()))
        assertEquals("No tienes permisos.", msg(HomeRepository(err(403)).fetchDashboard()))
        assertEquals("Error del servidor (503).", msg(HomeRepository(err(503)).fetchNotifications()))
    }

    @Test
    fun ioExceptionGivesTheConnectionMessage() = runBlocking {
        // The interceptor throws IOException before any connection is made, and the repository
        // turns it into the connection message.
        val offline = Retrofit.Builder().baseUrl("http://127.0.0.1/")
            .client(OkHttpClient.Builder().addInterceptor { throw IOException("offline") }.build())
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService::class.java)
        assertEquals(
            "No se pudo conectar al servidor. Revisa tu WiFi y que Laravel esté corriendo.",
            msg(AuthRepository(offline, Gson()).login("a@b.co", "x")),
        )
    }
}
