/*
 * Runs a chat screen with three parts. Its message list is a MultiTypeAdapter over a mutable item
 * list. Its input bar switches between typing, voice and an attachment panel managed by
 * PanelSwitchHelper, and the panel launches camera, gallery and game-card screens. A captured or
 * picked photo goes to the system crop screen: openCamera or openAlbum starts a result request,
 * onActivityResult passes the returned image to corpPic, and imgUri carries the target file
 * between those steps. Camera and storage permissions are requested from initData, and JMessage
 * events arrive through the onEvent overloads, two of which print what they received.
 */
package privilin.com.peipei.ui.chat

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.event.ConversationRefreshEvent
import cn.jpush.im.android.api.event.MessageEvent
import cn.jpush.im.android.api.event.OfflineMessageEvent
import com.effective.android.panel.PanelSwitchHelper
import com.effective.android.panel.interfaces.listener.OnPanelChangeListener
import com.effective.android.panel.view.PanelView
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.android.synthetic.main.activity_chatting.*
import me.drakeet.multitype.MultiTypeAdapter
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.model.EmptyBean
import privilin.com.peipei.model.message.Message
import privilin.com.peipei.ui.matching.MyGameCardActivity
import privilin.com.peipei.ui.profile.OtherUserActivity
import privilin.com.peipei.utils.openSoftInput

class ChattingActivity : BaseActivity() {

    var userId: String = ""

    override fun initToolBar() {
        fl_back.setOnClickListener {
            finish()
        }
    }

    lateinit var chatFromGameInfoAdapter: ChatFromGameInfoAdapter
    lateinit var chatTextFromAdapter: ChatTextFromAdapter
    lateinit var chatFromUserInfoAdapter: ChatFromUserInfoAdapter
    lateinit var chatFromVoiceAdapter: ChatFromVoiceAdapter

    lateinit var chatTextToAdapter: ChatTextToAdapter
    lateinit var chatToGameInfoAdapter: ChatToGameInfoAdapter
    lateinit var chatToVoiceAdapter: ChatToVoiceAdapter
    lateinit var chatToUserInfoAdapter: ChatToUserInfoAdapter
    lateinit var items: MutableList<Any>
    lateinit var mAdapter: MultiTypeAdapter
    private lateinit var context: Context
    /**
     * Built in onStart, and read by onBackPressed and the voice button, so those must not run
     * before the first onStart.
     */
    private lateinit var mHelper: PanelSwitchHelper
    /**
     * openCamera sets this to the capture file, and corpPic then overwrites it with the crop
     * target. onActivityResult reads it for the camera result, so it must still hold the capture
     * Uri when the camera returns.
     */
    private var imgUri: Uri? = null

    /**
     * These codes serve both startActivityForResult and the requestPermissions calls in
     * checkPermission; REQUEST_CORP is used only for the crop result.
     */
    private val REQUEST_CAMERA = 100
    private val REQUEST_ALBUM = 101
    private val REQUEST_CORP = 102


    override fun initLayout(): Int {
        return R.layout.activity_chatting
    }

    override fun releaseResource() {

    }

    override fun widgetClick(view: View) {

    }

    override fun initData() {
        chatFromGameInfoAdapter = ChatFromGameInfoAdapter()
        chatTextFromAdapter = ChatTextFromAdapter()
        chatFromUserInfoAdapter = ChatFromUserInfoAdapter()
        chatFromVoiceAdapter = ChatFromVoiceAdapter()

        chatTextToAdapter = ChatTextToAdapter()
        chatToGameInfoAdapter = ChatToGameInfoAdapter()
        chatToVoiceAdapter = ChatToVoiceAdapter()
        chatToUserInfoAdapter = ChatToUserInfoAdapter()

        items = mutableListOf()
        // items is the adapter's backing list; rows appear only after adding to it and notifying
        // mAdapter.
        mAdapter = MultiTypeAdapter(items)
        mAdapter.register(EmptyBean::class.java, chatToUserInfoAdapter)
        mAdapter.register(EmptyBean::class.java, chatTextToAdapter)
        // Message rows are bound by chatTextFromAdapter; every other adapter in this list is
        // registered for EmptyBean.
        mAdapter.register(Message::class.java, chatTextFromAdapter)
        mAdapter.register(EmptyBean::class.java, chatFromGameInfoAdapter)
        mAdapter.register(EmptyBean::class.java, chatFromUserInfoAdapter)
        mAdapter.register(EmptyBean::class.java, chatFromVoiceAdapter)
        mAdapter.register(EmptyBean::class.java, chatToGameInfoAdapter)
        mAdapter.register(EmptyBean::class.java, chatToVoiceAdapter)
        this.checkPermission()
    }

    // 绑定面板切换：键盘弹出或切换面板时收起语音输入
    override fun onStart() {
        super.onStart()
        // A new helper is built on each onStart, binding the switch layout, panel container and
        // content view by id; the keyboard, focus and click listeners passed here have empty
        // bodies.
        mHelper = PanelSwitchHelper.Builder(this)
            .bindPanelSwitchLayout(R.id.panel_switch_layout)
            .bindPanelContainerId(R.id.panel_container)
            .bindContentContainerId(R.id.content_view)
            .addKeyboardStateListener { visible: Boolean -> }
            .addEdittextFocesChangeListener { view: View?, hasFocus: Boolean -> }
            .addViewClickListener { view: View? -> }
            .addPanelChangeListener(object : OnPanelChangeListener {
                override fun onKeyboard() {
                    hideVoiceLayout()
                }

                override fun onNone() {
                }

                override fun onPanel(view: PanelView) {
                    hideVoiceLayout()
                }

                override fun onPanelSizeChange(
                    panelView: PanelView,
                    portrait: Boolean,
                    oldWidth: Int,
                    oldHeight: Int,
                    width: Int,
                    height: Int
                ) {
                    // Only size changes of the addition panel are logged; other panels pass
                    // through silently.
                    if (panelView.id == R.id.panel_addition) {
                        Log.e("EEEEE", "----click")
                    }
                }
            })
            .logTrack(true)
            .build()
    }

    override fun initView() {
        // get() runs while this activity is still strongly reachable, so it returns the activity
        // itself and context ends up as a plain strong reference to it.
        context = WeakReference(this).get()!!
        // 监听输入框，有内容时显示发送按钮
        et_message.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The send button and the function icon swap places, e.g. typing "a" shows tv_send
                // and hides iv_func, and deleting back to empty reverses that.
                if (!TextUtils.isEmpty(s.toString())) {
                    tv_send.visibility = View.VISIBLE
                    iv_func.visibility = View.INVISIBLE
                } else {
                    tv_send.visibility = View.INVISIBLE
                    iv_func.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        //     给发送框做监听即清空内容
        tv_send.setOnClickListener {
            // setText("") also fires onTextChanged with empty text, which sets the same
            // visibilities as the two lines below.
            et_message.setText("")
            tv_send.visibility = View.INVISIBLE
            iv_func.visibility = View.VISIBLE
        }
        //打开相机
        ll_camera.setOnClickListener {
            openCamera()
            // Calling onBackPressed after the launch closes the attachment panel through the
            // helper hook in onBackPressed.
            onBackPressed()
        }
        //打开相册
        ll_photo.setOnClickListener {
            openAlbum()
            onBackPressed()
        }
        ll_self_card.setOnClickListener {


            onBackPressed()
        }
        //打开游戏名片
        ll_game_card.setOnClickListener {
            // Opens the game-card screen, then collapses the panel the same way the camera entry
            // does.
            startActivity(Intent(context, MyGameCardActivity ::class.java))
            onBackPressed()
        }
        //切换到语音输入
        iv_voice.setOnClickListener {
            // Enters voice mode by hiding the text field and voice icon and showing the keyboard
            // icon and the hold-to-talk button; resetState then closes the keyboard or any open
            // panel.
            iv_voice.visibility = View.INVISIBLE
            iv_keyboard.visibility = View.VISIBLE
            et_message.visibility = View.INVISIBLE
            tv_send_voice.visibility=View.VISIBLE
            mHelper.resetState()
        }
        //键盘
        iv_keyboard.setOnClickListener {
            hideVoiceLayout()

        }
        iv_more.setOnClickListener {
            val intent = Intent(context, OtherUserActivity::class.java)
            intent.putExtra("userId", "")
            startActivity(intent)
        }
    }

    private fun openCamera() {
                        // 跳转到系统相机拍照
                        imgUri = FileUtils.getFileUri(context, "CAMERA_" + System.currentTimeMillis() + ".jpg")
                        // EXTRA_OUTPUT makes the camera write the full image to imgUri instead of
                        // returning a thumbnail in the result Intent, which is why the camera
                        // branch of onActivityResult reads imgUri and not data.
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri)
                        startActivityForResult(intent, REQUEST_CAMERA)
    }

    /**
     * 打开相册
     */
    private fun openAlbum() {
        val intent = Intent(Intent.ACTION_PICK)
        // ACTION_PICK over external MediaStore images limits the choice to images; the chosen
        // item's Uri comes back as data.data.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, REQUEST_ALBUM)
    }

    /**
     * 裁剪相片
     * @param uri 相片Uri
     */
    private fun corpPic(uri: Uri?) {
        // 重命名相片：CROP_当前时间戳
        val CROP_NAME = "Crop_" + System.currentTimeMillis() + ".jpg"
        // 拼接文件路径
        imgUri = FileUtils.getFileUri(context, CROP_NAME)

        // 调用系统裁剪图片
        val intent = Intent("com.android.camera.action.CROP")
        // The source may be the camera's file Uri or a gallery content Uri; the read and write
        // grants let the external crop activity open it and write its output.
        intent.setDataAndType(uri, "image/*")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // The crop writes to a file Uri built from CROP_NAME, e.g. Crop_<millis>.jpg, while imgUri
        // now holds FileUtils.getFileUri for that same name, so it no longer points at the camera
        // capture.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(FileUtils.getFilePath(CROP_NAME))))

        intent.putExtra("crop", "true")
        // 宽高一比一
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        // 宽高100像素
        intent.putExtra("outputX", 100)
        intent.putExtra("outputY", 100)
        intent.putExtra("scale",false)
        // JPEG.toString() yields the enum name "JPEG".
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        startActivityForResult(intent, REQUEST_CORP)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 相机拍照
        if (requestCode == REQUEST_CAMERA) {
            // imgUri is the only link to the captured file, so a null value skips the crop; a
            // cancelled capture fails the RESULT_OK check and does nothing.
            if (resultCode == RESULT_OK && imgUri != null) {
                corpPic(imgUri)
            }
            // 相册图库
        } else if (requestCode == REQUEST_ALBUM) {
            // A cancelled pick fails RESULT_OK, and a null data means there is no Uri to crop, so
            // both return without action.
            if (resultCode == RESULT_OK && data != null) {
                // 相册裁剪图片
                corpPic(data.data)
            }
            // 裁剪
        } else if (requestCode == REQUEST_CORP) {
        }
    }

    // 权限管理: asked once, from initData; the permission dialog itself pauses and resumes the activity
    override fun onResume() {
        super.onResume()
    }

    /**
     * 检查相机和存储权限，无权限时动态申请
     */
    private fun checkPermission() {
        //申请的权限.
        val PERMISSIONS_READ_WRITE = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val PERMISSIONS_CAMERA = arrayOf<String>(Manifest.permission.CAMERA)
        //校验是否已具有相机权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //判断是否需要向用户解释权限申请的原因
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // With the camera not granted, the camera permission and both storage permissions
                // go out in a single request under REQUEST_CAMERA.
                ActivityCompat.requestPermissions(this, PERMISSIONS_CAMERA + PERMISSIONS_READ_WRITE, REQUEST_CAMERA)
            } else { //动态申请该权限
                ActivityCompat.requestPermissions(this, PERMISSIONS_CAMERA + PERMISSIONS_READ_WRITE, REQUEST_CAMERA)
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //校验是否已具有读写存储权限 (one request at a time: the camera's above carries these too)
            //判断是否需要向用户解释权限申请的原因
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // This branch only runs when the camera is already granted, so only the two
                // storage permissions are requested, under REQUEST_ALBUM.
                ActivityCompat.requestPermissions(this, PERMISSIONS_READ_WRITE, REQUEST_ALBUM)
            } else { //动态申请该权限
                ActivityCompat.requestPermissions(this, PERMISSIONS_READ_WRITE, REQUEST_ALBUM)
            }
        }
    }

    fun hideVoiceLayout() {
        // iv_keyboard is visible only in voice mode, so this undoes the voice button's swaps and
        // reopens the soft keyboard; outside voice mode it does nothing, which lets the panel
        // listener call it on every keyboard or panel change.
        if (iv_keyboard.getVisibility() == View.VISIBLE) {
            iv_voice.setVisibility(View.VISIBLE)
            iv_keyboard.setVisibility(View.INVISIBLE)
            et_message.setVisibility(View.VISIBLE)
            tv_send_voice.setVisibility(View.INVISIBLE)
            openSoftInput(this)
        }
    }

    override fun onBackPressed() {
        // A true result means the helper closed an open panel or keyboard and consumed the back
        // press; otherwise the default back action runs and can finish the activity.
        if (mHelper.hookSystemBackForHindPanel()) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun onEvent(event: MessageEvent) {
    }

    // 离线消息
    fun onEvent(event: OfflineMessageEvent) {
        val conversation = event.conversation
        val offlineMessageList = event.offlineMessageList
        // JMessage calls onEvent methods by parameter type. For 3 offline messages from target
        // "abc" this prints 收到3条来自abc的离线消息。
        println(String.format(Locale.SIMPLIFIED_CHINESE, "收到%d条来自%s的离线消息。\n", offlineMessageList.size, conversation.targetId))
    }

    // 会话刷新监听
    fun onEvent(event: ConversationRefreshEvent) {
        val conversation = event.conversation
        val reason = event.reason
        // Prints the target id of the refreshed conversation and then the reason reported by the
        // event.
        println(String.format(Locale.SIMPLIFIED_CHINESE, "收到ConversationRefreshEvent事件,待刷新的会话是%s.\n", conversation.targetId))
        println("事件发生的原因 : $reason")
    }

    // 创建文字信息
    fun createTextMessage(username: String, text: String) {
        // Builds a JMessage single-chat text message addressed to username that carries the given
        // text.
        val textMessage = JMessageClient.createSingleTextMessage(username, "", text)
    }

}
