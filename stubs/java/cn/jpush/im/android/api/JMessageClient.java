// Stand-in for the Jiguang JMessage IM SDK (cn.jpush.im): the client API, backed by the in-process LocalIm.
package cn.jpush.im.android.api;

import android.content.Context;

import java.util.List;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {
    public static void init(Context context, boolean msgRoaming) {
        LocalIm.init(context);
    }

    public static void register(String userName, String password, BasicCallback callback) {
        boolean made = LocalIm.register(userName, password);
        LocalIm.answer(callback, made ? 0 : LocalIm.ERROR_USER_EXISTS, made ? "Success" : "user exists");
    }

    public static void login(String userName, String password, BasicCallback callback) {
        int code = LocalIm.login(userName, password);
        LocalIm.answer(callback, code, code == 0 ? "Success" : "wrong password");
    }

    public static void logout() {
        LocalIm.logout();
    }

    /** The signed-in user, or null. */
    public static UserInfo getMyInfo() {
        String me = LocalIm.currentUser();
        return me == null ? null : LocalIm.user(me);
    }

    public static List<Conversation> getConversationList() {
        return LocalIm.conversations(LocalIm.currentUser());
    }

    public static Conversation getSingleConversation(String userName) {
        return LocalIm.conversation(LocalIm.currentUser(), userName, false);
    }

    public static boolean deleteSingleConversation(String userName, String appKey) {
        return LocalIm.delete(LocalIm.currentUser(), userName);
    }

    public static Message createSingleTextMessage(String userName, String appKey, String text) {
        return Conversation.createSingleConversation(userName).createSendMessage(new TextContent(text));
    }

    public static void sendMessage(Message message) {
        LocalIm.send(message);
    }

    public static void sendMessage(Message message, MessageSendingOptions options) {
        LocalIm.send(message);
    }

    public static void registerEventReceiver(Object receiver) {
        LocalIm.register(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        LocalIm.unregister(receiver);
    }

    /** No conversation is entered here (nothing calls enterSingleConversation), so there is nothing to leave. */
    public static void exitConversation() {
    }
}
