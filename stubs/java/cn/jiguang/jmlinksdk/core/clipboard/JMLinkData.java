/*
 * Stand-in for Jiguang JMLink's JMLinkData (cn.jiguang.jmlinksdk.core.clipboard): a link or a code
 * found on the clipboard (type 0 = link, 1 = code).
 */
package cn.jiguang.jmlinksdk.core.clipboard;

public class JMLinkData {
    private final int type;
    private final String content;
    private String appKey;

    public JMLinkData(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isCode() {
        return type == 1;
    }

    @Override
    public String toString() {
        return "JMLinkData{type=" + type + ", content=" + content + ", appKey=" + appKey + "}";
    }
}
