/*
 * Plays one server-hosted video on a portrait screen and hosts its comment thread, like star,
 * share, gift and @-mention input. The video id comes from the VID_ID extra, which MobLink scene
 * restore can also fill; initData fetches the video detail, and getVodAuth hands a VidAuth to the
 * player, whose prepared callback hides the cover and starts looping playback while position
 * reports move the seek bar. Comments live in one flat list, item, shown through a
 * MultiTypeAdapter: a parent comment may be followed by a LoadMoreBean row, and child replies are
 * inserted just above that row page by page, with pagesMap keeping the child page reached for each
 * parent. The reply target (commentId, replyUserId, userName) is set by taps on comments and by
 * the comment box. The player and downloader are created in initData, are dereferenced with !! by
 * the surface callbacks and helper methods, and are stopped and released in onDestroy.
 */
package privilin.com.peipei.ui.video

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.common.utils.ToastUtil
import com.aliyun.downloader.AliDownloaderFactory
import com.aliyun.downloader.AliMediaDownloader
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.nativeclass.MediaInfo
import com.aliyun.player.nativeclass.TrackInfo
import com.aliyun.player.source.VidAuth
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.mob.moblink.MobLink
import com.mob.moblink.Scene
import com.mob.moblink.SceneRestorable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import me.drakeet.multitype.MultiTypeAdapter
import privilin.com.peipei.R
import privilin.com.peipei.adapter.ChildCommentAdapter
import privilin.com.peipei.adapter.LoadMoreAdapter
import privilin.com.peipei.adapter.ParentCommentAdapter
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.LoadMoreBean
import privilin.com.peipei.model.NormalDataBean
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.comment.Comments
import privilin.com.peipei.model.comment.DataX
import privilin.com.peipei.model.contact.Data
import privilin.com.peipei.model.video.VodAuth
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.contact.ContactListActivity
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.ui.profile.OtherUserProfileActivity
import privilin.com.peipei.ui.report.AbuseTypeActivity
import privilin.com.peipei.utils.AliyunVodPlayerView
import privilin.com.peipei.utils.CustomView.HomeBottomSheethomeShareDialog
import privilin.com.peipei.utils.ImpeccableAtTextWatcher
import privilin.com.peipei.utils.SharedPreferenceUtils

class NewAliVideoPlaerActivity : BaseActivity(), SceneRestorable {
    internal var et_context: EditText ?= null
    private var tv_send: TextView ?= null
    private var rl_all: RelativeLayout ?= null
    private var showAction: Animation? = null
    private var rl_bottom: RelativeLayout ?= null
    private var tv_context: TextView ?= null
    lateinit var tv_count: TextView
    private var recyclerViewCommit: RecyclerView ?= null
    private var commit: View ?= null
    private var tv_shape: TextView ?= null

    private var tv_shape2: TextView ?= null
    private var softKeyBoardListener: SoftKeyBoardListener ?= null

    internal var aliyunVodPlayer: AliPlayer? = null
    lateinit var atwatcher: ImpeccableAtTextWatcher
    lateinit var surfaceView: SurfaceView
    /**
     * Set by onStop and cleared by onResume; onResume restarts playback only when this is true and
     * isReady is true.
     */
    internal var hasStop: Boolean? = false
    /**
     * Becomes true in the player's prepared callback, so a resume before any source is prepared
     * does not call start.
     */
    internal var isReady: Boolean? = false
    lateinit var mPlay: ImageView
    lateinit var mVidId: String
    lateinit var mVodId: String
    lateinit var simpleDraweeView: SimpleDraweeView
    lateinit var userId: String
    lateinit var mChildCommentAdapter: ChildCommentAdapter
    lateinit var mParentCommentAdapter: ParentCommentAdapter
    lateinit var mLoadMoreAdapter: LoadMoreAdapter
    lateinit var mAdapter: MultiTypeAdapter
    /**
     * Keyed by parent comment id; the value is the child page last requested for that parent, and
     * 0 marks a thread the user has collapsed, so its next expand starts again at page 1.
     */
    lateinit var pagesMap: MutableMap<String, Int>
    /**
     * Backing list for mAdapter, mixing parent comments, child replies (DataX) and LoadMoreBean
     * rows in display order; positions handed out by the adapters index into this list.
     */
    lateinit var item: MutableList<Any>
    lateinit var sdv_avatar: SimpleDraweeView
    lateinit var sdv_sender: SimpleDraweeView
    lateinit var sdv_gift: SimpleDraweeView
    /**
     * Save directory handed to the downloader in initData.
     */
    private val downloadDir = Environment.getExternalStorageDirectory().absolutePath+"/Peipeidownload"
    private val encryptFilePath = Environment.getExternalStorageDirectory().absolutePath+ "/Peipei/encryptedApp.dat"
    lateinit var tv_message: TextView
    lateinit var tv_star: TextView
    lateinit var tv_share: TextView
    lateinit var tv_gift: TextView
    lateinit var count: TextView
    lateinit var tv_title: TextView
    lateinit var tv_user: TextView
    lateinit var iv_gift: ImageView
    lateinit var name: TextView
    lateinit var reputation: TextView
    lateinit var point: TextView
    lateinit var autherName:String
    lateinit var csl_send_gift: ConstraintLayout
    lateinit var fl_video: FrameLayout
    lateinit var fl_seek: FrameLayout
    lateinit var mSeekBar: AppCompatSeekBar
    lateinit var iv_message:ImageView
    lateinit var fl_back: FrameLayout
    lateinit var builder: AlertDialog.Builder
    lateinit var twoBuilder: AlertDialog.Builder
    internal var duration: Double ?= null
    /**
     * Next page of top-level comments; getComments adds 1 after each page it receives.
     */
    internal var page: Int =1
    /**
     * The load-more row last tapped; getChildComment writes its label when a page comes back
     * short.
     */
    lateinit var holder: LoadMoreAdapter.ViewHolder
    internal var currentTotal:Int = 0
    private var parentId:String = ""
    /**
     * Reply target state: tv_context clears commentId and replyUserId to start a top-level
     * comment, a parent tap sets commentId and clears replyUserId, and a child tap sets both.
     */
    internal var comment:String = ""
    internal var commentId:String = ""
    internal var replyUserId:String = ""
    private var userName = ""
    internal var currentPosition = 0
    internal var currentLikeState = false
    internal var originLikeState = false
    /**
     * Starts at -1 and is shown only through the star arithmetic, which counts from it together
     * with originLikeState.
     */
    internal var currentLikeCount = -1
    internal var result: VodAuth ?= null
    var play_url = ""
    var cover = ""
    var title = ""
    lateinit var iv_share: ImageView
    private var mAliyunVodPlayerView: AliyunVodPlayerView? = null
    private var mAliyunPlayAuth: VidAuth ?= null
    internal var mAliDownloader: AliMediaDownloader? = null


    fun getCurrentTotal(): Int {
        return currentTotal
    }

    fun setCurrentTotal(currentTotal: Int) {
        this.currentTotal = currentTotal
    }

    fun getParentId(): String {
        return parentId
    }

    fun setParentId(parentId: String) {
        this.parentId = parentId
    }

    fun getComment(): String {
        return comment
    }

    fun setComment(comment: String) {
        this.comment = comment
    }

    fun getCommentId(): String {
        return commentId
    }

    fun setCommentId(commentId: String) {
        this.commentId = commentId
    }

    fun getReplyUserId(): String {
        return replyUserId
    }

    fun setReplyUserId(replyUserId: String) {
        this.replyUserId = replyUserId
    }

    fun getUserName(): String {
        return userName
    }

    fun setUserName(userName: String) {
        this.userName = userName
    }

    fun getCurrentLikeCount(): Int {
        return currentLikeCount
    }

    fun setCurrentLikeCount(currentLikeCount: Int) {
        this.currentLikeCount = currentLikeCount
    }

    fun getOriginLikeState(): Boolean {
        return originLikeState
    }

    fun setOriginLikeState(originLikeState: Boolean) {
        this.originLikeState = originLikeState
    }

    fun getCurrentPosition(): Int {
        return currentPosition
    }

    fun setCurrentPosition(currentPosition: Int) {
        this.currentPosition = currentPosition
    }

    fun getCurrentLikeState(): Boolean {
        return currentLikeState
    }

    fun setCurrentLikeState(currentLikeState: Boolean) {
        this.currentLikeState = currentLikeState
    }

    internal fun getVodAuth(vodId: String) {
        // Bound to the screen, so an answer after leaving it gives no source to the released player.
        Network.getPeipeiAuthApi().getVodAuth(vodId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).bindLifeCycle(this).subscribe(object : Consumer<PeiPeiResourceApiResponse<VodAuth>> { override fun accept(t: PeiPeiResourceApiResponse<VodAuth>) {
            val mVidauth = VidAuth()
            mVidauth.setPlayAuth(t.data.playAuth)
            mVidauth.setVid(vodId)
            simpleDraweeView.setImageURI(t.data.videoMeta.coverURL)
            prepareVodAuth(mVidauth)
            // The seek bar maximum is the reported duration truncated to an int, e.g. 37.8 becomes
            // 37; progress is set in the same units by the OnInfo listener.
            duration = t.data.videoMeta.duration
            mSeekBar.max = duration?.toInt()!!
        }
        })
    }

    private fun getVideoInfo(vidId:String){
       // VideoInfoConsumer reads the detail the server sends (author, counts, vod_id), asks for the
       // play auth, and closes the screen after the message when the video can't be had.
       Network.getPeipeiAuthApi().getVideoInfo(vidId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).bindLifeCycle(this).subscribe(VideoInfoConsumer(this))
    }

    private fun getComments() {
        Network.getPeipeiAuthApi().getVideoComments(mVidId,page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object: Consumer<PeiPeiResourceApiResponse<Comments>>{
            override fun accept(t: PeiPeiResourceApiResponse<Comments>) {
               // The header shows the total from the response, even for pages after the first.
               findViewById<TextView>(R.id.tv_total).text = "全部评论("+t.data.total.toString()+")"
                setCurrentTotal(t.data.total)
                if(t.data!= null&&t.data.data!=null){
                    // Each parent comment is appended, then a LoadMoreBean row after it only when
                    // its first batch of children is non-empty; the row carries the children total
                    // and the parent id that onLoadMore uses as the pagesMap key.
                    t.data.data.forEach {
                        item.add(it)
                    if(it.children.data!=null){
                        if(it.children.data!!.size>0){
                            item.add(LoadMoreBean(it.children.total.toString(),it.id.toString(),false,false))
                        }
                    }
                    }
                    // The whole list is reassigned and redrawn, so a later page appends below rows
                    // already expanded.
                    mAdapter.items = item
                    mAdapter.notifyDataSetChanged()
                    page = page + 1
                }
            }
        }, object: Consumer<Throwable>{override fun accept(t: Throwable) { ToastUtil.showToast(this@NewAliVideoPlaerActivity, HttpExceptionMessageBodyUtil.getErrorMessage(t)); t.printStackTrace() } })
    }

    private fun getChildComment(position:Int,commentId:String,data:LoadMoreBean){
        // onLoadMore always stores a page for commentId before calling here, which is what the !!
        // on the pagesMap lookup depends on.
        Network.getPeipeiAuthApi().getChildComment(commentId,pagesMap[commentId]!!).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).bindLifeCycle(this).subscribe( object : BiConsumer<PeiPeiResourceApiResponse<NormalDataBean<List<DataX>>>,Throwable>{
            override fun accept(t: PeiPeiResourceApiResponse<NormalDataBean<List<DataX>>>?, r:Throwable?) {
                t?.let {
                        // A page of fewer than 5 children is taken as the last one: the row is
                        // marked finished and its label turns into the collapse text.
                        if(t.data.data.size<5){
                            data.loadFinish = true
                                    holder.itemView.findViewById<TextView>(R.id.tv_count).text = "── 收起"

                        }
                    // Children are inserted at position and after it, pushing the load-more row
                    // down, e.g. position 4 with 3 children fills 4, 5 and 6 and the row moves to
                    // 7.
                    for (i in 0 until t.data.data.size) {
                        item.add(position + i, t.data.data.get(i))
                    }
                    mAdapter.notifyItemRangeInserted(position,t.data.data.size)
                }
                // Success and failure arrive in the same BiConsumer; exactly one of t and r is
                // expected to be non-null.
                r?.let {
                    ToastUtil.showToast(this@NewAliVideoPlaerActivity, HttpExceptionMessageBodyUtil.getErrorMessage(r))
                    r.printStackTrace()
                }
            }
        })
    }


    /**
     * The data source has to be set before prepare; prepare then ends in the OnPreparedListener
     * set in initData, which starts playback.
     */
    private fun prepareVodAuth(mVidauth: VidAuth) {
        //设置播放源
        aliyunVodPlayer!!.setDataSource(mVidauth)
        aliyunVodPlayer!!.prepare()
    }

    private fun deleteDownloadResource() {
        mAliDownloader!!.deleteFile()
    }

    /**
     * A refused like shows the server's message and undoes the tap: the state flips back and the
     * count is derived again, as the star's click listener derives it.
     */
    fun likeVideo(){
        Network.getPeipeiAuthApi().postStarVideo(mVidId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).bindLifeCycle(this).subscribe { _, e -> e?.let {
            ToastUtil.showToast(this, HttpExceptionMessageBodyUtil.getErrorMessage(e))
            currentLikeState = !currentLikeState
            // Same arithmetic as the tap handler: with currentLikeCount 10 and originLikeState
            // true, reverting to liked shows 10 + 1 - 1 = 10.
            tv_star.text = (currentLikeCount + (if (currentLikeState) 1 else 0) - (if (originLikeState) 1 else 0)).toString()
            findViewById<ImageView>(R.id.iv_star).setBackground(resources.getDrawable(if (currentLikeState) R.drawable.tiktok_star_selected else R.drawable.icon_white_star))
        } }
    }


    override fun onStop() {
        super.onStop()
        // Pausing shows the play icon, so the toggle listeners treat the video as paused after the
        // screen returns.
        pausePlay()
        hasStop = true
        }
    override fun onReturnSceneData(scene: Scene?) {
        // Copies the link parameter video_id into VID_ID, the extra initData reads; scene is
        // dereferenced with !!, so a null scene throws.
        intent.putExtra("VID_ID", scene!!.params["video_id"].toString())}
    override fun initLayout(): Int {
        return R.layout.activity_ali_new_video }
    override fun initToolBar() { }
    override fun releaseResource() { }
    override fun initScreen() { super.initScreen(); immersive() }
    /**
     * VID_ID must be present: getStringExtra returns null otherwise and the assignment to the
     * non-null lateinit field throws.
     */
    override fun initData() { mVidId = intent.getStringExtra("VID_ID"); Log.e("EEEEE","0" + "---" + mVidId)
        getVideoInfo(mVidId)
        // Mentions are coloured red by the watcher; the @ button opens the contact picker with
        // request code 100, whose result onActivityResult inserts as a mention.
        findViewById<TextView>(R.id.tv_send_comment).setOnClickListener(CommentClickListener(this@NewAliVideoPlaerActivity));  atwatcher = ImpeccableAtTextWatcher(et_context, Color.RED, AtTriggerListener()); et_context!!.addTextChangedListener(atwatcher); findViewById<TextView>(R.id.tv_at).setOnClickListener(object : View.OnClickListener{ override fun onClick(v:View?){val intent = Intent(this@NewAliVideoPlaerActivity,ContactListActivity::class.java);startActivityForResult(intent,100) } } )
        findViewById<ImageView>(R.id.iv_star).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v:View?){
               // The shown count is currentLikeCount plus one when liked now and minus one when
               // liked at the start, e.g. originLikeState false and count 10: first tap shows 11,
               // second tap shows 10 again.
               currentLikeState = !currentLikeState
                if(currentLikeState){
                    if(originLikeState){
                        tv_star.text = currentLikeCount.toString()
                    }else{
                        tv_star.text = (currentLikeCount+1).toString()
                    }
                }else{
                    if(originLikeState){
                        tv_star.text = (currentLikeCount - 1).toString()
                    }else{
                        tv_star.text = currentLikeCount.toString()
                    }
                }
                if(currentLikeState){
                    findViewById<ImageView>(R.id.iv_star).setBackground(resources.getDrawable(R.drawable.tiktok_star_selected))
                }else{
                    findViewById<ImageView>(R.id.iv_star).setBackground(resources.getDrawable(R.drawable.icon_white_star))
                }
                // The same request is sent on every tap, for star and unstar alike. Its result is
                // ignored; a refusal undoes the tap (likeVideo).
                likeVideo()
            }
        }
        )
        // Locks the screen to portrait before the player is created.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // 创建下载器实例
        mAliDownloader = AliDownloaderFactory.create(applicationContext)
        // 创建播放器实例
        aliyunVodPlayer = AliPlayerFactory.createAliPlayer(applicationContext)
        // Downloads go to downloadDir; the downloader's own callbacks below are left empty.
        mAliDownloader!!.setSaveDir(downloadDir)
        // 设置播放回调
        aliyunVodPlayer!!.setOnCompletionListener { }
        aliyunVodPlayer!!.setOnErrorListener { }
        aliyunVodPlayer!!.setOnPreparedListener(object : IPlayer.OnPreparedListener {
            override fun onPrepared() {
                simpleDraweeView.visibility = View.GONE
                // The cover is hidden before start, and isReady is set so onResume may restart
                // playback later.
                startPlay()
                isReady = true
            }
        })
        aliyunVodPlayer!!.setOnVideoSizeChangedListener { _, _ -> }
        aliyunVodPlayer!!.setOnRenderingStartListener { }
        aliyunVodPlayer!!.setOnInfoListener(object : IPlayer.OnInfoListener {
            override fun onInfo(bean: InfoBean){
                // Only position reports move the seek bar: the reported position is divided by
                // 1000 and truncated, e.g. 12500 gives progress 12.
                if(bean.getCode() == InfoCode.CurrentPosition){
                    mSeekBar.progress = (bean.getExtraValue()/1000).toInt()
                }
            }
        })
        aliyunVodPlayer!!.setOnLoadingStatusListener(object : IPlayer.OnLoadingStatusListener{
            override fun onLoadingBegin() {
            }

            override fun onLoadingProgress(persent: Int, kbps: Float) {
            }

            override fun onLoadingEnd() {
            }

        })
        aliyunVodPlayer!!.setOnSeekCompleteListener { }
        aliyunVodPlayer!!.setOnSubtitleDisplayListener(object : IPlayer.OnSubtitleDisplayListener{
            override fun onSubtitleHide(trackIndex: Int, subtitleID: Long) {
            }

            override fun onSubtitleShow(trackIndex: Int, subtitleID: Long, subtitle: String) {
            }

        })
        aliyunVodPlayer!!.setOnTrackChangedListener(object : IPlayer.OnTrackChangedListener{
            override fun onChangedFail(p0: TrackInfo?, p1: ErrorInfo?) {
            }

            override fun onChangedSuccess(p0: TrackInfo?) {
            }

        })
        // 设置状态变化监听器
        aliyunVodPlayer!!.setOnStateChangedListener { }
        aliyunVodPlayer!!.setOnSnapShotListener { _, _, _ -> }
        // 设置下载回调接口
        mAliDownloader!!.setOnPreparedListener { }
        mAliDownloader!!.setOnProgressListener(object : AliMediaDownloader.OnProgressListener {
            override fun onDownloadingProgress(percent: Int) {
            }

            override fun onProcessingProgress(percent: Int) {
            }
        })
        mAliDownloader!!.setOnErrorListener { }
        mAliDownloader!!.setOnCompletionListener { }

        // Top-level comments load in parallel with the video detail, starting at page 1.
        getComments()
    }
    override fun widgetClick(v: View) { }
    override fun initView() {
        tv_count = findViewById<View>(R.id.tv_count) as TextView
        surfaceView = findViewById<View>(R.id.sv_video)as SurfaceView
        // The callbacks dereference aliyunVodPlayer with !!, so the player must already exist when
        // the surface is created, changed or destroyed; clearing the display on destroy leaves the
        // player without a dead surface.
        surfaceView.getHolder().addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                aliyunVodPlayer!!.setDisplay(holder)
            }
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                aliyunVodPlayer!!.redraw()
            }
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                aliyunVodPlayer!!.setDisplay(null)
            }
        })

        mPlay = findViewById<View>(R.id.iv_play)as ImageView
        simpleDraweeView = findViewById<View>(R.id.sdv_cover)as SimpleDraweeView
        tv_message = findViewById<View>(R.id.tv_message)as TextView
        tv_star = findViewById<View>(R.id.tv_star)as TextView
        tv_share = findViewById <View> (R.id.tv_share)as TextView
        tv_gift = findViewById <View> (R.id.tv_gift)as TextView
        sdv_avatar = findViewById<View>(R.id.sdv_avatar)as SimpleDraweeView
        iv_gift = findViewById <View> (R.id.iv_gift)as ImageView
        rl_bottom = findViewById(R.id.rl_bottom)as RelativeLayout
        recyclerViewCommit = findViewById(R.id.recycler_view)
        commit = findViewById(R.id.commit_space)
        tv_shape = findViewById(R.id.tv_shape)
        tv_shape2 = findViewById(R.id.tv_shape2)
        tv_send = findViewById(R.id.tv_send)
        tv_context = findViewById(R.id.tv_context)
        et_context = findViewById(R.id.et_context)
        fl_back = findViewById <View> (R.id.fl_back)as FrameLayout
        iv_share = findViewById <View> (R.id.iv_share)as ImageView
        fl_back.setOnClickListener(object: View.OnClickListener{override fun onClick(v: View?) { finish() } })
        // The share sheet gets play_url, cover and title as they are at tap time, so it depends on
        // those having been filled in already.
        iv_share.setOnClickListener(object: View.OnClickListener{ override fun onClick(v: View?) { HomeBottomSheethomeShareDialog.newInstance(false,"VIDEO",mVidId,play_url,cover,title).show(supportFragmentManager, "missile") } })
        sdv_sender = findViewById<View>(R.id.sdv_avatar_sender)as SimpleDraweeView
        name = findViewById <View> (R.id.tv_name)as TextView
        sdv_gift = findViewById<View>(R.id.sdv_gift)as SimpleDraweeView
        reputation = findViewById <View> (R.id.tv_reputation)as TextView
        // Looks up the same tv_count view as tv_count above, so both fields refer to one view.
        count = findViewById <View> (R.id.tv_count)as TextView
        point = findViewById <View> (R.id.tv_point)as TextView
        csl_send_gift = findViewById(R.id.csl_send_gift)as ConstraintLayout
        fl_video = findViewById<View>(R.id.fl_video) as FrameLayout
        fl_seek = findViewById<View>(R.id.fl_seek) as FrameLayout
        mSeekBar = findViewById<View>(R.id.seekbar) as AppCompatSeekBar
        tv_title = findViewById<View>(R.id.tv_title) as TextView
        tv_user = findViewById<View>(R.id.tv_user) as TextView
        iv_message = findViewById<View>(R.id.iv_message) as ImageView
        // The play icon's visibility doubles as the play state: GONE means playing, so a tap on
        // the video pauses, otherwise it starts.
        fl_video.setOnClickListener(object: View.OnClickListener{ override fun onClick(v:View?){ if(mPlay.visibility==View.GONE){ pausePlay() }else{ startPlay() } } })

        mAdapter = MultiTypeAdapter()
        pagesMap = HashMap()
        item = ArrayList<Any>()
        mLoadMoreAdapter = LoadMoreAdapter()
        mChildCommentAdapter = ChildCommentAdapter()
        mParentCommentAdapter = ParentCommentAdapter()
        // MultiTypeAdapter picks the row adapter by the item's class: parent comments, child
        // replies and load-more rows each get their own.
        mAdapter.register(privilin.com.peipei.model.comment.Data::class.java, mParentCommentAdapter)
        mAdapter.register(DataX::class.java, mChildCommentAdapter)
        mAdapter.register(LoadMoreBean::class.java, mLoadMoreAdapter)
        // Replying to a parent sets commentId and clears replyUserId; performClick on the edit
        // text toggles the soft keyboard through the click listener set in
        // setSoftKeyBoardListener.
        mParentCommentAdapter.listener = (object : ParentCommentAdapter.onClickListener{override fun onClick(mCommentId:String,userId:String,mUserName:String,isAuthor:Int,position:Int){
            setCommentId(mCommentId)
            setReplyUserId("")
            setUserName(mUserName)
            currentPosition = position
            et_context!!.hint = "回复@"+getUserName()
            et_context!!.performClick()
        }})
        // Comparing the comment's user id with the stored user decides the menu: the author gets
        // copy, delete and report, anyone else gets copy and report.
        mParentCommentAdapter.longClickListener = (object : ParentCommentAdapter.onLongClickListener{ override fun onLongClick(commentId:String,userId:String,userName:String,isAuthor:Int, comment:String, position: Int){ if(TextUtils.equals(userId,SharedPreferenceUtils.getUser("PREF_USER",this@NewAliVideoPlaerActivity).user_id.toString())){showList(commentId,comment,position) }else{showTwoOptionList(commentId,comment,position) } } })
        mChildCommentAdapter.longClickListener = (object : ChildCommentAdapter.onLongClickListener{ override fun onLongClick(commentId:String,userId:String,userName: String,isAuthor:Int, comment:String, position: Int){ if(TextUtils.equals(userId,SharedPreferenceUtils.getUser("PREF_USER",this@NewAliVideoPlaerActivity).user_id.toString())){showList(commentId,comment,position) }else{showTwoOptionList(commentId,comment,position) } } })
        mChildCommentAdapter.listener = (object : ChildCommentAdapter.onClickListener{override fun onClick(mCommentId:String,userId:String,mUserName:String,position: Int){
            setCommentId(mCommentId)
            // Replying to a child keeps that child's user as replyUserId, where a parent reply
            // leaves it empty.
            setReplyUserId(userId)
            setUserName(mUserName)
            et_context!!.hint = "回复@"+getUserName()
            et_context!!.performClick()
            currentPosition = position
        }})
        recyclerViewCommit!!.setAdapter(mAdapter)
        recyclerViewCommit!!.setLayoutManager(LinearLayoutManager(this))
        // Page choice for a thread: no entry or 0 (collapsed) gives page 1, any other value is
        // raised by one, e.g. 2 becomes 3; the result is written to page and stored back in
        // pagesMap.
        mLoadMoreAdapter.onLoadMoreInterface = (object: LoadMoreAdapter.onLoadMore{ override fun onLoadMore(mHolder:LoadMoreAdapter.ViewHolder, position:Int,commentId:String,data:LoadMoreBean){
            holder = mHolder
            if(pagesMap[commentId]!=null) {
                if (pagesMap[commentId] != 0 ) {
                    page = pagesMap.get(commentId)!!
                    page = page + 1
                    pagesMap.put(commentId,page)
                } else { page = 1
                    pagesMap.put(commentId,page) }}
            else{page = 1
                pagesMap.put(commentId,page) }
            getChildComment(position,commentId,data)
        }})
        // Collapsing resets the row's clicked flag and redraws it, stores page 0 so the next
        // expand starts at page 1, then removes the child rows above the row.
        mLoadMoreAdapter.onRemoveCallback = (object : LoadMoreAdapter.onRemoveListener {
            override fun onRemove(holder: LoadMoreAdapter.ViewHolder, position: Int,length: Int,item: LoadMoreBean) {
                item.hasClicked = false
                holder.setData(item)
                pagesMap.put(item.commentId,0)
                remove(position,length)
            }
        })
        iv_message.setOnClickListener(object: View.OnClickListener{ override fun onClick(v: View?) { showCommitDialog() } })

        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                /**
                 * 当手指真正开始拖动进度条，触发该方法
                 * SeekBar为我们的进度条控件
                 * 所以seekBar.getProgress()可以获得进度条的刻度
                 * seekBar.setProgress(int)为修改进度条滑块的刻度
                 */
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                /**
                 * 当手指真正停止拖动进度条时（手指抬起时），触发该方法
                 * SeekBar为我们的进度条控件
                 */
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                /**
                 * 当进度条的刻度发生变化的时候，触发该方法
                 * SeekBar为我们的进度条控件
                 * progress，为seekbar的刻度
                 * fromUser，如果是用户拖动改变的刻度，则为true；如果是用代码去改变的刻度，则为false
                 */
            }
        })

        mPlay.setOnClickListener (object: View.OnClickListener{ override fun onClick(v: View?) { if(mPlay.visibility==View.GONE){ pausePlay() }else{ startPlay() } } })

        // The gift sheet for this video, with the banner on success, as in the feed.
        iv_gift.setOnClickListener(GiftButtonClickListener(this))

        sdv_avatar.setOnClickListener(object : View.OnClickListener{ override fun onClick(v: View?) { val intent = Intent(this@NewAliVideoPlaerActivity, OtherUserProfileActivity::class.java); intent.putExtra("USERID",userId); startActivity(intent) } })
        // Wires the keyboard listener and the edit text's click and touch handlers only after all
        // views are bound.
        setSoftKeyBoardListener()

    }
    private fun showList(id: String, content: String, position: Int){
        var list = arrayOf("复制","删除","举报")
        // Copy, delete and report are handled by CommentOptionsClickListener, which receives the
        // comment text, id and position.
        builder= AlertDialog.Builder(this).setItems(list, CommentOptionsClickListener(this, content, id, position))
        builder.create()
        builder.show()
    }
    private fun showTwoOptionList(id:String,content: String,position: Int){
        var list = arrayOf("复制","举报")
        // Index 0 copies the comment text to the clipboard; index 1 opens the abuse report for
        // this comment id.
        twoBuilder = AlertDialog.Builder(this).setItems(list, DialogInterface.OnClickListener { dialog, which -> if (which == 0){ var cmb=getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager; cmb.setPrimaryClip(ClipData.newPlainText("Label", content)); }else if(which == 1){ var intent = Intent(this,AbuseTypeActivity::class.java); intent.putExtra("ABUSE_FOR_WHAT","comment"); intent.putExtra("ABUSE_FOR_WHAT_ID",id); startActivity(intent) } })
        twoBuilder.create()
        twoBuilder.show()
    }
    private fun remove(position: Int, length: Int) {
        // Removes the length items just before position, e.g. position 7 and length 3 gives i = 4
        // and removes index 4 three times, clearing 4 to 6 so the load-more row moves to 4.
        val i = position - length
        for (j in i until position) {
            item.removeAt(i)
        }
        mAdapter.notifyItemRangeRemoved(i, length)
    }
    /**
     * setIntent makes getIntent return the new intent before MobLink reads it for scene restore.
     */
    override fun onNewIntent(intent: Intent) { super.onNewIntent(intent);setIntent(intent);MobLink.updateNewIntent(getIntent(), this) }
    private fun setSoftKeyBoardListener() { softKeyBoardListener = SoftKeyBoardListener(this)
        softKeyBoardListener!!.setListener(object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener{ override fun  keyBoardShow ( height : Int) {
            // The bottom input bar is lifted by padding it with the keyboard height; the layout
            // params are read and set back unchanged.
            val layoutParams = rl_bottom!!.getLayoutParams()
            rl_bottom!!.setPadding(0,0,0,height)
            rl_bottom!!.setLayoutParams(layoutParams)
            rl_bottom!!.visibility = View.VISIBLE
            tv_shape2!!.visibility = View.VISIBLE
            et_context!!.isFocusable = true
            et_context!!.isFocusableInTouchMode = true
            et_context!!.isCursorVisible = true
            et_context!!.requestFocus() }
            // Hiding the keyboard also hides the input bar and takes focus away from the edit
            // text.
            override fun keyBoardHide(height: Int) {
                rl_bottom!!.visibility = View.GONE
                tv_shape2!!.visibility = View.GONE
                et_context!!.isFocusable = false
                et_context!!.isFocusableInTouchMode = false
                et_context!!.isCursorVisible = false }
        })
        et_context!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // toggleSoftInput shows the keyboard when hidden and hides it when shown, so each
                // click flips it.
                val inputMethod = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
            } })
        // Every second touch event makes the edit text focusable again after keyBoardHide took
        // that away; returning false lets the normal touch handling and the click still run.
        et_context!!.setOnTouchListener(object : View.OnTouchListener { internal var flag = 0; override fun onTouch(v:View, event:MotionEvent):Boolean {
            flag++
            if (flag == 2){ flag = 0
                et_context!!.isFocusable = true
                et_context!!.isFocusableInTouchMode = true
                et_context!!.isCursorVisible = true }
            return false } }) }
    /**
     * Looping is switched on each time playback starts, and hiding the play icon marks the video
     * as playing.
     */
    private fun startPlay() { mPlay.visibility = View.GONE; aliyunVodPlayer!!.isLoop = true; aliyunVodPlayer!!.start() }
    fun showCommitDialog(){
        // Shows the comment panel and the tv_shape backdrop; a tap on the backdrop hides both
        // again.
        commit!!.visibility = View.VISIBLE
        tv_shape!!.visibility = View.VISIBLE
        tv_shape!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?){
                commit!!.visibility = View.GONE
                tv_shape!!.visibility = View.GONE } })
        tv_context!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?){
                // Starting from the box clears the reply target, so the next comment is a
                // top-level one.
                setCommentId("")
                setReplyUserId("")
                et_context!!.hint = "发表评论"
                SoftKeyHideShow.HideShowSoftKey(this@NewAliVideoPlaerActivity) } })
        tv_shape2!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v:View?){
                SoftKeyHideShow.HideShowSoftKey(this@NewAliVideoPlaerActivity) } })
        tv_send!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                Toast.makeText(this@NewAliVideoPlaerActivity,"评论成功",Toast.LENGTH_SHORT).show()
                SoftKeyHideShow.HideShowSoftKey(this@NewAliVideoPlaerActivity)
            }
        })
    }
    /**
     * Restarts only after a stop and once the player has been prepared; hasStop is cleared in
     * either case.
     */
    override fun onResume() { super.onResume(); if (hasStop!!) { if (isReady!!) startPlay() } ;hasStop = false }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The request code is not checked; a missing DATA extra gives null from Gson, so nothing is
    // inserted, while the delayed click below still runs.
    val mData = data?.getStringExtra("DATA")
    var mTransformObjectData = Gson().fromJson(mData,Data ::class.java)
    if(mTransformObjectData != null){ atwatcher.insertTextForAtIndex(mTransformObjectData.friend_user_profile.nickname, mTransformObjectData.friend_user_profile.user_id) }
    // After 300 ms the edit text is clicked, which toggles the soft keyboard back after the picker
    // screen.
    Handler().postDelayed(object : Runnable{
        override   fun run() {
            et_context!!.performClick()
        }
    },300)
}

    /**
     * Shows the play icon before pausing, so the toggle listeners treat the video as paused even
     * when no player exists.
     */
    private fun pausePlay() { mPlay.visibility = View.VISIBLE; if (aliyunVodPlayer != null) aliyunVodPlayer!!.pause() }
    /**
     * Stop comes before release, for the player and the downloader alike. Nulling the field makes
     * the later null checks in pausePlay and stopPlay skip the player.
     */
    override fun onDestroy() { super.onDestroy(); stopPlay(); if (aliyunVodPlayer != null) { aliyunVodPlayer!!.release(); aliyunVodPlayer = null }; releaseDownloader() }

    private fun stopPlay() { if (aliyunVodPlayer != null) aliyunVodPlayer!!.stop() }
    private fun seekTo(position: Long) { aliyunVodPlayer!!.seekTo(position) }
    private fun reset() { aliyunVodPlayer!!.reset() }
    private fun release() { aliyunVodPlayer!!.release() }
    private fun setAutoPlay() { aliyunVodPlayer!!.setAutoPlay(true) }
    private fun setLoopPlay() { aliyunVodPlayer!!.setLoop(true) }
    /**
     * The downloader is stopped before release, as onDestroy does for the player.
     */
    private fun releaseDownloader() { mAliDownloader!!.stop(); mAliDownloader!!.release()
    }

    /**
     * The source is replaced before start, so the download uses the new VidAuth.
     */
    private fun refreshDownloader(mVidauth: VidAuth) { mAliDownloader!!.updateSource(mVidauth); mAliDownloader!!.start() }

    /**
     * 监听获取的清晰度列表
     *
     * @param mediaInfo
     */
    fun onPrepared(mediaInfo: MediaInfo) {
        // The first track in the list is chosen; an empty track list throws at the index.
        val trackInfos: List<TrackInfo> = mediaInfo.getTrackInfos()
        mAliDownloader!!.selectItem(trackInfos[0].index)//选择第一个
    }
}
