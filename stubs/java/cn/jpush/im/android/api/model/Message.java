// Stand-in for the Jiguang JMessage IM SDK (cn.jpush.im): one message as its owner's conversation keeps it.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;

public class Message {
    private final int id;
    private final long serverMessageId;
    private final Conversation conversation;
    private final MessageDirect direct;
    private final UserInfo fromUser;
    private final long createTime;
    private volatile MessageContent content;
    private volatile MessageStatus status;
    private volatile BasicCallback onSendComplete;

    /** Made by Conversation (a new send) and by the stand-in's delivery (the peer's copy). */
    Message(int id, long serverMessageId, Conversation conversation, MessageDirect direct, UserInfo fromUser,
            long createTime, MessageContent content, MessageStatus status) {
        this.id = id;
        this.serverMessageId = serverMessageId;
        this.conversation = conversation;
        this.direct = direct;
        this.fromUser = fromUser;
        this.createTime = createTime;
        this.content = content;
        this.status = status;
    }

    /** Local id, unique among all the messages kept in this process. */
    public int getId() {
        return id;
    }

    /** Shared by the sender's and the receiver's copy. */
    public long getServerMessageId() {
        return serverMessageId;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    /** The peer's user name, for sent and received messages alike. */
    public String getTargetID() {
        return conversation.getTargetId();
    }

    public ConversationType getTargetType() {
        return conversation.getType();
    }

    /** The peer's UserInfo. */
    public Object getTargetInfo() {
        return conversation.getTargetInfo();
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        onSendComplete = callback;
    }

    public BasicCallback getOnSendCompleteCallback() {
        return onSendComplete;
    }
}
