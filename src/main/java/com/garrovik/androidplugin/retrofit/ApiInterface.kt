/*
 * Declares the Retrofit calls to the game server. getPGType's path is relative to the base URL,
 * while getCFToken and paymentUpdate take their address through @Url and send their map as the
 * request body. Each returns a Call that does nothing until it is enqueued or executed.
 */
package com.garrovik.androidplugin.retrofit

import com.garrovik.androidplugin.model.BaseResponse
import com.garrovik.androidplugin.model.CFTokenResponse
import com.garrovik.androidplugin.model.PaymentUpdateResponse
import com.garrovik.androidplugin.model.PgTypeResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiInterface {
    @GET("payment_gateway/active")
    fun getPGType(): Call<BaseResponse<PgTypeResponse>>

    @POST
    fun getCFToken(@Url url: String, @Body params: HashMap<String?, Any?>): Call<BaseResponse<CFTokenResponse>>

    @POST
    fun paymentUpdate(@Url url: String, @Body params: HashMap<String, String>): Call<BaseResponse<PaymentUpdateResponse>>
}
