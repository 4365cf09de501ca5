package privilin.com.peipei.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What happened to each user that their notification lists show: likes received, comments and
 * @mentions (reminds), system messages. The jobs that cause one (a like, a comment, a sign-up) add it
 * here; the notification routes read it.
 */
public final class Notices {

    private final AtomicInteger ids = new AtomicInteger();
    /** user id -> kind ("like", "remind", "system", ...) -> items, oldest first */
    private final Map<Integer, Map<String, List<Map<String, Object>>>> byUser = new LinkedHashMap<>();

    /**
     * Adds one item for a user; fields are named as the JSON of the app's model that the list
     * screen parses. It gets an id, a created_at and a created_at_timestamp when it has none, and
     * always a "seq" that orders every notice (the cursor of last_reads).
     *   like   (StarBean): type "video"|"comment", id (the video's), cover_url, liker_profiles [simple profile]
     *   remind (notification.Data): type "reply"|"at"|"comment", content, from_user_id, from_user_profile,
     *          to_user_id, cover_url, remindable_type "video"|"moment", remindable_id, video_id
     *   system (SystemMessage): title, content
     */
    public synchronized Map<String, Object> add(int toUserId, String kind, Map<String, Object> fields) {
        Map<String, Object> item = new LinkedHashMap<>(fields);
        item.put("seq", ids.incrementAndGet());
        item.putIfAbsent("id", item.get("seq"));
        item.putIfAbsent("to_user_id", toUserId);
        item.putIfAbsent("created_at", Feed.now());
        item.putIfAbsent("created_at_timestamp", System.currentTimeMillis() / 1000);
        byUser.computeIfAbsent(toUserId, k -> new LinkedHashMap<>()).computeIfAbsent(kind, k -> new ArrayList<>()).add(item);
        return item;
    }

    /** A user's items of one kind, newest first. */
    public synchronized List<Map<String, Object>> list(int userId, String kind) {
        List<Map<String, Object>> items = new ArrayList<>(
                byUser.getOrDefault(userId, new LinkedHashMap<>()).getOrDefault(kind, new ArrayList<>()));
        Collections.reverse(items);
        return items;
    }

    /** The seq of a user's newest notice of one kind, 0 if none. */
    public synchronized int latest(int userId, String kind) {
        List<Map<String, Object>> items = list(userId, kind);
        return items.isEmpty() ? 0 : (Integer) items.get(0).get("seq");
    }
}
