/*
 * Wraps the device endpoints of ApiService (list, register, update, delete and heartbeat) so that
 * callers get a DevicesResult instead of a raw Response or an exception. Each public method makes
 * one suspend call, turns a successful body into Success and a non-2xx reply into Error through
 * parseError. Network, HTTP and unexpected exceptions become Error values with Spanish user-facing
 * text. Coroutine cancellation is rethrown, not turned into an Error.
 */
package com.obdevo.front.features.devices.data

import com.obdevo.front.core.network.ApiService
import com.obdevo.front.core.network.RetrofitClient
import com.obdevo.front.core.network.dto.DeviceDto
import com.obdevo.front.core.network.dto.HeartbeatRequestBody
import com.obdevo.front.core.network.dto.RegisterDeviceRequestBody
import com.obdevo.front.core.network.dto.UpdateDeviceRequestBody
import com.obdevo.front.core.network.dto.ValidationErrorResponse
import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException
import retrofit2.Response

/**
 * The defaults take the shared RetrofitClient instances, and the constructor lets other ApiService
 * and Gson objects be passed in, for example fakes in tests.
 */
class DevicesRepository(
    private val api: ApiService = RetrofitClient.apiService,
    private val gson: Gson = RetrofitClient.gson,
) {
    /**
     * When a successful response has no body, or its data field is null, the result is Success
     * with an empty list, not an Error.
     */
    suspend fun fetchDevices(): DevicesResult<List<DeviceDto>> {
        return try {
            val response = api.devices()

            if (response.isSuccessful) {
                DevicesResult.Success(response.body()?.data.orEmpty())
            } else {
                DevicesResult.Error(parseError(response, "No se pudo cargar la lista de dispositivos."))
            }
        } catch (error: HttpException) {
            DevicesResult.Error("Error HTTP: ${error.code()}")
        } catch (error: IOException) {
            DevicesResult.Error("Sin conexión. Verifica tu WiFi.")
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // An exception with a null message is shown by its simple class name, e.g. "Error
            // inesperado: IllegalStateException".
            DevicesResult.Error("Error inesperado: ${error.message ?: error::class.java.simpleName}")
        }
    }

    /**
     * A 2xx reply whose payload has no device is reported as Error, because callers expect a
     * non-null DeviceDto in every Success.
     */
    suspend fun registerDevice(body: RegisterDeviceRequestBody): DevicesResult<DeviceDto> {
        return try {
            val response = api.registerDevice(body)

            if (response.isSuccessful) {
                val payload = response.body()
                val device = payload?.device

                if (device != null) {
                    DevicesResult.Success(data = device, message = payload?.message)
                } else {
                    DevicesResult.Error("El servidor no devolvió el dispositivo registrado.")
                }
            } else {
                DevicesResult.Error(parseError(response, "No se pudo registrar el dispositivo."))
            }
        } catch (error: HttpException) {
            DevicesResult.Error("Error HTTP: ${error.code()}")
        } catch (error: IOException) {
            DevicesResult.Error("Sin conexión. Verifica tu WiFi.")
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            DevicesResult.Error("Error inesperado: ${error.message ?: error::class.java.simpleName}")
        }
    }

    suspend fun updateDevice(
        deviceId: Long,
        body: UpdateDeviceRequestBody,
    ): DevicesResult<DeviceDto> {
        return try {
            val response = api.updateDevice(deviceId, body)

            if (response.isSuccessful) {
                val payload = response.body()
                val device = payload?.device

                // Both null cases end here: a missing body and a body without a device.
                if (device != null) {
                    DevicesResult.Success(data = device, message = payload?.message)
                } else {
                    DevicesResult.Error("El servidor no devolvió el dispositivo actualizado.")
                }
            } else {
                DevicesResult.Error(parseError(response, "No se pudo actualizar el dispositivo."))
            }
        } catch (error: HttpException) {
            DevicesResult.Error("Error HTTP: ${error.code()}")
        } catch (error: IOException) {
            DevicesResult.Error("Sin conexión. Verifica tu WiFi.")
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            DevicesResult.Error("Error inesperado: ${error.message ?: error::class.java.simpleName}")
        }
    }

    /**
     * Any 2xx reply counts as success, even with an empty body, in which case the message is null.
     */
    suspend fun deleteDevice(deviceId: Long): DevicesResult<Unit> {
        return try {
            val response = api.deleteDevice(deviceId)

            if (response.isSuccessful) {
                val payload = response.body()
                DevicesResult.Success(data = Unit, message = payload?.message)
            } else {
                DevicesResult.Error(parseError(response, "No se pudo eliminar el dispositivo."))
            }
        } catch (error: HttpException) {
            DevicesResult.Error("Error HTTP: ${error.code()}")
        } catch (error: IOException) {
            DevicesResult.Error("Sin conexión. Verifica tu WiFi.")
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            DevicesResult.Error("Error inesperado: ${error.message ?: error::class.java.simpleName}")
        }
    }

    /**
     * The status defaults to "online", so a plain heartbeat(uuid) call reports the device as
     * online.
     */
    suspend fun heartbeat(
        uuid: String,
        status: String = "online",
    ): DevicesResult<DeviceDto> {
        return try {
            val response = api.heartbeat(
                HeartbeatRequestBody(
                    uuid = uuid,
                    status = status,
                ),
            )

            if (response.isSuccessful) {
                val payload = response.body()
                val device = payload?.device

                if (device != null) {
                    DevicesResult.Success(
                        data = device,
                        message = payload?.message,
                    )
                } else {
                    DevicesResult.Error("El servidor no devolvió el estado actualizado del dispositivo.")
                }
            } else {
                DevicesResult.Error(parseError(response, "No se pudo procesar el heartbeat del dispositivo."))
            }
        } catch (error: HttpException) {
            DevicesResult.Error("Error HTTP: ${error.code()}")
        } catch (error: IOException) {
            DevicesResult.Error("Sin conexión. Verifica tu WiFi.")
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            DevicesResult.Error("Error inesperado: ${error.message ?: error::class.java.simpleName}")
        }
    }

    // Prefers the first validation error, then the server message, then the fallback.
    @Throws(IOException::class)
    private fun parseError(response: Response<*>, fallback: String): String {
        // errorBody().string() reads the body stream once and may throw IOException; because each
        // caller invokes parseError inside its try, that exception reaches the IOException branch
        // and gives the offline message.
        val rawError = response.errorBody()?.string()
        val parsed = rawError?.let {
            // A body that is not valid JSON, or does not match ValidationErrorResponse, gives null
            // here instead of throwing, so the caller's fallback text is used.
            runCatching { gson.fromJson(it, ValidationErrorResponse::class.java) }.getOrNull()
        }

        // Takes the first message of the first field in the errors map's iteration order, e.g.
        // {"errors":{"name":["Required"]},"message":"Invalid"} yields "Required".
        val firstValidationError = parsed?.errors
            ?.values
            ?.firstOrNull()
            ?.firstOrNull()

        // If the errors map is missing or empty, the server message is used, and the fallback only
        // when both are absent, so the returned string is never null.
        return firstValidationError
            ?: parsed?.message
            ?: fallback
    }
}
