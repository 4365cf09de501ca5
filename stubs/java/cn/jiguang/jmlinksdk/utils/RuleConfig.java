/*
 * Stand-in for Jiguang JMLink's RuleConfig (cn.jiguang.jmlinksdk.utils): the code-matching rules the
 * JMLink server hands out. No server here, so no rules are configured.
 */
package cn.jiguang.jmlinksdk.utils;

import java.util.Collections;
import java.util.List;

public class RuleConfig {
    public static List<String> getCodeRules() {
        return Collections.emptyList();
    }
}
