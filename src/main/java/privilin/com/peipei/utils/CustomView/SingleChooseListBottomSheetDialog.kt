/*
 * Gives an empty bottom sheet dialog through newInstance. It inflates no layout of its own, so its
 * view is whatever BottomSheetDialogFragment returns, and onClick matches no view ids.
 */
package privilin.com.peipei.utils.CustomView

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * It implements View.OnClickListener, but onViewCreated registers it on no view.
 */
class SingleChooseListBottomSheetDialog : BottomSheetDialogFragment(), View.OnClickListener {


    companion object {
        /**
         * Takes no arguments and sets no bundle, unlike the recharge sheet.
         */
        fun newInstance(): SingleChooseListBottomSheetDialog {
            return SingleChooseListBottomSheetDialog()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
        }
    }

}
