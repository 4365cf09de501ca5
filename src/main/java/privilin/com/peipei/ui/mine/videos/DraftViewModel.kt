/*
 * Fetches one page of the user's draft videos by calling getMyVideo with the "draft" type. The
 * request runs on the IO scheduler and its result is delivered on the Android main thread.
 */
package privilin.com.peipei.ui.mine.videos

import androidx.lifecycle.ViewModel

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.model.NormalDataBean
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.video.VideoProfileBean
import privilin.com.peipei.network.Network

class DraftViewModel : ViewModel() {
    /**
     * The page number is passed through unchanged, and nothing is sent until the caller
     * subscribes.
     */
    fun getMyDraft(page: Int): Single<PeiPeiResourceApiResponse<NormalDataBean<List<VideoProfileBean>>>> {
        return Network.getPeipeiAuthApi()
            .getMyVideo("draft", page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

}
