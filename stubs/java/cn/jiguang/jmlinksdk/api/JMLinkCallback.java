/*
 * Stand-in for Jiguang JMLink's JMLinkCallback (cn.jiguang.jmlinksdk.api), the deep-link service no
 * registry serves: the handler a restored link's parameters are handed to.
 */
package cn.jiguang.jmlinksdk.api;

import android.net.Uri;

import java.util.Map;

public interface JMLinkCallback {
    void execute(Map<String, String> params, Uri data);
}
