// Stand-in for the AliyunPlayer SDK's AliPlayer (native renderer, not served): see IPlayer.
package com.aliyun.player;

public interface AliPlayer extends IPlayer {
}
