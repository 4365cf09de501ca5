/*
 * Shows a bottom sheet of comments for the id passed as "VOD_ID", and picks a video or a moment
 * endpoint for every network call from the "type" argument. One flat list, `item`, backs a
 * MultiTypeAdapter. In it each top-level comment is followed by any replies loaded so far and,
 * when it has replies, a load-more row. onViewCreated wires the adapters' tap callbacks and the
 * text input dialog, then fetches the first page. Tap handlers store the target comment in shared
 * fields (commentId, replyUserId, userName, currentPosition), and the send callback reads them
 * later, so a tap must come before a send. Posting, deleting and expanding replies all edit `item`
 * in place by position and keep `currentTotal` and the total label in step.
 */
package privilin.com.peipei.utils.CustomView

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.finalteam.rxgalleryfinal.rxbus.RxBus

import com.aliyun.common.utils.ToastUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import me.drakeet.multitype.MultiTypeAdapter

import privilin.com.peipei.R
import privilin.com.peipei.adapter.ChildCommentAdapter
import privilin.com.peipei.adapter.LoadMoreAdapter
import privilin.com.peipei.adapter.ParentCommentAdapter
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.LoadMoreBean
import privilin.com.peipei.model.comment.Data
import privilin.com.peipei.model.comment.DataX
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.chat.InputTextMsgDialog
import privilin.com.peipei.ui.chat.ReplyCommentDialog
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.ui.report.AbuseTypeActivity
import privilin.com.peipei.utils.ImpeccableAtTextWatcher
import privilin.com.peipei.utils.SharedPreferenceUtils
import privilin.com.peipei.utils.hideSoftInput

/**
 * A simple [Fragment] subclass.
 * Use the [NewVideoCommentDialog.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class NewVideoCommentDialog : BottomSheetDialogFragment() {
    var mVodId = ""
    /**
     * Page number for the top-level fetch: starts at 1 and rises after each successful
     * getComments. onLoadMore also writes it while working out a reply page, so after an expand it
     * holds that reply page number.
     */
    var page = 1
    /**
     * Read from the "VOD_ID" argument in onCreate and sent as the target id of every top-level
     * fetch and every post.
     */
    lateinit var mVidId: String
    /**
     * Text of the most recent message sent from the input dialog. It is set just before the post
     * call that uses it.
     */
    var comment = ""
    lateinit var mAdapter: MultiTypeAdapter
    /**
     * Maps a parent comment id to the last reply page requested for it. A value of 0 marks a
     * collapsed thread, so the next expand starts again at page 1.
     */
    lateinit var pagesMap: MutableMap<String, Int>
    /**
     * Rows shown by mAdapter: Data for top-level comments, DataX for replies, LoadMoreBean for
     * expand rows. mAdapter.items is set to this same list, so in-place edits appear once the
     * adapter is notified.
     */
    lateinit var item: MutableList<Any>
    /**
     * Empty means the next send creates a top-level comment; otherwise it holds the id of the
     * comment being replied to. Tap handlers set it and the tv_context click clears it.
     */
    var commentId = ""
    /**
     * Empty when replying to a top-level comment; holds the tapped reply's author id when replying
     * to a reply. It is sent with every post.
     */
    var replyUserId = ""
    var userName = ""
    lateinit var mParentCommentAdapter: ParentCommentAdapter
    lateinit var mChildCommentAdapter: ChildCommentAdapter
    lateinit var mLoadMoreAdapter: LoadMoreAdapter
    lateinit var mDialog: ReplyCommentDialog
    /**
     * View holder of the load-more row tapped last. getChildComment writes the collapse label into
     * this holder, not into the row it inserted under.
     */
    lateinit var holder: LoadMoreAdapter.ViewHolder
    /**
     * Adapter position of the comment tapped last. A posted reply is inserted at currentPosition +
     * 1, directly under it.
     */
    var currentPosition = 0
    /**
     * Count shown in tv_total. It starts from the server total, goes up by one per successful post
     * and down by one per row removed on delete.
     */
    var currentTotal = 0
    var currentLikeCount = -1
    lateinit var inputTextMsgDialog: InputTextMsgDialog
    var originLikeState = false
    var type = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both arguments are read with !!, so the fragment must be built through newInstance or
        // given both keys; a missing one throws here.
        mVidId = arguments!!.getString("VOD_ID")!!
        type = arguments!!.getString("type")!!
    }

    override fun onStart() {
        super.onStart()
        val bottomSheetDialog: BottomSheetDialog = dialog as BottomSheetDialog
        // Makes the sheet container as tall as its content instead of a fixed height.
        bottomSheetDialog.delegate.findViewById<View>(R.id.design_bottom_sheet)!!.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val rootView = view!!
        // Posting defers the work until after layout, when measuredHeight and the parent's
        // CoordinatorLayout params are available.
        rootView.post {
            val parent = rootView.parent as View
            val params = (parent.layoutParams as CoordinatorLayout.LayoutParams)
            val behavior = params.behavior
            // The behavior comes from the layout params of the sheet's parent, which is the view
            // the BottomSheetBehavior is attached to.
            mBottomSheetBehavior = behavior as BottomSheetBehavior<View>?
            if (behavior != null) {
                mBottomSheetBehavior!!.setBottomSheetCallback(mBottomSheetBehaviorCallback)

            }
            // Setting peekHeight to the full measured height makes the collapsed state show the
            // whole content.
            mBottomSheetBehavior!!.peekHeight = rootView.measuredHeight

        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return layoutInflater.inflate(R.layout.item_bottom_sheet_dialog, container)

    }

    /**
     * Stays null until the runnable posted in onStart runs. The drag callback reads it with !!,
     * which relies on that ordering.
     */
    private var mBottomSheetBehavior: BottomSheetBehavior<View>? = null


    // Dragging the sheet snaps it back to the collapsed state
    private val mBottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                // Each drag start is forced back to collapsed, which is the full-height state
                // here, so the sheet stays in place while the user drags.
                mBottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter = MultiTypeAdapter()
        pagesMap = HashMap()
        item = ArrayList<Any>()
        mLoadMoreAdapter = LoadMoreAdapter()
        mChildCommentAdapter = ChildCommentAdapter()
        mParentCommentAdapter = ParentCommentAdapter()
        // The class of each element in `item` picks its row binder: Data goes to the parent
        // adapter, DataX to the child adapter and LoadMoreBean to the load-more adapter.
        mAdapter.register(Data::class.java, mParentCommentAdapter)
        mAdapter.register(DataX::class.java, mChildCommentAdapter)
        mAdapter.register(LoadMoreBean::class.java, mLoadMoreAdapter)
        // Tapping a top-level comment targets it for a reply. replyUserId is cleared, so the post
        // names no reply author, and the input opens with "回复@name".
        mParentCommentAdapter.listener = (object : ParentCommentAdapter.onClickListener {
            override fun onClick(mCommentId: String, userId: String, mUserName: String, isAuthor: Int, position: Int) {
                commentId = mCommentId
                replyUserId = ""
                userName = mUserName
                currentPosition = position
                // Both branches set the same prefilled text; only the closed case calls show(), so
                // an open dialog is updated rather than shown again.
                if (inputTextMsgDialog.isShowing) {
                    inputTextMsgDialog.setContent("回复@$userName")
                } else {
                    inputTextMsgDialog.setContent("回复@$userName")
                    inputTextMsgDialog.show()
                }
            }
        })
        mParentCommentAdapter.longClickListener = (object : ParentCommentAdapter.onLongClickListener {
            override fun onLongClick(commentId: String, userId: String, userName: String, isAuthor: Int, comment: String, position: Int) {
                // Compares the comment author with the user id stored under "PREF_USER". Your own
                // comments get the copy/delete/report menu; other people's get copy/report only.
                if (TextUtils.equals(userId, SharedPreferenceUtils.getUser("PREF_USER", activity!!).user_id.toString())) {
                    showList(commentId, comment, position)
                } else {
                    showTwoOptionList(commentId, comment, position)
                }

            }
        })
        // Long-press on a reply uses the same ownership check and menus as on a top-level comment.
        // The position passed on is the reply's own row.
        mChildCommentAdapter.longClickListener = (object : ChildCommentAdapter.onLongClickListener {
            override fun onLongClick(commentId: String, userId: String, userName: String, isAuthor: Int, comment: String, position: Int) {
                if (TextUtils.equals(userId, SharedPreferenceUtils.getUser("PREF_USER", activity!!).user_id.toString())) {
                    showList(commentId, comment, position)
                } else {
                    showTwoOptionList(commentId, comment, position)
                }
            }
        })
        // Tapping a reply keeps its author in replyUserId, so the server can link the new reply to
        // that person as well as to the comment id.
        mChildCommentAdapter.listener = (object : ChildCommentAdapter.onClickListener {
            override fun onClick(mCommentId: String, userId: String, mUserName: String, position: Int) {
                commentId = mCommentId
                replyUserId = userId
                userName = mUserName
                currentPosition = position
                if (inputTextMsgDialog.isShowing) {
                    inputTextMsgDialog.setContent("回复@$userName")
                } else {
                    inputTextMsgDialog.setContent("回复@$userName")
                    inputTextMsgDialog.show()
                }
            }
        })
        // Binds the shared adapter and a vertical LinearLayoutManager to the comment list.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCommit).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCommit).layoutManager = LinearLayoutManager(activity!!)
        // Works out which reply page to request for a parent. With no entry or a 0 entry it asks
        // for page 1; otherwise it asks for the stored page plus one. Example: the first tap
        // requests 1, the next requests 2, and after a collapse (0) it requests 1 again.
        mLoadMoreAdapter.onLoadMoreInterface = (object : LoadMoreAdapter.onLoadMore {
            override fun onLoadMore(mHolder: LoadMoreAdapter.ViewHolder, position: Int, commentId: String, data: LoadMoreBean) {
                holder = mHolder
                if (pagesMap[commentId] != null) {
                    if (pagesMap[commentId] == 0) {
                        page = 1
                        pagesMap[commentId] = page
                    } else {
                        page = pagesMap[commentId]!!
                        page++
                        pagesMap[commentId] = page

                    }
                } else {
                    page = 1
                    pagesMap[commentId] = page
                }
                // The page is already stored in pagesMap, which getChildComment reads with !!.
                // Replies are inserted at `position`, the load-more row's own index, so that row
                // slides down below them.
                getChildComment(position, commentId, data)
            }
        })
        // Collapsing resets the row's clicked flag and rebinds it. It then marks the thread as
        // page 0 and removes the `length` reply rows just above the load-more row.
        mLoadMoreAdapter.onRemoveCallback = (object : LoadMoreAdapter.onRemoveListener {
            override fun onRemove(holder: LoadMoreAdapter.ViewHolder, position: Int, length: Int, item: LoadMoreBean) {
                item.hasClicked = false
                holder.setData(item)
                pagesMap[item.commentId] = 0
                remove(position, length)
            }
        })
        // Created once per view, so every reply and new-comment action shares this dialog and its
        // send listener.
        inputTextMsgDialog = InputTextMsgDialog(activity!!, R.style.dialog_center)
        inputTextMsgDialog.setmOnTextSendListener(object : InputTextMsgDialog.OnTextSendListener {
            override fun onTextSend(msg: String?, atwatcher: ImpeccableAtTextWatcher) {
                Log.e("EEEEEE", "---setmOnTextSendListener---")
                val list = ArrayList<String>()
                // Collects the ids of users mentioned with @ into `list`, which goes with every
                // post. Each id goes through toInt, so an id that isn't numeric throws
                // NumberFormatException.
                if (atwatcher.callUsers != null && atwatcher.callUsers.size > 0) {
                    Log.e("EEEEEE", "---atwatcher---")

                    // msg is asserted non-null in both branches; a null message throws before any
                    // request is made.
                    comment = msg!!
                    val size = atwatcher.callUsers.size
                    for (i in 0 until size) {
                        Log.e("EEEEEE", "---size-----")
                        list.add(atwatcher.callUsers[i].userId.toInt().toString() + "")

                    }
                } else {
                    comment = msg!!
                }
                //根据需要执行发送操作
                if (TextUtils.isEmpty(commentId)) {
                    if (TextUtils.equals("video", type)) {
                        // All four post calls send the same arguments. For top-level posts,
                        // commentId and replyUserId are empty strings here.
                        Network.getPeipeiAuthApi().postComment(mVidId, comment, commentId, replyUserId, list)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .bindLifeCycle(activity!!)
                            .subscribe(BiConsumer { dataPeiPeiResourceApiResponse, e ->
                                if (dataPeiPeiResourceApiResponse != null) {
                                    // A new top-level comment goes at index 0, the top of the
                                    // list, followed by an insert notification rather than a full
                                    // refresh.
                                    item.add(0, dataPeiPeiResourceApiResponse.data)
                                    mAdapter.notifyItemInserted(0)
                                    hideSoftInput(activity!!)
                                    currentTotal += 1
                                    requireView().findViewById<TextView>(R.id.tv_total).text = "全部评论($currentTotal)"
                                }
                                // The BiConsumer gets either a response or an error. On error only
                                // a toast and a stack trace follow, and `item` and the count are
                                // left unchanged.
                                if (e != null) {
                                    com.aliyun.common.utils.ToastUtil.showToast(requireContext(), HttpExceptionMessageBodyUtil.getErrorMessage(e))
                                    e.printStackTrace()
                                }
                            })
                    } else {
                        Network.getPeipeiAuthApi().postMomentsComment(mVidId, comment, commentId, replyUserId, list)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .bindLifeCycle(activity!!)
                            .subscribe(BiConsumer { dataPeiPeiResourceApiResponse, e ->
                                if (dataPeiPeiResourceApiResponse != null) {
                                    item.add(0, dataPeiPeiResourceApiResponse.data)
                                    mAdapter.notifyItemInserted(0)
                                    hideSoftInput(activity!!)
                                    currentTotal += 1
                                    requireView().findViewById<TextView>(R.id.tv_total).text = "全部评论($currentTotal)"
                                    // Only the moment path shows a success toast. It also posts
                                    // the same text on the default RxBus for any subscriber
                                    // listening there.
                                    ToastUtil.showToast(context, "评论成功")
                                    RxBus.getDefault().post("评论成功")
                                }
                                if (e != null) {
                                    com.aliyun.common.utils.ToastUtil.showToast(requireContext(), HttpExceptionMessageBodyUtil.getErrorMessage(e))
                                    e.printStackTrace()
                                }
                            })
                    }
                } else {
                    if (TextUtils.equals("video", type)) {
                        Network.getPeipeiAuthApi().postSubComment(mVidId, comment, commentId, replyUserId, list)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .bindLifeCycle(activity!!)
                            .subscribe(BiConsumer { dataChildPeiPeiResourceApiResponse, e ->
                                if (dataChildPeiPeiResourceApiResponse != null) {
                                    // The reply is inserted right under the tapped row. Example:
                                    // with currentPosition 3 it lands at index 4, above any
                                    // replies already shown there.
                                    item.add(currentPosition + 1, dataChildPeiPeiResourceApiResponse.data)
                                    mAdapter.notifyItemInserted(currentPosition + 1)
                                    hideSoftInput(activity!!)
                                    currentTotal += 1
                                    requireView().findViewById<TextView>(R.id.tv_total).text = "全部评论($currentTotal)"
                                }
                                if (e != null) {
                                    com.aliyun.common.utils.ToastUtil.showToast(requireContext(), HttpExceptionMessageBodyUtil.getErrorMessage(e))
                                    e.printStackTrace()
                                }
                            })
                    } else {
                        Network.getPeipeiAuthApi().postSubMomentsComment(mVidId, comment, commentId, replyUserId, list)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .bindLifeCycle(activity!!)
                            .subscribe(BiConsumer { dataChildPeiPeiResourceApiResponse, e ->
                                if (dataChildPeiPeiResourceApiResponse != null) {
                                    item.add(currentPosition + 1, dataChildPeiPeiResourceApiResponse.data)
                                    mAdapter.notifyItemInserted(currentPosition + 1)
                                    hideSoftInput(activity!!)
                                    currentTotal += 1
                                    requireView().findViewById<TextView>(R.id.tv_total).text = "全部评论($currentTotal)"
                                }
                                if (e != null) {
                                    com.aliyun.common.utils.ToastUtil.showToast(requireContext(), HttpExceptionMessageBodyUtil.getErrorMessage(e))
                                    e.printStackTrace()
                                }
                            })
                    }
                }
            }

            // Closing the input dialog needs no action here.
            override fun dismiss() {
            }
        })
        requireView().findViewById<TextView>(R.id.tv_context).setOnClickListener {
            // The plain input writes a new top-level comment, not a reply to the last one tapped.
            commentId = ""
            replyUserId = ""
            // Clears any leftover "回复@name" text before showing the empty input.
            inputTextMsgDialog.setContent("")
            inputTextMsgDialog.show()
        }
        // Called last, so the response finds the adapter, its binders and the listeners all in
        // place.
        getComments()
    }

    // Removes the `length` items just before `position`
    private fun remove(position: Int, length: Int) {
        // The index stays at position - length on each pass because every removal shifts the next
        // row into it. Example: position 7 and length 3 remove the rows at 4, 5 and 6.
        for (i in position - length until position) {
            item.removeAt(position - length)
        }
        // One range notification covers the whole removed block.
        mAdapter.notifyItemRangeRemoved(position - length, length)
    }

    /**
     * Fetches page `page` of top-level comments for mVidId. Each comment is appended, followed by
     * a LoadMoreBean when it has replies. The replies returned inline are not added themselves;
     * they appear only after the load-more row is tapped.
     */
    private fun getComments() {
        if (TextUtils.equals("video", type)) {
            Network.getPeipeiAuthApi().getVideoComments(mVidId, page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(Consumer {
                    // The label and currentTotal are set from the server total before the null
                    // check on data below.
                    requireView().findViewById<TextView>(R.id.tv_total).text = "全部评论(${it.data.total})"
                    currentTotal = it.data.total
                    if (it.data != null && it.data.data != null) {
                        for (i in it.data.data) {
                            item.add(i)
                            if (i.children.data != null) {
                                if (i.children.data!!.size > 0) {

                                    if (i.children.data!!.size > 0) {
                                        // The LoadMoreBean carries the reply total as a string and
                                        // the parent id. The parent id later keys pagesMap and the
                                        // child-comment request.
                                        item.add(LoadMoreBean(i.children.total.toString(), i.id.toString(), hasClicked = false, loadFinish = false))
                                    }

                                }
                            }
                        }
                        // Assigns the same list object each time, so later in-place edits and this
                        // refresh both work on the rows the adapter shows.
                        mAdapter.items = item

                        mAdapter.notifyDataSetChanged()
                        // Advances only after a successful, non-empty response, so a failed
                        // request retries the same page.
                        page++
                    }
                }) {
                    // On failure the list, total and page stay as they were; only an error toast
                    // and a stack trace follow.
                    com.aliyun.common.utils.ToastUtil.showToast(requireContext(), HttpExceptionMessageBodyUtil.getErrorMessage(it))
                    it.printStackTrace()
                }
        } else {
            // Mirrors the video branch against the moment comments endpoint, with the same list
            // building and paging.
            Network.getPeipeiAuthApi().getMomentComments(mVidId, page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(Consumer {
                    requireView().findViewById<TextView>(R.id.tv_total).text = "全部评论(${it.data.total})"
                    currentTotal = it.data.total
                    if (it.data != null && it.data.data != null) {
                        for (i in it.data.data) {
                            item.add(i)
                            if (i.children.data != null) {
                                if (i.children.data!!.size > 0) {

                                    if (i.children.data!!.size > 0) {
                                        item.add(LoadMoreBean(i.children.total.toString(), i.id.toString(), hasClicked = false, loadFinish = false))
                                    }

                                }
                            }
                        }
                        mAdapter.items = item
                        mAdapter.notifyDataSetChanged()
                        page++
                    }
                }) {
                    com.aliyun.common.utils.ToastUtil.showToast(requireContext(), HttpExceptionMessageBodyUtil.getErrorMessage(it))
                    it.printStackTrace()
                }
        }

    }

    private fun getMomentComments() {


    }

    /**
     * Rebuilt on every showList call; only the most recent builder is kept.
     */
    lateinit var builder: AlertDialog.Builder

    //删除评论
    private fun showList(commentId: String, content: String, position: Int) {
        val strings = arrayOf<String>("复制", "删除", "举报")
        builder = AlertDialog.Builder(activity!!).setItems(strings) { _, which ->
            if (which == 0) {
                // Copies the comment text to the clipboard as plain text under the label "Label".
                val clipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Label", content)
                clipboard.setPrimaryClip(clip)
            } else if (which == 2) {
                // Opens the report screen with the kind "comment" and the comment id as extras.
                val intent = Intent(activity!!, AbuseTypeActivity::class.java)
                intent.putExtra("ABUSE_FOR_WHAT", "comment")
                intent.putExtra("ABUSE_FOR_WHAT_ID", commentId)
                startActivity(intent)
            } else {
                // The delete endpoint is chosen by type. Neither delete call is bound to the
                // lifecycle, unlike the fetch and post calls.
                if (TextUtils.equals("video", type)) {
                    Network.getPeipeiAuthApi().deleteComment(commentId).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(BiConsumer { baseResponsePeiPeiResourceApiResponse, e ->
                            if (baseResponsePeiPeiResourceApiResponse != null) {
                                // Deleting a top-level comment also removes the rows after it
                                // until the next Data row. Example: for [P1, C1, More, P2],
                                // deleting P1 at 0 removes P1, C1 and More and stops at P2.
                                if (item[position] is Data) {

                                    if (position < item.size) {
                                        item.removeAt(position)
                                        mAdapter.notifyItemRemoved(position)
                                        currentTotal -= 1
                                        requireView().findViewById<TextView>(R.id.tv_total).text = "全部评论($currentTotal)"
                                        // The check always reads index `position`, because each
                                        // removal moves the next row into that slot.
                                        for (i in position until item.size) {
                                            if (item[position] is Data) {
                                                break
                                            } else {
                                                item.removeAt(position)
                                                mAdapter.notifyItemRemoved(position)
                                                currentTotal -= 1
                                                requireView().findViewById<TextView>(R.id.tv_total).text = "全部评论($currentTotal)"
                                            }

                                        }
                                    }
                                } else {
                                    // A deleted reply removes only its own row and lowers the
                                    // count by one.
                                    item.removeAt(position)
                                    mAdapter.notifyItemRemoved(position)
                                    currentTotal -= 1
                                    requireView().findViewById<TextView>(R.id.tv_total).text = "全部评论($currentTotal)"
                                }
                            }
                            if (e != null) {
                                com.aliyun.common.utils.ToastUtil.showToast(requireContext(), HttpExceptionMessageBodyUtil.getErrorMessage(e))
                                e.printStackTrace()
                            }
                        })
                } else {
                    // Mirrors the video delete against the moment endpoint, with the same
                    // row-removal rules.
                    Network.getPeipeiAuthApi().deleteMomentComment(commentId).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(BiConsumer { baseResponsePeiPeiResourceApiResponse, e ->
                            if (baseResponsePeiPeiResourceApiResponse != null) {
                                if (item[position] is Data) {

                                    if (position < item.size) {
                                        item.removeAt(position)
                                        mAdapter.notifyItemRemoved(position)
                                        currentTotal -= 1
                                        requireView().findViewById<TextView>(R.id.tv_total).text = "全部评论($currentTotal)"
                                        for (i in position until item.size) {
                                            if (item[position] is Data) {
                                                break
                                            } else {
                                                item.removeAt(position)
                                                mAdapter.notifyItemRemoved(position)
                                                currentTotal -= 1
                                                requireView().findViewById<TextView>(R.id.tv_total).text = "全部评论($currentTotal)"
                                            }

                                        }
                                    }
                                } else {
                                    item.removeAt(position)
                                    mAdapter.notifyItemRemoved(position)
                                    currentTotal -= 1
                                    requireView().findViewById<TextView>(R.id.tv_total).text = "全部评论($currentTotal)"
                                }
                            }
                            if (e != null) {
                                com.aliyun.common.utils.ToastUtil.showToast(requireContext(), HttpExceptionMessageBodyUtil.getErrorMessage(e))
                                e.printStackTrace()
                            }
                        })
                }

            }

        }
        // The menu dialog is displayed by the show() call below.
        builder.create()
        builder.show()
    }

    /**
     * Holds the builder for the copy/report menu, rebuilt each time showTwoOptionList runs.
     */
    lateinit var twoBuilder: AlertDialog.Builder
    /**
     * Menu for other users' comments: index 0 copies the text and 1 opens the report screen. No
     * delete option is offered.
     */
    private fun showTwoOptionList(commentId: String, content: String, position: Int) {
        val string = arrayOf<String>("复制", "举报")
        twoBuilder = AlertDialog.Builder(activity!!).setItems(string) { _, which ->
            if (which == 0) {
                val clipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Label", content)
                clipboard.setPrimaryClip(clip)
            } else if (which == 1) {
                val intent = Intent(activity!!, AbuseTypeActivity::class.java)
                intent.putExtra("ABUSE_FOR_WHAT", "comment")
                intent.putExtra("ABUSE_FOR_WHAT_ID", commentId)
                startActivity(intent)
            }


        }
        twoBuilder.create()
        twoBuilder.show()
    }


    /**
     * Requests the reply page stored in pagesMap for this parent and inserts the results at
     * `position` in order, which pushes the load-more row below them. Example: position 5 with 3
     * results fills 5, 6 and 7, and the load-more row moves to 8.
     */
    private fun getChildComment(position: Int, commentId: String, data: LoadMoreBean) {
        if (TextUtils.equals("video", type)) {
            Network.getPeipeiAuthApi().getChildComment(commentId, pagesMap[commentId]!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this).subscribe(BiConsumer { normalDataBeanPeiPeiResourceApiResponse, e ->
                    if (normalDataBeanPeiPeiResourceApiResponse != null) {
                        // A page with fewer than 5 replies is treated as the last one. The row is
                        // marked finished and its label becomes "── 收起".
                        if (normalDataBeanPeiPeiResourceApiResponse.data.data.size < 5) {
                            data.loadFinish = true
                            holder.itemView.findViewById<TextView>(R.id.tv_count).text = "── 收起"
                        }
                        for (i in 0 until normalDataBeanPeiPeiResourceApiResponse.data.data.size) {
                            item.add(position + i, normalDataBeanPeiPeiResourceApiResponse.data.data[i])
                        }
                        // One range notification covers all the inserted replies, starting at the
                        // load-more row's old index.
                        mAdapter.notifyItemRangeInserted(position, normalDataBeanPeiPeiResourceApiResponse.data.data.size)
                    }
                    if (e != null) {
                        com.aliyun.common.utils.ToastUtil.showToast(requireContext(), HttpExceptionMessageBodyUtil.getErrorMessage(e))
                        e.printStackTrace()
                    }
                })
        } else {
            // Mirrors the video branch against the moment child-comment endpoint.
            Network.getPeipeiAuthApi().getMomentChildComment(commentId, pagesMap[commentId]!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this).subscribe(BiConsumer { normalDataBeanPeiPeiResourceApiResponse, e ->
                    if (normalDataBeanPeiPeiResourceApiResponse != null) {
                        if (normalDataBeanPeiPeiResourceApiResponse.data.data.size < 5) {
                            data.loadFinish = true
                            holder.itemView.findViewById<TextView>(R.id.tv_count).text = "── 收起"
                        }
                        for (i in 0 until normalDataBeanPeiPeiResourceApiResponse.data.data.size) {
                            item.add(position + i, normalDataBeanPeiPeiResourceApiResponse.data.data[i])
                        }
                        mAdapter.notifyItemRangeInserted(position, normalDataBeanPeiPeiResourceApiResponse.data.data.size)
                    }
                    if (e != null) {
                        com.aliyun.common.utils.ToastUtil.showToast(requireContext(), HttpExceptionMessageBodyUtil.getErrorMessage(e))
                        e.printStackTrace()
                    }
                })
        }
    }

    companion object {
        /**
         * Packs the id and type into the argument bundle that onCreate reads back with !!.
         */
        fun newInstance(mVid: String, type: String): NewVideoCommentDialog {
            val fragment = NewVideoCommentDialog()
            val args = Bundle()
            args.putString("VOD_ID", mVid)
            args.putString("type", type)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Makes the view with id commit visible. It needs the fragment's view to exist, since
     * requireView throws before onCreateView or after the view is destroyed.
     */
    fun showCommitDialog() {
        requireView().findViewById<View>(R.id.commit).visibility= View.VISIBLE
    }
}
