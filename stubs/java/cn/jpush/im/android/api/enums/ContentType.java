// Stand-in for the Jiguang JMessage IM SDK (cn.jpush.im): kinds of message content.
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, image, voice, custom, prompt
}
