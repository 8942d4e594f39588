/*
 * Wraps the support hub, contact and account-deletion calls so that each suspend method returns a
 * SupportResult instead of throwing. Every public method hands its Retrofit call to execute.
 * execute turns a successful response into Success and any failure into Error with a readable
 * message. parseError reads the error body with the shared Gson. Cancellation is the one exception
 * passed back to the caller.
 */
package com.obdevo.front.features.support.data

import com.obdevo.front.core.network.ApiService
import com.obdevo.front.core.network.RetrofitClient
import com.obdevo.front.core.network.dto.AccountDeletionStatusResponse
import com.obdevo.front.core.network.dto.LogoutResponse
import com.obdevo.front.core.network.dto.RequestAccountDeletionBody
import com.obdevo.front.core.network.dto.RequestAccountDeletionResponse
import com.obdevo.front.core.network.dto.SubmitSupportContactRequest
import com.obdevo.front.core.network.dto.SubmitSupportContactResponse
import com.obdevo.front.core.network.dto.SupportHubResponse
import com.obdevo.front.core.network.dto.ValidationErrorResponse
import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException
import retrofit2.Response

/**
 * Both collaborators default to the RetrofitClient instances, so callers can construct it with no
 * arguments.
 */
class SupportRepository(
    private val api: ApiService = RetrofitClient.apiService,
    private val gson: Gson = RetrofitClient.gson,
) {
    suspend fun getHub(): SupportResult<SupportHubResponse> = execute { api.supportHub() }

    suspend fun submitContact(
        category: String,
        subject: String,
        message: String,
        preferredChannel: String,
    ): SupportResult<SubmitSupportContactResponse> = execute {
        api.submitSupportContact(
            SubmitSupportContactRequest(
                category = category,
                subject = subject,
                message = message,
                preferred_channel = preferredChannel,
            ),
        )
    }

    suspend fun getDeletionStatus(): SupportResult<AccountDeletionStatusResponse> =
        execute { api.accountDeletionStatus() }

    suspend fun requestDeletion(
        currentPassword: String,
        confirmationWord: String,
        reason: String?,
    ): SupportResult<RequestAccountDeletionResponse> = execute {
        api.requestAccountDeletion(
            RequestAccountDeletionBody(
                current_password = currentPassword,
                confirmation_word = confirmationWord,
                reason = reason,
            ),
        )
    }

    suspend fun cancelDeletion(): SupportResult<LogoutResponse> =
        execute { api.cancelAccountDeletion() }

    /**
     * A successful (2xx) response yields Success even when the body is null; any other status goes
     * through parseError.
     */
    private suspend fun <T> execute(block: suspend () -> Response<T>): SupportResult<T> {
        return try {
            val response = block()
            if (response.isSuccessful) {
                SupportResult.Success(response.body())
            } else {
                SupportResult.Error(parseError(response))
            }
        } catch (e: HttpException) {
            SupportResult.Error("Error HTTP: ${e.code()}")
        } catch (e: IOException) {
            SupportResult.Error("Sin conexion. Verifica tu WiFi.")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SupportResult.Error("Error: ${e.message ?: e.javaClass.simpleName}")
        }
    }

    private fun parseError(response: Response<*>): String {
        // The OkHttp error body can be consumed only once, so it is read into raw a single time.
        val raw = response.errorBody()?.string()
        val parsed = raw?.let {
            // A malformed or non-JSON body becomes null instead of throwing, so the message falls
            // back to the status line.
            runCatching { gson.fromJson(it, ValidationErrorResponse::class.java) }.getOrNull()
        }
        // Takes the first message of the first field in iteration order, e.g.
        // {"errors":{"subject":["Required"]}} yields Required.
        val firstField = parsed?.errors?.values?.firstOrNull()?.firstOrNull()
        return firstField
            ?: parsed?.message
            ?: "Error ${response.code()}: ${response.message()}"
    }
}
