/*
 * Stand-in for Jiguang JMLink's ReplayCallback (cn.jiguang.jmlinksdk.api), the deep-link service no
 * registry serves: told whether replaying a link succeeded.
 */
package cn.jiguang.jmlinksdk.api;

public interface ReplayCallback {
    void onSuccess();

    void onFailed();
}
