/*
 * Shows and edits the signed-in user's own profile: nickname, gender, area, birthday,
 * constellation, signature, tags, voice clip and a photo album grid. getData refills the form from
 * the server on each resume, except the one right after the city chooser returns, and getAlbums
 * fills the grid. Gender and constellation share one options picker and birthday uses a date
 * picker; the other fields open separate screens. Each local edit updates its view at once and
 * calls changeProfile, which resends every field changed so far. A picked photo is cropped,
 * uploaded to OSS, registered with addImage and then the album grid reloads.
 */
package privilin.com.peipei.ui.mine.profile

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.media.MediaPlayer
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.aliyun.common.utils.ToastUtil
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.SdkVersionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.UUID

import kotlinx.android.synthetic.main.activity_change_profile.*

import me.drakeet.multitype.MultiTypeAdapter

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.EmptyBean
import privilin.com.peipei.model.profile.Albums
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.addTag.AddTagActivity
import privilin.com.peipei.ui.filter.CityChooseActivity
import privilin.com.peipei.ui.mine.ContentChangeActivity
import privilin.com.peipei.ui.profile.MultiplePhotoViewActivity
import privilin.com.peipei.ui.video.uploadVideo.GlideEngine
import privilin.com.peipei.ui.voice.VoiceRecordActivity
import privilin.com.peipei.utils.Constellation
import privilin.com.peipei.utils.CustomView.FlowLayout
import privilin.com.peipei.utils.GridSpaceItemDecoration
import privilin.com.peipei.utils.OssServiceUtil
import privilin.com.peipei.utils.interfaceUtil.onAdapterItemClicklistener

/**
 * initView's click handlers use pvCustomOptions and pvCustomLunar, which only initData assigns, so
 * initData must have run before any of those rows is tapped.
 */
class ChangeProfileActivity : BaseActivity() {
    /**
     * Backing list for multiTypeAdapter: Albums entries render through albumAdapter and an
     * EmptyBean renders the add tile through AlbumAddAdapter; getAlbums and deleteAlbum keep it to
     * at most six albums and one tile.
     */
    lateinit var item: MutableList<Any>
    lateinit var mAddAdapter : AlbumAddAdapter
    lateinit var mAdapter : albumAdapter
    lateinit var multiTypeAdapter : MultiTypeAdapter
    lateinit var layoutParams: LinearLayout.LayoutParams
    lateinit var genderList :MutableList<String>
    /**
     * Collects every field edited on this screen; changeProfile adds the new pair and sends the
     * whole map, so after changing gender and then sign the second request carries both keys.
     */
    lateinit var map : MutableMap<String, String>
    lateinit var pvCustomLunar: TimePickerView
    lateinit var pvCustomOptions: OptionsPickerView<String>
    /**
     * The options picker returns an index into this list, and the same entry is both shown and
     * sent as "sign", so order matters.
     */
    var constellationList: List<String> = listOf("白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座")
    /**
     * Selects what the shared options picker edits: 0 for gender, 1 for constellation; the
     * starting -1 matches neither branch of optionsListener.
     */
    var currentType: Int =-1
    /**
     * Set just before the city chooser opens so the next onResume skips one profile reload;
     * onResume then clears it.
     */
    var isLocation: Boolean = false
    /**
     * Empty when the profile has no voice; getData fills it and playVoice reads it.
     */
    var voiceUrl : String=""
    val OSS_ENDPOINT = "https://oss-cn-shanghai.aliyuncs.com"
    val BUCKET_NAME = "peipei-assets"
    var urlEnd : String = ""
    lateinit var list : ArrayList<String>
    /**
     * The only player; playVoice and releaseMediaPlayer set it to null whenever no live player is
     * held.
     */
    var mp: MediaPlayer? = null
    fun createUploadImageTask(): String {
        // The key uses whole seconds since the epoch and a random part, e.g. 1700000000 gives
        // "albums/1700000000_<uuid>.png", so two uploads in the same second get their own keys.
        return "albums/" + (System.currentTimeMillis() / 1000).toString() + "_" + UUID.randomUUID() + ".png"

    }
    /**
     * runOnUiThread moves addImage onto the main thread whatever thread the upload callback
     * arrives on, since addImage's chain ends with view updates.
     */
    fun upLoadImage(path:String) {
        OssServiceUtil.getInstance().asyncPutImage(createUploadImageTask(), path)
        OssServiceUtil.getInstance().setResultCallBack(object :OssServiceUtil.picResultCallback {
            override fun getPicData(data: PutObjectResult, newPath: String) {
                urlEnd=newPath.substring(50,newPath.length)
                runOnUiThread {
                    addImage(urlEnd)
                }
            }
        })
    }
    /**
     * The yyyy-MM-dd pattern puts the month at indices 5 to 6 and the day at 8 to 9, which the
     * birthday listener relies on when it slices this string.
     */
    private fun getTime(date: Date): String {
        //可根据需要自行截取数据显示
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    override fun initData() {
        // The OSS client has to be set up before any upload, since upLoadImage only calls into
        // this shared instance.
        OssServiceUtil.getInstance().init(BUCKET_NAME, OSS_ENDPOINT)
        list = ArrayList<String>()
        item = ArrayList<Any>()
        multiTypeAdapter = MultiTypeAdapter(item)
        mAdapter= albumAdapter()
        mAddAdapter= AlbumAddAdapter()
        // One LayoutParams object with margins 0, 15, 10 and 5 px is shared by every tag chip
        // addView creates.
        layoutParams = android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, 15, 10, 5)
        multiTypeAdapter.register(Albums::class.java,mAdapter)
        multiTypeAdapter.register(EmptyBean ::class.java,mAddAdapter)
        // Three columns; with the six-photo cap from getAlbums the grid has at most two rows.
        val gridLayoutManager = GridLayoutManager(this, 3)
        rv_picture.layoutManager = gridLayoutManager
        rv_picture.adapter = multiTypeAdapter
        rv_picture.addItemDecoration(GridSpaceItemDecoration(3, 10, false,0))
        // The add tile opens the gallery, and the chosen photo comes back in onActivityResult.
        mAddAdapter.setListsner(object :onAdapterItemClicklistener{
            override fun onItemClick(position: Int) {
                openGalley()
            }
        })
        mAdapter.setListener(object :albumAdapter.OnAlbumClickListener{
            override fun onClick(position: Int, url: String, id: String) {
                showList(url,id,position)
            }
        })
        csl_voice.setOnClickListener {
            playVoice()
        }
        // Index order matters: picker index 1 is sent as gender "1", which getData maps back to
        // "男"; index 0 is sent as "0", and any value but "1" reads back as "女".
        genderList = ArrayList()
        genderList.add("女")
        genderList.add("男")
        map=HashMap<String,String>()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        val selectedDate = Calendar.getInstance()

        // Lower bound of the date picker; endDate below becomes today.
        startDate[1965, 1] = 1
        // Today's date, kept in fields so fl_birth can open the picker on it; nothing else updates
        // them, so the picker opens on the day initData ran, not on the stored birthday.
        year= Calendar.getInstance()[Calendar.YEAR]
        month = Calendar.getInstance()[Calendar.MONTH]
        day= Calendar.getInstance()[Calendar.DAY_OF_MONTH]

        endDate[year, month] = day
        // Sends two requests, date_of_birth and then sign, computed from the month and day of the
        // formatted date; for "1990-03-25" Constellation.star receives 3 and 25. Since map keeps
        // the birth date, the second request resends it with the sign.
        val listener=
            OnTimeSelectListener { date, v ->
                changeProfile("date_of_birth",getTime(date))
                tv_birth.text=getTime(date)
                tv_constellation.text=Constellation.star(getTime(date).substring(5,7).toInt(),getTime(date).substring(8,10).toInt())
                changeProfile("sign",Constellation.star(getTime(date).substring(5,7).toInt(),getTime(date).substring(8,10).toInt()))
            }
       // setType enables only the year, month and day columns; tv_finish in the custom layout
       // calls returnData, which runs the listener above, before closing.
       pvCustomLunar=TimePickerBuilder(this,listener)
           .setDate(selectedDate)
           .setRangDate(startDate, endDate)
           .setLayoutRes(R.layout.pickerview_custom_lunar,
               CustomListener {
                   val tvSubmit: TextView = it.findViewById(R.id.tv_finish)
                   tvSubmit.setOnClickListener {
                       pvCustomLunar.returnData()
                       pvCustomLunar.dismiss()
                   }
               })
           .setType( booleanArrayOf(true, true, true, false, false, false))
           .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
           .setDividerColor( Color.RED).build()
        // One listener serves gender and constellation and branches on currentType, which the
        // tapped row set; option2 and options3 go unused because each list is a single column.
        val  optionsListener= OnOptionsSelectListener { options1, option2, options3, v ->
            if (currentType ==0){
                tv_gender.text = genderList[options1]
                changeProfile("gender",options1.toString())
            }else if (currentType ==1){
                tv_constellation.text = constellationList[options1]
                changeProfile("sign",constellationList[options1])
            }


        }
        // No list is given here; the gender and constellation handlers call setPicker with their
        // own list before each show.
        pvCustomOptions=OptionsPickerBuilder(this,optionsListener)
            .setLayoutRes(R.layout.pickerview_custom_options) { v ->
                val  tvSubmit = v.findViewById(R.id.tv_finish) as TextView
                tvSubmit.setOnClickListener {
                    // returnData hands the current selection to optionsListener before the picker
                    // closes.
                    pvCustomOptions.returnData()
                    pvCustomOptions.dismiss()
                }
            }
            .isDialog(false) //是否显示为对话框样式
            .setOutSideCancelable(true) //点击外部dismiss default true
            .build()

        // Albums load once here and again after each upload, while profile fields load from
        // onResume.
        getAlbums()
    }
    /**
     * Builds one tag chip with white 10sp text on a single line capped at 10 ems; the layoutParams
     * passed in is the shared instance from initData.
     */
    fun addView(layout : FlowLayout ,content : String, layoutParams: android.widget.LinearLayout.LayoutParams){
        var mView : TextView= TextView(this)
        mView.text=content
        mView.setPadding(10,5,10,5)
        mView.setTextColor(resources.getColor(R.color.white))
        mView.maxEms=10
        mView.setSingleLine()
        mView.textSize = 10f
        mView.setBackgroundResource(R.drawable.shape_fifty_percent_rectangle)
        mView.layoutParams=layoutParams

        layout.addView(mView,layoutParams)
    }
    /**
     * onActivityResult runs before onResume, so after the city chooser returns, the area set from
     * its result stays and this pass skips the reload; returning from other screens, such as the
     * nickname or voice editors, reloads the profile so edits made there appear.
     */
    override fun onResume() {
        super.onResume()
        if(!isLocation){
            getData()
        }else{
            isLocation=false
        }
    }
    /**
     * Releases any earlier player first, so a second tap restarts playback on a fresh player;
     * playback starts only once asynchronous preparation finishes.
     */
    fun playVoice(){
        releaseMediaPlayer()
        mp = MediaPlayer()
        mp?.setDataSource(voiceUrl)
        mp?.prepareAsync()
        mp?.setOnPreparedListener { mediaPlayer -> mediaPlayer.start() }
        mp?.setOnCompletionListener {
            it.release()
            // a released player must not be queried again
            if (mp === it) mp = null
        }

    }
    private fun pauseVoice(){
        if(mp != null){
            if (mp!!.isPlaying)
                mp!!.pause()
        }
    }
    /**
     * Stops only a playing player and keeps it; a stopped MediaPlayer must be prepared again
     * before it can restart.
     */
    fun stopMediaPlayer(){
        if(mp != null){
            if (mp!!.isPlaying)
                mp!!.stop()
        }
    }

    /**
     * Setting mp to null after release makes repeated calls, such as onDestroy after a finished
     * clip, do nothing.
     */
    fun releaseMediaPlayer(){
        if(mp != null){
            mp!!.release()
            mp = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseMediaPlayer()
    }
    /**
     * Set to today in initData; fl_birth reads them to place the date picker.
     */
    var day : Int = 0
    var month : Int= 0
    var year : Int=0
    /**
     * Refills the form from the server's copy of the profile and rebuilds the tag chips each time;
     * on error the trace is only printed and the fields stay as they were.
     */
    fun getData(){
        Network.getPeipeiAuthApi().getMyProfile().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).bindLifeCycle(this).subscribe(
            BiConsumer { response, error ->
                if (response != null) {
                    tv_nickname.text=response.data.nickname
                    // Only "1" shows "男"; "0", null or any other value shows "女".
                    if(TextUtils.equals("1",response.data.gender)){
                        tv_gender.text="男"
                    }else{
                        tv_gender.text="女"
                    }
                    tv_area.text=response.data.location
                    // Shows only the first ten characters, e.g. "1990-03-25T00:00:00" becomes
                    // "1990-03-25"; a value of ten characters or fewer leaves tv_birth as it was.
                    if(response.data.date_of_birth != null && response.data.date_of_birth.length>10){
                        tv_birth.text=response.data.date_of_birth.substring(0,10)
                    }
                    if (response.data.voice_url == null)
                    voiceUrl=""
                    else
                        voiceUrl=response.data.voice_url
                    // INVISIBLE keeps the player row's space in the layout while tv_voice shows in
                    // its place.
                    if (TextUtils.isEmpty(voiceUrl)){
                        csl_voice.visibility = View.INVISIBLE
                        tv_voice.visibility = View.VISIBLE
                    }else{
                        csl_voice.visibility = View.VISIBLE
                        tv_length.text= response.data.voice_duration.toString()
                        tv_voice.visibility = View.INVISIBLE
                    }
                    if (response.data.tags.size >0 ){
                        rv_tags.visibility = View.VISIBLE
                        tv_tag.visibility = View.GONE
                    }else{
                        rv_tags.visibility = View.GONE
                        tv_tag.visibility = View.VISIBLE
                    }
                    // Cleared first because onResume calls getData again and again, and chips
                    // would otherwise pile up.
                    rv_tags.removeAllViews()
                    for(i in 0 until response.data.tags.size){
                        addView(rv_tags, response.data.tags[i].tag,layoutParams)
                    }
                    tv_constellation.text=response.data.sign
                    tv_autograph.text=response.data.signature
                }
                if (error != null) {
                    error.printStackTrace()
                }
            }
        )
    }
    /**
     * The grid holds at most six albums and shows the add tile only while there is room: 0 albums
     * give just the tile, 4 give four photos and the tile, 8 give the first six with no tile.
     */
    fun getAlbums(){
        Network.getPeipeiAuthApi().getMyAlbums().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).bindLifeCycle(this).subscribe(
            BiConsumer { response, error ->
                if (response != null) {
                     // Clearing and refilling the same list keeps multiTypeAdapter.items pointing
                     // at item, which deleteAlbum edits by position.
                     item.clear()
                     if (response.data.size==0){
                         item.add(EmptyBean())
                         multiTypeAdapter.items=item
                         multiTypeAdapter.notifyDataSetChanged()
                    } else if (response.data.size >= 6){
                         item.addAll(response.data.subList(0,6))
                         multiTypeAdapter.items=item
                         multiTypeAdapter.notifyDataSetChanged()
                    } else{
                         item.addAll(response.data)
                         item.add(EmptyBean())
                         multiTypeAdapter.items=item
                         multiTypeAdapter.notifyDataSetChanged()
                     }
                }
                if (error != null) {
                    error.printStackTrace()
                }
            }
        )
    }
    /**
     * The dialog picks its action by index: 0 opens the full-screen viewer and 1 deletes the
     * album.
     */
    private fun showList(url : String,id:String,position : Int ){
        val items= arrayOf("查看大图","删除图片")
        val builder = AlertDialog.Builder(this)
        builder.setItems(items) { dialogInterface, i ->
            when (i) {
                0 -> {
                    // list is reused across calls, so it is cleared to hold only this URL, opened
                    // at position 0.
                    list.clear()
                    list.add(url)
                    val intent = Intent(this, MultiplePhotoViewActivity::class.java)


                    intent.putExtra(
                        "MULTIPLE_PHOTO_VIEW_PAGER_CURRENT_POSITION",
                        0
                    )
                    intent.putStringArrayListExtra("MULTIPLE_PHOTO_URI", list)
                    startActivity(intent)
                }
                1 -> {
                     deleteAlbum(id,position)

                }

            }

        }

        val dialog = builder.create()
        dialog.show()
    }
    /**
     * position is the adapter index captured when the dialog opened, and on success the item is
     * removed locally without a reload. Example: with six photos and no tile, deleting one leaves
     * five, so a tile is appended, giving six items again.
     */
    fun deleteAlbum(id : String,position: Int){
        Network.getPeipeiAuthApi().deleteAlbum(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).bindLifeCycle(this).subscribe(
            BiConsumer { response, error ->
                if (response != null) {

                     item.removeAt(position)
                    var hasAddTile =false
                   for (i in 0 until item.size){
                       if (item[i] is EmptyBean)
                           hasAddTile=true
                   }
                    if (item.size < 6 && !hasAddTile){
                        item.add(EmptyBean())
                    }
                     multiTypeAdapter.items=item
                     multiTypeAdapter.notifyDataSetChanged()
                }
            }
        )
    }
    /**
     * Picks one image with a 1:1 crop and compression; the result comes back to onActivityResult
     * under PictureConfig.CHOOSE_REQUEST.
     */
    fun openGalley(){
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage()) // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎，必传项
            .isWeChatStyle(true)// 是否开启微信图片选择风格
            .isUseCustomCamera(true) // 是否使用自定义相机
            .isWithVideoImage(true) // 图片和视频是否可以同选,只在ofAll模式下有效
            .maxSelectNum(1) // 最大图片选择数量 int
            .minSelectNum(1) // 最小选择数量 int
            .isWithVideoImage(false) // 图片和视频是否可以同选,只在ofAll模式下有效
            .isCompress(true) // 是否压缩 true or false
            .imageSpanCount(4) // 每行显示个数 int
            .isReturnEmpty(false) // 未选择数据时点击按钮是否可以返回 true or false
            .closeAndroidQChangeWH(true) //如果图片有旋转角度则对换宽高,默认为true 图片左转90度后,宽高需要对换为原图尺寸
            .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q()) // 如果视频有旋转角度则对换宽高,默认为false 视频旋转90度后,宽高不需要对换为原视频尺寸
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 设置相册缩略图横竖屏模式 int
            .selectionMode(PictureConfig.SINGLE) //  单选 or 多选 PictureConfig.SINGLE PictureConfig.MULTIPLE
            .isEnableCrop(true)// 是否裁剪 true or false
            .withAspectRatio(1, 1) // 裁剪比例 如16:9 3:2 3:4 1:1 可自定义  int
            .showCropFrame(true) // 是否显示裁剪边框 true or false
            .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
            .isDragFrame(true)// 是否可拖动裁剪框(固定) true or false
            .isPreviewImage(true)// 是否可预览图片 true or false
            .isEnablePreviewAudio(true) // 是否可播放音频 true or false
            .isCamera(true) // 是否显示拍照按钮 true or false
            .isZoomAnim(true) // 图片列表点击缩放效果 默认true
            .synOrAsy(true) //同步true或异步false 压缩 默认同步
            .cutOutQuality(90)// 裁剪输出质量 默认100 int
            .minimumCompressSize(100) // 小于100kb的图片不压缩 int
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }
    /**
     * Each call resends every field set earlier on this screen; a response with error set shows
     * its message as a toast, and a failed call is only printed.
     */
    fun changeProfile(key : String,value :String){
        map[key]=value
        Network.getPeipeiAuthApi().changeProfile(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).bindLifeCycle(this).subscribe(
            BiConsumer { response, error ->
                if (response != null) {
                    if (response.error){
                        ToastUtil.showToast(this, response.message)
                    }
                }
                if (error != null) {
                    error.printStackTrace()
                }
            }
        )
    }
    /**
     * Registers the uploaded path with the server, then reloads the grid so the new photo and the
     * tile state come from the server.
     */
    fun addImage(path : String){
        Network.getPeipeiAuthApi().postImages(path).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).bindLifeCycle(this).subscribe(
            BiConsumer { response, error ->
                if (response != null) {
                getAlbums()
                }
                if (error != null) {
                    error.printStackTrace()
                }
            }
        )
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Dispatches on the result code first and only then on the request code; CHOOSE_REQUEST is
        // the code passed to forResult in openGalley.
        when (resultCode) {
            Activity.RESULT_OK ->// 图片、视频、音频选择结果回调
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {

                    // With single selection there is one item, and cutPath is used because
                    // openGalley turns cropping on.
                    var selectList = PictureSelector.obtainMultipleResult(data)
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的

                    Runnable {
                        // run() executes the block at once on the calling thread; no new thread is
                        // started.
                        upLoadImage(selectList[0].cutPath)
                    }.run()
                }
                else -> {
                }
            }
        }
        // This branch checks only result code 1001, not the request code 100 that fl_area uses; a
        // null intent leaves the area unchanged.
        when(resultCode){
            1001->{
               if (data == null){
                   return
               }
                val location =data.getStringExtra("LOCATION")
                data.getStringExtra("LOCATION_ID")
                tv_area.text=location
                changeProfile("location",location!!)
            }
        }

    }
    override fun initView() {
        // One intent is shared by the autograph and nickname handlers: each click overwrites
        // PROFILE_CHANGE_TYPE and TITLE and drops the CONTENT of the other.
        val intent =Intent(this, ContentChangeActivity::class.java)
        // Sets isLocation before leaving so onResume after the chooser skips its reload; the
        // chooser's answer arrives in onActivityResult.
        fl_area.setOnClickListener {
            isLocation=true
            val intent =Intent(this, CityChooseActivity::class.java)
            startActivityForResult(intent,100)
        }
        fl_autograph.setOnClickListener {
            intent.removeExtra("CONTENT")
            intent.putExtra("PROFILE_CHANGE_TYPE","PROFILE_AUTOGRAPH")
            // The placeholder "点击添加" counts as no content, so the editor opens empty rather than
            // showing the placeholder.
            if(!TextUtils.equals(tv_autograph.text.toString(),"点击添加")){
                intent.putExtra("CONTENT",tv_autograph.text.toString())
            }
            intent.putExtra("TITLE","个人签名")
            startActivity(intent)
        }
        fl_tag.setOnClickListener {
            val intent =Intent(this, AddTagActivity::class.java)
            startActivity(intent)
        }
        // currentType must be set before show so optionsListener knows which field the chosen
        // index belongs to.
        fl_constellation.setOnClickListener {
            currentType=1
            pvCustomOptions.setPicker(constellationList)
            pvCustomOptions.show()
        }
        // Opens the picker on the date held in year, month and day, not on the birthday shown in
        // tv_birth.
        fl_birth.setOnClickListener {
            val selectedDate = Calendar.getInstance()
            selectedDate[year, month] = day
            pvCustomLunar.setDate(selectedDate)
            pvCustomLunar.show()
        }
        fl_gender.setOnClickListener {
            currentType=0
            pvCustomOptions.setPicker(genderList)
            pvCustomOptions.show()
        }
        fl_voice.setOnClickListener {
            val intent =Intent(this, VoiceRecordActivity::class.java)
            startActivity(intent)
        }
        fl_nick_name.setOnClickListener {
            intent.removeExtra("CONTENT")
            intent.putExtra("PROFILE_CHANGE_TYPE","PROFILE_NICK_NAME")
            if(!TextUtils.equals(tv_nickname.text.toString(),"点击添加")){
                intent.putExtra("CONTENT",tv_nickname.text.toString())
            }
            intent.putExtra("TITLE","昵称")
            startActivity(intent)
        }
    }

    /**
     * Back only finishes the screen; each field has already been sent through changeProfile when
     * it changed.
     */
    override fun initToolBar() {
        tv_title.text="修改资料"
        fl_back.setOnClickListener {
            finish()
        }
    }

    /**
     * Layout whose views the synthetic properties used here, such as rv_picture and tv_birth,
     * refer to.
     */
    override fun initLayout(): Int {
        return R.layout.activity_change_profile
    }

    override fun widgetClick(view: View) {

    }

    override fun releaseResource() {
    }
}
