/*
 * Wraps one MediaRecorder session at a time. A non-null recorder field is what marks a recording
 * as running. startRceord prepares the recorder and posts updateTask. That task reruns every 100
 * ms on the main looper while recorder is non-null and reports the level and elapsed time.
 * stopRecord clears recorder first, so the polling ends, then stops and releases the recorder and
 * reports the file once.
 */
package privilin.com.peipei.utils

import android.media.MediaRecorder
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import java.io.File
import kotlin.math.log10

/**
 * Records the microphone to an AAC file under belbezo/voice on external storage. While recording
 * it reports the loudness (dB) and the elapsed time (ms) on the main thread every 100 ms; on stop it
 * reports the file and the total time.
 */
class AudioRecoderUtils {

    /**
     * onUpdate arrives on the main thread. onStop fires once for each recording that actually
     * started, including one stopped before any audio was written.
     */
    interface OnAudioStatusUpdateListener {
        fun onUpdate(db: Double, time: Long)
        fun onStop(filePath: String, totalTime: Long)
    }

    private val folder = File(Environment.getExternalStorageDirectory(), "belbezo${File.separator}voice")
    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnAudioStatusUpdateListener? = null
    private var recorder: MediaRecorder? = null
    private var filePath: String? = null
    /**
     * Measured with elapsedRealtime, so changes to the wall clock do not skew the durations.
     */
    private var startTime = 0L

    private val updateTask = object : Runnable {
        override fun run() {
            val r = recorder ?: return
            // maxAmplitude gives the peak since its previous call. If the recorder rejects the
            // call, 0 is used.
            val amplitude = try { r.maxAmplitude } catch (e: IllegalStateException) { 0 }
            // dB = 20·log10(amplitude). An amplitude of 1000 gives 60 and 32767 gives about 90.3.
            // Values of 0 and 1 map to 0.0, which avoids log10(0) = -infinity.
            val db = if (amplitude > 1) 20 * log10(amplitude.toDouble()) else 0.0
            listener?.onUpdate(db, SystemClock.elapsedRealtime() - startTime)
            if (recorder != null) handler.postDelayed(this, UPDATE_INTERVAL)
        }
    }

    fun setOnAudioStatusUpdateListener(listener: OnAudioStatusUpdateListener) {
        this.listener = listener
    }

    fun startRceord() {
        // A second start while recording is ignored.
        if (recorder != null) return
        folder.mkdirs()
        val file = File(folder, "${System.currentTimeMillis()}.m4a")
        val r = MediaRecorder()
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setOutputFile(file.absolutePath)
            r.prepare()
            r.start()
        } catch (e: Exception) {
            Log.e(TAG, "recording can't start", e)
            r.release()
            return
        }
        recorder = r
        filePath = file.absolutePath
        startTime = SystemClock.elapsedRealtime()
        handler.post(updateTask)
    }

    fun stopRecord() {
        val r = recorder ?: return
        // Cleared before anything else, so an update already queued returns at its null check.
        recorder = null
        handler.removeCallbacks(updateTask)
        // The duration is taken before stop(), which can block.
        val total = SystemClock.elapsedRealtime() - startTime
        try {
            r.stop()
        } catch (e: RuntimeException) {
            // stopped too soon after start: no valid audio was written
            Log.w(TAG, "recording stopped without data", e)
        }
        // Release runs even when stop() threw, and onStop is still called then.
        r.release()
        filePath?.let { listener?.onStop(it, total) }
    }

    companion object {
        private const val TAG = "AudioRecoderUtils"
        private const val UPDATE_INTERVAL = 100L
    }
}
