// Stand-in for the Jiguang JMessage IM SDK (cn.jpush.im): a single chat as one user keeps it.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.LocalIm;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageRetractEvent;
import cn.jpush.im.api.BasicCallback;

public class Conversation {
    private final String owner;
    private final UserInfo target;
    private final List<Message> messages = new ArrayList<Message>();
    private int unread;
    private String extra = "";

    /** owner: the user name whose conversation this is (null if nobody was signed in). */
    public Conversation(String owner, UserInfo target) {
        this.owner = owner;
        this.target = target;
    }

    /** The signed-in user's conversation with the given user, made if missing. */
    public static Conversation createSingleConversation(String userName) {
        return LocalIm.conversation(LocalIm.currentUser(), userName, true);
    }

    public String getOwner() {
        return owner;
    }

    public Object getTargetInfo() {
        return target;
    }

    public String getTargetId() {
        return target.getUserName();
    }

    public ConversationType getType() {
        return ConversationType.single;
    }

    public String getTitle() {
        return target.getDisplayName();
    }

    public synchronized String getExtra() {
        return extra;
    }

    public synchronized int getUnReadMsgCnt() {
        return unread;
    }

    public synchronized boolean resetUnreadCount() {
        unread = 0;
        return true;
    }

    public synchronized Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** All messages, oldest first. */
    public synchronized List<Message> getAllMessage() {
        return new ArrayList<Message>(messages);
    }

    /** Up to limit messages, skipping the offset newest ones, oldest first. */
    public synchronized List<Message> getMessagesFromNewest(int offset, int limit) {
        int end = Math.max(0, messages.size() - offset);
        int start = Math.max(0, end - limit);
        return new ArrayList<Message>(messages.subList(start, end));
    }

    public synchronized Message getMessage(int id) {
        for (Message m : messages) {
            if (m.getId() == id) {
                return m;
            }
        }
        return null;
    }

    /** A new outgoing message, kept in this conversation; JMessageClient.sendMessage sends it. */
    public Message createSendMessage(MessageContent content) {
        UserInfo me = owner == null ? null : LocalIm.user(owner);
        Message m = new Message(LocalIm.nextMessageId(), LocalIm.nextServerId(), this, MessageDirect.send, me,
                System.currentTimeMillis(), content, MessageStatus.created);
        add(m, false);
        return m;
    }

    /** Keeps a delivered copy of the peer's message. */
    public Message receive(long serverId, long createTime, MessageContent content) {
        Message m = new Message(LocalIm.nextMessageId(), serverId, this, MessageDirect.receive, target, createTime,
                content, MessageStatus.receive_success);
        add(m, true);
        return m;
    }

    private synchronized void add(Message m, boolean countUnread) {
        messages.add(m);
        if (countUnread) {
            unread++;
        }
    }

    public synchronized boolean deleteMessage(int id) {
        Message m = getMessage(id);
        return m != null && messages.remove(m);
    }

    /** Replaces a sent message, in both copies, by a notice; the peer gets a MessageRetractEvent. */
    public void retractMessage(final Message message, final BasicCallback callback) {
        final Conversation peer = message.getDirect() == MessageDirect.send
                ? LocalIm.conversation(target.getUserName(), owner, false) : null;
        if (peer == null) {
            LocalIm.answer(callback, LocalIm.ERROR_RETRACT, "only a sent message can be retracted");
            return;
        }
        message.setContent(new PromptContent("你撤回了一条消息"));
        for (Message copy : peer.getAllMessage()) {
            if (copy.getServerMessageId() == message.getServerMessageId()) {
                copy.setContent(new PromptContent("对方撤回了一条消息"));
                if (peer.getOwner().equals(LocalIm.currentUser())) {
                    LocalIm.dispatch(new MessageRetractEvent(peer, copy));
                }
            }
        }
        LocalIm.answer(callback, 0, "Success");
    }
}
