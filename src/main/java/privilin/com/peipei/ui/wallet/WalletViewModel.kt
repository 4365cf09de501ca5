/*
 * Wraps two calls from Network.getPeipeiAuthApi(), wallet info and the deposit list, as Singles.
 * Each runs on the io scheduler and delivers on the Android main thread. Callers such as
 * WalletActivity can therefore touch views directly in their callbacks. The class keeps no state
 * between calls.
 */
package privilin.com.peipei.ui.wallet

import androidx.lifecycle.ViewModel

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.wallet.DepositListData
import privilin.com.peipei.model.wallet.WalletBean
import privilin.com.peipei.network.Network

class WalletViewModel : ViewModel() {

    fun getWalletInfo(): Single<PeiPeiResourceApiResponse<WalletBean>>{
       return Network.getPeipeiAuthApi().getWalletInfo().subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
    }

    fun getDepositListData(): Single<PeiPeiResourceApiResponse<List<DepositListData>>> {
        return Network.getPeipeiAuthApi().getDepositList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }


}
