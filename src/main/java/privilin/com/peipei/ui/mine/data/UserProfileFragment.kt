/*
 * Shows a user's profile (id, gender, location, age and sign) in a fragment. On activity creation
 * it reads an optional "USERID" argument. With no id it requests the signed-in user's own profile;
 * with an id it requests that user's profile. Both branches subscribe through the view model and
 * fill the same text views in their callbacks. newInstance is the intended way to create it, since
 * it only sets the argument for a non-empty id.
 */
package privilin.com.peipei.ui.mine.data

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import io.reactivex.functions.BiConsumer
import java.util.Calendar
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.profile.Profile

class UserProfileFragment : BaseFragment() {
    override fun setContentView(): Int {
        return R.layout.user_profile_fragment
    }

    override fun lazyLoad() {

    }

    /**
     * Overwritten in onActivityCreated. It stays null when the fragment has no arguments, and that
     * null selects the own-profile request.
     */
    var userId : String? = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(UserProfileViewModel::class.java)
        // Read once, before either request, and then used by both callbacks for the age
        // subtraction.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // arguments is null when newInstance got a null or empty id, so the safe call yields null
        // here.
        userId = arguments?.getString("USERID")
        // Age is the current year minus the year part (first four characters) of the birth date
        if (TextUtils.isEmpty(userId)) viewModel.getUserProfile().bindLifeCycle(this).subscribe(BiConsumer<PeiPeiResourceApiResponse<Profile>,Throwable>{
            response, error ->
            if(response!=null){
                view!!.findViewById<TextView>(R.id.tv_id).setText(response.data.urid.toString())
                // Gender "1" is male (as ChangeProfileActivity writes it); any other value, null included, shows "女".
                if (response.data.gender.equals("1")) {
                    view!!.findViewById<TextView>(R.id.tv_gender).setText("男")
                } else {
                    view!!.findViewById<TextView>(R.id.tv_gender).setText("女")
                }
                view!!.findViewById<TextView>(R.id.tv_location).setText(response.data.location)
                // A null or empty birth date shows "0" rather than reaching the substring parse
                // below.
                if(TextUtils.isEmpty(response.data.date_of_birth)){
                    view!!.findViewById<TextView>(R.id.tv_age).setText("0")
                }else{
                    view!!.findViewById<TextView>(R.id.tv_age).setText((year - response.data.date_of_birth!!.substring(0, 4).toInt()).toString())
                }

                view!!.findViewById<TextView>(R.id.tv_constellation).setText(response.data.sign)

            }
            // The callback receives either a response or an error. An error is only printed, so
            // the views keep whatever text the layout gave them.
            error?.printStackTrace()

        })
        else (viewModel.getOthersProfile(userId!!)).bindLifeCycle(this).subscribe(BiConsumer<PeiPeiResourceApiResponse<Profile>,Throwable>{
            // Same view filling as the own-profile branch, but for the profile fetched by userId,
            // which is non-empty on this path.
            response, error ->
            if(response!=null){
                view!!.findViewById<TextView>(R.id.tv_id).setText(response.data.urid.toString())
                if (response.data.gender.equals("1")) {
                    view!!.findViewById<TextView>(R.id.tv_gender).setText("男")
                } else {
                    view!!.findViewById<TextView>(R.id.tv_gender).setText("女")
                }
                view!!.findViewById<TextView>(R.id.tv_location).setText(response.data.location)
                if(TextUtils.isEmpty(response.data.date_of_birth)){
                    view!!.findViewById<TextView>(R.id.tv_age).setText("0")
                }else{
                    view!!.findViewById<TextView>(R.id.tv_age).setText((year - response.data.date_of_birth!!.substring(0, 4).toInt()).toString())
                }
                view!!.findViewById<TextView>(R.id.tv_constellation).setText(response.data.sign)

            }
            error?.printStackTrace()

        })
    }


    companion object {
        /**
         * The bundle is attached only for a non-empty id, so an empty or null id gives a fragment
         * that shows the caller's own profile.
         */
        fun newInstance(userId: String?): UserProfileFragment {
            val fragment = UserProfileFragment()
            if(!TextUtils.isEmpty(userId)){
                val bundle = Bundle()
                bundle.putString("USERID",userId)
                fragment.arguments = bundle
            }
            return fragment
        }
    }

    /**
     * Assigned in onActivityCreated before either subscription reads it.
     */
    private lateinit var viewModel : UserProfileViewModel

}
