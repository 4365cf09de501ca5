package privilin.com.peipei.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import privilin.com.peipei.server.Accounts.User;
import privilin.com.peipei.server.PeipeiServer.Fail;
import privilin.com.peipei.server.PeipeiServer.Req;

import static privilin.com.peipei.server.Accounts.me;

/**
 * The message tab's side of the backend: the notification lists (likes received, reminds, system
 * messages) read from the notices store, the unread dots (last_reads) and whether one user may
 * message another (can_message).
 */
final class Messages {
    static final int PAGE = 15;
    /** The customer service account the settings and the wallet open a chat with. */
    static final int CUSTOMER_SERVICE = 47;
    /** last_reads type -> notices kind */
    private static final Map<String, String> KINDS = new LinkedHashMap<>();

    static {
        KINDS.put("like", "like");
        KINDS.put("matching", "matching");
        KINDS.put("remind", "remind");
        KINDS.put("system_message", "system");
    }

    private final Accounts accounts;
    private final Notices notices;
    /** user id -> kind -> seq of the newest notice seen */
    private final Map<Integer, Map<String, Integer>> lastReads = new ConcurrentHashMap<>();

    Messages(Accounts accounts, Notices notices) {
        this.accounts = accounts;
        this.notices = notices;
    }

    void routes(PeipeiServer s) {
        s.route("GET", "users/my/last_reads", true, r -> {
            Map<String, Integer> read = lastReads.getOrDefault(me(r).id, new LinkedHashMap<>());
            Map<String, Object> m = new LinkedHashMap<>();
            KINDS.forEach((type, kind) -> m.put(type, notices.latest(me(r).id, kind) > read.getOrDefault(kind, 0)));
            return m;
        });
        s.route("POST", "last_reads", true, r -> {
            String kind = KINDS.get(r.need("type"));
            if (kind == null) throw new Fail(422, "类型无效");
            lastReads.computeIfAbsent(me(r).id, k -> new ConcurrentHashMap<>()).put(kind, notices.latest(me(r).id, kind));
            return null;
        });
        // The screens ask every list for type "like": the type is not a filter here.
        s.route("GET", "users/my/likes", true, r -> PeipeiServer.page(likes(me(r).id), r.page(), PAGE, "users/my/likes"));
        s.route("GET", "users/my/reminds", true,
                r -> PeipeiServer.page(notices.list(me(r).id, "remind"), r.page(), PAGE, "users/my/reminds"));
        s.route("GET", "users/my/system_messages", true,
                r -> PeipeiServer.page(notices.list(me(r).id, "system"), r.page(), PAGE, "users/my/system_messages"));
        s.route("GET", "users/{id}/can_message", true, r -> {
            User me = me(r);
            int other = r.id("id");
            boolean friends = other == CUSTOMER_SERVICE || me.following.contains(other) && accounts.exists(other) && accounts.user(other).following.contains(me.id);
            Map<String, Object> m = Accounts.map("can_message", friends);
            m.put("is_limited", false);
            m.put("no_disturb", false);
            return m;
        });
    }

    /** The likes received, one item per liked video or comment, newest first, its likers newest first. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> likes(int userId) {
        Map<String, Map<String, Object>> items = new LinkedHashMap<>();
        for (Map<String, Object> like : notices.list(userId, "like")) {
            Map<String, Object> item = items.computeIfAbsent(like.get("type") + ":" + like.get("id"), k -> {
                Map<String, Object> m = new LinkedHashMap<>(like);
                m.put("liker_profiles", new ArrayList<>());
                return m;
            });
            List<Map<String, Object>> likers = (List<Map<String, Object>>) item.get("liker_profiles");
            for (Object liker : (List<?>) like.get("liker_profiles")) {
                Object id = ((Map<?, ?>) liker).get("user_id");
                if (likers.stream().noneMatch(l -> l.get("user_id").equals(id))) likers.add((Map<String, Object>) liker);
            }
        }
        return new ArrayList<>(items.values());
    }
}
