/*
 * Stand-in for Jiguang JMLink's ClipCallback (cn.jiguang.jmlinksdk.core.clipboard).
 */
package cn.jiguang.jmlinksdk.core.clipboard;

public interface ClipCallback {
    void onResult(JMLinkData data);
}
