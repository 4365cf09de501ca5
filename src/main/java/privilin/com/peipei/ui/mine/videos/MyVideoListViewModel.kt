/*
 * Wraps the two authenticated video-list requests as Singles that run on the io scheduler and
 * deliver on the main thread, so callers such as the fragment can update views directly in their
 * callbacks.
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

class MyVideoListViewModel :ViewModel(){
    /**
     * The type string is passed straight to the request, and the fragment sends "published"; page
     * is the one-based counter the fragment keeps.
     */
    fun getVideos(type:String,page:Int):Single<PeiPeiResourceApiResponse<NormalDataBean<List<VideoProfileBean>>>>{
        return Network.getPeipeiAuthApi().getMyVideo(type, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /** Like getVideos, but another user's published videos, as the viewer may see them. */
    fun getOtherVideos(userId:String,page:Int):Single<PeiPeiResourceApiResponse<NormalDataBean<List<VideoProfileBean>>>>{
        return Network.getPeipeiAuthApi().getOthersVideo(userId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
