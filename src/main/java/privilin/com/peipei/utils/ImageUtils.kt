package privilin.com.peipei.utils

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import java.io.File
import java.io.InputStream
import java.io.OutputStream

object ImageUtils {

    /**
     * Copies a downloaded file into the public gallery (videos for .mp4, pictures otherwise).
     * Returns false when there is no such file or it can't be written.
     */
    @JvmStatic
    fun saveFileToAlbum(context: Context, path: String?): Boolean {
        val file = path?.let { File(it) }
        if (file == null || !file.isFile) return false
        val video = file.name.endsWith(".mp4", ignoreCase = true)
        return file.inputStream().use { input ->
            insertIntoAlbum(context, file.name, if (video) "video/mp4" else mimeOf(file.name), input) != null
        }
    }

    /** Writes [input] as a new gallery entry named [name]; returns its uri, or null on failure. */
    @JvmStatic
    fun insertIntoAlbum(context: Context, name: String, mimeType: String, input: InputStream): Uri? =
        insertIntoAlbum(context, name, mimeType) { out -> input.copyTo(out) }

    internal fun insertIntoAlbum(context: Context, name: String, mimeType: String, write: (OutputStream) -> Unit): Uri? {
        val video = mimeType.startsWith("video/")
        val collection = if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            if (Build.VERSION.SDK_INT >= 29) {
                put(MediaStore.MediaColumns.RELATIVE_PATH,
                    (if (video) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES) + "/PeiPei")
            }
        }
        val resolver = context.contentResolver
        return try {
            val uri = resolver.insert(collection, values) ?: return null
            val out = resolver.openOutputStream(uri)
            if (out == null) {
                resolver.delete(uri, null, null)
                return null
            }
            out.use(write)
            uri
        } catch (e: Exception) {
            Log.e("ImageUtils", "saving $name to the album failed", e)
            null
        }
    }

    private fun mimeOf(name: String): String = when (name.substringAfterLast('.', "").lowercase()) {
        "png" -> "image/png"
        "gif" -> "image/gif"
        "webp" -> "image/webp"
        else -> "image/jpeg"
    }
}

/** Saves the bitmap into the gallery as a PNG and tells the user how it went. */
fun saveImg(bitmap: Bitmap, activity: Activity) {
    val uri = ImageUtils.insertIntoAlbum(activity, "peipei_${System.currentTimeMillis()}.png", "image/png") { out ->
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
    }
    Toast.makeText(activity, if (uri != null) "保存成功" else "保存失败", Toast.LENGTH_SHORT).show()
}
