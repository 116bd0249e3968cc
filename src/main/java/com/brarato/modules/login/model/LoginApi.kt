/*
 * Declares Retrofit suspend endpoints for password login, carrier one-click login and token
 * refresh. Each call suspends until its response converts to User or TokenResponse.
 */
package com.brarato.modules.login.model

import com.brarato.modules.login.bean.LoginReq
import com.brarato.modules.usercenter.service.TokenResponse
import com.brarato.service.entity.response.User
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginApi {
    /**
     * 密码登录
     */
    @POST("sys/user-login")
    suspend fun login(@Body loginReq: LoginReq): User

    /**
     * 运营商一键登录
     */
    @FormUrlEncoded
    @POST("sys/app-one-click-login")
    suspend fun loginAuth(@Field("accessToken") accessToken: String): User

    /**
     * Posts with no body or parameters.
     */
    @POST("sys/refresh_token")
    suspend fun refreshToken(): TokenResponse

}
