package privilin.com.peipei.network

import android.content.Context
import android.text.TextUtils
import okhttp3.OkHttpClient
import privilin.com.peipei.PeiPeiApplication
import privilin.com.peipei.R
import privilin.com.peipei.utils.SharedPreferenceUtils
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The three services of the backend, all at the address of the string resource server_url.
 * Callers subscribe on their own schedulers. The auth service sends the token stored under
 * "PREF_ACCESS_TOKEN_AUTH" as a Bearer header; it is read on every request, so a log-in or
 * log-out takes effect at once.
 */
object Network {

    /** The running application: the services are built on first use, after it exists. */
    @JvmStatic
    val context: Context
        get() = PeiPeiApplication.mContext

    private val client = OkHttpClient.Builder()
            .addInterceptor { chain -> chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build()) }
            .build()

    private val authClient = client.newBuilder()
            .addInterceptor { chain ->
                val token = SharedPreferenceUtils.getString("PREF_ACCESS_TOKEN_AUTH", context)
                val request = chain.request().newBuilder()
                if (!TextUtils.isEmpty(token)) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }
            .build()

    private fun retrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
            .baseUrl(context.getString(R.string.server_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    @JvmField
    val peipeiAuthApi: PeipeiAuthApi = retrofit(authClient).create(PeipeiAuthApi::class.java)

    private val peipeiNonAuthApi = retrofit(client).create(PeipeiNonAuthApi::class.java)

    private val peipeiLocationApi = retrofit(client).create(PeipeiLocationApi::class.java)

    @JvmStatic
    fun getPeipeiAuthApi(): PeipeiAuthApi = peipeiAuthApi

    @JvmStatic
    fun getPeipeiNonAuthApi(): PeipeiNonAuthApi = peipeiNonAuthApi

    @JvmStatic
    fun getPeipeiLocationApi(): PeipeiLocationApi = peipeiLocationApi
}
