/*
 * Lazily builds one shared Retrofit instance and hands out service proxies and an error-body
 * converter from it. The private retrofit field is the only shared state: it is filled on first
 * access to apiInterface and then reused. Every request passes through body logging and an
 * interceptor that adds JSON and token headers. Access converter only after apiInterface has been
 * used at least once.
 */
package com.garrovik.androidplugin.retrofit

import com.garrovik.androidplugin.PluginInterface
import com.garrovik.androidplugin.model.ApiError
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    /**
     * Used for the connect, read and write timeouts, all in seconds.
     */
    private const val API_CALL_TIMEOUT = 60L
    private var retrofit: Retrofit? = null

    /**
     * Each access builds a new proxy from the cached Retrofit instance.
     */
    val apiInterface: ApiInterface get() {
        return getApiClientServer().create(ApiInterface::class.java)
    }

    /**
     * Only valid after apiInterface has built the Retrofit instance; before that the !! throws.
     * Decodes an error response body into ApiError with the same lenient Gson setup.
     */
    val converter: Converter<ResponseBody, ApiError> get() {
        // The empty annotation array means no annotations are used when the converter is chosen.
        return retrofit!!.responseBodyConverter(ApiError::class.java, arrayOfNulls(0))
    }


    private fun getApiClientServer(): Retrofit {
        // Build the Retrofit instance once and reuse it.
        if (retrofit == null) {

            val httpClient = OkHttpClient().newBuilder()
                    .connectTimeout(API_CALL_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(API_CALL_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(API_CALL_TIMEOUT, TimeUnit.SECONDS)


            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.HEADERS
            // This assignment overrides the previous one, so request and response headers and
            // bodies are both logged.
            logging.level = HttpLoggingInterceptor.Level.BODY
            httpClient.addInterceptor(logging)

            // The lambda runs on every request, so it reads the token fields at call time. A later
            // change to either token takes effect, but API_BASE_URL is fixed at build time.
            httpClient.addInterceptor { chain: Interceptor.Chain ->
                val requestBuilder = chain.request().newBuilder()
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Accept", "application/json")
                        .addHeader("x-api-token", PluginInterface.X_API_TOKEN)
                        .addHeader("Authorization", "Bearer ${PluginInterface.USER_API_TOKEN}")

                chain.proceed(requestBuilder.build())
            }

            val client = httpClient.build()

            retrofit = Retrofit.Builder()
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
                    .baseUrl(PluginInterface.API_BASE_URL)
                    .build()
        }

        return retrofit!!
    }

}
