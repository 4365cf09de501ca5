/*
 * Switches the device torch on and off through one shared instance from get(), which remembers the
 * on/off state between calls. On API 23 and above, CameraManager sets torch mode on the first
 * listed camera id. Below that, a Camera is opened and its flash mode is set, and that camera
 * stays open while the torch is lit.
 */
package privilin.com.peipei.utils

import android.content.Context
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.os.Build

class FlashUtils {

    companion object {
        fun get(): FlashUtils {
            return Holder.instance
        }
    }

    private var isFlashOn = false

    /**
     * The camera that holds the torch on below API 23, released when the torch goes off.
     */
    private var camera: Camera? = null

    /**
     * Holder is initialised only on the first get(), so a single instance is created.
     */
    private object Holder {
        val instance = FlashUtils()
    }

    @Throws(CameraAccessException::class)
    fun toggle(context: Context) {
        if (Build.VERSION.SDK_INT >= 23) {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            cameraManager.setTorchMode(cameraManager.cameraIdList[0], !isFlashOn)
            // The flag flips only after setTorchMode returns, so a thrown CameraAccessException
            // leaves isFlashOn unchanged.
            isFlashOn = !isFlashOn
        } else {
            val camera = this.camera ?: Camera.open()
            val cameraParams = camera.parameters
            if (isFlashOn) {
                cameraParams.flashMode = Camera.Parameters.FLASH_MODE_OFF
            } else {
                cameraParams.flashMode = Camera.Parameters.FLASH_MODE_TORCH
            }
            isFlashOn = !isFlashOn
            camera.parameters = cameraParams
            // Holding the camera keeps the torch lit; turning the torch off releases the camera so
            // it can be opened again.
            if (isFlashOn) this.camera = camera else { camera.release(); this.camera = null }
        }
    }

}
