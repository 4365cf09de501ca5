// Stand-in for the Jiguang JMessage IM SDK (cn.jpush.im): custom content, a map of string values.
package cn.jpush.im.android.api.content;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.api.enums.ContentType;

public class CustomContent extends MessageContent {
    private final Map<String, String> values = new HashMap<String, String>();

    public void setStringValue(String key, String value) {
        values.put(key, value);
    }

    public String getStringValue(String key) {
        return values.get(key);
    }

    /** Adds the given values to those already set. */
    public void setAllValues(Map<? extends String, ? extends String> map) {
        values.putAll(map);
    }

    public Map<String, String> getAllStringValues() {
        return new HashMap<String, String>(values);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.custom;
    }
}
