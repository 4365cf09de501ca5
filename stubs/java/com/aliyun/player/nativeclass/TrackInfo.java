// Stand-in for the AliyunPlayer SDK's media track (native player, not served).
package com.aliyun.player.nativeclass;

public class TrackInfo {
    private final int index;

    public TrackInfo(int index) { this.index = index; }

    public int getIndex() { return index; }
}
