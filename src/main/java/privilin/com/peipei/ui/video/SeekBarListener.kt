/*
 * Implements all three SeekBar change callbacks with empty bodies, so progress changes and touch
 * tracking are ignored.
 */
package privilin.com.peipei.ui.video

import android.widget.SeekBar

class SeekBarListener : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }
}
