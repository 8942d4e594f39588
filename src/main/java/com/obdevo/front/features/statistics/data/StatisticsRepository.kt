/*
 * Fetches dashboard statistics through ApiService and wraps the outcome in a StatisticsResult: the
 * body's data on success, or a Spanish user message when an Exception is caught; cancellation is
 * rethrown.
 */
package com.obdevo.front.features.statistics.data

import com.obdevo.front.core.network.ApiService
import com.obdevo.front.core.network.RetrofitClient
import com.obdevo.front.core.network.dto.DashboardStatisticsDto
import java.io.IOException
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

/**
 * Acceso a Retrofit para la pestaña Estadísticas.
 */
class StatisticsRepository(private val api: ApiService = RetrofitClient.apiService) {

    suspend fun fetchStatistics(
        bankName: String?,
        dateFrom: String?,
        dateTo: String?,
    ): StatisticsResult<DashboardStatisticsDto?> {
        return try {
            val response = api.dashboardStatistics(bankName, dateFrom, dateTo)
            // A non-2xx response is thrown so the HttpException handler below maps its code.
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
            StatisticsResult.Success(response.body()?.data)
        } catch (e: HttpException) {
            StatisticsResult.Error(errorMessageFor(e.code(), e.message()))
        } catch (_: IOException) {
            StatisticsResult.Error("Sin conexión. Verifica tu WiFi.")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            StatisticsResult.Error("Error: ${e.message ?: e.javaClass.simpleName}")
        }
    }

    /**
     * Example: 503 gives "Error del servidor (503).", while 404 falls through to the code plus
     * HTTP status message.
     */
    private fun errorMessageFor(code: Int, msg: String): String = when (code) {
        401 -> "Sesión expirada. Inicia sesión de nuevo."
        403 -> "No tienes permisos."
        in 500..599 -> "Error del servidor ($code)."
        else -> "Error $code: $msg"
    }
}
