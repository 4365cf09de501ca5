// Stand-in for the Jiguang JMessage IM SDK (cn.jpush.im): base of message contents, with string extras.
package cn.jpush.im.android.api.content;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.api.enums.ContentType;

public abstract class MessageContent {
    private final Map<String, String> extras = new HashMap<String, String>();

    public abstract ContentType getContentType();

    /** Replaces the extras with the given ones. */
    public void setExtras(Map<String, String> map) {
        extras.clear();
        if (map != null) {
            extras.putAll(map);
        }
    }

    public void setStringExtra(String key, String value) {
        extras.put(key, value);
    }

    public String getStringExtra(String key) {
        return extras.get(key);
    }
}
