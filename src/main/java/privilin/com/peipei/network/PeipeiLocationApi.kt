/*
 * Declares a Retrofit call that fetches a fixed city JSON file and parses it as one CityResponse.
 */
package privilin.com.peipei.network

import io.reactivex.Single
import retrofit2.http.GET
import privilin.com.peipei.model.city.CityResponse

interface PeipeiLocationApi {
    /**
     * 获取地址信息
     */
    @GET("city_20190922.json")
    fun getLocations(): Single<CityResponse>
}
