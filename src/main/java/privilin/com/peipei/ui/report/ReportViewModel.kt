/*
 * Wraps the two network calls of the report screens, one that loads abuse categories and one that
 * sends a report. Each call runs on the IO scheduler and delivers to the Android main thread, so
 * subscribers can update views.
 */
package privilin.com.peipei.ui.report

import androidx.lifecycle.ViewModel

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.abuse.AbuseType
import privilin.com.peipei.network.Network

class ReportViewModel :ViewModel() {
    fun getAbuseType(): Single<PeiPeiResourceApiResponse<AbuseType>> {
        return Network.getPeipeiAuthApi().getAbuseType()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The map's key-value pairs go to sendAbuseMessage as they are.
     */
    fun report(map: MutableMap<String,String>): Single<PeiPeiResourceApiResponse<Any>> {
        return Network.getPeipeiAuthApi().sendAbuseMessage(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
