/*
 * Fetches one page of the user's videos of type "private" from the authenticated API as a Single.
 * The Single is already set to do its work on the io scheduler and to deliver its result on the
 * main thread.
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

class PrivateVideoViewModel : ViewModel(){

    fun getData(page: Int):Single<PeiPeiResourceApiResponse<NormalDataBean<List<VideoProfileBean>>>> {

        return Network.getPeipeiAuthApi()
            .getMyVideo("private",page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    }
}
