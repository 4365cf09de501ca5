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
     * screen parses. It gets an id and a created_at when it has none.
     */
    public synchronized Map<String, Object> add(int toUserId, String kind, Map<String, Object> fields) {
        Map<String, Object> item = new LinkedHashMap<>(fields);
        item.putIfAbsent("id", ids.incrementAndGet());
        item.putIfAbsent("created_at", Feed.now());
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
}
