package com.brarato.modules.login

import com.brarato.modules.login.bean.PicCodeResponse
import com.brarato.modules.usercenter.service.MessageCodeCheckResponse
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Picture captcha and SMS codes. type: 1 register, 2 find password, 3 login, 4 check phone.
 */
interface CheckCodeApi {

    @GET("sys/pic-code")
    suspend fun getPicCode(@Query("type") type: Int): PicCodeResponse

    /**
     * Sends a 6-digit code to mobile once verifyCode matches the picture img (its uniqueId).
     */
    @FormUrlEncoded
    @POST("sys/send-sms")
    suspend fun sendSMS(
        @Field("mobile") mobile: String,
        @Field("verifyCode") verifyCode: String,
        @Field("img") img: String,
        @Field("type") type: Int
    ): ResponseBody

    /**
     * Fails (and so throws) unless code is the last code sent to mobile.
     */
    @FormUrlEncoded
    @POST("sys/check-sms")
    suspend fun checkMessageCode(@Field("mobile") mobile: String, @Field("code") code: String): MessageCodeCheckResponse
}
