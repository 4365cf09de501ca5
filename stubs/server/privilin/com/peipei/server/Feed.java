package privilin.com.peipei.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import privilin.com.peipei.server.Accounts.User;
import privilin.com.peipei.server.PeipeiServer.Fail;
import privilin.com.peipei.server.PeipeiServer.Req;

/**
 * What the five tabs show first: platforms and games, game cards (the home deck and my cards),
 * videos (the feed, likes, my videos) and photo albums.
 */
public final class Feed {

    static final int DECK_PAGE = 10;
    static final int FEED_PAGE = 10;

    static final class Platform {
        final int id;
        final String name;
        final String icon;

        Platform(int id, String name, String icon) {
            this.id = id;
            this.name = name;
            this.icon = icon;
        }
    }

    static final class Game {
        final int id;
        final int platformId;
        final String name;
        final String pinYin;
        boolean approved;

        Game(int id, int platformId, String name, String pinYin, boolean approved) {
            this.id = id;
            this.platformId = platformId;
            this.name = name;
            this.pinYin = pinYin;
            this.approved = approved;
        }
    }

    static final class Card {
        final int id;
        final int userId;
        int gameId;
        int platformId;
        String server;
        String account;
        String nickname;
        String background;
        final String createdAt = now();
        String updatedAt = createdAt;

        Card(int id, int userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    static final class Video {
        final int id;
        final int userId;
        final String vodId;
        String title;
        String coverImageId;
        String cover;
        int status;
        int viewerGroup;
        int playCount;
        int forwardCount;
        int reputation;
        final Set<Integer> likers = new HashSet<>();
        final String createdAt = now();

        Video(int id, int userId, String vodId) {
            this.id = id;
            this.userId = userId;
            this.vodId = vodId;
        }
    }

    static final class Moment {
        final int id;
        final int userId;
        final long createdAt = System.currentTimeMillis() / 1000;
        String content;
        String imgs;
        String vodId;
        String cover;
        int status;
        int viewerGroup;
        int reputation;
        List<Integer> ated = new ArrayList<>();
        final Set<Integer> likers = new java.util.LinkedHashSet<>();
        final List<Moments.Comment> comments = new ArrayList<>();

        Moment(int id, int userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    private final Accounts accounts;
    private final Map<Integer, Platform> platforms = new LinkedHashMap<>();
    private final Map<Integer, Game> games = new LinkedHashMap<>();
    private final List<Card> cards = new ArrayList<>();
    final List<Video> videos = new ArrayList<>();
    /** The comments and media of the videos, for the counts and bullet comments a video shows. */
    Videos media;
    final List<Moment> moments = new ArrayList<>();
    private final Map<Integer, Map<String, Object>> albums = new LinkedHashMap<>();
    private int nextId = 1;

    Feed(Accounts accounts) {
        this.accounts = accounts;
        platforms.put(1, new Platform(1, "手机", "platforms/mobile.png"));
        platforms.put(2, new Platform(2, "电脑", "platforms/pc.png"));
        platforms.put(3, new Platform(3, "主机", "platforms/console.png"));
        addGame(1, "王者荣耀", "wangzherongyao");
        addGame(1, "和平精英", "hepingjingying");
        addGame(2, "英雄联盟", "yingxionglianmeng");
        addGame(3, "怪物猎人", "guaiwulieren");
    }

    /** Adds an approved game to a platform (for tests and the start class); returns its id. */
    public synchronized int addGame(int platformId, String name, String pinYin) {
        Game g = new Game(nextId++, platformId, name, pinYin, true);
        games.put(g.id, g);
        return g.id;
    }

    void routes(PeipeiServer s) {
        s.route("GET", "platforms", true, r -> platforms.values().stream().map(this::platform).collect(Collectors.toList()));
        s.route("GET", "platforms/{id}/games", true, r -> {
            List<Game> list = games.values().stream()
                    .filter(g -> g.approved && g.platformId == r.id("id")).collect(Collectors.toList());
            if ("trending".equals(r.get("sort"))) list.sort((a, b) -> cardCount(b) - cardCount(a));
            return list.stream().map(this::game).collect(Collectors.toList());
        });
        s.route("POST", "games", true, r -> {
            platform(Integer.parseInt(r.need("platform_id")));
            synchronized (this) {
                Game g = new Game(nextId++, Integer.parseInt(r.need("platform_id")), r.need("name"), r.need("name"), false);
                games.put(g.id, g);
                return game(g);
            }
        });
        s.route("POST", "game_cards", true, r -> postCard(r, null));
        s.route("POST", "game_cards/{id}/edit", true, r -> postCard(r, card(r.id("id"))));
        s.route("GET", "game_cards", true, this::deck);
        s.route("GET", "game_cards/{id}", true, r -> {
            Card c = card(r.id("id"));
            Map<String, Object> m = card(c);
            m.put("platform", platform(platform(c.platformId)));
            return m;
        });
        s.route("DELETE", "game_cards/{id}", true, r -> {
            Card c = card(r.id("id"));
            if (c.userId != r.user.id) throw new Fail(403, "只能删除自己的名片");
            synchronized (this) {
                cards.remove(c);
            }
            return null;
        });
        s.route("GET", "users/my/game_cards", true, r -> cardsOf(r.user.id));
        s.route("GET", "users/{id}/game_cards", true, r -> cardsOf(accounts.user(r.id("id")).id));

        s.route("POST", "videos", true, this::postVideo);
        s.route("GET", "videos", true, r -> {
            List<Map<String, Object>> all = videos(v -> v.status == 0 && v.viewerGroup == 3 && v.userId != r.user.id, r.user);
            int from = Math.min((r.page() - 1) * FEED_PAGE, all.size());
            return new ArrayList<>(all.subList(from, Math.min(from + FEED_PAGE, all.size())));
        });
        s.route("POST", "videos/{id}/toggle_like", true, r -> {
            Video v = video(r.id("id"));
            User author = accounts.user(v.userId);
            synchronized (this) {
                if (!v.likers.remove(r.user.id)) v.likers.add(r.user.id);
                author.likeTotal += v.likers.contains(r.user.id) ? 1 : -1;
                if (v.likers.contains(r.user.id)) media.liked(author.id, r.user, "video", v);
            }
            Map<String, Object> m = Accounts.map("liked", v.likers.contains(r.user.id));
            m.put("like_count", v.likers.size());
            return m;
        });
        s.route("GET", "users/my/videos", true, r -> {
            String type = r.need("type");
            int me = r.user.id;
            List<Map<String, Object>> mine = videos(v -> v.userId == me && ("draft".equals(type) ? v.status == -1
                    : "private".equals(type) ? v.status == 0 && v.viewerGroup == 1 : v.status == 0 && v.viewerGroup != 1), r.user);
            return PeipeiServer.page(mine, r.page(), FEED_PAGE, "users/my/videos");
        });
        s.route("GET", "users/{id}/videos", true, r -> {
            User author = accounts.user(r.id("id"));
            return PeipeiServer.page(videos(v -> v.userId == author.id && v.status == 0 && (v.viewerGroup == 3
                    || v.viewerGroup == 2 && Videos.friends(r.user, author)), r.user), r.page(), FEED_PAGE, "users/" + author.id + "/videos");
        });
        s.route("GET", "users/my/liked_videos", true, r -> liked(r.user.id, r));
        s.route("GET", "users/{id}/liked_videos", true, r -> liked(accounts.user(r.id("id")).id, r));

        s.route("POST", "moments", true, this::postMoment);
        s.route("GET", "users/my/moments", true, r -> momentPage(r, r.user.id, m -> m.status == 0));
        s.route("GET", "users/{id}/moments", true, r -> momentPage(r, accounts.user(r.id("id")).id,
                m -> m.status == 0 && Moments.visible(accounts, m, r.user)));
        s.route("GET", "users/my/latest_draft_moment", true, r -> {
            synchronized (this) {
                for (int i = moments.size() - 1; i >= 0; i--) {
                    if (moments.get(i).userId == r.user.id && moments.get(i).status == -1) return moment(moments.get(i), r.user);
                }
            }
            return null;
        });

        s.route("GET", "users/my/albums", true, r -> albumsOf(r.user.id));
        s.route("GET", "users/{id}/albums", true, r -> albumsOf(accounts.user(r.id("id")).id));
        s.route("POST", "albums", true, r -> {
            String img = Accounts.key(r.need("img"));
            synchronized (this) {
                Map<String, Object> a = Accounts.map("created_at", now());
                a.put("id", nextId++);
                a.put("img", img);
                a.put("updated_at", a.get("created_at"));
                a.put("url", Accounts.url(img));
                a.put("user_id", r.user.id);
                albums.put((Integer) a.get("id"), a);
                return a;
            }
        });
        s.route("DELETE", "albums/{id}", true, r -> {
            synchronized (this) {
                Map<String, Object> a = albums.get(r.id("id"));
                if (a == null) throw new Fail(404, "照片不存在");
                if (!a.get("user_id").equals(r.user.id)) throw new Fail(403, "只能删除自己的照片");
                albums.remove(r.id("id"));
            }
            return null;
        });
    }

    // ---- game cards ----------------------------------------------------------------------

    /** Creates the card, or updates the edited card or else the user's card for the same game. */
    private Object postCard(Req r, Card edited) {
        if (edited != null && edited.userId != r.user.id) throw new Fail(403, "只能编辑自己的名片");
        int platformId = Integer.parseInt(r.need("platform_id"));
        Game g = games.get(Integer.parseInt(r.need("game_id")));
        if (g == null || !g.approved) throw new Fail(404, "游戏不存在");
        if (g.platformId != platformId) throw new Fail(422, "该游戏不属于所选平台");
        synchronized (this) {
            Card c = edited != null ? edited
                    : cards.stream().filter(x -> x.userId == r.user.id && x.gameId == g.id).findFirst().orElse(null);
            if (c == null) {
                c = new Card(nextId++, r.user.id);
                cards.add(c);
            }
            c.gameId = g.id;
            c.platformId = platformId;
            c.server = r.need("server");
            c.account = r.need("game_account");
            c.nickname = r.need("game_nickname");
            c.background = Accounts.key(r.need("background"));
            c.updatedAt = now();
            return card(c);
        }
    }

    /** Other users' cards, newest first, filtered by the owner's gender, age and location and by game. */
    private Object deck(Req r) {
        String gender = r.get("gender");
        int minAge = r.get("min_age") == null ? 0 : Integer.parseInt(r.get("min_age"));
        int maxAge = r.get("max_age") == null ? 200 : Integer.parseInt(r.get("max_age"));
        List<String> gameIds = list(r.get("game_ids"));
        List<String> locations = list(r.get("locations"));
        List<Map<String, Object>> found = new ArrayList<>();
        List<Card> all;
        synchronized (this) {
            all = new ArrayList<>(cards);
        }
        Collections.reverse(all);
        for (Card c : all) {
            if (c.userId == r.user.id || !accounts.exists(c.userId)) continue;
            User owner = accounts.user(c.userId);
            if (gender != null && !gender.equals(owner.gender)) continue;
            if ((minAge > 0 || maxAge < 100) && !ageWithin(owner.dateOfBirth, minAge, maxAge)) continue;
            if (!gameIds.isEmpty() && !gameIds.contains(String.valueOf(c.gameId))) continue;
            if (!locations.isEmpty() && locations.stream().noneMatch(l -> owner.location.contains(l))) continue;
            found.add(card(c));
        }
        return PeipeiServer.page(found, r.page(), DECK_PAGE, "game_cards");
    }

    private List<Map<String, Object>> cardsOf(int userId) {
        synchronized (this) {
            return cards.stream().filter(c -> c.userId == userId).map(this::card).collect(Collectors.toList());
        }
    }

    Map<String, Object> card(Card c) {
        User owner = accounts.user(c.userId);
        Map<String, Object> m = Accounts.map("alias", "");
        m.put("author_profile_full", full(owner));
        m.put("background", c.background);
        m.put("background_url", Accounts.url(c.background));
        m.put("created_at", c.createdAt);
        m.put("deleted_at", null);
        m.put("game", game(games.get(c.gameId)));
        m.put("game_account", c.account);
        m.put("game_id", c.gameId);
        m.put("game_nickname", c.nickname);
        m.put("id", c.id);
        m.put("platform_id", c.platformId);
        m.put("server", c.server);
        m.put("updated_at", c.updatedAt);
        m.put("user_id", c.userId);
        return m;
    }

    private Map<String, Object> full(User u) {
        Map<String, Object> m = Accounts.map("avatar", u.avatar);
        m.put("avatar_url", Accounts.url(u.avatar));
        m.put("date_of_birth", u.dateOfBirth);
        m.put("gender", Integer.parseInt(u.gender));
        m.put("id", u.id);
        m.put("location", u.location);
        m.put("nickname", u.nickname);
        m.put("reputation", u.reputation);
        m.put("sign", u.sign);
        m.put("signature", u.signature);
        m.put("user_id", u.id);
        m.put("voice", u.voice);
        m.put("voice_duration", u.voiceDuration);
        m.put("voice_url", Accounts.url(u.voice));
        return m;
    }

    Card card(int id) {
        synchronized (this) {
            return cards.stream().filter(c -> c.id == id).findFirst().orElseThrow(() -> new Fail(404, "名片不存在"));
        }
    }

    private int cardCount(Game g) {
        synchronized (this) {
            return (int) cards.stream().filter(c -> c.gameId == g.id).count();
        }
    }

    private Platform platform(int id) {
        Platform p = platforms.get(id);
        if (p == null) throw new Fail(404, "平台不存在");
        return p;
    }

    private Map<String, Object> platform(Platform p) {
        Map<String, Object> m = Accounts.map("icon", p.icon);
        m.put("icon_url", Accounts.url(p.icon));
        m.put("id", p.id);
        m.put("name", p.name);
        return m;
    }

    private Map<String, Object> game(Game g) {
        Map<String, Object> m = Accounts.map("icon", "games/" + g.id + ".png");
        m.put("icon_url", Accounts.url("games/" + g.id + ".png"));
        m.put("id", g.id);
        m.put("is_approved", g.approved ? 1 : 0);
        m.put("name", g.name);
        m.put("pin_yin", g.pinYin);
        m.put("weight", cardCount(g));
        return m;
    }

    // ---- videos --------------------------------------------------------------------------

    /** Publishes a video (status 0) or keeps it as a draft (-1); the same vod_id updates it. */
    Object postVideo(Req r) {
        String vodId = r.need("vod_id");
        int status = Integer.parseInt(r.need("status"));
        int group = Integer.parseInt(r.need("viewer_group"));
        if (status != 0 && status != -1) throw new Fail(422, "状态无效");
        if (group < 1 || group > 3) throw new Fail(422, "可见范围无效");
        synchronized (this) {
            Video v = videos.stream().filter(x -> x.vodId.equals(vodId)).findFirst().orElse(null);
            if (v != null && v.userId != r.user.id) throw new Fail(403, "不能修改别人的视频");
            if (v == null) {
                v = new Video(nextId++, r.user.id, vodId);
                videos.add(v);
            }
            v.title = r.need("title");
            v.status = status;
            v.viewerGroup = group;
            v.coverImageId = r.get("cover_image_id") == null ? "" : r.get("cover_image_id");
            v.cover = Accounts.key(r.get("cover_url") == null ? "" : r.get("cover_url"));
            return video(v, r.user);
        }
    }

    interface VideoFilter {
        boolean keep(Video v);
    }

    private List<Map<String, Object>> videos(VideoFilter filter, User viewer) {
        List<Video> list;
        synchronized (this) {
            list = videos.stream().filter(v -> accounts.exists(v.userId) && filter.keep(v)).collect(Collectors.toList());
        }
        Collections.reverse(list);
        return list.stream().map(v -> video(v, viewer)).collect(Collectors.toList());
    }

    private Object liked(int userId, Req r) {
        return PeipeiServer.page(videos(v -> v.status == 0 && v.likers.contains(userId), r.user), r.page(), FEED_PAGE,
                "users/" + userId + "/liked_videos");
    }

    Map<String, Object> video(Video v, User viewer) {
        User author = accounts.user(v.userId);
        Map<String, Object> m = Accounts.map("avatar", author.avatar);
        m.put("avatar_url", Accounts.url(author.avatar));
        m.put("bullet_screen_comments", media.bullets(v.id));
        m.put("comment_count", media.commentCount(v.id));
        m.put("cover_image_id", v.coverImageId);
        m.put("cover_url", Accounts.url(v.cover));
        m.put("created_at", v.createdAt);
        m.put("forward_count", v.forwardCount);
        m.put("id", v.id);
        m.put("like_count", v.likers.size());
        m.put("liked", v.likers.contains(viewer.id));
        m.put("nickname", author.nickname);
        m.put("play_count", v.playCount);
        m.put("play_url", media.playUrl(v.vodId));
        m.put("preview_comment", media.previewComment(v.id));
        m.put("reputation", v.reputation);
        m.put("status", v.status);
        m.put("title", v.title);
        m.put("updated_at", v.createdAt);
        m.put("user_id", v.userId);
        m.put("viewer_group", v.viewerGroup);
        m.put("vod_id", v.vodId);
        m.put("weight", v.likers.size());
        return m;
    }

    Video video(int id) {
        synchronized (this) {
            return videos.stream().filter(v -> v.id == id).findFirst().orElseThrow(() -> new Fail(404, "视频不存在"));
        }
    }

    /** The video of an id or a vod_id (the screens send either), for the gifts given to it. */
    synchronized Video videoOf(String id) {
        return videos.stream().filter(v -> String.valueOf(v.id).equals(id) || v.vodId.equals(id)).findFirst()
                .orElseThrow(() -> new Fail(404, "视频不存在"));
    }

    /** The moment of an id. */
    synchronized Moment momentOf(int id) {
        return moments.stream().filter(m -> m.id == id).findFirst().orElseThrow(() -> new Fail(404, "动态不存在"));
    }

    // ---- read by search and the rankings (Search) -----------------------------------------

    /** Published public videos, newest first, as the viewer sees them. */
    List<Map<String, Object>> publicVideos(User viewer) {
        return videos(v -> v.status == 0 && v.viewerGroup == 3, viewer);
    }

    /** Every card of a present user, newest first, with its platform. */
    List<Map<String, Object>> allCards() {
        List<Card> all;
        synchronized (this) {
            all = new ArrayList<>(cards);
        }
        Collections.reverse(all);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Card c : all) {
            if (!accounts.exists(c.userId)) continue;
            Map<String, Object> m = card(c);
            m.put("platform", platform(platform(c.platformId)));
            out.add(m);
        }
        return out;
    }

    /** The approved games, the one with the most cards first. */
    List<Map<String, Object>> popularGames() {
        List<Game> list;
        synchronized (this) {
            list = games.values().stream().filter(g -> g.approved).collect(Collectors.toList());
        }
        list.sort((a, b) -> cardCount(b) - cardCount(a));
        return list.stream().map(this::game).collect(Collectors.toList());
    }

    // ---- moments ------------------------------------------------------------------------

    /** A text, picture (imgs: comma-joined keys) or video moment, published (0) or a draft (-1). */
    Object postMoment(Req r) {
        int status = Integer.parseInt(r.need("status"));
        if (status != 0 && status != -1) throw new Fail(422, "状态无效");
        String content = r.get("content") == null ? "" : r.get("content");
        String imgs = r.get("imgs") == null ? "" : r.get("imgs");
        if (content.trim().isEmpty() && imgs.isEmpty() && r.get("vod_id") == null) throw new Fail(422, "动态内容不能为空");
        synchronized (this) {
            Moment m = new Moment(nextId++, r.user.id);
            m.content = content;
            m.imgs = imgs;
            m.vodId = r.get("vod_id") == null ? "" : r.get("vod_id");
            m.cover = Accounts.key(r.get("cover_url") == null ? "" : r.get("cover_url"));
            m.status = status;
            m.viewerGroup = Integer.parseInt(r.need("viewer_group"));
            m.ated = Moments.ated(r);
            moments.add(m);
            return moment(m, r.user);
        }
    }

    interface MomentFilter {
        boolean keep(Moment m);
    }

    private Object momentPage(Req r, int userId, MomentFilter filter) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (this) {
            for (int i = moments.size() - 1; i >= 0; i--) {
                if (moments.get(i).userId == userId && filter.keep(moments.get(i))) list.add(moment(moments.get(i), r.user));
            }
        }
        return PeipeiServer.page(list, r.page(), FEED_PAGE, "users/" + userId + "/moments");
    }

    synchronized Map<String, Object> moment(Moment m, User viewer) {
        User author = accounts.user(m.userId);
        List<String> images = new ArrayList<>();
        for (String key : list(m.imgs)) images.add(Accounts.url(key));
        String created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(m.createdAt * 1000));
        Map<String, Object> o = Accounts.map("id", m.id);
        o.put("user_id", m.userId);
        o.put("vod_id", m.vodId);
        o.put("cover_url", Accounts.url(m.cover));
        o.put("imgs", m.imgs);
        o.put("content", m.content);
        o.put("viewer_group", m.viewerGroup);
        o.put("status", m.status);
        o.put("reputation", m.reputation);
        o.put("moment_reputation", m.reputation);
        o.put("weight", 0);
        o.put("play_url", m.vodId.isEmpty() ? "" : media.playUrl(m.vodId));
        o.put("deleted_at", null);
        o.put("created_at", created);
        o.put("updated_at", created);
        o.put("avatar_url", Accounts.url(author.avatar));
        o.put("nickname", author.nickname);
        o.put("location", author.location);
        o.put("images", images);
        o.put("comment_count", m.comments.size());
        o.put("like_count", m.likers.size());
        o.put("liked", m.likers.contains(viewer.id));
        o.put("is_followed", viewer.following.contains(m.userId) ? 1 : 0);
        o.put("createat_at_timestamp", m.createdAt);
        o.put("reputation_level", author.reputation / 100);
        List<Map<String, Object>> likers = new ArrayList<>();
        for (int id : m.likers) if (accounts.exists(id)) likers.add(accounts.simple(accounts.user(id)));
        o.put("liker_profiles", likers);
        return o;
    }

    // ---- albums and helpers --------------------------------------------------------------

    private synchronized List<Map<String, Object>> albumsOf(int userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : albums.values()) {
            if (!a.get("user_id").equals(userId)) continue;
            Map<String, Object> m = Accounts.map("id", a.get("id"));
            m.put("img", a.get("img"));
            m.put("url", a.get("url"));
            list.add(m);
        }
        return list;
    }

    /** The items of a list sent in its toString() form, e.g. "[12, 15]". */
    static List<String> list(String s) {
        List<String> out = new ArrayList<>();
        if (s == null) return out;
        for (String item : s.replaceAll("^\\[|]$", "").split(",")) if (!item.trim().isEmpty()) out.add(item.trim());
        return out;
    }

    /** Whether someone born on dateOfBirth ("yyyy-MM-dd") is between min and max years old today. */
    static boolean ageWithin(String dateOfBirth, int min, int max) {
        if (dateOfBirth.isEmpty()) return false;
        Calendar now = Calendar.getInstance();
        int month = Integer.parseInt(dateOfBirth.substring(5, 7));
        int day = Integer.parseInt(dateOfBirth.substring(8, 10));
        int age = now.get(Calendar.YEAR) - Integer.parseInt(dateOfBirth.substring(0, 4));
        int nowMonth = now.get(Calendar.MONTH) + 1;
        if (nowMonth < month || nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day) age--;
        return age >= min && age <= max;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
