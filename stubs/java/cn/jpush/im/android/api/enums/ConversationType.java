// Stand-in for the Jiguang JMessage IM SDK (cn.jpush.im): kinds of conversation.
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    single, group
}
