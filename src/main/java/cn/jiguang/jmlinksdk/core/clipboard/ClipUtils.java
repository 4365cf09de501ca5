/*
 * Reads the first clipboard item and looks for either a link carrying an mw_ak query parameter or
 * a code matching the configured rules, then hands the result to a ClipCallback. fetchClipData
 * usually extracts at once. On Android Q and later, when the primary clip is null, it instead
 * schedules RetryTask on the main looper, which polls up to three times before calling back with
 * null. extractFromClip accepts any code, or a link whose mw_ak equals JMLinkLogger's stored
 * value, and keeps accepted results in a static cache. It clears the clipboard whenever parsing
 * found something, and an empty clipboard returns the cached result instead.
 */
package cn.jiguang.jmlinksdk.core.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;

import cn.jiguang.jmlinksdk.utils.CollectionUtils;
import cn.jiguang.jmlinksdk.utils.RuleConfig;
import cn.jiguang.jmlinksdk.bridge.JMLinkLogger;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClipUtils {
    /**
     * Static and unsynchronised; written only by setCache and clearCache, and read back when the
     * clipboard text is empty.
     */
    private static JMLinkData cachedData;

    /**
     * The callback receives null below Honeycomb or when anything in the try throws, since the
     * throwable is only printed.
     */
    public static void fetchClipData(Context context, ClipCallback clipCallback) {

        JMLinkData clipData = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager manager = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData primaryClip = null;
                if (manager != null) {
                    primaryClip = manager.getPrimaryClip();
                }

                // A null clip on Q and later is handed to RetryTask after 20 ms; the early return
                // means only RetryTask calls the callback on this path.
                if (primaryClip == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    JMLinkLogger.getInstance().logDebugSilent("ClipUtils", "getJMLinkClipData begin retry", null);
                    //需要重试
                    Handler mainHandler = new Handler(context.getMainLooper());
                    RetryTask retryTask = new RetryTask(context, mainHandler, clipCallback);
                    mainHandler.postDelayed(retryTask, 20);
                    return;
                }
                clipData = extractFromClip(manager, primaryClip);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        clipCallback.onResult(clipData);
    }

    private static JMLinkData extractFromClip(ClipboardManager manager, ClipData primaryClip) {
        CharSequence content = null;
        // Only item 0's text is considered; a missing or non-text item leaves content null and
        // falls through to the cache.
        if (primaryClip != null && primaryClip.getItemCount() > 0) {
            ClipData.Item item = primaryClip.getItemAt(0);
            content = item.getText();
        }
        // 剪贴板无内容时使用缓存结果
        if (content == null || content.length() == 0) {
            JMLinkLogger.getInstance().logDebugSilent("ClipUtils", "use cacheJMlinkData:" + cachedData, null);
            return cachedData;
        } else {
            JMLinkData jmLinkResult = parseLinkFromText(content);
            if (jmLinkResult != null) {
                // A code is always accepted, but a link is kept only when its mw_ak value equals
                // the stored value; otherwise the result becomes null. Caching additionally
                // requires Ice Cream Sandwich or later.
                if (jmLinkResult.isCode() ||
                        jmLinkResult.getAppKey().equals(JMLinkLogger.getInstance().getStoredValue())) {
                    // 缓存识别结果
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        setCache(jmLinkResult);
                    }
                } else {
                    jmLinkResult = null;
                }
                // 清空剪贴板内容
                ClipData defaultClip = ClipData.newPlainText(null, "");
                manager.setPrimaryClip(defaultClip);
            }
            return jmLinkResult;
        }
    }

    private static JMLinkData parseLinkFromText(CharSequence content) {
        // JMLink识别
        if (content == null || content.length() == 0) {
            return null;
        }

        // 提取content文本里所有 [ ]包含的内容
        List<String> matches = new ArrayList<>();
        // The lazy group splits neighbouring brackets: for "a [x] b [y]" the matches are "x" and
        // "y", not "x] b [y".
        String regex = "\\[(.*?)]";
        Matcher matcher = Pattern.compile(regex).matcher(content);
        while (matcher.find()) {
            matches.add(matcher.group(1));
        }
        // Each bracketed match is tried first as a plain URI with mw_ak, then as an encoded string
        // decoded with the stored value, and the first hit returns. All bracketed matches are
        // tried before any code rule.
        for (String match : matches) {
            Uri jmLinkUri = Uri.parse(match);
            String mwakId = null;
            try {
                // Opaque URIs such as "mailto:x" make getQueryParameter throw. This is logged,
                // mwakId stays null, and the match moves on to decoding.
                mwakId = jmLinkUri.getQueryParameter("mw_ak");
            } catch (UnsupportedOperationException e) {
                JMLinkLogger.getInstance().logDebugSilent("ClipUtils", " isn't a hierarchical URI", null);
            }
            if (mwakId != null) {
                JMLinkData data = new JMLinkData(0, match);
                data.setAppKey(mwakId);
                JMLinkLogger.getInstance().logDebugSilent("ClipUtils", "get jmlink data:" + match, null);
                return data;
            }
            String decodedUrl = null;
            try {
                // Malformed input can make decodeCode throw, for example inside Base64.decode. The
                // exception is logged as a warning and leaves decodedUrl null.
                decodedUrl = decodeCode(JMLinkLogger.getInstance().getStoredValue(), match);
            } catch (Exception e) {
                JMLinkLogger.getInstance().logWarnSilent("ClipUtils", e.getMessage(), null);
            }
            if (decodedUrl != null) {
                Uri decodedLinkUri = Uri.parse(decodedUrl);
                try {
                    mwakId = decodedLinkUri.getQueryParameter("mw_ak");
                } catch (UnsupportedOperationException e) {
                    JMLinkLogger.getInstance().logDebugSilent("ClipUtils", " isn't a hierarchical URI", null);
                }
                if (mwakId != null) {
                    JMLinkData data = new JMLinkData(0, decodedUrl);
                    data.setAppKey(mwakId);
                    JMLinkLogger.getInstance().logDebugSilent("ClipUtils", "get jmlink data:" + decodedUrl, null);
                    return data;
                }
            }
        }
        //口令识别
        List<String> codeRules = RuleConfig.getCodeRules();
        if (CollectionUtils.isNotEmpty(codeRules)) {
            // A rule must be non-digits, digits, then non-digits. For example, "#6#" becomes the
            // regex "#(.{6})#", whose group 1 is returned as the code. Rules of any other shape
            // are skipped.
            Pattern p = Pattern.compile("(\\D+)(\\d+)(\\D+)");
            for (String rule : codeRules) {
                Matcher m = p.matcher(rule);
                if (m.matches()) {
                    String regEx =
                            escapeRegex(m.group(1)) + "(.{" + m.group(2) + "})" + escapeRegex(m.group(3));
                    Matcher codeMatcher = Pattern.compile(regEx).matcher(content);
                    if (codeMatcher.find()) {
                        JMLinkLogger.getInstance().logDebugSilent("ClipUtils", "get jmlink code:" + codeMatcher.group(1), null);
                        return new JMLinkData(1, codeMatcher.group(1));
                    }
                }
            }
        }
        JMLinkLogger.getInstance().logDebugSilent("ClipUtils", "no jmlink clip data", null);
        return null;
    }

    private static String escapeRegex(String str) {
        // Backslash comes first, so backslashes added for later characters are not escaped a
        // second time; for example "a.b" becomes "a\.b".
        String[] fbsArr = {"\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|"};
        if (str != null && str.length() > 0) {
            for (String key : fbsArr) {
                if (str.contains(key)) {
                    str = str.replace(key, "\\" + key);
                }
            }
        }
        return str;
    }

    /**
     * Walks the code from its last character to its first. Each step takes the character's
     * position in the alphabet, adds the carried value, and stores the quotient by seed in
     * utfArray. The remainder times the alphabet length is carried to the next step. Quotients of
     * zero or below are dropped, and the rest are mapped back through the same alphabet. The
     * result is then Base64-decoded as UTF-8. The seed comes from appKey, so a different stored
     * value yields a different result.
     */
    private static String decodeCode(String appKey, String code) {
        int seed = computeSeed(appKey);
        String str = "_qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM1234567890+/=";
        int[] utfArray = new int[code.length()];
        int pop = 0;
        for (int i = code.length() - 1; i >= 0; i--) {
            int index = str.indexOf(code.substring(i, i + 1));
            index += pop;
            utfArray[i] = index / seed;
            pop = index % seed * str.length();
        }
        StringBuilder strBuilder = new StringBuilder();
        for (int i : utfArray) {
            if (i > 0) {
                strBuilder.append(str.charAt(i));
            }
        }
        return new String(Base64.decode(strBuilder.toString(), Base64.NO_WRAP), Charset.forName("UTF-8"));

    }

    /**
     * For each character of appKey + "JMLINK", (199 + i) * char is split into base-66 digits,
     * which are added to a seed starting at 1. The leading digit that is no more than 66 is not
     * added. For example, a key starting with 'A' (65): 199*65 = 12935 adds 65, 195 adds 63, and 2
     * stops, so the seed is 129 after that character.
     */
    private static int computeSeed(String appKey) {
        int nStart = 199;
        int nCycle = 66;
        int nSeed = 1;
        String salt = "JMLINK";
        String seedKey = appKey + salt;
        for (int i = 0; i < seedKey.length(); i++) {
            long product = (nStart + i) * seedKey.charAt(i);
            while (product > nCycle) {
                nSeed = (int) (nSeed + product % nCycle);
                product = product / nCycle;
            }
        }
        return nSeed;
    }

    private static void setCache(JMLinkData data) {
        cachedData = data;
    }

    public static void clearCache() {
        cachedData = null;
    }

    static class RetryTask implements Runnable {
        private Handler handler;
        private Context context;
        private ClipCallback callback;
        /**
         * Counts null reads; the third null read ends the polling.
         */
        private int retryCount = 0;

        RetryTask(Context context, Handler handler, ClipCallback callback) {
            this.handler = handler;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void run() {
            JMLinkLogger.getInstance().logDebugSilent("ClipUtils", "getJMLinkData retryTime:" + retryCount, null);
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = null;
            if (manager != null) {
                clipData = manager.getPrimaryClip();
            }
            if (clipData != null) {
                JMLinkData jmLinkData = extractFromClip(manager, clipData);
                callback.onResult(jmLinkData);
            } else {
                retryCount++;
                if (retryCount < 3) {
                    // Runs come 20 ms after fetchClipData, then 40 ms and 60 ms apart. A third
                    // null read calls back with null instead of posting again.
                    handler.postDelayed(this, 20 + retryCount * 20);
                } else {
                    callback.onResult(null);
                }
            }
        }
    }
}
