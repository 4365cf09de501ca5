/*
 * Declares Retrofit endpoints for SMS codes, phone login, third-party login and agreement texts,
 * none of which takes an auth token parameter. Each returns an RxJava Single whose body is parsed
 * into a PeiPeiResourceApiResponse with a per-call payload type. No request is sent until the
 * caller subscribes to the Single.
 */
package privilin.com.peipei.network

import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.agreement.Agreement
import privilin.com.peipei.model.login.LoginData
import privilin.com.peipei.model.login.SmsCode

interface PeipeiNonAuthApi {
    /**
     * 验证码
     */
    @GET("smscode?")
    fun getSmsCode(@Query("phone") phone: String): Single<PeiPeiResourceApiResponse<SmsCode>>

    /**
     * 用户登录
     */
    @FormUrlEncoded
    @POST("login")
    fun login(@FieldMap fieldMap: Map<String, String>): Single<PeiPeiResourceApiResponse<LoginData>>

    /**
     * Puts the platform and uid into the path and sends the timestamp and sign as form fields; the
     * sign is passed through as given, so the caller must compute it.
     */
    @FormUrlEncoded
    @POST("user_socialite/{platform}/{uid}")
    fun thirdPartLogin(
            @Path("platform") platform: String,
            @Path("uid") uid: String,
            @Field("timestamp") timestamp: String,
            @Field("sign") sign: String
    ): Single<PeiPeiResourceApiResponse<LoginData>>

    /**
     * Posts to the same path with the same fields as thirdPartLogin; only the payload type
     * differs, here Any instead of LoginData.
     */
    @FormUrlEncoded
    @POST("user_socialite/{platform}/{uid}")
    fun getAccessToken(
            @Path("platform") platform: String,
            @Path("uid") mUid: String,
            @Field("timestamp") time: String,
            @Field("sign") sign: String
    ): Single<PeiPeiResourceApiResponse<Any>>

    //===== 弹窗协议  =====

    /**
     * 用户协议
     */
    @GET("agreements/user")
    fun getUserRules(): Single<PeiPeiResourceApiResponse<Agreement>>

    /**
     * 账号注销协议
     */
    @GET("agreements/delete_account")
    fun getDeleteAccountInfo(): Single<PeiPeiResourceApiResponse<Agreement>>


    /**
     * 行为规则协议
     */
    @GET("agreements/behavior")
    fun getActionRules(): Single<PeiPeiResourceApiResponse<Agreement>>

    /**
     * 视频上传协议
     */
    @GET("agreements/video")
    fun getVideoRules(): Single<PeiPeiResourceApiResponse<Agreement>>

    /**
     * 隐私协议
     */
    @GET("agreements/privacy")
    fun getPrivacy(): Single<PeiPeiResourceApiResponse<Agreement>>
    //===== 弹窗协议  =====
}
