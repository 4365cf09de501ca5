/*
 * Records a voice clip while the user holds a button, shows the elapsed time and cuts the take off
 * at ten seconds. Takes of five seconds or more become uploadable. The upload sends the file to
 * object storage through OssServiceUtil, writes the returned key and a duration to the profile
 * API, and then closes the screen. Control runs from initView (recorder listener, permission
 * check) to StartListener (touch handling), then from the recorder's onStop into setBtnUpload, and
 * from the upload button through upLoadVoice to upload. The recorder, the last take's path and the
 * displayed seconds are fields shared along this path.
 */
package privilin.com.peipei.ui.voice

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.pm.PackageManager
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.aliyun.common.utils.ToastUtil

import io.reactivex.functions.BiConsumer

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.network.Network
import privilin.com.peipei.utils.AudioRecoderUtils
import privilin.com.peipei.utils.OssServiceUtil
import privilin.com.peipei.utils.VoicePermissionUtil

class VoiceRecordActivity : BaseActivity() {

    lateinit var audioRecoderUtils: AudioRecoderUtils
    /**
     * Whole seconds of the running take, refreshed on each recorder update; upload later sends it
     * as the duration.
     */
    var currentTime: Long = 0
    lateinit var drawble: AnimationDrawable
    lateinit var filePath: String
    var isTimeOut: Boolean = false
    var mPlayer: MediaPlayer? = null
    /**
     * Length of the last finished take in milliseconds, as given by the recorder's onStop.
     */
    internal var time: Long = 0

    /**
     * Gates the touch handler in StartListener; tapping tv_record sets it back to true.
     */
    var canRecord: Boolean = true

    /**
     * Must match the check in onRequestPermissionsResult, or a grant would never start the touch
     * handler.
     */
    internal val VOICE_REQUEST_CODE = 66

    var voiceAnimatorSet: AnimatorSet = AnimatorSet()

    val OSS_ENDPOINT = "http://oss-cn-shanghai.aliyuncs.com"
    val BUCKET_NAME = "sample-assets"

    override fun widgetClick(v: View) {

    }

    override fun initToolBar() {
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {  finish() }
    }

    override fun initView() {
        audioRecoderUtils = AudioRecoderUtils()
        audioRecoderUtils.setOnAudioStatusUpdateListener(object : AudioRecoderUtils.OnAudioStatusUpdateListener {
            // For example, an update at 10350 ms stops the recorder, flags the timeout and shows
            // 10 with the ten-or-more format; at 9999 ms the count is 9 and the other format is
            // used.
            override fun onUpdate(db: Double, time: Long) {
                if (time >= 10000) {
                    audioRecoderUtils.stopRecord()
                    isTimeOut = true
                }
                currentTime = time/1000
                if (currentTime < 10) {
                    findViewById<TextView>(R.id.tv_time).setText(
                            String.format(resources.getString(R.string.voice_time_less_than_ten), currentTime))
                } else {
                    findViewById<TextView>(R.id.tv_time).setText(
                            String.format(resources.getString(R.string.voice_time_more_than_ten), currentTime))
                }
            }

            override fun onStop(filePath: String, totalTime: Long) {
                setBtnUpload(filePath, totalTime)
            }
        })
        // Clears the time label and re-enables recording so the user can start a new take.
        findViewById<TextView>(R.id.tv_record).setOnClickListener {
            findViewById<TextView>(R.id.tv_time).setText("00:00")
            canRecord = true
        }

        requestPermissions()
    }

    override fun initLayout(): Int {
        return R.layout.activity_voice_record
    }

    override fun initData() {

    }

    override fun releaseResource() {

    }

    /**
     * Runs from the recorder's onStop and decides whether the finished take may be uploaded.
     * Integer division means 4999 ms counts as 4 s and is refused, while 5000 ms counts as 5 s and
     * arms the upload button with this path and length.
     */
    fun setBtnUpload(file: String, time: Long) {
        this.filePath = file
        this.time = time
        if (time / 1000 < 5) {
            Toast.makeText(this, "录音时间太短，请重新录制！", Toast.LENGTH_SHORT).show()
            // filePath is now the refused take: an earlier take's upload goes with it
            findViewById<TextView>(R.id.tv_upload).setOnClickListener(null)
        } else {
            findViewById<TextView>(R.id.tv_upload).setOnClickListener { upLoadVoice(filePath, time) }
        }
    }

    private fun requestPermissions(){
        // With permission already held, touch recording is installed at once; otherwise it waits
        // for the permission result.
        if(VoicePermissionUtil.isHasPermission(this)){
             StartListener()
        }else{
            ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO),VOICE_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode:Int, permissions:Array<String> , grantResults:IntArray) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            if(requestCode == VOICE_REQUEST_CODE){
                // Both grants are needed, in the order requested: storage first, then audio.
                if(grantResults.size >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    StartListener()
                }else{
                    Toast.makeText(this , "请打开录音权限进行录音" , Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * Uploads under a fresh key from createUploadVoiceTask. When the storage callback reports the
     * stored path, it switches to the UI thread and hands that path to upload.
     */
    fun upLoadVoice(path: String, time: Long) {
        OssServiceUtil.getInstance().init(BUCKET_NAME, OSS_ENDPOINT)
        OssServiceUtil.getInstance().asyncPutImage(createUploadVoiceTask(), path)
        OssServiceUtil.getInstance().setResultCallBack(object : OssServiceUtil.picResultCallback {
            override fun getPicData(response: PutObjectResult, newPath: String?) {
                runOnUiThread {
                    Log.e("EEEEEE", "----" + newPath)
                    upload(newPath!!)
                }
            }
        })
    }

    fun upload(path: String) {
        val map = mutableMapOf<String, String>()
        // Strips the fixed URL prefix so that only the object key is saved in the profile.
        map.put("voice", path.replace("http://sample-assets.oss.example/", ""))
        // The duration sent is the last whole-second count shown on screen, not the millisecond
        // length passed to setBtnUpload.
        map.put("voice_duration", "" + currentTime)
        Log.e("EEEEE", "------" + map["voice"])
        Network.getPeipeiAuthApi().changeProfile(map)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(BiConsumer { t: PeiPeiResourceApiResponse<Any>?, e: Throwable? ->
                    if (t != null) {
                        ToastUtil.showToast(this, "上传成功")
                        finish()
                    }
                    if (e != null) {
                        e.printStackTrace()
                    }
                })
    }

    fun createUploadVoiceTask(): String {
        // Key from epoch seconds and a random part, e.g. "audio/1234_<uuid>.mp3", so two uploads in
        // the same second keep their own keys.
        return "audio/" + (System.currentTimeMillis() / 1000).toString() + "_" + java.util.UUID.randomUUID() + ".mp3"
    }

    /**
     * Sets up the looping record animation and the press-and-hold handler. Pressing starts
     * recording and the pulse, and releasing stops both. Other touch actions are consumed without
     * effect.
     */
    fun StartListener() {
        findViewById<ImageView>(R.id.iv_record).setBackgroundResource(R.drawable.voicegif)
        drawble = findViewById<ImageView>(R.id.iv_record).background as AnimationDrawable
        drawble.setOneShot(false)

        findViewById<ImageView>(R.id.iv_record).setOnTouchListener { v, event ->
            if (!canRecord) {
                return@setOnTouchListener true
            }
            // Any clip still playing is stopped and released before a new take, so playback and
            // recording never overlap.
            if (mPlayer != null) {
                if (mPlayer!!.isPlaying()) {
                    mPlayer!!.stop()
                    mPlayer!!.release()
                    mPlayer = null
                }
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    drawble.start()
                    audioRecoderUtils.startRceord()
                    floatAnim(findViewById<ImageView>(R.id.iv_voice))
                }
                MotionEvent.ACTION_UP -> {
                    findViewById<ImageView>(R.id.iv_record).setBackgroundResource(R.drawable.voicegif)
                    drawble.stop()
                    audioRecoderUtils.stopRecord()
                    stopAnim()
                }
            }
            return@setOnTouchListener true
        }
    }

    /**
     * Replaces the idle label with the voice icon and pulses it on both axes between 1.0 and 1.5
     * scale, once per second, repeating until cancelled.
     */
    private fun floatAnim(view: View) {
        findViewById<ImageView>(R.id.iv_voice).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.tv_voice).setVisibility(View.GONE)
        // A new set is made on each press so that stopAnim cancels the one currently running.
        voiceAnimatorSet = AnimatorSet()
        val animatorList = ArrayList<Animator>()
        val objectAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.5f, 1.0f)
        objectAnimatorY.setDuration(1000L)
        objectAnimatorY.setRepeatCount(ObjectAnimator.INFINITE)
        objectAnimatorY.setRepeatMode(ObjectAnimator.RESTART)
        objectAnimatorY.start()
        animatorList.add(objectAnimatorY)
        val objectAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.5f, 1.0f)
        objectAnimatorX.setDuration(1000L)
        objectAnimatorX.setRepeatCount(ObjectAnimator.INFINITE)
        objectAnimatorX.setRepeatMode(ObjectAnimator.RESTART)
        objectAnimatorX.start()
        animatorList.add(objectAnimatorX)
        voiceAnimatorSet.playTogether(animatorList)
        voiceAnimatorSet.start()
    }

    /**
     * Cancels the pulse and restores the idle label, reversing floatAnim's visibility swap.
     */
    fun stopAnim() {
        voiceAnimatorSet.cancel()
        findViewById<ImageView>(R.id.iv_voice).setVisibility(View.GONE)
        findViewById<TextView>(R.id.tv_voice).setVisibility(View.VISIBLE)
    }

    fun showAnimation() {
        ObjectAnimator.ofFloat()
        // The icon scales from nothing to 1.5 times its size about its own centre over one second,
        // with reverse as the repeat mode.
        var scaleAnimation = ScaleAnimation(0.0f, 1.5f, 0.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.setDuration(1000L)
        scaleAnimation.repeatMode = Animation.REVERSE
        findViewById<ImageView>(R.id.iv_voice).setAnimation(scaleAnimation)
        findViewById<ImageView>(R.id.iv_voice).startAnimation(scaleAnimation)
    }
}
