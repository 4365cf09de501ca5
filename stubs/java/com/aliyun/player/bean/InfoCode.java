// Stand-in for the AliyunPlayer SDK's info codes (native player, not served).
package com.aliyun.player.bean;

public enum InfoCode {
    CurrentPosition, LoopingStart
}
