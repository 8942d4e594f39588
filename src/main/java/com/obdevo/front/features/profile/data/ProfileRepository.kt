package com.obdevo.front.features.profile.data

import com.obdevo.front.core.network.ApiService
import com.obdevo.front.core.network.RetrofitClient
import com.obdevo.front.core.network.dto.ChangePasswordRequest
import com.obdevo.front.core.network.dto.UpdateProfileRequest
import com.obdevo.front.core.network.dto.UserDto
import com.obdevo.front.core.network.dto.ValidationErrorResponse
import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException
import retrofit2.Response

/**
 * Single source of truth for profile mutations.
 *
 *  - Reads errors from an `{"errors":{...}}` map or a `{"message":"..."}` field in the error body.
 *  - Returns [ProfileResult] so the ViewModel never catches exceptions directly.
 */
class ProfileRepository(
    private val api: ApiService   = RetrofitClient.apiService,
    private val gson: Gson        = RetrofitClient.gson
) {

    /**
     * Updates name and email.
     * On success, returns the updated [UserDto] from the response body, if any.
     * Otherwise, parses the `errors` map or `message` field.
     */
    suspend fun updateProfile(name: String, email: String): ProfileResult<UserDto?> =
        try {
            val response = api.updateProfile(
                UpdateProfileRequest(name = name, email = email)
            )
            // Non-2xx statuses arrive here as a Response rather than an exception, so they go
            // through parseError.
            if (response.isSuccessful) {
                // A 2xx with no body or no user still succeeds, with null data.
                ProfileResult.Success(response.body()?.user)
            } else {
                ProfileResult.Error(parseError(response))
            }
        } catch (e: HttpException) {
            ProfileResult.Error("Error HTTP: ${e.code()}")
        } catch (e: IOException) {
            // Caught before Exception so connection failures get the connectivity message instead
            // of the generic one.
            ProfileResult.Error("Sin conexión. Verifica tu WiFi.")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ProfileResult.Error("Error: ${e.message ?: e.javaClass.simpleName}")
        }

    /**
     * Changes the user's password.
     * On success, returns the server message or a default one.
     * Otherwise, parses the `errors` map or `message` field.
     */
    suspend fun changePassword(
        current: String,
        newPwd: String
    ): ProfileResult<String> =
        try {
            val response = api.changePassword(
                ChangePasswordRequest(
                    current_password      = current,
                    password              = newPwd,
                    password_confirmation = newPwd   // confirmation mirrors the new password
                )
            )
            if (response.isSuccessful) {
                // Falls back to a fixed message when the body or its message is missing.
                ProfileResult.Success(
                    response.body()?.message ?: "Contraseña actualizada."
                )
            } else {
                ProfileResult.Error(parseError(response))
            }
        } catch (e: HttpException) {
            ProfileResult.Error("Error HTTP: ${e.code()}")
        } catch (e: IOException) {
            ProfileResult.Error("Sin conexión. Verifica tu WiFi.")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ProfileResult.Error("Error: ${e.message ?: e.javaClass.simpleName}")
        }

    // region ─── private helpers ────────────────────────────────────────────────

    private fun parseError(response: Response<*>): String {
        // The error body can be read only once; without one, raw is null and the status line is
        // used.
        val raw = response.errorBody()?.string()
        val parsed = raw?.let {
            // A body that isn't valid JSON for this shape yields null instead of throwing.
            runCatching {
                gson.fromJson(it, ValidationErrorResponse::class.java)
            }.getOrNull()
        }
        // Precedence: first message of the first field in errors, then message, then the status,
        // e.g. "Error 422: Unprocessable Entity".
        return parsed?.errors?.values?.firstOrNull()?.firstOrNull()
            ?: parsed?.message
            ?: "Error ${response.code()}: ${response.message()}"
    }

    // endregion
}
