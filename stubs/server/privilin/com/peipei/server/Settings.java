package privilin.com.peipei.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import privilin.com.peipei.server.PeipeiServer.Fail;
import privilin.com.peipei.server.PeipeiServer.Req;

/**
 * Settings part of the stand-in backend: each user's notification switches and privacy groups
 * (user_settings), real-name verifications (user_verification) and blacklist.
 */
public final class Settings {

    static final List<String> NOTIFY_KEYS = Arrays.asList("notify_at", "notify_comment", "notify_follow",
            "notify_forward", "notify_like", "notify_message_from_strangers", "notify_publish_from_following");
    static final List<String> GROUP_KEYS = Arrays.asList("at_group", "comment_group", "forward_group");
    /** The kinds of verification, as the app shows and posts them. */
    static final List<String> VERIFICATION_TYPES = Arrays.asList("手机号", "身份证号");
    static final int VERIFICATION_TRIES = 3;
    static final int BLACKLIST_PAGE = 10;

    private final Accounts accounts;
    private final Map<Integer, Map<String, Object>> settings = new ConcurrentHashMap<>();
    private final Map<Integer, List<Map<String, Object>>> verifications = new ConcurrentHashMap<>();
    /** Per user, the blacklisted user ids with their entries, newest last. */
    private final Map<Integer, Map<Integer, Map<String, Object>>> blacklists = new ConcurrentHashMap<>();
    private int nextId = 1;

    Settings(Accounts accounts) {
        this.accounts = accounts;
    }

    void routes(PeipeiServer s) {
        s.route("GET", "user_settings", true, r -> settingsOf(r.user.id));
        s.route("POST", "user_settings", true, this::updateSettings);
        s.route("GET", "user_verification/latest", true, r -> {
            List<Map<String, Object>> mine = verificationsOf(r.user.id);
            Map<String, Object> m = Accounts.map("remaining_cnt", VERIFICATION_TRIES - mine.size());
            m.put("user_verification", mine.isEmpty() ? null : mine.get(mine.size() - 1));
            return m;
        });
        s.route("GET", "user_verification/types", true, r -> VERIFICATION_TYPES);
        s.route("POST", "user_verification", true, this::verify);
        s.route("GET", "users/my/blacklist", true, r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            Map<Integer, Map<String, Object>> mine = blacklistOf(r.user.id);
            synchronized (mine) {
                for (Map<String, Object> e : mine.values()) {
                    int id = (Integer) e.get("blacklistee_user_id");
                    if (!accounts.exists(id)) continue;
                    Map<String, Object> row = new LinkedHashMap<>(e);
                    row.put("blacklistee_profile", accounts.simple(accounts.user(id)));
                    list.add(row);
                }
            }
            return PeipeiServer.page(list, r.page(), BLACKLIST_PAGE, "users/my/blacklist");
        });
        s.route("POST", "users/{id}/blacklist", true, r -> {
            Accounts.User other = accounts.user(r.id("id"));
            if (other.id == r.user.id) throw new Fail(422, "不能拉黑自己");
            Map<Integer, Map<String, Object>> mine = blacklistOf(r.user.id);
            if (!mine.containsKey(other.id)) {
                Map<String, Object> e = Accounts.map("id", newId());
                e.put("user_id", r.user.id);
                e.put("blacklistee_user_id", other.id);
                e.put("created_at", Feed.now());
                e.put("updated_at", e.get("created_at"));
                mine.put(other.id, e);
            }
            return null;
        });
        s.route("POST", "users/{id}/unblacklist", true, r -> {
            blacklistOf(r.user.id).remove(r.id("id"));
            return null;
        });
    }

    /** Notification switches are 0 or 1 (all on at first); the groups 1 only me, 2 friends, 3 everyone (at first). */
    synchronized Map<String, Object> settingsOf(int userId) {
        return settings.computeIfAbsent(userId, id -> {
            Map<String, Object> m = Accounts.map("id", newId());
            m.put("user_id", id);
            for (String key : NOTIFY_KEYS) m.put(key, 1);
            for (String key : GROUP_KEYS) m.put(key, 3);
            m.put("created_at", Feed.now());
            m.put("updated_at", m.get("created_at"));
            return m;
        });
    }

    private Object updateSettings(Req r) {
        Map<String, Object> m = settingsOf(r.user.id);
        Map<String, Integer> changes = new LinkedHashMap<>();
        for (String key : r.form.keySet()) {
            String value = r.get(key);
            boolean notify = NOTIFY_KEYS.contains(key);
            if (!notify && !GROUP_KEYS.contains(key)) throw new Fail(422, "未知的设置 " + key);
            if (!value.matches(notify ? "[01]" : "[123]")) throw new Fail(422, "设置值无效 " + key);
            changes.put(key, Integer.parseInt(value));
        }
        synchronized (this) {
            m.putAll(changes);
            m.put("updated_at", Feed.now());
        }
        return m;
    }

    /** Its refusals come as 200 with error:true: IdentificationActivity shows a message only from such an answer. */
    private Object verify(Req r) {
        String type = r.need("type");
        String name = r.need("name").trim();
        String number = r.need("number").trim();
        if (!VERIFICATION_TYPES.contains(type)) throw new Fail(200, "认证类型无效");
        if (type.equals("手机号") ? !number.matches("1\\d{10}") : !number.matches("\\d{17}[\\dXx]")) {
            throw new Fail(200, type + "格式错误");
        }
        List<Map<String, Object>> mine = verificationsOf(r.user.id);
        synchronized (mine) {
            if (mine.size() >= VERIFICATION_TRIES) throw new Fail(200, "认证次数已用完");
            Map<String, Object> v = Accounts.map("id", newId());
            v.put("user_id", r.user.id);
            v.put("type", type);
            v.put("name", name);
            v.put("number", number);
            v.put("status", "verified");
            v.put("created_at", Feed.now());
            v.put("updated_at", v.get("created_at"));
            mine.add(v);
        }
        return null;
    }

    private List<Map<String, Object>> verificationsOf(int userId) {
        return verifications.computeIfAbsent(userId, id -> new ArrayList<>());
    }

    private Map<Integer, Map<String, Object>> blacklistOf(int userId) {
        return blacklists.computeIfAbsent(userId, id -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private synchronized int newId() {
        return nextId++;
    }
}
