/*
 * Turns register and login calls into an AuthResult, mapping failures to a user-facing Spanish
 * message instead of throwing. Each call sends its request through the api and accepts success
 * only when the body carries a non-blank token. Non-2xx responses go to parseError with their
 * status, reason phrase and raw error body. Caught exceptions become Error values, while coroutine
 * cancellation is rethrown.
 */
package com.obdevo.front.features.auth.data

import com.obdevo.front.core.network.ApiService
import com.obdevo.front.core.network.RetrofitClient
import com.obdevo.front.core.network.dto.LoginRequest
import com.obdevo.front.core.network.dto.RegisterRequest
import com.obdevo.front.core.network.dto.ValidationErrorResponse
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException
import java.io.IOException

class AuthRepository(
    private val api: ApiService = RetrofitClient.apiService,
    private val gson: Gson = RetrofitClient.gson,
) {
    suspend fun register(name: String, email: String, password: String): AuthResult {
        return try {
            // The legal-acceptance flag is always sent as true, and callers cannot pass false.
            val response = api.register(
                RegisterRequest(
                    name = name,
                    email = email,
                    password = password,
                    accepted_legal = true,
                ),
            )
            if (response.isSuccessful) {
                val body = response.body()
                val token = body?.token
                // A 2xx response with no body or a blank token counts as a failure, so
                // Success.token is never blank.
                if (body == null || token.isNullOrBlank()) {
                    return AuthResult.Error("El servidor no devolvió un token.")
                }
                AuthResult.Success(token = token, email = body.user?.email, user = body.user)
            } else {
                // The error body is read as a string and passed to parseError as raw JSON. A 422
                // falls back to the account-creation message.
                parseError(response.code(), response.message(), response.errorBody()?.string(), "No se pudo crear la cuenta.")
            }
        } catch (e: HttpException) {
            AuthResult.Error("Error HTTP: ${e.code()}")
        } catch (e: IOException) {
            AuthResult.Error("No se pudo conectar al servidor. Revisa tu WiFi y que Laravel esté corriendo.")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AuthResult.Error("Error inesperado: ${e.message ?: e.javaClass.simpleName}")
        }
    }

    suspend fun login(email: String, password: String): AuthResult {
        return try {
            val response = api.login(LoginRequest(email = email, password = password))
            if (response.isSuccessful) {
                val body = response.body()
                val token = body?.token
                if (body == null || token.isNullOrBlank()) {
                    return AuthResult.Error("El servidor no devolvió un token.")
                }
                AuthResult.Success(token = token, email = body.user?.email, user = body.user)
            } else {
                // This follows the same flow as register; only the 422 fallback text differs.
                parseError(response.code(), response.message(), response.errorBody()?.string(), "Credenciales incorrectas.")
            }
        } catch (e: HttpException) {
            AuthResult.Error("Error HTTP: ${e.code()}")
        } catch (e: IOException) {
            AuthResult.Error("No se pudo conectar al servidor. Revisa tu WiFi y que Laravel esté corriendo.")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AuthResult.Error("Error inesperado: ${e.message ?: e.javaClass.simpleName}")
        }
    }

    // Prefers the first field validation error, then the server message, then a status-based text.
    private fun parseError(code: Int, message: String, rawError: String?, default422: String): AuthResult.Error {
        val parsed = if (rawError != null) {
            // A malformed or non-JSON error body yields null instead of throwing, so the
            // status-based fallback still applies.
            runCatching { gson.fromJson(rawError, ValidationErrorResponse::class.java) }.getOrNull()
        } else {
            null
        }

        // Example: {"errors":{"email":["taken"]}} gives "taken". An empty errors map or an empty
        // list gives null.
        val firstError = parsed?.errors?.values?.firstOrNull()?.firstOrNull()
        // Example: a 503 with an HTML body parses to nothing and yields "Error del servidor
        // (503)…", while a 404 yields "Error 404: " plus the reason phrase.
        val fallbackMessage = when (code) {
            401 -> "Credenciales incorrectas."
            422 -> default422
            in 500..599 -> "Error del servidor ($code). Intenta de nuevo."
            else -> "Error $code: $message"
        }
        return AuthResult.Error(firstError ?: parsed?.message ?: fallbackMessage)
    }
}
