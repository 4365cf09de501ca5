/*
 * Builds file paths for captured images, camera shots and recorded videos on external storage, and
 * paths for cached videos under the app's cache folder. Each create method first makes its target
 * folder if it is missing, then returns a File named by a timestamp to the second. The returned
 * file itself is not created. Cache paths nest as cache/video/<folder>/<name>.mp4, and deleteFiles
 * empties and removes one such folder.
 */
package privilin.com.peipei.utils

import android.content.Context
import android.os.Environment
import android.util.Log

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

object FileUtils {


    /**
     * Resolved once, when the object is first used; every create method places its own subfolder
     * under this path.
     */
    private val rootFolderPath: String = Environment.getExternalStorageDirectory().absolutePath +
            "${File.separator}belbezo"

    /**
     * Names follow QSM_yyyyMMdd_HHmmss.jpg, or QSM_yyyyMMdd_HHmmss_CROP.jpg when isCrop is true,
     * so two calls within the same second with the same flag give the same path.
     */
    fun createImageFile(isCrop: Boolean = false): File? {
        var result: File? = null
        try {
            val imageFolder = File("$rootFolderPath${File.separator}PeiPei")
            if (!imageFolder.exists()) {
                // Also creates any missing parent folders, including the root folder.
                imageFolder.mkdirs()
            }
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            var imageFileName: String
            if (isCrop){
                imageFileName = "QSM_$timeStamp" + "_CROP.jpg"
            }else{
                imageFileName = "QSM_$timeStamp.jpg"
            }
            result = File(imageFolder.absolutePath + File.separator + imageFileName)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }

    /**
     * Works like createImageFile, but the caller picks the subfolder and the name takes the IMG_
     * prefix.
     */
    fun createCameraFile(folderName: String = "camera1"): File? {
        var result: File? = null
        try {
            val imageFolder = File("$rootFolderPath${File.separator}$folderName")
            if (!imageFolder.exists()) {
                imageFolder.mkdirs()
            }
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val imageFileName = "IMG_$timeStamp.jpg"
            result = File(imageFolder.absolutePath + File.separator + imageFileName)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }

    /**
     * Uses the same timestamp naming with a VIDEO_ prefix and an .mp4 extension, in the video
     * subfolder.
     */
    fun createVideoFile(): File? {
        var result: File? = null
        try {
            val videoFolder = File("$rootFolderPath${File.separator}video")
            if (!videoFolder.exists()) {
                videoFolder.mkdirs()
            }
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val videoFileName = "VIDEO_$timeStamp.mp4"
            result = File(videoFolder.absolutePath + File.separator + videoFileName)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }

    private fun getParentFile(context: Context): File? {
        // When externalCacheDir is null, this falls back to the internal cache.
        return context.externalCacheDir ?: context.cacheDir
    }

    fun getVideoCacheDir(context: Context): File {
        // Builds a path only; this directory is not created here.
        return File(FileUtils.getParentFile(context), "video")
    }

    fun getVideoDir(context: Context, folder: String): File {
        return File(getVideoCacheDir(context), folder)
    }


    /**
     * Deletes only the direct children of the folder. A non-empty subfolder fails to delete and is
     * logged, and then the final folder delete fails as well. If the folder is missing, list()
     * returns null and only the final delete runs and logs.
     */
    fun deleteFiles(folder: String, context: Context) {
        val folderFile: File = File(getVideoCacheDir(context), folder)
        val files: Array<String>? = folderFile.list()
        if (files != null) {
            for (file in files) {
                if (!File(folderFile, file).delete())
                    Log.e("MSH", "delete $file failed!")
            }
        }

        if (!folderFile.delete())
            Log.e("MSH", "delete $folderFile failed!")
    }

    /**
     * The name is MD5.encodeKey(url) plus .mp4; it is computed twice, once for the log and once
     * for the return value.
     */
    fun getVideoFileName(url: String): String{
        Log.e("MSH", MD5.encodeKey(url)+".mp4")
        return MD5.encodeKey(url)+".mp4"

    }

    /**
     * Resolves to <cache>/video/<folder>/<name from url>.mp4.
     */
    fun getVideoFile(folder: String, url: String, context: Context): File{
        return File(getVideoDir(context, folder), getVideoFileName(url))
    }

}
