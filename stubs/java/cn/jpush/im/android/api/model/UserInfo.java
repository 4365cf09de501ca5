// Stand-in for the Jiguang JMessage IM SDK (cn.jpush.im): an IM account.
package cn.jpush.im.android.api.model;

public class UserInfo {
    private final long userID;
    private final String userName;
    private final String appKey;

    public UserInfo(long userID, String userName, String appKey) {
        this.userID = userID;
        this.userName = userName;
        this.appKey = appKey;
    }

    public long getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getAppKey() {
        return appKey;
    }

    /** Accounts here carry no signature. */
    public String getSignature() {
        return "";
    }

    /** Accounts here carry no nickname, so the name shown is the user name. */
    public String getDisplayName() {
        return userName;
    }
}
