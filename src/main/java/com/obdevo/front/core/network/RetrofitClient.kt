package com.obdevo.front.core.network

import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Shared Retrofit client. The base URL is the system property obdevo.api.url, else the address
 * at which an Android emulator reaches the backend on its host.
 */
object RetrofitClient {
    private const val DEFAULT_BASE_URL = "http://10.0.2.2:8000/api/"

    val gson: Gson = Gson()

    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
                .header("Accept", "application/json")
            // Read per request, so logging in or out applies to the next call.
            TokenStore.token?.takeIf { it.isNotBlank() }?.let {
                request.header("Authorization", "Bearer $it")
            }
            chain.proceed(request.build())
        }
        .build()

    val apiService: ApiService = Retrofit.Builder()
        .baseUrl(System.getProperty("obdevo.api.url") ?: DEFAULT_BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(ApiService::class.java)
}
