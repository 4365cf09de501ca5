package privilin.com.peipei.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import cn.jpush.im.android.api.content.TextContent;
import privilin.com.peipei.server.Accounts.User;
import privilin.com.peipei.server.Feed.Video;
import privilin.com.peipei.server.PeipeiServer.Fail;
import privilin.com.peipei.server.PeipeiServer.Req;

/**
 * One video and what hangs on it: its detail, play auth, play info and media file (the object
 * videos/<vod_id>.mp4 of the assets bucket), its comments and replies with their likes and
 * @mentions, forwarding it into friends' IM conversations, the friend list (mutual follows) and
 * abuse reports. Likes, comments, replies and @mentions leave a notice for the user concerned.
 */
public final class Videos {

    static final int COMMENT_PAGE = 10;
    static final int REPLY_PAGE = 5;
    static final int FRIEND_PAGE = 20;
    static final int BULLETS = 3;
    static final String BUCKET = "peipei-assets";

    static final class Comment {
        final int id;
        final int videoId;
        final int videoAuthorId;
        final int userId;
        final int parentId;
        final int replyUserId;
        final String content;
        final List<Integer> ats;
        final String createdAt = Feed.now();
        final long timestamp = System.currentTimeMillis() / 1000;
        final Set<Integer> likers = new LinkedHashSet<>();

        Comment(int id, Video v, int userId, int parentId, int replyUserId, String content, List<Integer> ats) {
            this.id = id;
            this.videoId = v.id;
            this.videoAuthorId = v.userId;
            this.userId = userId;
            this.parentId = parentId;
            this.replyUserId = replyUserId;
            this.content = content;
            this.ats = ats;
        }
    }

    private final Accounts accounts;
    private final Feed feed;
    private final Notices notices;
    private final OssStore oss;
    private final List<Comment> comments = new ArrayList<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final Map<Integer, String> abuseTypes = new LinkedHashMap<>();
    private int nextId = 1;
    /** This server's root URL, which the media URLs start with. */
    String base;

    Videos(Accounts accounts, Feed feed, Notices notices, OssStore oss) {
        this.accounts = accounts;
        this.feed = feed;
        this.notices = notices;
        this.oss = oss;
        String[] names = {"色情低俗", "政治敏感", "违法犯罪", "垃圾广告", "人身攻击", "其他"};
        for (int i = 0; i < names.length; i++) abuseTypes.put(i + 1, names[i]);
    }

    void routes(PeipeiServer s) {
        s.route("GET", "videos/{id}", true, r -> {
            Video v = visible(r.id("id"), r.user);
            Map<String, Object> m = feed.video(v, r.user);
            m.put("user_profile_simple", accounts.simple(accounts.user(v.userId)));
            return m;
        });
        s.route("GET", "play/play_auth", true, r -> {
            Video v = byVod(r.need("video_id"), r.user);
            played(v);
            Map<String, Object> m = Accounts.map("PlayAuth", accounts.ossSign("play:" + v.vodId + ":" + r.user.id));
            m.put("RequestId", UUID.randomUUID().toString());
            m.put("VideoMeta", meta(v));
            return m;
        });
        s.route("GET", "play/play_info", true, r -> {
            Video v = byVod(r.need("video_id"), r.user);
            played(v);
            byte[] file = oss.get(BUCKET, mediaKey(v.vodId));
            Map<String, Object> info = Accounts.map("PlayURL", playUrl(v.vodId));
            info.put("Duration", duration(file));
            info.put("Format", "mp4");
            info.put("Size", file == null ? 0 : file.length);
            Map<String, Object> m = Accounts.map("PlayInfoList", Accounts.map("PlayInfo", Collections.singletonList(info)));
            m.put("RequestId", UUID.randomUUID().toString());
            m.put("VideoBase", meta(v));
            return m;
        });
        for (String method : new String[]{"GET", "HEAD"}) {
            s.route(method, "play/{vod}.mp4", false, r -> {
                byte[] file = oss.get(BUCKET, mediaKey(r.path.get("vod")));
                if (file == null) throw new Fail(404, "视频文件不存在");
                return file;
            });
        }

        s.route("GET", "videos/{id}/comments", true, r -> {
            Video v = visible(r.id("id"), r.user);
            List<Comment> top;
            int total;
            synchronized (this) {
                total = (int) comments.stream().filter(c -> c.videoId == v.id).count();
                top = comments.stream().filter(c -> c.videoId == v.id && c.parentId == 0).collect(Collectors.toList());
            }
            Collections.reverse(top);
            Map<String, Object> page = PeipeiServer.page(top.stream().map(c -> json(c, true)).collect(Collectors.toList()),
                    r.page(), COMMENT_PAGE, "videos/" + v.id + "/comments");
            page.put("total", total);
            return page;
        });
        s.route("POST", "comments", true, this::postComment);
        s.route("GET", "comments/{id}/children", true, r -> {
            Comment parent = comment(r.id("id"));
            return PeipeiServer.page(replies(parent.id).stream().map(c -> json(c, false)).collect(Collectors.toList()),
                    r.page(), REPLY_PAGE, "comments/" + parent.id + "/children");
        });
        s.route("POST", "comments/{id}/toggle_like", true, r -> {
            Comment c = comment(r.id("id"));
            boolean liked;
            int count;
            synchronized (this) {
                if (!c.likers.remove(r.user.id)) c.likers.add(r.user.id);
                liked = c.likers.contains(r.user.id);
                count = c.likers.size();
            }
            if (liked) liked(c.userId, r.user, "comment", feed.video(c.videoId));
            Map<String, Object> m = Accounts.map("liked", liked);
            m.put("likers_count", count);
            return m;
        });
        s.route("DELETE", "comments/{id}", true, r -> {
            Comment c = comment(r.id("id"));
            if (c.userId != r.user.id) throw new Fail(403, "只能删除自己的评论");
            synchronized (this) {
                comments.removeIf(x -> x == c || x.parentId == c.id);
            }
            return null;
        });

        s.route("POST", "videos/{id}/forward", true, r -> {
            Video v = visible(r.id("id"), r.user);
            List<String> ids = r.form.getOrDefault("user_ids[]", Collections.emptyList());
            if (ids.isEmpty()) throw new Fail(422, "请选择好友");
            for (String id : ids) {
                User to = accounts.user(number(id));
                ImForward.forward(r.user.id, to.id, new TextContent("[视频] " + v.title + "\n" + playUrl(v.vodId)));
            }
            synchronized (feed) {
                v.forwardCount += ids.size();
            }
            return null;
        });
        s.route("GET", "users/my/friends", true, r -> {
            List<Map<String, Object>> list = accounts.all().stream().filter(u -> friends(r.user, u))
                    .sorted((a, b) -> Integer.compare(a.id, b.id))
                    .map(u -> Accounts.map("friend_user_profile", (Object) accounts.simple(u))).collect(Collectors.toList());
            return PeipeiServer.page(list, r.page(), FRIEND_PAGE, "users/my/friends");
        });

        s.route("GET", "abuse_types", true, r -> {
            List<Map<String, Object>> types = new ArrayList<>();
            abuseTypes.forEach((id, name) -> {
                Map<String, Object> t = Accounts.map("created_at", null);
                t.put("id", id);
                t.put("name", name);
                t.put("updated_at", null);
                types.add(t);
            });
            return Accounts.map("types", types);
        });
        s.route("POST", "report_abuse", true, this::report);
    }

    // ---- videos --------------------------------------------------------------------------

    /** The video as the viewer may see it: a draft, a private video or a friends' one only by those allowed. */
    private Video visible(int id, User viewer) {
        Video v = feed.video(id);
        boolean allowed = v.userId == viewer.id || v.status == 0 && (v.viewerGroup == 3
                || v.viewerGroup == 2 && accounts.exists(v.userId) && friends(viewer, accounts.user(v.userId)));
        if (!allowed) throw new Fail(404, "视频不存在");
        return v;
    }

    private Video byVod(String vodId, User viewer) {
        int id;
        synchronized (feed) {
            id = feed.videos.stream().filter(v -> v.vodId.equals(vodId)).findFirst()
                    .orElseThrow(() -> new Fail(404, "视频不存在")).id;
        }
        return visible(id, viewer);
    }

    private Map<String, Object> meta(Video v) {
        Map<String, Object> m = Accounts.map("CoverURL", Accounts.url(v.cover));
        m.put("Duration", duration(oss.get(BUCKET, mediaKey(v.vodId))));
        m.put("Status", oss.get(BUCKET, mediaKey(v.vodId)) == null ? "Uploading" : "Normal");
        m.put("Title", v.title);
        m.put("VideoId", v.vodId);
        return m;
    }

    static String mediaKey(String vodId) {
        return "videos/" + vodId + ".mp4";
    }

    /** A player asks for the play auth or the play info once per play: each counts one play. */
    private void played(Video v) {
        synchronized (feed) {
            v.playCount++;
        }
    }

    /** Where players and downloads fetch the video's file. */
    String playUrl(String vodId) {
        return base + "play/" + vodId + ".mp4";
    }

    /** Seconds, from the movie header (mvhd) of an mp4; 0 without a file or a header. */
    static double duration(byte[] mp4) {
        if (mp4 == null) return 0;
        for (int i = 0; i + 4 <= mp4.length; i++) {
            if (mp4[i] != 'm' || mp4[i + 1] != 'v' || mp4[i + 2] != 'h' || mp4[i + 3] != 'd') continue;
            try {
                ByteBuffer b = ByteBuffer.wrap(mp4, i + 4, mp4.length - i - 4);
                boolean wide = b.getInt() >>> 24 == 1;
                b.position(b.position() + (wide ? 16 : 8));
                long scale = b.getInt() & 0xffffffffL;
                long length = wide ? b.getLong() : b.getInt() & 0xffffffffL;
                return scale == 0 ? 0 : (double) length / scale;
            } catch (BufferUnderflowException e) {
                return 0;
            }
        }
        return 0;
    }

    /** A media file, or the part of it a "Range: bytes=from-[to]" header asks for; for HEAD its length only. */
    static void sendFile(HttpExchange ex, byte[] file) throws IOException {
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        int from = 0;
        int to = file.length - 1;
        int status = 200;
        if (range.matches()) {
            from = (int) Math.min(Long.parseLong(range.group(1)), file.length);
            if (!range.group(2).isEmpty()) to = (int) Math.min(Long.parseLong(range.group(2)), to);
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        }
        byte[] part = Arrays.copyOfRange(file, from, Math.max(from, to + 1));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(part.length));
            part = new byte[0];
        }
        PeipeiServer.send(ex, status, "video/mp4", part);
    }

    synchronized int commentCount(int videoId) {
        return (int) comments.stream().filter(c -> c.videoId == videoId).count();
    }

    /** The newest top-level comments, which the feed shows over the video. */
    synchronized List<Map<String, Object>> bullets(int videoId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0 && list.size() < BULLETS; i--) {
            Comment c = comments.get(i);
            if (c.videoId != videoId || c.parentId != 0) continue;
            Map<String, Object> m = Accounts.map("children_count", replies(c.id).size());
            m.put("comment_author_profile", profile(c.userId));
            m.put("content", c.content);
            m.put("created_at", c.createdAt);
            m.put("created_at_timestamp", c.timestamp);
            m.put("id", c.id);
            m.put("is_author", c.userId == c.videoAuthorId ? 1 : 0);
            m.put("user_id", c.userId);
            m.put("video_id", c.videoId);
            list.add(m);
        }
        return list;
    }

    /** The most liked top-level comment (the first of equals), which a video search result shows; null without one. */
    synchronized Map<String, Object> previewComment(int videoId) {
        Comment best = null;
        for (Comment c : comments) {
            if (c.videoId == videoId && c.parentId == 0 && (best == null || c.likers.size() > best.likers.size())) best = c;
        }
        if (best == null) return null;
        Map<String, Object> m = json(best, false);
        m.put("like_count", best.likers.size());
        m.put("parent_comment_id", null);
        m.put("user_profile_simple", profile(best.userId));
        return m;
    }

    // ---- comments ------------------------------------------------------------------------

    private Object postComment(Req r) {
        Video v = visible(number(r.need("commentable_id")), r.user);
        String content = r.get("content") == null ? "" : r.get("content").trim();
        if (content.isEmpty()) throw new Fail(422, "评论内容不能为空");
        List<Integer> ats = new ArrayList<>();
        for (String id : r.query.getOrDefault("ated_user_ids[]", Collections.emptyList())) {
            int uid = accounts.user(number(id)).id;
            if (!ats.contains(uid)) ats.add(uid);
        }
        String parentId = r.get("parent_comment_id");
        String replyUserId = r.get("reply_user_id");
        Comment parent = parentId == null || parentId.isEmpty() ? null : comment(number(parentId));
        // a reply to a reply hangs under the same top-level comment
        if (parent != null && parent.parentId != 0) parent = comment(parent.parentId);
        if (parent != null && parent.videoId != v.id) throw new Fail(422, "评论不属于该视频");
        int replyUser = replyUserId == null || replyUserId.isEmpty() ? 0 : accounts.user(number(replyUserId)).id;
        Comment c;
        synchronized (this) {
            c = new Comment(nextId++, v, r.user.id, parent == null ? 0 : parent.id, replyUser, content, ats);
            comments.add(c);
        }
        Map<Integer, String> told = new LinkedHashMap<>();
        if (replyUser != 0) told.put(replyUser, "reply");
        if (parent != null) told.putIfAbsent(parent.userId, "reply");
        else told.put(v.userId, "comment");
        for (int uid : ats) told.putIfAbsent(uid, "at");
        told.remove(r.user.id);
        told.forEach((to, type) -> remind(to, type, c, v, r.user));
        return json(c, parent == null);
    }

    private synchronized Comment comment(int id) {
        return comments.stream().filter(c -> c.id == id).findFirst().orElseThrow(() -> new Fail(404, "评论不存在"));
    }

    private synchronized List<Comment> replies(int parentId) {
        return comments.stream().filter(c -> c.parentId == parentId).collect(Collectors.toList());
    }

    /** A comment (with its first replies when it is a top-level one) as the app's comment models read it. */
    private Map<String, Object> json(Comment c, boolean top) {
        List<Map<String, Object>> ats = new ArrayList<>();
        for (int uid : c.ats) {
            Map<String, Object> at = Accounts.map("content", c.content);
            at.put("created_at", c.createdAt);
            at.put("from_user_id", c.userId);
            at.put("to_user_id", uid);
            at.put("to_user_profile", profile(uid));
            at.put("type", "comment");
            at.put("video_id", c.videoId);
            ats.add(at);
        }
        Map<String, Object> m = Accounts.map("ats", ats);
        if (top) {
            List<Comment> replies = replies(c.id);
            Map<String, Object> children = Accounts.map("data", replies.subList(0, Math.min(REPLY_PAGE, replies.size()))
                    .stream().map(x -> json(x, false)).collect(Collectors.toList()));
            children.put("total", replies.size());
            m.put("children", children);
        }
        List<Map<String, Object>> likers = new ArrayList<>();
        synchronized (this) {
            for (int uid : c.likers) {
                Map<String, Object> liker = Accounts.map("id", String.valueOf(uid));
                Map<String, Object> pivot = Accounts.map("likable_id", c.id);
                pivot.put("user_id", uid);
                liker.put("pivot", pivot);
                likers.add(liker);
            }
        }
        m.put("comment_author_profile", profile(c.userId));
        m.put("content", c.content);
        m.put("created_at", c.createdAt);
        m.put("created_at_timestamp", c.timestamp);
        m.put("deleted_at", null);
        m.put("id", String.valueOf(c.id));
        m.put("is_author", c.userId == c.videoAuthorId ? 1 : 0);
        m.put("likers", likers);
        m.put("likers_count", likers.size());
        m.put("parent_comment_id", c.parentId == 0 ? "" : String.valueOf(c.parentId));
        m.put("reply_user_id", c.replyUserId);
        m.put("reply_user_profile", c.replyUserId == 0 ? null : profile(c.replyUserId));
        m.put("updated_at", c.createdAt);
        m.put("user_id", c.userId);
        m.put("video_id", String.valueOf(c.videoId));
        return m;
    }

    private Map<String, Object> profile(int userId) {
        return accounts.exists(userId) ? accounts.simple(accounts.user(userId)) : null;
    }

    // ---- notices, friends, reports ---------------------------------------------------------

    /** A comment, reply or @mention for StarCommentNotification (users/my/reminds). */
    private void remind(int to, String type, Comment c, Video v, User from) {
        Map<String, Object> m = Accounts.map("content", c.content);
        m.put("created_at_timestamp", c.timestamp);
        m.put("from_user_id", from.id);
        m.put("from_user_profile", accounts.simple(from));
        m.put("to_user_id", to);
        m.put("type", type);
        m.put("video_id", v.id);
        m.put("cover_url", Accounts.url(v.cover));
        m.put("remindable_type", "video");
        m.put("remindable_id", String.valueOf(v.id));
        notices.add(to, "remind", m);
    }

    /** A like of a video or comment for StarVideoNotificationtActivity (users/my/likes). */
    void liked(int to, User liker, String type, Video v) {
        if (to == liker.id) return;
        Map<String, Object> m = Accounts.map("cover_url", Accounts.url(v.cover));
        m.put("created_at_timestamp", System.currentTimeMillis() / 1000);
        m.put("id", v.id);
        m.put("liker_profiles", Collections.singletonList(accounts.simple(liker)));
        m.put("type", type);
        notices.add(to, "like", m);
    }

    /** Friends follow each other. */
    static boolean friends(User a, User b) {
        return a.id != b.id && a.following.contains(b.id) && b.following.contains(a.id);
    }

    private Object report(Req r) {
        int type = number(r.need("abuse_type_id"));
        if (!abuseTypes.containsKey(type)) throw new Fail(422, "举报类型无效");
        String kind = r.need("type");
        int target = number(r.need("id"));
        switch (kind) {
            case "video":
                visible(target, r.user);
                break;
            case "comment":
                comment(target);
                break;
            case "user":
                accounts.user(target);
                break;
            case "moment":
                break;
            default:
                throw new Fail(422, "举报对象无效");
        }
        List<String> imgs = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            String key = r.get("img" + i);
            if (key == null || key.isEmpty()) continue;
            if (oss.get(BUCKET, key) == null) throw new Fail(422, "图片未上传");
            imgs.add(key);
        }
        if (imgs.isEmpty()) throw new Fail(422, "请上传至少一张图片");
        Map<String, Object> m = Accounts.map("reporter_id", r.user.id);
        m.put("abuse_type_id", type);
        m.put("type", kind);
        m.put("id", target);
        m.put("description", r.get("description") == null ? "" : r.get("description"));
        m.put("imgs", imgs);
        synchronized (this) {
            reports.add(m);
        }
        return null;
    }

    /** The abuse reports received, oldest first. */
    public synchronized List<Map<String, Object>> reports() {
        return new ArrayList<>(reports);
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(404, "不存在");
        }
    }
}
