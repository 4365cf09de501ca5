package privilin.com.peipei.ui.video.test;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * The feed's player: a JzvdStd that tells whether it is playing, so a tap can pause or resume it.
 */
public class MyVideoPlayer extends JzvdStd {

    public MyVideoPlayer(Context context) {
        super(context);
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPlay() {
        return state == STATE_PLAYING;
    }
}
