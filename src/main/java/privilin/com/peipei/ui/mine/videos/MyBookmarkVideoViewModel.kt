/*
 * Wraps the two bookmark-video API calls, returning each page as a Single that subscribes on the
 * IO scheduler and delivers its result on the main thread.
 */
package privilin.com.peipei.ui.mine.videos

import androidx.lifecycle.ViewModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import privilin.com.peipei.model.NormalDataBean
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.video.BookmarkVideo
import privilin.com.peipei.network.Network

class MyBookmarkVideoViewModel : ViewModel() {

    fun getBookmarkVideo(page: Int): Single<PeiPeiResourceApiResponse<NormalDataBean<List<BookmarkVideo>>>> {
        return Network.getPeipeiAuthApi().getBookMarkVideo(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends the given userId together with the page; the fragment calls this only when its own
     * userId is non-empty.
     */
    fun getOtherBookmarkVideo(userId: String, page: Int): Single<PeiPeiResourceApiResponse<NormalDataBean<List<BookmarkVideo>>>> {
        return Network.getPeipeiAuthApi().getOthersBookMarkVideo(userId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
