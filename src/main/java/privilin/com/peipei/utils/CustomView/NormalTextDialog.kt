/*
 * Shows a two-button confirmation dialog whose message comes from fragment arguments set by one of
 * the two factory methods. Both factories store the text under "CONTENT" and a type under "TYPE",
 * and the three-argument form also stores a user name under "name". When the view is built, a
 * non-empty name replaces the plain text with a styled HTML prompt, and otherwise the content is
 * shown as given. Button taps are forwarded to the caller's listener, which must be assigned
 * before either button is tapped.
 */
package privilin.com.peipei.utils.CustomView

import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window.FEATURE_NO_TITLE
import androidx.fragment.app.DialogFragment
import kotlinx.android.synthetic.main.dialog_normal_text.*
import privilin.com.peipei.R

class NormalTextDialog : DialogFragment() {

    lateinit var listener: OnClickListener
    lateinit var name: String

    interface OnClickListener {

      fun onCancelClick()
        fun onConfrimClick()


    }

    companion object {
        fun newInstance(content: String, type: String): NormalTextDialog {
            val bundle = Bundle()
            bundle.putString("CONTENT", content)
            bundle.putString("TYPE", type)
            val fragment = NormalTextDialog()
            fragment.arguments = bundle
            return fragment
        }

        fun newInstance(content: String, type: String, userName: String): NormalTextDialog {
            val bundle = Bundle()
            bundle.putString("CONTENT", content)
            bundle.putString("TYPE", type)
            bundle.putString("name", userName)
            val fragment = NormalTextDialog()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Drops the window title so only the inflated layout is visible.
        dialog?.requestWindowFeature(FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_normal_text, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getString("TYPE")
        val content = arguments?.getString("CONTENT")
        val userName = arguments?.getString("name")
        // A missing or empty name, as with the two-argument factory, falls back to the plain
        // content text.
        if (TextUtils.isEmpty(userName)) {
            tv_content.text = content
        } else {
            val html = "<html><font color=\"#000000\">确认拉黑</font><font color=\"#FF0000\">${userName}</font><font color=\"#000000\">吗？</font></html>"
            tv_content.text = Html.fromHtml(html)
        }

        tv_cancel.setOnClickListener {
            dismiss()
            if (listener != null) {
                listener.onCancelClick()
            }

        }
        // Cancel dismisses before notifying, but confirm only notifies, so the listener decides
        // whether the dialog closes.
        tv_confirm.setOnClickListener {
            if(listener!=null){
                listener.onConfrimClick()
            }
        }
    }
}
