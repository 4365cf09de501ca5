/*
 * Stand-in for Jiguang JMLink's CollectionUtils (cn.jiguang.jmlinksdk.utils).
 */
package cn.jiguang.jmlinksdk.utils;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
