/*
 * Opens TextActivity with the privacy policy for the policy link in the layout that
 * PhoneTextChangedConsumer inflates, passing the same text as type and title.
 */
package privilin.com.peipei.ui.signUp

import android.content.Intent
import android.view.View
import privilin.com.peipei.ui.rules.TextActivity

class OpenPolicyClickListener(val consumer: PhoneTextChangedConsumer) : View.OnClickListener {
    override fun onClick(p0: View?) {
        val intent = Intent(consumer.activity, TextActivity::class.java)
        intent.putExtra("TYPE_VALUE", "隐私权政策")
        intent.putExtra("TEXT_TITLE", "隐私权政策")
        consumer.activity.startActivity(intent)
    }
}
