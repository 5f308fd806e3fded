/*
 * Builds one shared Retrofit with an OkHttp client and Gson the first time it is used, and creates
 * the ApiService implementations from it. Every request passes through an interceptor that reads
 * the stored token at send time. A token saved after login is therefore used even by services that
 * were created earlier.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api.config

import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/** One Retrofit for the backend at the base_url setting; every request carries the stored token. */
object RetrofitConfig {
    /**
     * Kotlin's lazy is synchronized by default, so the client is built only once even when several
     * threads ask first. App.instance must already be set at that moment.
     */
    private val retrofit: Retrofit by lazy {
        // Ten seconds to connect and thirty to read; a slower server ends the suspend call with a
        // timeout exception.
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val token = SpUtil.getStringOrEmpty(App.instance, "TOKEN")
                // header() replaces any token header already present, so each request carries
                // exactly one.
                chain.proceed(chain.request().newBuilder().header("token", token).build())
            }
            .build()
        // The base URL is read from resources once; Retrofit requires it to end in a slash, and
        // each service's relative path is resolved against it.
        Retrofit.Builder()
            .baseUrl(App.instance.getString(R.string.base_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Creates a proxy of the given interface from the shared Retrofit.
     */
    fun <T> createService(service: Class<T>): T = retrofit.create(service)
}
