// Stand-in for the Jiguang JMessage IM SDK (cn.jpush.im): whether a message was sent or received.
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send, receive
}
