/*
 * Stand-in for Jiguang JMLink's JMLinkAPI (cn.jiguang.jmlinksdk.api), the deep-link service no
 * registry serves. Plain stand-in: init wires the SDK's logger to JCore through the tree's
 * JMLinkDispatcher; no link is ever restored from a server.
 */
package cn.jiguang.jmlinksdk.api;

import android.content.Context;

import cn.jiguang.jmlinksdk.bridge.JMLinkDispatcher;
import cn.jiguang.jmlinksdk.bridge.JMLinkLogger;

public class JMLinkAPI {

    private static final JMLinkAPI INSTANCE = new JMLinkAPI();
    private final JMLinkDispatcher dispatcher = new JMLinkDispatcher();
    private boolean debug;
    private JMLinkCallback defaultCallback;

    public static JMLinkAPI getInstance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean isDebugMode) {
        debug = isDebugMode;
    }

    public void init(Context context) {
        JMLinkDispatcher.register();
        dispatcher.init(context);
        dispatcher.setDebugMode(debug);
        JMLinkLogger.getInstance().setBridge(dispatcher);
    }

    /** Keeps the handler for restored links; this stand-in restores none, so it is never called. */
    public void registerDefault(JMLinkCallback callback) {
        defaultCallback = callback;
    }
}
