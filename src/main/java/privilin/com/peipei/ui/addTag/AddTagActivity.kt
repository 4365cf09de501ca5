/*
 * Lets the user choose up to eight profile tags. Trending tags load into one flow layout and the
 * user's current tags load into another. Tapping a trending tag, or returning a custom name from
 * EditTagActivity, adds that name to the chosen row. Names added in this session are held in set,
 * while tags already saved on the server are held in mTags and shown as the row's first children.
 * Tapping a chosen tag opens a confirm dialog that either asks the server to delete it or just
 * drops it from set. The confirm button sends one add request per name in set and closes the
 * screen once a request succeeds.
 */
package privilin.com.peipei.ui.addTag

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.aliyun.common.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.profile.tag
import privilin.com.peipei.network.Network
import privilin.com.peipei.utils.CustomView.FlowLayout
import privilin.com.peipei.utils.CustomView.NormalTextDialog

class AddTagActivity : BaseActivity() {

    /**
     * Tags returned by the profile request, kept in the order their views were added, so a child
     * index below mTags.size can be matched back to a server id.
     */
    lateinit var mTags: MutableList<tag>

    /**
     * Names picked in this session and not yet sent; because it is a set, a name tapped twice is
     * sent once even though a second view is added.
     */
    lateinit var set: MutableSet<String>
    /**
     * Index of the chosen-row child that was tapped last, read by the dialog's confirm; it stays
     * -1 until a tap.
     */
    var selectPosition: Int = -1
    /**
     * Shared params for every tag view: wrap content, with margins of 0 left, 25 top, 20 right and
     * 5 bottom pixels.
     */
    lateinit var layoutParams: LinearLayout.LayoutParams

    override fun widgetClick(v: View) {

    }

    override fun initView() {

    }

	/**
	 * Number of add requests answered so far, compared against set.size to decide when to
	 * re-enable the confirm button.
	 */
	var count = 0
    override fun initData() {
        mTags = ArrayList<tag>()
        set = HashSet<String>()
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, 25, 20, 5)
        Network.getPeipeiAuthApi().getTrendingTags().subscribeOn(
                Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).bindLifeCycle(this).subscribe(object : io.reactivex.functions.BiConsumer<PeiPeiResourceApiResponse<List<tag>>?, Throwable?> {
            override fun accept(response: PeiPeiResourceApiResponse<List<tag>>?, error: Throwable?) {
                // Only a non-null response refreshes the row, and old views are cleared first so a
                // repeated load doesn't duplicate tags.
                if (response != null) {
                    if (this@AddTagActivity.findViewById<FlowLayout>(R.id.rv_hot) != null) {
                        this@AddTagActivity.findViewById<FlowLayout>(R.id.rv_hot).removeAllViews()
                    }
                    for (i in 0 until response.data.size) {
                        addView(this@AddTagActivity.findViewById<FlowLayout>(R.id.rv_hot), response.data[i].tag, layoutParams)
                    }
                }
                error?.printStackTrace()
            }
        })
        findViewById<FlowLayout>(R.id.rv_hot).setOnClickListener(object : FlowLayout.onClickListener{
            override fun onClick(position: Int, content: String?) {
                // childCount <= 7 still lets the eighth tag in: with 7 views present the add goes
                // through, and with 8 the toast shows.
                if (findViewById<FlowLayout>(R.id.rv_already).childCount <= 7) {
                    set.add(content!!)
                    addView(findViewById<FlowLayout>(R.id.rv_already), content, layoutParams)
                } else {
                    ToastUtil.showToast(this@AddTagActivity, "最多8个标签")
                }
            }

        })

        // One dialog is built up front and reused for every delete tap.
        val dialog = NormalTextDialog.newInstance("是否确定删除自定义标签", "text")
        dialog.listener = (object : NormalTextDialog.OnClickListener{
            override fun onCancelClick() {
                dialog.dismiss()
            }

            override fun onConfrimClick() {
                dialog.dismiss()
                val position = selectPosition
                val content = (findViewById<FlowLayout>(R.id.rv_already).getChildAt(position) as TextView).text.toString()
                // A child counts as a server tag only if its index is inside mTags and its text
                // matches; for example, with 3 profile tags, position 4 falls to the else branch
                // and is only removed from set.
                if (position < mTags.size && mTags.get(position).tag == content) {
                    deleteTag(mTags.get(position).id)
                    // Removing the entry from mTags keeps the indexes of later server tags in step
                    // with the view removed below.
                    mTags.removeAt(position)
                } else {
                    set.remove(content)
                }
                findViewById<FlowLayout>(R.id.rv_already).removeViewAt(selectPosition)
            }
        })
        findViewById<FlowLayout>(R.id.rv_already).setOnClickListener(object : FlowLayout.onClickListener {
            override fun onClick(position: Int, content: String?) {

                // Saved so the dialog's confirm deletes and removes this same child.
                selectPosition = position
                dialog.show(supportFragmentManager, "missile")
            }

        })

        findViewById<FrameLayout>(R.id.fl_add).setOnClickListener { v: View ->
            val intent = Intent(this@AddTagActivity, EditTagActivity::class.java)
            // Request code 100; onActivityResult checks neither it nor the result code, only
            // whether a TAG extra came back.
            startActivityForResult(intent, 100)
        }

        findViewById<FrameLayout>(R.id.fl_confirm).setOnClickListener { v: View ->
            findViewById<FrameLayout>(R.id.fl_confirm).setClickable(false)
            set.forEach {
                addTag(it)
            }
        }

        Network.getPeipeiAuthApi().getMyProfile().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this).subscribe { response, error ->
                    if (response != null) {
                        // An empty or null tag list leaves the row as it is.
                        if (response.data.tags != null && response.data.tags.size > 0) {
                            mTags.addAll(response.data.tags)
                            if (this@AddTagActivity.findViewById<FlowLayout>(R.id.rv_already) != null) {
                                this@AddTagActivity.findViewById<FlowLayout>(R.id.rv_already).removeAllViews()
                            }
                            for (i in 0 until response.data.tags.size) {
                                addView(this@AddTagActivity.findViewById<FlowLayout>(R.id.rv_already), response.data.tags[i].tag, layoutParams)
                            }
                        }
                    }
                    error?.printStackTrace()
                }
    }

    fun deleteTag(id: Int) {
        Network.getPeipeiAuthApi().deleteTag(id).subscribeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread()).
                bindLifeCycle(this).subscribe(object : io.reactivex.functions.BiConsumer<PeiPeiResourceApiResponse<Any>?, Throwable?> {
                    override fun accept(response: PeiPeiResourceApiResponse<Any>?, error: Throwable?) {
                        error?.printStackTrace()
                    }
                })
    }

    fun addTag(content: String) {
        Network.getPeipeiAuthApi().addTag(content).subscribeOn(
                Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).bindLifeCycle(this).subscribe(object : io.reactivex.functions.BiConsumer<PeiPeiResourceApiResponse<tag>?, Throwable?> {
            override fun accept(response: PeiPeiResourceApiResponse<tag>?, error: Throwable?) {
                if (response != null) {
					// Success and failure both count as answers, so the button comes back only
					// after the last of set.size requests returns.
					count++
					// re-enable the confirm button once every request has answered
					if (count == set.size) {
                    	findViewById<FrameLayout>(R.id.fl_confirm).setClickable(true)
					}
                   this@AddTagActivity.finish()
                }
                if (error != null) {
					count++
					if (count == set.size) {
                    	findViewById<FrameLayout>(R.id.fl_confirm).setClickable(true)
					}
                    error?.printStackTrace()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var content: String? = null
        if (data != null) {
            content = data.getStringExtra("TAG")
        }
        // An empty name, a missing extra, or a return with no data adds nothing.
        if (!TextUtils.isEmpty(content)) {
            set.add(content!!)
            addView(findViewById<FlowLayout>(R.id.rv_already), content, layoutParams)
        }
    }

    /**
     * Builds one white, single-line tag chip capped at 10 ems and appends it to the given layout;
     * it does not touch set or mTags.
     */
    fun addView(layout: FlowLayout, content: String, layoutParams: LinearLayout.LayoutParams) {
        val textView = TextView(this@AddTagActivity)
        textView.text = content
        textView.setPadding(20, 5, 20, 5)
        textView.setTextColor(resources.getColor(R.color.white))
        textView.maxEms = 10
        textView.setSingleLine()
        textView.setBackgroundResource(R.drawable.shape_fifty_percent_rectangle)
        textView.setLayoutParams(layoutParams)
        layout.addView(textView, layoutParams)
    }

    override fun initLayout(): Int {
        return R.layout.activity_add_tag
    }

    override fun releaseResource() {

    }

    override fun initToolBar() {
        // Back finishes the screen without sending anything in set.
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).setText("添加标签")
    }
}
