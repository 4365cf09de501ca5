/*
 * Switches the sign-up screen between its empty and filled states on every phone-field change from
 * SignUpActivity's RxTextView stream. With text present it colors the verify link white only at 11
 * digits, hides the third-party options and replaces the statement row ll_statement1 with the
 * agreement layout. With the field empty it dims the link, shows the third-party options again
 * unless in third-party mode, and hides the agreement layout.
 */
package privilin.com.peipei.ui.signUp

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.view.ViewStub
import io.reactivex.functions.Consumer
import privilin.com.peipei.R
import privilin.com.peipei.ui.CustomWidget.SplitEdittextView

class PhoneTextChangedConsumer(val activity: SignUpActivity) : Consumer<CharSequence> {
    override fun accept(t: CharSequence?) {
        // A null t turns into the text "null" here, which is not empty, so it is the t != null
        // test that sends null to the empty-field branch.
        if (!TextUtils.isEmpty(t.toString())&&t!=null) {
            if (activity.findViewById<SplitEdittextView>(R.id.et_phone).phoneCode?.length == 11) {
                activity.findViewById<TextView>(R.id.tv_verify).setTextColor(activity.resources.getColor(R.color.white))
            } else {
                activity.findViewById<TextView>(R.id.tv_verify).setTextColor(activity.resources.getColor(R.color.thirty_percent_white))
            }
            activity.thirdLoginTextLayout.visibility = View.INVISIBLE
            if (activity.findViewById<ImageView>(R.id.iv_signup_qq) != null) {
                activity.thirdLoginIconLayout.visibility = View.INVISIBLE
            }
            // A missing ll_statement is taken to mean vsb_agreement is not inflated yet; a
            // ViewStub inflates only once, so the first non-empty text inflates it and wires its
            // listeners, and later ones just show the saved layout again.
            if (activity.findViewById<LinearLayout>(R.id.ll_statement) == null) {
                val layout = activity.findViewById<LinearLayout>(R.id.ll_statement1)
                layout.visibility = View.INVISIBLE
                activity.aggreementLayout = activity.findViewById<ViewStub>(R.id.vsb_agreement).inflate()
                activity.setChecklistener()
                activity.findViewById<TextView>(R.id.tv_agreement).setOnClickListener(OpenAgreementClickListener(this))
                activity.findViewById<TextView>(R.id.tv_policy).setOnClickListener(OpenPolicyClickListener(this))
            } else {
                val layout = activity.findViewById<LinearLayout>(R.id.ll_statement1)
                layout.visibility = View.INVISIBLE
                activity.aggreementLayout.visibility = View.VISIBLE
            }
        } else {
            activity.findViewById<TextView>(R.id.tv_verify).setTextColor(activity.resources.getColor(R.color.thirty_percent_white))
            if (!activity.is_third_login) {
                activity.thirdLoginTextLayout.visibility = View.VISIBLE
            }
            if (activity.findViewById<ImageView>(R.id.iv_signup_qq) != null && !activity.is_third_login) {
                activity.thirdLoginIconLayout.visibility = View.VISIBLE
            }
            // This guard keeps the lateinit aggreementLayout from being read before the inflate
            // branch above assigns it, which would throw.
            if (activity.findViewById<LinearLayout>(R.id.ll_statement) != null) {
                activity.aggreementLayout.visibility = View.INVISIBLE
            }
        }
    }
}
