package privilin.com.peipei.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object VoicePermissionUtil {

    /** Whether recording a voice clip to storage is allowed: microphone and storage granted. */
    @JvmStatic
    fun isHasPermission(context: Context): Boolean =
        arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE).all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
}
