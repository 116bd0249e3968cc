/*
 * Declares the Retrofit endpoints: the upload-token request, exposed both as a Call and as a
 * suspend function, and a request for the image label setting.
 */
package com.brarato.image

import com.brarato.service.entity.litepal.Feature
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.QiNiuTokenResponse
import retrofit2.Call
import retrofit2.http.GET

interface ImageApi {

   @GET("users/get_upload_token")
   fun getQiNiuToken(): Call<QiNiuTokenResponse>

   @GET("users/get_upload_token")
   suspend fun getToken(): QiNiuTokenResponse

   @GET("company-setting?code%5B%5D=Imagelabel")
   suspend fun getImgLabel(): CommonResponse<Feature>
}
