/*
 * Lets the user fill in a game card (platform, game, server, account ID, nickname and a background
 * image) and sends it to the server, either as a new card or as an edit of an existing one. If a
 * "gamecardId" extra is present, the form is first filled by getGameCard, which also sets gameId,
 * platformId and urlEnd. Otherwise those values come from the ChooseGameActivity result or a
 * GameChoosedEvent on RxBus. Server, ID and nickname come back from EditcontentActivity, and a
 * picked image is uploaded through OssServiceUtil, whose callback stores urlEnd. The send button
 * checks the text views and then calls editGameCard or postGameCard depending on whether
 * gameCardId is empty.
 */
package privilin.com.peipei.ui.matching

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import cn.finalteam.rxgalleryfinal.rxbus.RxBus

import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.aliyun.common.utils.ToastUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.SdkVersionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.event.GameChoosedEvent
import privilin.com.peipei.model.game.GameCard
import privilin.com.peipei.model.game.Games
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.game.ChooseGameActivity
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.ui.video.uploadVideo.GlideEngine
import privilin.com.peipei.utils.OssServiceUtil
import privilin.com.peipei.utils.SharedPreferenceUtils

class PostMatchActivity : BaseActivity(), View.OnClickListener {

    lateinit var mData: MutableList<String>


    /**
     * Passed with BUCKET_NAME to OssServiceUtil.init in initData, which runs before any upload can
     * start from this screen.
     */
    val OSS_ENDPOINT = "http://oss-cn-shanghai.aliyuncs.com"
    val BUCKET_NAME ="peipei-assets"

    /**
     * Sent as the platform argument in both send paths. It is set by the RxBus event, the 101
     * result or the loaded card.
     */
    var platformId = ""
    /**
     * The image reference sent with the card. For a loaded card it is the stored background; after
     * an upload it is the trimmed path from the upload callback.
     */
    var urlEnd = ""
    /**
     * A non-empty value switches the screen to edit mode: the card is loaded on start and send
     * calls editGameCard.
     */
    var gameCardId: String = ""
    lateinit var game:Games
    var gameId: Int = 0
    lateinit var viewModel: MatchingViewModel

    override fun initData() {

        mData =  ArrayList()

        OssServiceUtil.getInstance().init(BUCKET_NAME,OSS_ENDPOINT)


    }

    /**
     * Builds a fresh object key from the current time in milliseconds, for example 1234567890123
     * gives "game_cards/1234567890123.png". Two uploads in the same millisecond get the same key.
     */
    fun createUploadImageTask(): String {
        return "game_cards/" + System.currentTimeMillis() + ".png"
    }

    fun upLoadImage(path:String) {
        //上传图片到Oss
        OssServiceUtil.getInstance().asyncPutImage(createUploadImageTask(),path)
        // urlEnd changes only when this callback fires. Until then a new card cannot be sent,
        // because the send handler returns early while urlEnd and gameCardId are both empty.
        OssServiceUtil.getInstance().setResultCallBack(object : OssServiceUtil.picResultCallback{
            // Keeps the characters from index 50 to the end, so a 70-character path yields its
            // last 20 characters. The !! throws if the callback gives a null path.
            override fun getPicData(data: PutObjectResult?, newPath: String?) {
                //图片上传成功 截取图片地址的后半部分
                    urlEnd = newPath!!.substring(50, newPath.length)
            }

        })
    }

    override fun initView() {

        // The extra is read twice. The first read only guards against a missing extra, so
        // gameCardId stays empty in create mode.
        if (intent.getStringExtra("gamecardId") != null) {
            gameCardId = intent.getStringExtra("gamecardId")
        }
        if (!TextUtils.isEmpty(gameCardId)) {
            getGameCard()
        }
        // The event carries the chosen platform id and names. It updates tv_platform and tv_game,
        // but not tv_platform_name, which the send check reads.
        RxBus.getDefault().toObservable(GameChoosedEvent::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                platformId = it.platFormId
                findViewById<TextView>(R.id.tv_platform).setText(it.platformName)
                findViewById<TextView>(R.id.tv_game).setText(it.game.name)

            }
        findViewById<FrameLayout>(R.id.fl_platform).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_game_name).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_server).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_id).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_name).setOnClickListener(this)
        findViewById<SimpleDraweeView>(R.id.sdv_top).setOnClickListener(this)

        // Checks the five text views in a fixed order and shows a toast for the first empty one.
        // The toasts say the platform name, game name, server name, ID or nickname cannot be
        // empty.
        findViewById<TextView>(R.id.tv_send).setOnClickListener {

            if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_platform_name).text.toString())) {
                ToastUtil.showToast(this@PostMatchActivity, "平台名称不能为空")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_game).text.toString())) {
                ToastUtil.showToast(this@PostMatchActivity, "游戏名称不能为空")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_server_name).text.toString())) {
                ToastUtil.showToast(this@PostMatchActivity, "服务器名称不能为空")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_id_name).text.toString())) {
                ToastUtil.showToast(this@PostMatchActivity, "ID不能为空")
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_nickname_statement).text.toString())) {
                ToastUtil.showToast(this@PostMatchActivity, "昵称不能为空")
                return@setOnClickListener
            }
            // A new card needs an uploaded image. An edited card can be sent with its stored
            // background, which getGameCard puts into urlEnd. This early return shows no message.
            if (TextUtils.isEmpty(urlEnd) && TextUtils.isEmpty(gameCardId)) {

                return@setOnClickListener
            }

            if (!TextUtils.isEmpty(gameCardId)) {
                // The edit path sends gameId, which is set by getGameCard or the 101 result.
                Network.getPeipeiAuthApi().editGameCard(gameCardId,
                    platformId, gameId.toString(), findViewById<TextView>(R.id.tv_server_name).text.toString(),
                    findViewById<TextView>(R.id.tv_id_name).text.toString(),
                    findViewById<TextView>(R.id.tv_nickname_statement).text.toString(),
                    urlEnd
                ).subscribeOn(Schedulers.io())
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
                    .bindLifeCycle(this@PostMatchActivity)
                    .subscribe(BiConsumer<PeiPeiResourceApiResponse<Any>, Throwable> { t1, t2 ->
                        if (t1 != null) {
                            // Only an error flag equal to true shows the server message. Any other
                            // value takes the success branch.
                            if (t1.error == true) {
                                ToastUtil.showToast(this@PostMatchActivity, t1.message)

                            } else {

                                // Both flags are stored as true on every successful send.
                                SharedPreferenceUtils.puBoolean("POST_MATCH",true,this@PostMatchActivity)
                                SharedPreferenceUtils.puBoolean("POST_GAME",true,this@PostMatchActivity)
                                // The Handler is created on the main thread because results are
                                // observed there. The toast and finish() run 500 ms later.
                                Handler().postDelayed({
                                    ToastUtil.showToast(this@PostMatchActivity, "发布成功")

                                    finish()

                                },500)
                            }
                        }
                        // On failure the message is taken from the throwable, and the screen stays
                        // open so the user can retry.
                        t2?.let {
                            ToastUtil.showToast(this@PostMatchActivity, HttpExceptionMessageBodyUtil.getErrorMessage(it))
                            it.printStackTrace()
                        }
                    })

            } else {
                // The create path reads game.id. game is assigned only in the 101 result branch,
                // so this path relies on a game having been chosen through ChooseGameActivity
                // first.
                Network.getPeipeiAuthApi().postGameCard(
                    platformId, game.id.toString(), findViewById<TextView>(R.id.tv_server_name).text.toString(),
                    findViewById<TextView>(R.id.tv_id_name).text.toString(),
                    findViewById<TextView>(R.id.tv_nickname_statement).text.toString(),
                    urlEnd
                ).subscribeOn(Schedulers.io())
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
                    .bindLifeCycle(this@PostMatchActivity)
                    .subscribe(BiConsumer<PeiPeiResourceApiResponse<Any>, Throwable> { t1, t2 ->
                        if (t1 != null) {
                            // Same handling as the edit path: only an explicit true flag counts as
                            // an error.
                            if (t1.error == true) {
                                ToastUtil.showToast(this@PostMatchActivity, t1.message)

                            } else {

                                SharedPreferenceUtils.puBoolean("POST_MATCH",true,this@PostMatchActivity)
                                SharedPreferenceUtils.puBoolean("POST_GAME",true,this@PostMatchActivity)
                                Handler().postDelayed({
                                    ToastUtil.showToast(this@PostMatchActivity, "发布成功")

                                    finish()

                                },500)
                            }
                        }
                        t2?.let {
                            ToastUtil.showToast(this@PostMatchActivity, HttpExceptionMessageBodyUtil.getErrorMessage(it))
                            it.printStackTrace()
                        }
                    })
            }
        }
    }
    /**
     * Fills every form field from the stored card. It also seeds gameId, urlEnd and platformId, so
     * an edit can be sent without choosing the platform, game or image again.
     */
    fun getGameCard() {
        Network.getPeipeiAuthApi().getGameCard(gameCardId).subscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .bindLifeCycle(this@PostMatchActivity)
            .subscribe(BiConsumer<PeiPeiResourceApiResponse<GameCard>, Throwable> { t1, t2 ->
                if (t1 != null) {

                    //获取当前的背景和标签
                    findViewById<SimpleDraweeView>(R.id.sdv_top).setImageURI(t1.data.background_url)
                    // platform is asserted non-null with !!, so a card without a platform throws
                    // here.
                    findViewById<TextView>(R.id.tv_platform_name).setText(
                        t1.data.platform!!.name
                    )
                    findViewById<TextView>(R.id.tv_game).setText(t1.data.game.name)
                    findViewById<TextView>(R.id.tv_server_name).setText(t1.data.server)
                    findViewById<TextView>(R.id.tv_id_name).setText(t1.data.game_account)
                    findViewById<TextView>(R.id.tv_nickname_statement).setText(
                        t1.data.game_nickname
                    )
                    gameId = t1.data.game_id
                    urlEnd = t1.data.background
                    platformId = t1.data.platform_id.toString()
                }
                t2?.let {
                    ToastUtil.showToast(this@PostMatchActivity, HttpExceptionMessageBodyUtil.getErrorMessage(it))
                    it.printStackTrace()
                }
            })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy. The bus subscription made in initView is not bound to the
        // lifecycle, so this call is what ends it.
        RxBus.getDefault().unsubscribe()
    }

    /**
     * Branches on the id of the clickable areas registered in initView. Ids not listed there fall
     * through to the empty else branch.
     */
    override fun widgetClick(view: View) {
        when (view.id) {
            R.id.fl_platform -> {
                // The platform and game areas open the same chooser with request code 101. The
                // result is handled under resultCode 101 in onActivityResult.
                startActivityForResult(Intent(this@PostMatchActivity, ChooseGameActivity::class.java), 101)

            }
            R.id.fl_game_name -> {
                startActivityForResult(Intent(this@PostMatchActivity, ChooseGameActivity::class.java), 101)


            }
            R.id.fl_server -> {
                // The "title" extra is what onActivityResult matches on when the editor returns
                // resultCode 300. Here it is "服务器" (server), and the other entries use "ID" and
                // "昵称" (nickname).
                val intent: Intent = Intent(this, EditcontentActivity::class.java)
                intent.putExtra("title", "服务器")
                intent.putExtra("type", "server")
                startActivityForResult(intent, 100)

            }
            R.id.fl_id -> {
                val intent: Intent = Intent(this, EditcontentActivity::class.java)
                intent.putExtra("title", "ID")
                intent.putExtra("type", "ID")
                startActivityForResult(intent, 100)

            }
            R.id.fl_name -> {
                val intent: Intent = Intent(this, EditcontentActivity::class.java)
                intent.putExtra("title", "昵称")
                intent.putExtra("type", "name")
                startActivityForResult(intent, 100)
            }
            R.id.sdv_top -> {
                // Configured for single-image selection (minimum and maximum of one). The result
                // comes back to onActivityResult under PictureConfig.CHOOSE_REQUEST.
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine()) // 图片加载引擎

                    .isWeChatStyle(true)// 是否开启微信图片选择风格
                    .isUseCustomCamera(true)// 是否使用自定义相机
                    .isWithVideoImage(true)// 图片和视频是否可以同选,只在ofAll模式下有效
                    .maxSelectNum(1)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .isWithVideoImage(false)// 图片和视频是否可以同选,只在ofAll模式下有效
                    .imageSpanCount(4)// 每行显示个数

                    .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回

                    .closeAndroidQChangeWH(true)
                    .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 屏幕方向不限
                    .selectionMode(PictureConfig.SINGLE)// 单选
                    .isPreviewImage(true)// 是否可预览图片
                    .isEnablePreviewAudio(true)
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(true)
                    .synOrAsy(true)// 同步true或异步false 压缩，默认同步
                    .cutOutQuality(90)
                    .minimumCompressSize(100)

                    .forResult(PictureConfig.CHOOSE_REQUEST)



            }
            else -> {

            }
        }
    }

    /**
     * Image picks are matched on requestCode. The editor and chooser results are matched only on
     * resultCode (300 and 101), whatever request started them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var title: String?
        var content:String?
        //相册选择
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {

            val localMedia =
                PictureSelector.obtainMultipleResult(data)

            // The local path is shown at once as a preview, while realPath is uploaded. Calling
            // run() runs the block right away on the current thread and starts no new one.
            findViewById<SimpleDraweeView>(R.id.sdv_top).setImageURI(localMedia[0].path)
            Runnable {
                upLoadImage(localMedia[0].realPath)
            }.run()


        }
        // A pick result is not 300 or 101, so after the image branch it falls through this when
        // without effect.
        when (resultCode) {
            300 -> {
                title = data?.getStringExtra("title")
                 content = data?.getStringExtra("content")
                // Matches the title strings set in widgetClick. Empty content leaves the current
                // text unchanged.
                when (title) {
                    "ID" -> {
                        if (!TextUtils.isEmpty(content)) {
                            findViewById<TextView>(R.id.tv_id_name).setText(content)
                        }
                    }
                    "服务器" -> {
                        if (!TextUtils.isEmpty(content)) {
                            findViewById<TextView>(R.id.tv_server_name).setText(content)
                        }
                    }
                    "昵称" -> {
                        if (!TextUtils.isEmpty(content)) {
                            findViewById<TextView>(R.id.tv_nickname_statement).setText(content)
                        }
                    }

                }
            }
            101 -> {
                var platformName = data?.getStringExtra("platformName")
                findViewById<TextView>(R.id.tv_platform_name).setText(platformName)
                // If data or the extra is null, toString() produces the string "null" rather than
                // an empty value.
                platformId = data?.getStringExtra("platFormId").toString()

                val gameData = data?.getStringExtra("GAME")
                // The chooser returns the game as JSON, which Gson turns into a Games object. This
                // is the only place game is assigned, and gameId is kept in sync with it.
                game = Gson().fromJson<Games>(gameData, Games::class.java)
                gameId = game.id

                findViewById<TextView>(R.id.tv_game).setText(game.name)

            }
        }
    }

    override fun initToolBar() {
        // The back area just closes the screen without saving.
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun initLayout(): Int {
        return R.layout.activity_post_match
    }

    override fun releaseResource() {

    }

}
