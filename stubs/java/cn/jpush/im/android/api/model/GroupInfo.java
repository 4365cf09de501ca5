// Stand-in for the Jiguang JMessage IM SDK (cn.jpush.im): a group (the stand-in keeps single chats only).
package cn.jpush.im.android.api.model;

public class GroupInfo {
    private final long groupID;

    public GroupInfo(long groupID) {
        this.groupID = groupID;
    }

    public long getGroupID() {
        return groupID;
    }
}
