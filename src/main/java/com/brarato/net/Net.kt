/*
 * Builds the app's HTTP access: one shared OkHttpClient with host and header interceptors backs
 * two Retrofit instances that differ only in the RxJava2 adapter. upload and requestGet instead
 * send plain OkHttp requests on a new client each call, returning a status integer or suspending
 * for a raw body.
 */
package com.brarato.net

import com.brarato.net.converter.NullOnEmptyConverterFactory
import com.brarato.net.converter.QueryMapConverterFactory
import com.brarato.net.interceptor.HeaderInterceptor
import com.brarato.net.interceptor.HostInterceptor
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object Net {

    /**
     * Both Retrofit instances reuse this client, so their calls pass through HostInterceptor and
     * then HeaderInterceptor.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(HostInterceptor())
        .addInterceptor(HeaderInterceptor())
        .retryOnConnectionFailure(true)
        .build()

    /**
     * Retrofit uses the first factory that returns a converter, so the two custom factories are
     * consulted before Gson, which accepts any type.
     */
    val jsonRetrofit: Retrofit = Retrofit.Builder()
        .baseUrl("https://www.app.example/api/v1/")
        .client(client)
        .addConverterFactory(NullOnEmptyConverterFactory())
        .addConverterFactory(QueryMapConverterFactory())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    @JvmStatic
    val rxRetrofit: Retrofit = Retrofit.Builder()
        .baseUrl("https://www.app.example/api/v1/")
        .client(client)
        .addConverterFactory(NullOnEmptyConverterFactory())
        .addConverterFactory(QueryMapConverterFactory())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    inline fun <reified T> create(): T = jsonRetrofit.create(T::class.java)

    inline fun <reified T> createRx(): T = rxRetrofit.create(T::class.java)


    /**
     * 上传
     * @return 成功时为200，失败时为响应码，异常时为0
     */
    fun upload(url: String, file: File, params: Map<String, String>? = null): Int {
        // Caller params come first as text parts, then the file as the part named file, always
        // typed image/png.
        val body = MultipartBody.Builder().run {
            setType(MultipartBody.FORM)
            if (params != null) {
                for (m in params) {
                    addFormDataPart(m.key, m.value)
                }
            }
            addFormDataPart(
                "file", file.name, file.asRequestBody(
                    "image/png".toMediaType()
                )
            )
            build()
        }

        return try {
            val request = Request.Builder()
                .url(url)
                .post(body)
                .build()
            val response = OkHttpClient().newCall(request).execute()
            response.use {
                // Any 2xx becomes 200 (201 gives 200), other codes pass through (404 gives 404),
                // and any exception in the try gives 0.
                if (it.isSuccessful) {
                    200
                } else it.code
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            0
        }
    }


    suspend fun requestGet(url: String): ResponseBody {
        // The blocking execute runs on the IO dispatcher, and the continuation resumes with the
        // body on a 2xx response or with the failure otherwise.
        return withContext(Dispatchers.IO) { suspendCancellableCoroutine {
            try {
                val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()
                val call = OkHttpClient().newCall(request)
                val response = call.execute()
                val body = response.body ?: throw Exception("response body is null")
                if (response.isSuccessful) {
                    val result=Result.success(body)
                    it.resumeWith(result)
                } else {
                    // Non-2xx codes become an HttpException carrying the code and body, so they
                    // share the catch below with transport errors.
                    throw HttpException(retrofit2.Response.error<Any>(response.code, body))
                }
            } catch (e: Throwable) {
                // requestGetError is launched on the main dispatcher and not awaited, so the
                // caller gets the exception either way.
                MainScope().launch {
                    requestGetError(e)
                }
                it.resumeWith(Result.failure(e))
            }
        }
        }
    }

    const val IMAGE_HOST = "https://static.app.example/"
}
