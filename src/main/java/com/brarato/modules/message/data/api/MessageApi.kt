/*
 * Retrofit endpoints under the mpcs path read and change the tip-sound state and register a push
 * device id. The change call returns an RxJava Observable, and the other two are suspend functions
 * for coroutines.
 */
package com.brarato.modules.message.data.api

import com.brarato.modules.message.data.response.MsgSoundStateResponse

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT

interface MessageApi {

    // 修改提示音
    @PUT("mpcs/msg/sound-state")
    fun modifyMsgSoundState(@Body req: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseBody>

    // 提示音状态
    @GET("mpcs/msg/sound-state")
    suspend fun getMsgSoundState(): List<MsgSoundStateResponse>?

    // 注册pushId
    @POST("mpcs/jpush-device")
    suspend fun registerPushId(@Body req: Map<String, @JvmSuppressWildcards Any>): ResponseBody
}
