/*
 * Shows the abuse categories fetched from the server as a list, and tapping one opens the report
 * form. initView builds an empty list, wraps it in a MultiTypeAdapter and registers
 * AbuseTypeAdapter with the two intent extras. initData then asks ReportViewModel for the
 * categories and refills that same list. The subscriber uses item and multiTypeAdapter, which only
 * initView sets, so those fields must be set before a response arrives.
 */
package privilin.com.peipei.ui.report

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.functions.BiConsumer

import me.drakeet.multitype.MultiTypeAdapter

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.abuse.AbuseType
import privilin.com.peipei.model.abuse.Type

class AbuseTypeActivity : BaseActivity() {
    lateinit var viewModel:ReportViewModel
    lateinit var item:MutableList<Any>
    lateinit var multiTypeAdapter:MultiTypeAdapter
    lateinit var mAbuseAdapter:AbuseTypeAdapter
    override fun initData() {
        viewModel=ViewModelProviders.of(this)[ReportViewModel::class.java]
        // ReportViewModel already moves delivery to the main thread, so the callback can change
        // the adapter directly.
        viewModel.getAbuseType()
            .bindLifeCycle(this)
            .subscribe(BiConsumer<PeiPeiResourceApiResponse<AbuseType>?, Throwable?> {
                    // RxJava delivers exactly one of the two: response on success, error on failure.
                    response, error ->
                response?.let {
                     // Clearing first makes each response replace the shown categories instead of
                     // adding duplicates to them.
                     item.clear()
                     item.addAll(it.data.types)
                     multiTypeAdapter.items=item
                     multiTypeAdapter.notifyDataSetChanged()
                }
                // A failed request is only logged, so the list stays as it was, empty on first
                // load.
                error?.printStackTrace()
            })
    }

    override fun initView() {
        item= arrayListOf()
        multiTypeAdapter= MultiTypeAdapter(item)
        // Both extras are passed through to AbuseTypeAdapter, which adds them to every
        // ReportActivity it starts.
        val id=intent.getStringExtra("ABUSE_FOR_WHAT_ID")
        val type=intent.getStringExtra("ABUSE_FOR_WHAT")
         mAbuseAdapter= AbuseTypeAdapter(id,type)
        // Only elements of class Type in item get a row bound by mAbuseAdapter.
        multiTypeAdapter.register(Type::class.java,mAbuseAdapter)
        multiTypeAdapter.items=item
        findViewById<RecyclerView>(R.id.rv_abuse).adapter=multiTypeAdapter
        findViewById<RecyclerView>(R.id.rv_abuse).layoutManager=LinearLayoutManager(this)
    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.tv_title).text="举报"
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            finish()
        }
    }

    override fun initLayout(): Int=R.layout.activity_abuse_type

    override fun widgetClick(view: View) {
        
    }

    override fun releaseResource() {
        
    }
}
