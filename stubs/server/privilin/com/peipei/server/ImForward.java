package privilin.com.peipei.server;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.LocalIm;
import cn.jpush.im.android.api.content.MessageContent;

/**
 * What the backend's forward routes do in the IM: a message from one user lands in the other
 * user's conversation, through the IM replacement that runs in this process (IM names are
 * "user_" + id). The delivery runs on the main looper's next turn, as every IM send does.
 */
public final class ImForward {

    private ImForward() {
    }

    public static void forward(int fromUserId, int toUserId, MessageContent content) {
        JMessageClient.sendMessage(LocalIm.conversation("user_" + fromUserId, "user_" + toUserId, true)
                .createSendMessage(content));
    }
}
