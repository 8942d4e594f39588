/*
 * Fetches the current user, a dashboard summary and payment notifications from the API service,
 * each as a HomeResult. All three pass through bodyOrThrow, which throws on a non-2xx reply, and
 * then safeCall, which turns that and other failures into Spanish messages.
 */
package com.obdevo.front.features.home.data

import com.obdevo.front.core.network.ApiService
import com.obdevo.front.core.network.RetrofitClient
import com.obdevo.front.core.network.dto.DashboardSummaryDto
import com.obdevo.front.core.network.dto.MeResponse
import com.obdevo.front.core.network.dto.PaymentNotificationDto
import java.io.IOException
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException
import retrofit2.Response

class HomeRepository(
    private val api: ApiService = RetrofitClient.apiService
) {
    suspend fun fetchMe(): HomeResult<MeResponse?> = safeCall {
        api.me().bodyOrThrow()
    }

    suspend fun fetchDashboard(): HomeResult<DashboardSummaryDto?> = safeCall {
        // A successful reply with no body, or a body without data, gives Success(null).
        api.dashboardSummary().bodyOrThrow()?.data
    }

    suspend fun fetchNotifications(): HomeResult<List<PaymentNotificationDto>> = safeCall {
        // A missing body or data becomes an empty list, so this result never carries null.
        api.paymentNotifications().bodyOrThrow()?.data ?: emptyList()
    }

    // A non-2xx reply is thrown, so safeCall maps its status to a message instead of a null body.
    private fun <T> Response<T>.bodyOrThrow(): T? = if (isSuccessful) body() else throw HttpException(this)

    // Runs the request and maps HTTP, network and other failures to user-facing messages.
    private suspend fun <T> safeCall(block: suspend () -> T): HomeResult<T> {
        return try {
            HomeResult.Success(block())
        } catch (e: HttpException) {
            HomeResult.Error(errorMessageFor(e.code(), e.message()))
        } catch (e: IOException) {
            HomeResult.Error("Sin conexión. Verifica tu WiFi.")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            HomeResult.Error("Error: ${e.message ?: e.javaClass.simpleName}")
        }
    }

    /**
     * For example, 503 gives "Error del servidor (503).", and 404 with message "Not Found" gives
     * "Error 404: Not Found".
     */
    private fun errorMessageFor(code: Int, msg: String): String = when {
        code == 401 -> "Sesión expirada. Inicia sesión de nuevo."
        code == 403 -> "No tienes permisos."
        code in 500..599 -> "Error del servidor ($code)."
        else -> "Error $code: $msg"
    }
}
