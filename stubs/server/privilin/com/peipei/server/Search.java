package privilin.com.peipei.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import privilin.com.peipei.server.Accounts.User;
import privilin.com.peipei.server.PeipeiServer.Fail;
import privilin.com.peipei.server.PeipeiServer.Req;

/**
 * Search, the search home, the hot lists and the rankings, computed from the accounts' and the
 * feed's state: videos by play count (then likes), users by reputation, by gifts given and by accepted matches.
 */
public final class Search {

    static final int PAGE = 10;
    /** The search home's game row and hot row hold five each. */
    static final int ROW = 5;

    private final Accounts accounts;
    private final Feed feed;
    private final Wallet wallet;
    private final Matching matching;

    Search(Accounts accounts, Feed feed, Wallet wallet, Matching matching) {
        this.accounts = accounts;
        this.feed = feed;
        this.wallet = wallet;
        this.matching = matching;
    }

    void routes(PeipeiServer s) {
        s.route("GET", "homepage", true, r -> {
            Map<String, Object> trending = Accounts.map("reputation", first(ranked(u -> u.reputation, false), ROW));
            trending.put("videos", first(hotVideos(r.user), ROW));
            Map<String, Object> m = Accounts.map("games", first(feed.popularGames(), ROW));
            m.put("latest", Accounts.map("videos", first(feed.publicVideos(r.user), PAGE)));
            m.put("trending", trending);
            return m;
        });
        s.route("GET", "search", true, this::search);
        s.route("GET", "ranking/videos", true, r -> slice(hotVideos(r.user), r.page()));
        s.route("GET", "ranking/billionaires", true, r -> ranked(u -> wallet.giftsGiven(u.id), true));
        s.route("GET", "ranking/matching", true, r -> ranked(u -> matching.matchCount(u.id), true));
        s.route("GET", "ranking/reputations", true, r -> slice(ranked(u -> u.reputation, false), r.page()));
        s.route("GET", "trending/video", true, r -> first(hotVideos(r.user), PAGE));
        s.route("GET", "trending/user", true, r -> first(ranked(u -> u.reputation, false), PAGE));
        s.route("GET", "trending/game_card", true, r -> {
            List<Map<String, Object>> cards = feed.allCards();
            cards.sort(Comparator.comparing((Map<String, Object> c) -> (Integer) ((Map<?, ?>) c.get("game")).get("weight")).reversed());
            return first(cards, PAGE);
        });
    }

    /** One page of game cards (game name, server or account), public videos (title) or users (nickname or urid). */
    private Object search(Req r) {
        String q = r.need("q").trim().toLowerCase();
        switch (r.need("c")) {
            case "game_card":
                return Accounts.map("game_cards", PeipeiServer.page(keep(feed.allCards(),
                        c -> has(q, ((Map<?, ?>) c.get("game")).get("name"), c.get("server"), c.get("game_account"))),
                        r.page(), PAGE, "search"));
            case "video":
                return Accounts.map("videos", PeipeiServer.page(keep(feed.publicVideos(r.user), v -> has(q, v.get("title"))),
                        r.page(), PAGE, "search"));
            case "user":
                List<Map<String, Object>> users = new ArrayList<>();
                for (User u : accounts.all()) {
                    if (!has(q, u.nickname) && !q.equals(String.valueOf(100000 + u.id))) continue;
                    Map<String, Object> m = Accounts.map("id", u.id);
                    m.put("is_followed", r.user.following.contains(u.id));
                    m.put("is_verified", 0);
                    m.put("profile_simple", accounts.simple(u));
                    users.add(m);
                }
                users.sort(Comparator.comparing(m -> (Integer) m.get("id")));
                return Accounts.map("users", PeipeiServer.page(users, r.page(), PAGE, "search"));
            default:
                throw new Fail(422, "搜索类别无效");
        }
    }

    /** Public videos, the most played first, then the most liked, then the newest. */
    private List<Map<String, Object>> hotVideos(User viewer) {
        List<Map<String, Object>> list = feed.publicVideos(viewer);
        list.sort(Comparator.comparing((Map<String, Object> v) -> (Integer) v.get("play_count"))
                .thenComparing(v -> (Integer) v.get("like_count")).reversed());
        return list;
    }

    /** Users by a value, highest first (ties: the earlier user first), as rank rows holding the value. */
    List<Map<String, Object>> ranked(ToIntFunction<User> value, boolean positiveOnly) {
        List<User> users = accounts.all();
        users.sort(Comparator.comparingInt(value).reversed().thenComparingInt(u -> u.id));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User u : users) {
            if (positiveOnly && value.applyAsInt(u) <= 0) continue;
            Map<String, Object> m = Accounts.map("avatar_url", Accounts.url(u.avatar));
            m.put("nickname", u.nickname);
            m.put("reputation", value.applyAsInt(u));
            m.put("user_id", u.id);
            rows.add(m);
        }
        return rows;
    }

    private static boolean has(String q, Object... fields) {
        for (Object f : fields) if (f != null && f.toString().toLowerCase().contains(q)) return true;
        return false;
    }

    private static List<Map<String, Object>> keep(List<Map<String, Object>> list, Predicate<Map<String, Object>> p) {
        return list.stream().filter(p).collect(Collectors.toList());
    }

    private static List<Map<String, Object>> first(List<Map<String, Object>> list, int n) {
        return new ArrayList<>(list.subList(0, Math.min(n, list.size())));
    }

    /** A page of a list sent as a bare array. */
    private static List<Map<String, Object>> slice(List<Map<String, Object>> list, int page) {
        int from = Math.min((page - 1) * PAGE, list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + PAGE, list.size())));
    }
}
