package privilin.com.peipei.ui.chat

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.enums.ContentType
import cn.jpush.im.android.api.event.MessageEvent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.UserInfo
import cn.jpush.im.api.BasicCallback

import com.aliyun.common.utils.ToastUtil
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import me.drakeet.multitype.MultiTypeAdapter

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.message.LastReads
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.ui.notification.MatchNotificationActivity
import privilin.com.peipei.ui.notification.StarCommentNotification
import privilin.com.peipei.ui.notification.StarVideoNotificationtActivity
import privilin.com.peipei.ui.notification.SystemNotificationActivity
import privilin.com.peipei.utils.SharedPreferenceUtils

class ChatFragment : BaseFragment() {
    companion object {
        fun newInstance() = ChatFragment()
    }
private lateinit var viewModel: ChatViewModel

    lateinit var mAdapter: MultiTypeAdapter
    lateinit var chatAdapter: ChatContactAdapter
    lateinit var items: MutableList<Any>
    lateinit var newItems: MutableList<Any>
    var size = 0
    var conversations: ArrayList<Conversation> = ArrayList()

    override fun lazyLoad() {
        getData()
    }

    fun getData() {
        JMessageClient.login(
            "user_" + SharedPreferenceUtils.getUser("PREF_USER", activity!!).user_id,
            "password",
            object : BasicCallback() {
                override fun gotResult(code: Int, desc: String?) {
                    // After a failed sign-in the IM holds another session's list or none: it is not read.
                    if (code != 0) {
                        view?.findViewById<SwipeRefreshLayout>(R.id.sw_chat)?.isRefreshing = false
                        return
                    }
                    conversations = ArrayList()
                    conversations.clear()
                    conversations.addAll(JMessageClient.getConversationList())
                    size = conversations.size
                    items.clear()
                    if (conversations==null || conversations.size == 0) {

                    } else {
                        for (i in 0..conversations.size - 1) {
                            val targetInfo = conversations[i].targetInfo as UserInfo
                            if (TextUtils.equals(targetInfo.userID.toString(), "0")) continue
                            if (conversations[i].latestMessage != null) {
                                // 带有 extra 的会话置顶显示
                                if (!TextUtils.isEmpty(conversations[i].extra)) {
                                    items.add(0, conversations[i])
                                } else {
                                    items.add( conversations[i])
                                }
                            }
                        }
                    }
                    mAdapter.items = items
                    mAdapter.notifyDataSetChanged()
                    if (view?.findViewById<SwipeRefreshLayout>(R.id.sw_chat)?.isRefreshing == true) {
                        view!!.findViewById<SwipeRefreshLayout>(R.id.sw_chat).isRefreshing = false
                    }
                }
            })



    }

    fun jsonToMap(jsonString: String): Long {
//初始化一个map集合，用于存储转换后的结果
        val resultMap: Map<String, String>
//创建Gson对象
        val gson = Gson()
//使用fromJson()方法将jsonString字符串转换成map对象
        resultMap = gson.fromJson(
            jsonString,
            Map::class.java
        ) as Map<String, String>
//返回kConversationTopptingTitle对应的数值
        return resultMap["kConversationTopptingTitle"]!!.toLong()
    }

    @SuppressLint("UseRequireInsteadOfGet", "ResourceAsColor")
    fun updateData() {
        Log.e("fffffff","---onResume---")
        Network.getPeipeiAuthApi().getLastReads().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).bindLifeCycle(this).subscribe(
                BiConsumer<PeiPeiResourceApiResponse<LastReads>, Throwable> { response, error ->
                    if (response != null) {
                        if (response.data.like) {
                            view!!.findViewById<ImageView>(R.id.iv_star_full).visibility = View.VISIBLE
                        } else {
                            view!!.findViewById<ImageView>(R.id.iv_star_full).visibility = View.INVISIBLE
                        }
                        if (response.data.matching) {
                            view!!.findViewById<ImageView>(R.id.iv_match_full).visibility = View.VISIBLE
                        } else {
                            view!!.findViewById<ImageView>(R.id.iv_match_full).visibility = View.INVISIBLE
                        }
                        if (response.data.remind) {
                            view!!.findViewById<ImageView>(R.id.iv_comment_full).visibility = View.VISIBLE
                        } else {
                            view!!.findViewById<ImageView>(R.id.iv_comment_full).visibility = View.INVISIBLE
                        }
                        if (response.data.system_message) {
                            view!!.findViewById<ImageView>(R.id.iv_system_full).visibility = View.VISIBLE
                        } else {
                            view!!.findViewById<ImageView>(R.id.iv_system_full).visibility = View.INVISIBLE
                        }
                    }
                    if (error != null) {
                        error.printStackTrace()
                    }
                })

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        JMessageClient.unRegisterEventReceiver(this)
    }

    fun onEvent(event: MessageEvent) {
        Log.e("EEEEEEEE","---MessageEvent--"+JMessageClient.getConversationList())
        for (data in conversations) {
            data.unReadMsgCnt
        }
        // 收到新消息
        getData()
        val msg = event.message
        val content = msg.content

        val contentType = msg.contentType
        when (contentType) {

            ContentType.custom -> {
                //处理自定义消息
            }
            ContentType.image -> {
                //处理图片消息
            }
            else -> {}

        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ChatViewModel::class.java)
        JMessageClient.registerEventReceiver(this)
        chatAdapter = ChatContactAdapter()
        items = ArrayList()
        newItems = ArrayList()
        mAdapter = MultiTypeAdapter(items)
        mAdapter.register(Conversation::class.java, chatAdapter)
        view!!.findViewById<RecyclerView>(R.id.rv_contact).layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.rv_contact).adapter = mAdapter
        view!!.findViewById<SwipeRefreshLayout>(R.id.sw_chat).setOnRefreshListener {
            // 在此发起刷新事件
            getData()
        }
        chatAdapter.setListener(object : ChatContactAdapter.longClick {
            override fun onLongClick(position: Int, name: String) {
                //长按删除聊天
                val dialog = AlertDialog.Builder(activity!!)
                    .setMessage("是否删除聊天？")
                    .setPositiveButton("确定", DialogInterface.OnClickListener { di, which ->
                        JMessageClient.deleteSingleConversation(name, "")
                        getData()
                        di?.dismiss()

                    })
                    .setNegativeButton(
                        "取消",
                        DialogInterface.OnClickListener { di, which -> di?.dismiss() })
                    .create()
                dialog.show()
                val btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                btnPositive.setTextColor(resources.getColor(R.color.theme_text_color))
                val btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                btnNegative.setTextColor(resources.getColor(R.color.theme_text_color))
            }


        })

        view!!.findViewById<FrameLayout>(R.id.fl_star).setOnClickListener {
            view!!.findViewById<ImageView>(R.id.iv_star_full).visibility = View.INVISIBLE
            postLastRead("like")
            startActivity(Intent(activity, StarVideoNotificationtActivity::class.java))
        }
        view!!.findViewById<FrameLayout>(R.id.fl_comment).setOnClickListener {
            view!!.findViewById<ImageView>(R.id.iv_comment_full).visibility = View.INVISIBLE
            postLastRead("remind")
            startActivity(Intent(activity, StarCommentNotification::class.java))
        }
        view!!.findViewById<FrameLayout>(R.id.fl_system).setOnClickListener {
            view!!.findViewById<ImageView>(R.id.iv_system_full).visibility = View.INVISIBLE
            postLastRead("system_message")
            startActivity(Intent(activity, SystemNotificationActivity::class.java))
        }
        view!!.findViewById<FrameLayout>(R.id.fl_match).setOnClickListener {
            view!!.findViewById<ImageView>(R.id.iv_match_full).visibility = View.INVISIBLE
            postLastRead("matching")
            startActivity(Intent(activity, MatchNotificationActivity::class.java))
        }
    }

    fun postLastRead(type: String) {
        Network.getPeipeiAuthApi().postLastRead(type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe(
                BiConsumer<PeiPeiResourceApiResponse<Any>, Throwable> { _, error ->
                    if (error != null) {
                        ToastUtil.showToast(
                            requireContext(),
                            HttpExceptionMessageBodyUtil.getErrorMessage(error)
                        )
                        error.printStackTrace()
                    }
                })
    }


    override fun setContentView() = R.layout.chat_fragment


}
