// Stand-in for the Jiguang JMessage IM SDK (cn.jpush.im): a pass-through command (no message stored).
package cn.jpush.im.android.api.event;

public class CommandNotificationEvent {
    public enum Type {
        single, group
    }

    private final Type type;
    private final String msg;

    public CommandNotificationEvent(Type type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public Type getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
