package privilin.com.peipei.utils

import android.content.Context
import android.os.Environment
import android.util.Log

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

object FileUtils {


    /**
     * Root for the timestamped files below; the per-context paths further down use the app cache
     * instead.
     */
    private val rootFolderPath: String = Environment.getExternalStorageDirectory().absolutePath +
            "${File.separator}belbezo"

    /**
     * Builds the path only; the file is not created. Null if the try throws.
     */
    fun createImageFile(isCrop: Boolean = false): File? {
        var result: File? = null
        try {
            val imageFile = File("$rootFolderPath${File.separator}PeiPei")
            if (!imageFile.exists()) {
                imageFile.mkdirs()
            }
            // One-second resolution: calls in the same second get the same name.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            var imageFileName: String
            if (isCrop){
                imageFileName = "QSM_$timeStamp" + "_CROP.jpg"
            }else{
                imageFileName = "QSM_$timeStamp.jpg"
            }
            result = File(imageFile.absolutePath + File.separator + imageFileName)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }

    fun createCameraFile(folderName: String = "camera1"): File? {
        var result: File? = null
        try {
            val imageFile = File("$rootFolderPath${File.separator}$folderName")
            if (!imageFile.exists()) {
                imageFile.mkdirs()
            }
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val videoFileName = "IMG_$timeStamp.jpg"
            result = File(imageFile.absolutePath + File.separator + videoFileName)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }

    fun createVideoFile(): File? {
        var result: File? = null
        try {
            val videoFile = File("$rootFolderPath${File.separator}video")
            if (!videoFile.exists()) {
                videoFile.mkdirs()
            }
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val videoFileName = "VIDEO_$timeStamp.mp4"
            result = File(videoFile.absolutePath + File.separator + videoFileName)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }

    private fun getParentFile(context: Context): File? {
        // externalCacheDir is null without usable external storage; then internal cache is used.
        return context.externalCacheDir ?: context.cacheDir
    }

    fun getImageFile(context: Context): File {
        return File(FileUtils.getParentFile(context), "video")
    }

    fun getBookIDImageDir(context: Context, bookid: String): File {
        return File(getImageFile(context), bookid)
    }


    fun deleteFiles(bookid: String, context: Context) {
        val bookidfile: File = File(getImageFile(context), bookid)
        // list() is null when the folder is missing or not a directory.
        val files: Array<String>? = bookidfile.list()
        if (files != null) {
            for (file in files) {
                if (!File(bookidfile, file).delete())
                    Log.e("MSH", "delete $file failed!")
            }
        }

        // A directory deletes only when empty, hence children first; nested subfolders are not
        // emptied, so they and this one fail and are only logged.
        if (!bookidfile.delete())
            Log.e("MSH", "delete $bookidfile failed!")
    }

    fun getImageMD5Name(url: String): String{
        Log.e("MSH", MD5.encodeKey(url)+".mp4")
        return MD5.encodeKey(url)+".mp4"

    }

    fun getImageDir(bookid: String, url: String, context: Context): File{
        return File(getBookIDImageDir(context, bookid), getImageMD5Name(url))
    }

}
