// Stand-in for the AliyunPlayer SDK's factory (native renderer, not served): creates a player that
// draws nothing and reports its progress to the listeners.
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {
    public static AliPlayer createAliPlayer(Context context) {
        return new SilentPlayer();
    }
}
