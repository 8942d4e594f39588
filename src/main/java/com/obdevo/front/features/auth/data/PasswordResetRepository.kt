/*
 * Wraps the three password-reset API calls (request a code, verify it, reset with it) so that each
 * one returns a PasswordResetResult instead of throwing. Each public method builds its request DTO
 * and passes a suspending lambda to safeCall. safeCall runs the lambda, unwraps a successful body,
 * turns an error body into a Spanish user message via Gson, and maps thrown exceptions to Error.
 * Coroutine cancellation is rethrown rather than reported as an error.
 */
package com.obdevo.front.features.auth.data

import com.obdevo.front.core.network.ApiService
import com.obdevo.front.core.network.RetrofitClient
import com.obdevo.front.core.network.dto.RequestPasswordResetCodeRequest
import com.obdevo.front.core.network.dto.RequestPasswordResetCodeResponse
import com.obdevo.front.core.network.dto.ResetPasswordWithCodeRequest
import com.obdevo.front.core.network.dto.ResetPasswordWithCodeResponse
import com.obdevo.front.core.network.dto.ValidationErrorResponse
import com.obdevo.front.core.network.dto.VerifyPasswordResetCodeRequest
import com.obdevo.front.core.network.dto.VerifyPasswordResetCodeResponse
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

/**
 * The defaults use RetrofitClient's shared service and Gson, and other instances can be passed in
 * instead.
 */
class PasswordResetRepository(
    private val api: ApiService = RetrofitClient.apiService,
    private val gson: Gson = RetrofitClient.gson,
) {
    suspend fun requestCode(email: String): PasswordResetResult<RequestPasswordResetCodeResponse> =
        safeCall { api.requestPasswordResetCode(RequestPasswordResetCodeRequest(email)) }

    suspend fun verifyCode(email: String, code: String): PasswordResetResult<VerifyPasswordResetCodeResponse> =
        safeCall { api.verifyPasswordResetCode(VerifyPasswordResetCodeRequest(email, code)) }

    suspend fun resetPassword(
        email: String,
        code: String,
        password: String,
        passwordConfirmation: String,
    ): PasswordResetResult<ResetPasswordWithCodeResponse> =
        safeCall {
            api.resetPasswordWithCode(
                ResetPasswordWithCodeRequest(email, code, password, passwordConfirmation),
            )
        }

    // Error message precedence: first validation error, then the server's message, then a status-based fallback.
    private suspend fun <T> safeCall(block: suspend () -> Response<T>): PasswordResetResult<T> =
        try {
            // The call runs inside the try, so an exception it throws reaches the catch branches
            // below.
            val response = block()
            if (response.isSuccessful) {
                val body = response.body()
                // A 2xx response with a null body yields Error, because Success needs data.
                if (body != null) {
                    PasswordResetResult.Success(body)
                } else {
                    PasswordResetResult.Error("Respuesta vacia del servidor.")
                }
            } else {
                // The error body stream can be read only once, so the raw text is kept for
                // parsing.
                val raw = response.errorBody()?.string()
                // If the body is not valid JSON, fromJson throws, runCatching turns that into
                // null, and the status fallbacks apply.
                val parsed = raw?.let { runCatching { gson.fromJson(it, ValidationErrorResponse::class.java) }.getOrNull() }
                // For {"errors":{"email":["Correo invalido"]}} this yields "Correo invalido",
                // while an empty list falls through to message.
                val message = parsed?.errors?.values?.firstOrNull()?.firstOrNull()
                    ?: parsed?.message
                    ?: when {
                        response.code() == 422 -> "Datos invalidos."
                        response.code() == 429 -> "Demasiadas solicitudes. Espera unos minutos."
                        // For example, 503 gives "Error del servidor (503). Intenta de nuevo."
                        response.code() in 500..599 -> "Error del servidor (${response.code()}). Intenta de nuevo."
                        else -> "Error ${response.code()}: ${response.message()}"
                    }
                PasswordResetResult.Error(message)
            }
        } catch (e: HttpException) {
            PasswordResetResult.Error("Error HTTP: ${e.code()}")
        } catch (e: IOException) {
            PasswordResetResult.Error("No se pudo conectar al servidor. Revisa tu WiFi.")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // If the exception has no message, its class name is used.
            PasswordResetResult.Error("Error inesperado: ${e.message ?: e.javaClass.simpleName}")
        }
}
