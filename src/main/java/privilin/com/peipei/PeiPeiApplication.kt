/*
 * Sets up the app process: the class records itself as a static instance while it is being
 * constructed, loads extra dex files before startup, and then initializes storage, notification
 * channels, screen size, image loading and the messaging, push, analytics, crash-report and share
 * SDKs in onCreate. The companion object exposes that instance, a context, and a video cache proxy
 * that is built on first use. SceneListener maps deep-link scene paths to activities. The class
 * also supplies a lazy Kodein container and the CameraX configuration.
 */
package privilin.com.peipei

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Resources
import android.os.Build
import android.os.StrictMode
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import androidx.multidex.MultiDex

import cn.jiguang.jmlinksdk.api.JMLinkAPI
import cn.jpush.android.api.JPushInterface
import cn.jpush.im.android.api.JMessageClient

import com.danikula.videocache.HttpProxyCacheServer
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.listener.RequestListener
import com.mob.MobSDK
import com.mob.moblink.MobLink
import com.mob.moblink.RestoreSceneListener
import com.mob.moblink.Scene
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig

import iknow.android.utils.BaseUtils

import io.reactivex.plugins.RxJavaPlugins

import me.jessyan.autosize.AutoSize

import nl.bravobit.ffmpeg.FFmpeg

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.androidModule

import privilin.com.peipei.network.FrescoTraceListener
import privilin.com.peipei.ui.chat.JChat.StorageUtil
import privilin.com.peipei.ui.profile.OtherUserProfileActivity
import privilin.com.peipei.ui.video.NewAliVideoPlaerActivity
import privilin.com.peipei.ui.video.test.MyFileNameGenerator

class PeiPeiApplication : Application(), KodeinAware, CameraXConfig.Provider {
    /**
     * Runs inside the constructor, before attachBaseContext and onCreate, so the companion's proxy
     * getter can rely on instance from then on.
     */
    init {
        initInstance()
    }

    @JvmField
    var screenWidth: Int = 0
    @JvmField
    var screenHeight: Int = 0
    fun initInstance(){
        instance = this
    }
    /**
     * The container is built on first access; with allowSilentOverride = false, a binding that
     * redefines an existing one must be marked as an override explicitly.
     */
    override val kodein: Kodein = Kodein.lazy(allowSilentOverride = false) {
        import(androidModule(this@PeiPeiApplication))
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Loads the secondary dex files before onCreate runs, so classes stored in them are
        // available to the SDK setup below.
        MultiDex.install(this)
    }
    override fun onCreate() {
        super.onCreate()

        // mContext is lateinit, so reading it before this line throws
        // UninitializedPropertyAccessException.
        mContext = this
        StorageUtil.init(this, null)
        // Channels exist only from API 26, which createNotificationChannel requires; chat messages
        // get high importance and system notices get default importance.
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel("message", "聊天信息",
                NotificationManager.IMPORTANCE_HIGH
            )
            createNotificationChannel("system", "系统通知",
                NotificationManager.IMPORTANCE_DEFAULT
            )
        }
        BaseUtils.init(this)
        initFFmpegBinary(this)
        val resources: Resources = applicationContext.resources
        // Pixel size in the orientation at startup; nothing shown updates it later.
        val dm: DisplayMetrics= resources.getDisplayMetrics()
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels
        JMessageClient.init(this,true)
        Log.e("LOG_TAG", "LOG_TAGINIT")
        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET")
        // Reports the privacy-policy grant as accepted, with no callback.
        MobSDK.submitPolicyGrantResult(true,null)
        AutoSize.initCompatMultiProcess(this)
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true)
        val configBuilder = ImagePipelineConfig.newBuilder(this)
        // Fresco takes a set of listeners; here it holds only the trace listener, and initialize
        // must run before any Fresco view loads an image.
        val listeners = HashSet<RequestListener>()
        listeners.add(FrescoTraceListener())
        configBuilder.setRequestListeners(listeners)
        Fresco.initialize(this, configBuilder.build())
        JPushInterface.init(this)
        JPushInterface.setDebugMode(true)
        JMLinkAPI.getInstance().setDebugMode(true)
        JMLinkAPI.getInstance().init(applicationContext)
        UMConfigure.setLogEnabled(true)
       UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "umeng",
           UMConfigure.DEVICE_TYPE_PHONE, "")

        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET","https://api.weibo.com/oauth2/default.html");
        MobLink.setRestoreSceneListener(SceneListener())
        // Without a global handler, RxJava passes errors it cannot deliver to the thread's
        // uncaught-exception handler; here they are only printed.
        RxJavaPlugins.setErrorHandler { t -> t?.printStackTrace() }
    }
    /**
     * Matches the path exactly with null-safe TextUtils.equals, so "/video_list_page" opens
     * NewAliVideoPlaerActivity, "/mine_info_page" opens OtherUserProfileActivity, and any other or
     * null path opens MainActivity.
     */
    inner class SceneListener : RestoreSceneListener {

        override fun willRestoreScene(scene: Scene): Class<out Activity> {
            return when {
                TextUtils.equals("/video_list_page", scene.path) ->
                        NewAliVideoPlaerActivity::class.java
                TextUtils.equals("/mine_info_page", scene.path) ->
                        OtherUserProfileActivity::class.java
                else -> MainActivity::class.java
            }
        }
        override fun completeRestore(scene: Scene) {
        }

        override fun notFoundScene(scene: Scene) {
        }
    }

    /**
     * Backing store for the companion's proxy, null until the first read of that getter.
     */
    private var proxy: HttpProxyCacheServer? = null

    companion object {
       lateinit var instance: PeiPeiApplication
        lateinit var mContext: Context

        // 首次访问时创建视频缓存代理
        val proxy: HttpProxyCacheServer
            get() = if (instance.proxy == null) {
                // The first read builds the proxy and stores it on the instance; each later read
                // returns that same object.
                instance.proxy = instance.newProxy()
                instance.proxy!!
            } else {
                instance.proxy!!
            }
    }

        private fun newProxy(): HttpProxyCacheServer {
        // Caps the cache at 1024 * 1024 * 1024 = 1,073,741,824 bytes and names cached files with
        // MyFileNameGenerator.
        return HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024) // 限制1gb
                // 设置文件命名生成器
                .fileNameGenerator(MyFileNameGenerator())
                .build()
    }
        private  fun initFFmpegBinary(context: Context) {
        val ffmpeg = FFmpeg.getInstance(context)

        // An unsupported CPU architecture is only logged, and startup carries on.
        if (!ffmpeg.isSupported()) {
            Log.e("ZApplication", "Android cup arch not supported!")
        }
    }
        private fun initStrictMode() {
        // Applies only when the build has the debuggable flag: thread violations (disk reads or
        // writes, network) are logged, and leaked SQLite or closable objects are logged and then
        // end the process.
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build()
            )

            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build()
            )
        }
    }
        @RequiresApi(Build.VERSION_CODES.O)
       fun createNotificationChannel(
            channelId: String,
            channelName: String,
            importance: Int
        ) {
            // Creating a channel whose id already exists does not replace its importance.
            val channel = NotificationChannel(channelId, channelName, importance)
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.createNotificationChannel(channel)

        }
        override fun getCameraXConfig(): CameraXConfig {
        // CameraX calls this provider when it initializes, and gets the default Camera2
        // configuration.
        return Camera2Config.defaultConfig()
    }
}
