/*
 * Loads one page of payment notifications and returns a MovementsResult instead of throwing. HTTP
 * failures become status-specific messages, I/O failures become a connection message, and other
 * exceptions become a generic one.
 */
package com.obdevo.front.features.movements.data

import com.obdevo.front.core.network.ApiService
import com.obdevo.front.core.network.RetrofitClient
import java.io.IOException
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

class MovementsRepository(
    private val api: ApiService = RetrofitClient.apiService
) {
    suspend fun fetchMovements(
        page: Int,
        perPage: Int,
        bankName: String?,
        search: String?
    ): MovementsResult<MovementsPage> {
        return try {
            // A blank search is sent as no search at all
            val response = api.paymentNotifications(
                page,
                perPage,
                bankName,
                search?.takeIf { it.isNotBlank() }
            )
            // Throwing here sends non-2xx responses through the same status-code mapping as other
            // HTTP errors.
            if (!response.isSuccessful) throw HttpException(response)
            // A null body still counts as success, with no items and no meta.
            val body = response.body()
            MovementsResult.Success(
                MovementsPage(
                    items = body?.data.orEmpty(),
                    meta = body?.meta
                )
            )
        } catch (e: HttpException) {
            MovementsResult.Error(errorMessageFor(e.code(), e.message()))
        } catch (e: IOException) {
            MovementsResult.Error("Sin conexión. Verifica tu WiFi.")
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates; it must stay before the general
            // Exception catch.
            throw e
        } catch (e: Exception) {
            MovementsResult.Error("Error: ${e.message ?: e.javaClass.simpleName}")
        }
    }

    /**
     * For example, 503 gives "Error del servidor (503)." and 404 with message "Not Found" gives
     * "Error 404: Not Found".
     */
    private fun errorMessageFor(code: Int, msg: String): String = when (code) {
        401 -> "Sesión expirada. Inicia sesión de nuevo."
        403 -> "No tienes permisos."
        in 500..599 -> "Error del servidor ($code)."
        else -> "Error $code: $msg"
    }
}
