/*
 * Declares each backend call as a suspend Retrofit method that returns Response. A non-2xx status
 * therefore arrives as a Response with isSuccessful false instead of an exception, while network
 * failures still throw. RetrofitClient builds the implementation, and its interceptor adds the
 * Accept header to every call here. It also adds the bearer header whenever TokenStore holds a
 * non-blank token. The methods cover auth, profile, dashboard, payment notifications, devices,
 * support and account deletion, and their request bodies are dto classes serialised by Gson.
 */
package com.obdevo.front.core.network

import com.obdevo.front.core.network.dto.AccountDeletionStatusResponse
import com.obdevo.front.core.network.dto.ApiMessageResponse
import com.obdevo.front.core.network.dto.ChangePasswordRequest
import com.obdevo.front.core.network.dto.ChangePasswordResponse
import com.obdevo.front.core.network.dto.DashboardStatisticsResponse
import com.obdevo.front.core.network.dto.DashboardSummaryResponse
import com.obdevo.front.core.network.dto.DeviceMutationResponse
import com.obdevo.front.core.network.dto.DevicesResponse
import com.obdevo.front.core.network.dto.HeartbeatRequestBody
import com.obdevo.front.core.network.dto.LoginRequest
import com.obdevo.front.core.network.dto.LoginResponse
import com.obdevo.front.core.network.dto.LogoutResponse
import com.obdevo.front.core.network.dto.MeResponse
import com.obdevo.front.core.network.dto.PaymentNotificationsResponse
import com.obdevo.front.core.network.dto.RegisterDeviceRequestBody
import com.obdevo.front.core.network.dto.RegisterRequest
import com.obdevo.front.core.network.dto.RegisterResponse
import com.obdevo.front.core.network.dto.RequestAccountDeletionBody
import com.obdevo.front.core.network.dto.RequestAccountDeletionResponse
import com.obdevo.front.core.network.dto.RequestPasswordResetCodeRequest
import com.obdevo.front.core.network.dto.RequestPasswordResetCodeResponse
import com.obdevo.front.core.network.dto.ResetPasswordWithCodeRequest
import com.obdevo.front.core.network.dto.ResetPasswordWithCodeResponse
import com.obdevo.front.core.network.dto.SubmitSupportContactRequest
import com.obdevo.front.core.network.dto.SubmitSupportContactResponse
import com.obdevo.front.core.network.dto.SupportHubResponse
import com.obdevo.front.core.network.dto.UpdateDeviceRequestBody
import com.obdevo.front.core.network.dto.UpdateProfileRequest
import com.obdevo.front.core.network.dto.UpdateProfileResponse
import com.obdevo.front.core.network.dto.VerifyPasswordResetCodeRequest
import com.obdevo.front.core.network.dto.VerifyPasswordResetCodeResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The backend's REST API. Paths are relative to RetrofitClient's base URL; a null query value is
 * left out of the request.
 */
interface ApiService {
    /**
     * The interceptor attaches any token still held in TokenStore, so a login request can carry an
     * older token as well.
     */
    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): Response<LoginResponse>

    @POST("auth/register")
    suspend fun register(@Body body: RegisterRequest): Response<RegisterResponse>

    /**
     * Sends no body, so the only thing identifying the session is the bearer header the
     * interceptor adds.
     */
    @POST("auth/logout")
    suspend fun logout(): Response<LogoutResponse>

    /**
     * The result depends only on which token TokenStore holds when the request leaves.
     */
    @GET("auth/me")
    suspend fun me(): Response<MeResponse>

    /**
     * The code, verify and reset calls are independent requests. Nothing in this interface links
     * them, so the caller carries any data from one step to the next.
     */
    @POST("auth/password/code")
    suspend fun requestPasswordResetCode(
        @Body body: RequestPasswordResetCodeRequest,
    ): Response<RequestPasswordResetCodeResponse>

    @POST("auth/password/verify")
    suspend fun verifyPasswordResetCode(
        @Body body: VerifyPasswordResetCodeRequest,
    ): Response<VerifyPasswordResetCodeResponse>

    @POST("auth/password/reset")
    suspend fun resetPasswordWithCode(
        @Body body: ResetPasswordWithCodeRequest,
    ): Response<ResetPasswordWithCodeResponse>

    /**
     * Profile data and the password use separate PUT paths, each with its own request and response
     * types.
     */
    @PUT("profile")
    suspend fun updateProfile(@Body body: UpdateProfileRequest): Response<UpdateProfileResponse>

    @PUT("profile/password")
    suspend fun changePassword(@Body body: ChangePasswordRequest): Response<ChangePasswordResponse>

    @GET("dashboard/summary")
    suspend fun dashboardSummary(): Response<DashboardSummaryResponse>

    /**
     * Unlike paymentNotifications, these parameters have no defaults, so every caller must name
     * all three and pass null for any filter it leaves out.
     */
    @GET("dashboard/statistics")
    suspend fun dashboardStatistics(
        @Query("bank_name") bankName: String?,
        @Query("date_from") dateFrom: String?,
        @Query("date_to") dateTo: String?,
    ): Response<DashboardStatisticsResponse>

    /**
     * All four parameters default to null, so callers pass only the filters they use. A call with
     * none sends no query string.
     */
    @GET("payment-notifications")
    suspend fun paymentNotifications(
        @Query("page") page: Int? = null,
        @Query("per_page") perPage: Int? = null,
        @Query("bank_name") bankName: String? = null,
        @Query("search") search: String? = null,
    ): Response<PaymentNotificationsResponse>

    @GET("devices")
    suspend fun devices(): Response<DevicesResponse>

    @POST("devices")
    suspend fun registerDevice(@Body body: RegisterDeviceRequestBody): Response<DeviceMutationResponse>

    /**
     * The id fills the {id} segment of the path. deleteDevice below addresses the same path with
     * DELETE.
     */
    @PATCH("devices/{id}")
    suspend fun updateDevice(
        @Path("id") id: Long,
        @Body body: UpdateDeviceRequestBody,
    ): Response<DeviceMutationResponse>

    @DELETE("devices/{id}")
    suspend fun deleteDevice(@Path("id") id: Long): Response<ApiMessageResponse>

    /**
     * Register, update and heartbeat all return DeviceMutationResponse, so one parser handles all
     * three results.
     */
    @POST("devices/heartbeat")
    suspend fun heartbeat(@Body body: HeartbeatRequestBody): Response<DeviceMutationResponse>

    @GET("support/hub")
    suspend fun supportHub(): Response<SupportHubResponse>

    @POST("support/contact")
    suspend fun submitSupportContact(
        @Body body: SubmitSupportContactRequest,
    ): Response<SubmitSupportContactResponse>

    /**
     * One account/deletion path serves three calls that differ only by verb: GET reads the status,
     * POST requests deletion and DELETE cancels it.
     */
    @GET("account/deletion")
    suspend fun accountDeletionStatus(): Response<AccountDeletionStatusResponse>

    @POST("account/deletion")
    suspend fun requestAccountDeletion(
        @Body body: RequestAccountDeletionBody,
    ): Response<RequestAccountDeletionResponse>

    /**
     * Cancellation sends no body, and its result is parsed as LogoutResponse.
     */
    @DELETE("account/deletion")
    suspend fun cancelAccountDeletion(): Response<LogoutResponse>
}
