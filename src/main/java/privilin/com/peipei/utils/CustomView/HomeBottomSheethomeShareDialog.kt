/*
 * A bottom sheet lets the user send a video, a user profile or a game card to one of the first
 * four contacts on page 1 of their contact list, or share it out through UMengShareUtil. The
 * newInstance factories pack the payload into arguments, and onViewCreated copies them into fields
 * that every click handler reads later, so no handler works before onViewCreated has run.
 * getFriends fills the avatar slots asynchronously and records each friend's id in mIds by slot
 * index. Tapping a slot, or picking a contact in ContactListActivity, hands that id to forward,
 * which acts according to type. Link shares build their link through transform, and the download
 * button saves the video to the album.
 */
package privilin.com.peipei.utils.CustomView

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.content.CustomContent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.Message
import cn.jpush.im.android.api.options.MessageSendingOptions

import com.aliyun.common.utils.ToastUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.kotlin.listener.createDownloadContextListener
import com.mob.moblink.ActionListener
import com.mob.moblink.MobLink
import com.mob.moblink.Scene
import com.belbezo.utils.img_download.VideoDownLoadController
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.R
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.game.Data
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.chat.ChatTestLayoutActivity
import privilin.com.peipei.ui.contact.ContactListActivity
import privilin.com.peipei.ui.report.AbuseTypeActivity
import privilin.com.peipei.utils.FileUtils
import privilin.com.peipei.utils.ImageUtils
import privilin.com.peipei.utils.UMengShareUtil
import privilin.com.peipei.utils.showToast

/**
 * Arguments must come from one of the newInstance factories: onViewCreated force-unwraps TYPE and
 * TYPEID, so a bare instance with no arguments throws there.
 */
class HomeBottomSheethomeShareDialog : BottomSheetDialogFragment() {
    lateinit var listener: downloadListener

    /**
     * Makes the sheet open at its full content height rather than the default peek height.
     */
    override fun onStart() {
        super.onStart()
        val bottomSheetDialog = dialog as BottomSheetDialog
        val bottomSheet = bottomSheetDialog.delegate.findViewById<View>(privilin.com.peipei.R.id.design_bottom_sheet)
        // WRAP_CONTENT lets the sheet container shrink to the inflated layout instead of keeping
        // the container's own height.
        bottomSheet!!.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val rootView = requireView()
        // The root view's height is still 0 until layout has run, so peekHeight is set in a posted
        // block that runs after the first layout pass.
        rootView.post {
            // The behavior is attached to the sheet container, which is the root view's parent,
            // not to the root view itself.
            val behavior = BottomSheetBehavior.from(rootView.parent as View)
            behavior.peekHeight = rootView.height
        }
    }

    var tvList: ArrayList<TextView> = arrayListOf()
    var sdvList: ArrayList<SimpleDraweeView> = arrayListOf()
    var typeId: String = ""
    var type: String = ""
    /**
     * Friend user ids in the same order as tvList and sdvList, so index i belongs to avatar slot
     * i+1; it holds fewer than four entries when the user has fewer friends.
     */
    var mIds = arrayListOf<String>()
    var title: String? = ""
    var thumbNail: String? = ""
    var content: String? = ""
    var avatar: String? = ""
    var name: String? = ""
    var gameCardThumb: String? = ""
    var server: String? = ""
    var game: String? = ""
    /**
     * Set only when the DATA argument is non-empty, which only the game-card factory supplies;
     * forward reads it for GAME_CARD, and reading it before it is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var data: Data
    var play_url: String? = ""
    lateinit var mConv: Conversation

    /**
     * Asks MobLink for an id for a scene built from path and a single key/value parameter, then
     * shares a link built from that id from inside the result callback. The share itself happens
     * only when the callback fires. platform "WECHAT" picks the WEIXIN route, and any other
     * string, such as "CIRCLE", picks WEIXIN_CIRCLE. typeString "video" goes through shareVideo
     * and anything else through shareUser. Example: transform("/video_list_page", "video_id",
     * "42", "WECHAT", "video") ends in shareVideo with the link, thumbNail, title and code 0.
     */
    fun transform(path: String, key: String, value: String, platform: String, typeString: String): String {
        var finalUrl = ""
        val params: HashMap<String, Any> = HashMap<String, Any>()
        params[key] = value
        val scene = Scene()
        scene.path = path
        scene.params = params
        MobLink.getMobID(scene, object : ActionListener<String> {
            override fun onResult(url: String) {
                // 短链接成功回调
                // 使用shortUrl分享
                finalUrl = "https://links.example/$url"
                if (TextUtils.equals(platform, "WECHAT")) {
                    if (TextUtils.equals(typeString, "video")) {
                        UMengShareUtil.shareVideo(
                            requireActivity(),
                            finalUrl,
                            thumbNail,
                            title,
                            0
                        )
                    } else {
                        UMengShareUtil.shareUser(
                            requireActivity(),
                            finalUrl,
                            title,
                            SHARE_MEDIA.WEIXIN
                        )
                    }
                } else {
                    if (TextUtils.equals(typeString, "video")) {
                        UMengShareUtil.shareVideo(
                            requireActivity(),
                            finalUrl,
                            thumbNail,
                            title,
                            1
                        )
                    } else {
                        UMengShareUtil.shareUser(
                            requireActivity(),
                            finalUrl,
                            title,
                            SHARE_MEDIA.WEIXIN_CIRCLE
                        )
                    }
                }
            }

            // On failure the error is only printed, so nothing is shared and the user is not told.
            override fun onError(error: Throwable) {
                // 短链接失败回调
                error.printStackTrace()
            }
        })
        return finalUrl
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated into container, so the sheet shows whatever
        // item_home_share_bottomsheet_layout defines.
        return inflater.inflate(R.layout.item_home_share_bottomsheet_layout, container)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getString with a default returns "" for a missing key, so fields the chosen factory did
        // not set end up as "" rather than null. This keeps the emptiness checks in the share
        // buttons, and play_url!! in the download button, from failing on a missing key.
        val showThirdPart = arguments?.getBoolean("SHOW_THIRD_PART")
        type = arguments?.getString("TYPE", "")!!
        // An absent or empty DATA argument leaves data unset, so only the game-card factory makes
        // a GAME_CARD forward possible.
        if (arguments?.getString("DATA") != null) {
            if (!TextUtils.isEmpty(arguments?.getString("DATA"))) {
                var gson = Gson()
                data = gson.fromJson(arguments?.getString("DATA"), Data::class.java)
            }
        }
        name = arguments?.getString("NAME", "")
        avatar = arguments?.getString("AVATAR", "")
        gameCardThumb = arguments?.getString("gameCardThumb", "")
        server = arguments?.getString("server", "")
        game = arguments?.getString("game", "")
        avatar = arguments?.getString("AVATAR", "")
        // For anything other than VIDEO, the collect, download, copy-link and report actions and
        // the "other" label are hidden, because those actions work on play_url and typeId as a
        // video.
        if (type != "VIDEO") {
            setOtherSettingVisibility()
        }
        thumbNail = arguments?.getString("THUMB", "")
        title = arguments?.getString("TITLE", "")
        typeId = arguments?.getString("TYPEID", "")!!
        play_url = arguments?.getString("URL", "")
        Log.e("EEEEEE", "------" + title + "----" + typeId + "----" + type + "----" + avatar + "00000" + name)
        // These adds fill tvList and sdvList in slot order 1 to 4, matching the mIds indices. They
        // must be in place before the friend list arrives, because the getFriends callback writes
        // into them by index.
        tvList.add(requireView().findViewById(privilin.com.peipei.R.id.tv_user1))
        tvList.add(requireView().findViewById(privilin.com.peipei.R.id.tv_user2))
        tvList.add(requireView().findViewById(privilin.com.peipei.R.id.tv_user3))
        tvList.add(requireView().findViewById(privilin.com.peipei.R.id.tv_user4))
        sdvList.add(requireView().findViewById(privilin.com.peipei.R.id.sdv_user1))
        sdvList.add(requireView().findViewById(privilin.com.peipei.R.id.sdv_user2))
        sdvList.add(requireView().findViewById(privilin.com.peipei.R.id.sdv_user3))
        sdvList.add(requireView().findViewById(privilin.com.peipei.R.id.sdv_user4))
        // getOrNull keeps a slot that has no friend from doing anything when tapped. For example,
        // with two friends, tapping slot 3 looks up index 2, finds nothing and ignores the tap.
        requireView().findViewById<SimpleDraweeView>(privilin.com.peipei.R.id.sdv_user1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mIds.getOrNull(0)?.let { forward(it) }
            }
        })
        requireView().findViewById<SimpleDraweeView>(privilin.com.peipei.R.id.sdv_user2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mIds.getOrNull(1)?.let { forward(it) }
            }
        })
        requireView().findViewById<SimpleDraweeView>(privilin.com.peipei.R.id.sdv_user3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mIds.getOrNull(2)?.let { forward(it) }
            }
        })
        requireView().findViewById<SimpleDraweeView>(privilin.com.peipei.R.id.sdv_user4).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mIds.getOrNull(3)?.let { forward(it) }
            }
        })
        // The three setup calls only attach listeners or start a request, so their order does not
        // matter, but each needs the inflated view.
        getFriends()
        otherFunctionListener()
        initThirdPartShareListener()
    }

    /**
     * Sends the current payload to one friend. VIDEO and USERS post a forward request for typeId
     * and dismiss the sheet once a non-null result arrives. GAME_CARD sends a custom chat message
     * built from data and dismisses at once. After any of these, and also for an unrecognized
     * type, the chat screen for that friend is opened straight away, without waiting for a network
     * forward to finish.
     */
    fun forward(id: String) {
        val idList = mutableListOf<String>()
        idList.add(id)
        if (TextUtils.equals(type, "VIDEO")) {
            Log.e("EEEEEE", "--VIDEO--equals--" + type)
            val observable =
                Network.getPeipeiAuthApi().forwardVideo(id, typeId)
                    .subscribeOn(Schedulers.io()).observeOn(
                        AndroidSchedulers.mainThread()
                    )
            observable.bindLifeCycle(this)
                .subscribe(BiConsumer { it, e ->
                    if (it != null) {
                        dismiss()
                    }
                    e?.printStackTrace()
                })
        } else if (TextUtils.equals(type, "GAME_CARD")) {
            Log.e("EEEEEE", "--GAME_CARD--equals--" + type)
            // Chat peers are addressed as "user_" plus the app id, so id "42" reuses or creates
            // the conversation "user_42".
            val conversation: Conversation? = JMessageClient.getSingleConversation("user_" + id)
            mConv = conversation ?: Conversation.createSingleConversation("user_" + id)
            val customContent = CustomContent()

            // Each card field is copied into the message as a string under its own key. The
            // numeric card id is turned into text because CustomContent values here are strings.
            customContent.setStringValue("ppGameServer", data.server)
            customContent.setStringValue("ppGameNickName", data.game_nickname)
            customContent.setStringValue("ppGameUserId", data.game_account)
            customContent.setStringValue("ppMatchCardId", data.id.toString())
            customContent.setStringValue("ppGameName", data.game.name)
            customContent.setStringValue("ppCreatedAt", data.created_at)
            customContent.setStringValue("ppAvatarUrl", data.author_profile_full.avatar_url)
            // The peer's chat user name is stored as an extra, separate from the card values.
            customContent.setStringExtra("kJMessageUserNameExtraString", "user_" + id);


            val params = HashMap<String, String>()
            // Tags the message with the type value "matchCard" so that a receiver can tell card
            // messages apart from other custom content.
            params["ppMessageType"] = "matchCard"
            customContent.setAllValues(params)

            val message: Message = mConv.createSendMessage(customContent)
            val options: MessageSendingOptions = MessageSendingOptions()
            // A read receipt is requested for the card. The sheet is dismissed right after
            // sendMessage is called, without waiting for the send result.
            options.isNeedReadReceipt = true
            JMessageClient.sendMessage(message, options)
            dismiss()
        } else if (TextUtils.equals(type, "USERS")) {
            val observable =
                Network.getPeipeiAuthApi().forwardUsers(id, typeId)
                    .subscribeOn(Schedulers.io()).observeOn(
                        AndroidSchedulers.mainThread()
                    )
            observable.bindLifeCycle(this)
                .subscribe(BiConsumer { it, e ->
                    if (it != null) {
                        dismiss()
                    }
                    e?.printStackTrace()
                })
        }

        // userId carries the plain app id, without the "user_" prefix used for the JMessage
        // conversation.
        val intent = Intent(requireActivity(), ChatTestLayoutActivity::class.java)
        intent.putExtra("userId", id)
        startActivity(intent)

    }


    /**
     * Hides every external-share and action control together with their labels, leaving only the
     * contact row and whatever else the layout holds.
     */
    fun setVisibility() {
        requireView().findViewById<TextView>(privilin.com.peipei.R.id.tv_other).visibility = View.GONE
        requireView().findViewById<TextView>(privilin.com.peipei.R.id.tv_share).visibility = View.GONE
        requireView().findViewById<ImageView>(privilin.com.peipei.R.id.sdv_wechat).visibility = View.GONE
        requireView().findViewById<ImageView>(privilin.com.peipei.R.id.sdv_qq).visibility = View.GONE
        requireView().findViewById<ImageView>(privilin.com.peipei.R.id.sdv_qq_zone).visibility = View.GONE
        requireView().findViewById<ImageView>(privilin.com.peipei.R.id.sdv_weibo).visibility = View.GONE
        requireView().findViewById<ImageView>(privilin.com.peipei.R.id.sdv_circle).visibility = View.GONE
        requireView().findViewById<ImageView>(privilin.com.peipei.R.id.iv_collect).visibility = View.GONE
        requireView().findViewById<ImageView>(privilin.com.peipei.R.id.iv_download).visibility = View.GONE
        requireView().findViewById<ImageView>(privilin.com.peipei.R.id.iv_copylink).visibility = View.GONE
        requireView().findViewById<ImageView>(privilin.com.peipei.R.id.iv_report).visibility = View.GONE
        requireView().findViewById<TextView>(privilin.com.peipei.R.id.tv_wechat).visibility = View.GONE
        requireView().findViewById<TextView>(privilin.com.peipei.R.id.tv_qq).visibility = View.GONE
        requireView().findViewById<TextView>(privilin.com.peipei.R.id.tv_cirecle).visibility = View.GONE
        requireView().findViewById<TextView>(privilin.com.peipei.R.id.tv_weibo).visibility = View.GONE
        requireView().findViewById<TextView>(privilin.com.peipei.R.id.tv_qq_zone).visibility = View.GONE
        requireView().findViewById<TextView>(privilin.com.peipei.R.id.tv_collect).visibility = View.GONE
        requireView().findViewById<TextView>(privilin.com.peipei.R.id.tv_download).visibility = View.GONE
        requireView().findViewById<TextView>(privilin.com.peipei.R.id.tv_copylink).visibility = View.GONE
        requireView().findViewById<TextView>(privilin.com.peipei.R.id.tv_report).visibility = View.GONE
    }

    /**
     * Hides only the action row (collect, download, copy link, report) and its "other" label; the
     * external share buttons stay visible.
     */
    fun setOtherSettingVisibility() {
        requireView().findViewById<TextView>(privilin.com.peipei.R.id.tv_other).visibility = View.GONE
        requireView().findViewById<ImageView>(privilin.com.peipei.R.id.iv_collect).visibility = View.GONE
        requireView().findViewById<ImageView>(privilin.com.peipei.R.id.iv_download).visibility = View.GONE
        requireView().findViewById<ImageView>(privilin.com.peipei.R.id.iv_copylink).visibility = View.GONE
        requireView().findViewById<ImageView>(privilin.com.peipei.R.id.iv_report).visibility = View.GONE
        requireView().findViewById<TextView>(privilin.com.peipei.R.id.tv_collect).visibility = View.GONE
        requireView().findViewById<TextView>(privilin.com.peipei.R.id.tv_report).visibility = View.GONE
        requireView().findViewById<TextView>(privilin.com.peipei.R.id.tv_copylink).visibility = View.GONE
        requireView().findViewById<TextView>(privilin.com.peipei.R.id.tv_download).visibility = View.GONE
    }

    /**
     * Loads page 1 of the contact list and fills up to four slots from it. An empty list shows a
     * toast and closes the sheet. The "more" button opens the full contact list, and the pick
     * returns through onActivityResult.
     */
    fun getFriends() {
        val observable =
            Network.getPeipeiAuthApi().getMyContactList(1)
                .subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()
                )
        observable.bindLifeCycle(this)
            .subscribe(BiConsumer { it, e ->
                if (it != null) {
                    if (it.data.data.size == 0) {
                        ToastUtil.showToast(activity!!, "您暂未添加好友，快去添加吧")
                        dismiss()
                    } else {
                        // Only as many friends as there are avatar slots are shown
                        for (i in 0..minOf(it.data.data.size, tvList.size) - 1) {
                            tvList.get(i).text = it.data.data.get(i).friend_user_profile.nickname
                            sdvList.get(i).setImageURI(it.data.data.get(i).friend_user_profile.avatar_url)
                            mIds.add(it.data.data.get(i).friend_user_profile.user_id.toString())
                        }
                        // The "more" entry is hidden when the friends already fit in the four
                        // slots. INVISIBLE keeps its space so the row layout does not shift.
                        if (it.data.data.size <= 4) {
                            requireView().findViewById<ImageView>(privilin.com.peipei.R.id.sdv_more).visibility = View.INVISIBLE
                            requireView().findViewById<TextView>(privilin.com.peipei.R.id.tv_more).visibility = View.INVISIBLE
                        }
                    }
                }
                e?.printStackTrace()
            })
        // The click listener is attached right away, before the request finishes, so "more" works
        // even while the slots are still empty.
        requireView().findViewById<ImageView>(privilin.com.peipei.R.id.sdv_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(requireContext(), ContactListActivity::class.java)
                // The request code is not checked in onActivityResult; the result code alone
                // decides what happens.
                startActivityForResult(intent, 100)
            }

        })
    }


    companion object {
        /**
         * Factory for video shares. play_url, thumbNail and title are set, so the external buttons
         * take their video branch.
         */
        fun newInstance(show: Boolean, type: String, typeID: String, url: String, thumbNail: String, title: String): HomeBottomSheethomeShareDialog {
            val dialogFragment = HomeBottomSheethomeShareDialog()
            val bundle = Bundle()
            bundle.putBoolean("SHOW_THIRD_PART", show)
            bundle.putString("TYPE", type)
            bundle.putString("TYPEID", typeID)
            bundle.putString("URL", url)
            bundle.putString("THUMB", thumbNail)
            bundle.putString("TITLE", title)
            dialogFragment.arguments = bundle
            return dialogFragment
        }

        /**
         * Factory for profile shares. NAME and AVATAR are set, and the avatar value is what the
         * external buttons share, sent under the user_id key through transform.
         */
        fun newInstance(show: Boolean, type: String, typeID: String, name: String, avatar: String): HomeBottomSheethomeShareDialog {
            val dialogFragment = HomeBottomSheethomeShareDialog()
            val bundle = Bundle()
            bundle.putBoolean("SHOW_THIRD_PART", show)
            bundle.putString("TYPE", type)
            bundle.putString("TYPEID", typeID)
            bundle.putString("NAME", name)
            bundle.putString("AVATAR", avatar)
            dialogFragment.arguments = bundle
            return dialogFragment
        }

        /**
         * Factory for game cards. It always turns third-party sharing off and passes the card as a
         * JSON string that onViewCreated parses into data.
         */
        fun newInstance(data: String, type: String, typeID: String, gameCardThumb: String, game: String, server: String): HomeBottomSheethomeShareDialog {
            val dialogFragment = HomeBottomSheethomeShareDialog()
            val bundle = Bundle()
            bundle.putBoolean("SHOW_THIRD_PART", false)
            bundle.putString("TYPE", type)
            bundle.putString("TYPEID", typeID)
            bundle.putString("DATA", data)
            bundle.putString("gameCardThumb", gameCardThumb)
            bundle.putString("server", server)
            bundle.putString("game", game)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result code of 1010 means a contact was picked. Its JSON in the DATA extra is parsed
        // and its user id is forwarded as if a slot had been tapped. Any other result code, such
        // as a back press, does nothing.
        if (resultCode == 1010) {
            val json = data?.getStringExtra("DATA")
            val contact = Gson().fromJson(json, privilin.com.peipei.model.contact.Data::class.java)
            forward(contact.friend_user_profile.user_id.toString())
        }
    }

    /**
     * Each platform button checks play_url, avatar and gameCardThumb one by one and shares every
     * one that is non-empty. Because each factory sets only one of them, normally exactly one
     * branch runs.
     */
    fun initThirdPartShareListener() {

        requireView().findViewById<ImageView>(privilin.com.peipei.R.id.sdv_wechat).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!TextUtils.isEmpty(play_url)) {
                    // The video share sends typeId as the video_id parameter, while play_url is
                    // only checked for emptiness here.
                    transform("/video_list_page", "video_id", typeId, "WECHAT", "video")
                }
                if (!TextUtils.isEmpty(avatar)) {
                    transform("/mine_info_page", "user_id", avatar!!, "WECHAT", "user")
                }
                if (!TextUtils.isEmpty(gameCardThumb)) {
                    UMengShareUtil.shareGameCard(requireActivity(), game, server, gameCardThumb, SHARE_MEDIA.WEIXIN)
                }
            }
        })

        // Same checks as the WeChat button, but the "CIRCLE" platform string makes transform take
        // its WEIXIN_CIRCLE branch.
        requireView().findViewById<ImageView>(privilin.com.peipei.R.id.sdv_circle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!TextUtils.isEmpty(play_url)) {
                    transform("/video_list_page", "video_id", typeId, "CIRCLE", "video")
                }
                if (!TextUtils.isEmpty(avatar)) {
                    transform("/mine_info_page", "user_id", avatar!!, "CIRCLE", "user")
                }
                if (!TextUtils.isEmpty(gameCardThumb)) {
                    UMengShareUtil.shareGameCard(requireActivity(), game, server, gameCardThumb, SHARE_MEDIA.WEIXIN_CIRCLE)
                }
            }
        })
        // Weibo, QQ and Qzone share play_url or the avatar value directly, without a transform
        // link. The numeric codes given to shareVideo are passed through as they are.
        requireView().findViewById<ImageView>(privilin.com.peipei.R.id.sdv_weibo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!TextUtils.isEmpty(play_url)) {
                    UMengShareUtil.shareVideo(requireActivity(), play_url, thumbNail, title, 3)
                }
                if (!TextUtils.isEmpty(avatar)) {
                    UMengShareUtil.shareUser(requireActivity(), avatar, title, SHARE_MEDIA.SINA)
                }
                if (!TextUtils.isEmpty(gameCardThumb)) {
                    UMengShareUtil.shareGameCard(requireActivity(), game, server, gameCardThumb, SHARE_MEDIA.SINA)
                }
            }
        })
        requireView().findViewById<ImageView>(privilin.com.peipei.R.id.sdv_qq).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!TextUtils.isEmpty(play_url)) {
                    UMengShareUtil.shareVideo(requireActivity(), play_url, thumbNail, title, 2)
                }
                if (!TextUtils.isEmpty(avatar)) {
                    UMengShareUtil.shareUser(requireActivity(), avatar, title, SHARE_MEDIA.QQ)
                }
                if (!TextUtils.isEmpty(gameCardThumb)) {
                    UMengShareUtil.shareGameCard(requireActivity(), game, server, gameCardThumb, SHARE_MEDIA.QQ)
                }
            }
        })
        requireView().findViewById<ImageView>(privilin.com.peipei.R.id.sdv_qq_zone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!TextUtils.isEmpty(play_url)) {
                    UMengShareUtil.shareVideo(requireActivity(), play_url, thumbNail, title, 4)
                }
                if (!TextUtils.isEmpty(avatar)) {
                    UMengShareUtil.shareUser(requireActivity(), avatar, title, SHARE_MEDIA.QZONE)
                }
                if (!TextUtils.isEmpty(gameCardThumb)) {
                    UMengShareUtil.shareGameCard(requireActivity(), game, server, gameCardThumb, SHARE_MEDIA.QZONE)
                }
            }
        })
    }

    /**
     * Wires the cancel and action buttons. copy link and download use play_url, and report uses
     * typeId, all treated as a video.
     */
    fun otherFunctionListener() {
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        requireView().findViewById<ImageView>(R.id.iv_copylink).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var clipboard: ClipboardManager? = null
                // Both branches obtain the system clipboard, but only the first one writes
                // play_url to it. The success toast below is shown whichever branch runs.
                if (Build.VERSION.SDK_INT > 11) {
                    clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("Simple text", play_url)
                    clipboard.setPrimaryClip(clip)
                } else {
                    clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    if (clipboard.hasText()) {
                        val text = clipboard.text
                    }
                }
                ToastUtil.showToast(requireContext(), "复制成功")
            }
        })
        requireView().findViewById<ImageView>(R.id.iv_download).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // play_url can't be null here, because onViewCreated reads it with a "" default,
                // but it may be empty when the sheet was not built for a video.
                down(play_url!!)
            }
        })
        requireView().findViewById<ImageView>(R.id.iv_report).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The report screen is told the target is a video and is given typeId as its id.
                var intent = Intent(activity, AbuseTypeActivity::class.java)
                intent.putExtra("ABUSE_FOR_WHAT", "video")
                intent.putExtra("ABUSE_FOR_WHAT_ID", typeId)
                startActivity(intent)
            }
        })
    }

    interface downloadListener {
        fun downLoad()
    }

    /**
     * One controller per sheet instance, shared by every tap on download.
     */
    val controller: VideoDownLoadController = VideoDownLoadController()

    /**
     * Downloads a single video into the app's "PeiPei" video folder. When the queue ends, it
     * rebuilds the local path from the same folder name and the file name derived from url, then
     * saves that file to the album.
     */
    fun down(url: String) {
        var urlList = arrayListOf<String>()
        urlList.add(url)
        // Written by the per-task end callback and read by the queue-end callback. With a single
        // URL in the list it holds the outcome of that one download.
        var completed = false
        controller.initTasks(requireActivity(), urlList, "PeiPei", createDownloadContextListener({ _, _, cause, _, _ -> completed = cause == EndCause.COMPLETED }) {
            var localURL = FileUtils.getVideoDir(requireActivity(), "PeiPei").absolutePath + "/" + FileUtils.getVideoFileName(url)
            // The queue ends on a failure too: only a completed download is saved and told.
            if (completed && ImageUtils.saveFileToAlbum(requireActivity(), localURL)) showToast(this, "下载完成")
        })
        controller.start(false)
    }

}
