/*
 * Shows a full-width comment box anchored to the bottom of the screen as a DialogFragment and
 * passes the typed text to a callback set by the caller. onAttach keeps the host Activity and
 * onViewCreated wires the send and contact buttons. onStart reshapes the window, onResume focuses
 * the input and raises the keyboard after a short timer, and onDestroyView releases the Activity
 * and disposes of that timer.
 */
package privilin.com.peipei.ui.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import privilin.com.peipei.R
import privilin.com.peipei.ui.contact.ContactListActivity

class ReplyCommentDialog : DialogFragment() {
    internal var mActivity: Activity? = null
    lateinit var mDisposable: Disposable
    /**
     * The caller must assign this before the send button is tapped, because reading an unset
     * lateinit property throws UninitializedPropertyAccessException.
     */
    lateinit var textChangeCallBack: OnTextChangeCallBack

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            this.mActivity = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.item_reply_dialog,container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_send_message)
                .setOnClickListener {
                    if (textChangeCallBack!=null){
                        // Only text with at least one character is forwarded, since
                        // TextUtils.isEmpty checks length alone and lets whitespace through. The
                        // field is not cleared after sending.
                        if (!TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_comment)
                                        .text.toString())){
                            textChangeCallBack.afterTextChanges(requireView().findViewById<EditText>(R.id.et_comment)
                                    .text.toString())
                        }
                    }

                }
        requireView().findViewById<ImageView>(R.id.iv_a)
                .setOnClickListener {
                    // The contact list is started from the fragment with request code 100, so the
                    // result returns to this fragment's onActivityResult, which takes no action on
                    // it.
                    val intent = Intent(mActivity,ContactListActivity::class.java)
                    startActivityForResult(intent,100)

                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }
    override fun onStart() {
        super.onStart()
        // This runs in onStart because the dialog window exists by then. The attributes are read,
        // set to bottom gravity and full width, and assigned back, and the null background removes
        // the default dialog drawable.
        val window = dialog?.window
        val windowParams = window?.attributes
        windowParams?.gravity = Gravity.BOTTOM
        windowParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = windowParams
        dialog?.window?.setBackgroundDrawable(null)
    }
    override fun onResume() {
        super.onResume()
        requireView().findViewById<EditText>(R.id.et_comment).isFocusable = true
        requireView().findViewById<EditText>(R.id.et_comment).isFocusableInTouchMode = true
        requireView().findViewById<EditText>(R.id.et_comment).requestFocus()
        // The keyboard request waits 100 ms on a timer that emits on the main thread, after the
        // focus request above. The disposable is kept so onDestroyView can cancel it.
        mDisposable = Observable.timer(100,TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val inputManager = mActivity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.showSoftInput(requireView().findViewById<EditText>(R.id.et_comment),InputMethodManager.HIDE_NOT_ALWAYS)
                }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the Activity and disposing of an undelivered timer stops the keyboard callback
        // from running once the view is gone.
        mActivity = null
        if(!mDisposable.isDisposed){
            mDisposable.dispose()
        }
    }
    companion object {
        fun newInstance(): ReplyCommentDialog {
            return ReplyCommentDialog()
        }
    }
    interface OnTextChangeCallBack{
        fun afterTextChanges(comment:String)
    }
}
