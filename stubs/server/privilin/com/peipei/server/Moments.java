package privilin.com.peipei.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import privilin.com.peipei.server.Accounts.User;
import privilin.com.peipei.server.Feed.Moment;
import privilin.com.peipei.server.PeipeiServer.Fail;
import privilin.com.peipei.server.PeipeiServer.Req;

/**
 * Uploads through the VOD replacement (a cover or video slot, then a PUT of its bytes to /vod/), draft
 * video edits, and the moments: the feeds, one moment, likes, deletion, comments with their replies,
 * and the reminds that @mentions and comments leave for their users.
 */
final class Moments {

    static final int COMMENT_PAGE = 10;
    static final int CHILD_PAGE = 5;

    /** An issued upload slot: the key the bytes go to in the assets bucket, for the user who asked. */
    static final class Slot {
        final String key;
        final int userId;

        Slot(String key, int userId) {
            this.key = key;
            this.userId = userId;
        }
    }

    static final class Comment {
        final int id;
        final Moment moment;
        final int userId;
        final int parentId;
        final int replyUserId;
        final String content;
        final List<Integer> ated;
        final Set<Integer> likers = new HashSet<>();
        final String createdAt = Feed.now();
        final long timestamp = System.currentTimeMillis() / 1000;

        Comment(int id, Moment moment, int userId, int parentId, int replyUserId, String content, List<Integer> ated) {
            this.id = id;
            this.moment = moment;
            this.userId = userId;
            this.parentId = parentId;
            this.replyUserId = replyUserId;
            this.content = content;
            this.ated = ated;
        }
    }

    private final Accounts accounts;
    private final Feed feed;
    private final Notices notices;
    private final OssStore oss;
    private final Map<String, Slot> slots = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextCommentId = 1;

    Moments(Accounts accounts, Feed feed, Notices notices, OssStore oss) {
        this.accounts = accounts;
        this.feed = feed;
        this.notices = notices;
        this.oss = oss;
    }

    void routes(PeipeiServer s) {
        s.route("GET", "upload/cover_auth", true, r -> {
            String id = token();
            Map<String, Object> m = slot(r, "covers/" + id + ".jpg");
            m.put("FileURL", Accounts.url("covers/" + id + ".jpg"));
            m.put("ImageId", id);
            m.put("ImageURL", Accounts.url("covers/" + id + ".jpg"));
            return m;
        });
        s.route("GET", "upload/video_auth", true, r -> {
            r.need("title");
            r.need("filename");
            String id = token();
            Map<String, Object> m = slot(r, "videos/" + id + ".mp4");
            m.put("VideoId", id);
            return m;
        });
        s.route("POST", "videos/{id}/edit", true, r -> {
            Feed.Video v = feed.video(r.id("id"));
            if (v.userId != r.user.id) throw new Fail(403, "不能修改别人的视频");
            synchronized (feed) {
                if (r.get("title") != null) v.title = r.get("title");
                if (r.get("status") != null) v.status = Integer.parseInt(r.get("status"));
                if (r.get("viewer_group") != null) v.viewerGroup = Integer.parseInt(r.get("viewer_group"));
                if (r.get("cover_url") != null) v.cover = Accounts.key(r.get("cover_url"));
                if (r.get("cover_image_id") != null) v.coverImageId = r.get("cover_image_id");
            }
            if (v.status == 0) remind(r, ated(r), "at", v.title, "video", v.id, Accounts.url(v.cover));
            return feed.video(v, r.user);
        });

        s.route("POST", "videos", true, r -> {
            @SuppressWarnings("unchecked") Map<String, Object> v = (Map<String, Object>) feed.postVideo(r);
            if ((Integer) v.get("status") == 0) remind(r, ated(r), "at", (String) v.get("title"), "video", (Integer) v.get("id"), (String) v.get("cover_url"));
            return v;
        });
        s.route("POST", "moments", true, r -> {
            @SuppressWarnings("unchecked") Map<String, Object> o = (Map<String, Object>) (r.get("id") == null ? feed.postMoment(r) : editDraft(r));
            if ((Integer) o.get("status") == 0) remind(r, ated(r), "at", (String) o.get("content"), "moment", (Integer) o.get("id"), (String) o.get("cover_url"));
            return o;
        });
        s.route("GET", "moments", true, r -> {
            if (r.get("id") != null) return feed.moment(visibleMoment(Integer.parseInt(r.get("id")), r.user), r.user);
            return feed(r, m -> true, "moments");
        });
        s.route("GET", "moments/{id}", true, r -> feed.moment(visibleMoment(r.id("id"), r.user), r.user));
        s.route("DELETE", "moments/{id}", true, r -> {
            Moment m = feed.momentOf(r.id("id"));
            if (m.userId != r.user.id) throw new Fail(403, "只能删除自己的动态");
            synchronized (feed) {
                feed.moments.remove(m);
            }
            return null;
        });
        s.route("POST", "moments/{id}/toggle_like", true, r -> {
            Moment m = visibleMoment(r.id("id"), r.user);
            synchronized (feed) {
                if (!m.likers.remove(r.user.id)) m.likers.add(r.user.id);
            }
            Map<String, Object> o = Accounts.map("liked", m.likers.contains(r.user.id));
            o.put("like_count", m.likers.size());
            return o;
        });
        s.route("GET", "users/my/nearby_moments", true, r -> new PeipeiServer.Bare(feed(r,
                m -> !r.user.location.isEmpty() && r.user.location.equals(accounts.user(m.userId).location),
                "users/my/nearby_moments")));
        s.route("GET", "users/my/following_moments", true, r -> feed(r,
                m -> r.user.following.contains(m.userId), "users/my/following_moments"));

        s.route("GET", "moments/{id}/comments", true, r -> {
            Moment m = visibleMoment(r.id("id"), r.user);
            List<Map<String, Object>> top = new ArrayList<>();
            synchronized (feed) {
                for (int i = m.comments.size() - 1; i >= 0; i--) {
                    if (m.comments.get(i).parentId == 0) top.add(comment(m.comments.get(i), r.user, true));
                }
            }
            Map<String, Object> page = PeipeiServer.page(top, r.page(), COMMENT_PAGE, "moments/" + m.id + "/comments");
            page.remove("from");
            page.remove("to");
            return page;
        });
        s.route("GET", "moment_comments/{id}/children", true, r -> {
            Comment parent = comment(r.id("id"));
            return PeipeiServer.page(children(parent, r.user), r.page(), CHILD_PAGE, "moment_comments/" + parent.id + "/children");
        });
        s.route("POST", "moment_comments", true, this::postComment);
        s.route("DELETE", "moment_comments/{id}", true, r -> {
            Comment c = comment(r.id("id"));
            if (c.userId != r.user.id && c.moment.userId != r.user.id) throw new Fail(403, "只能删除自己的评论");
            synchronized (feed) {
                c.moment.comments.removeIf(x -> x == c || x.parentId == c.id);
            }
            return null;
        });
    }

    // ---- uploads -------------------------------------------------------------------------

    private String token() {
        return new BigInteger(80, random).toString(16);
    }

    /** A new slot for key: the address in the SDK's shape (Base64 JSON) and the auth the PUT must carry. */
    private Map<String, Object> slot(Req r, String key) {
        // The UploadAuth here is Base64 JSON holding only a random SecurityToken, and it never
        // expires. Aliyun VOD's UploadAuth also carries AccessKeyId, AccessKeySecret and an
        // Expiration.
        String auth = Base64.getEncoder().encodeToString(("{\"SecurityToken\":\"" + token() + "\"}").getBytes(StandardCharsets.UTF_8));
        slots.put(auth, new Slot(key, r.user.id));
        // The endpoint and the bucket are fixed for every slot, whatever region or storage a real
        // VOD account would assign.
        String address = "{\"Endpoint\":\"http://oss-cn-shanghai.aliyuncs.com\",\"Bucket\":\"vod\",\"FileName\":\"" + key + "\"}";
        Map<String, Object> m = Accounts.map("RequestId", token());
        m.put("UploadAddress", Base64.getEncoder().encodeToString(address.getBytes(StandardCharsets.UTF_8)));
        m.put("UploadAuth", auth);
        return m;
    }

    /** PUT /vod/<key> with the slot's auth stores the bytes in the assets bucket, where the URLs point. */
    void upload(HttpExchange ex) throws IOException {
        byte[] body = PeipeiServer.read(ex.getRequestBody());
        String key = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").replaceFirst("^/vod/", "");
        // The Authorization header must equal the Base64 UploadAuth string itself. The Aliyun
        // upload SDK instead uses the credentials inside UploadAuth to sign an OSS PUT.
        Slot slot = slots.get(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        if (!"PUT".equals(ex.getRequestMethod()) || slot == null || !slot.key.equals(key)) {
            PeipeiServer.send(ex, 403, "text/plain", "InvalidUploadAuth".getBytes(StandardCharsets.UTF_8));
            return;
        }
        slots.values().remove(slot);
        // The stored content type comes only from the key's extension, and the Content-Type the
        // client sent is ignored. OSS itself keeps the type given in the request.
        oss.put("peipei-assets", key, body, key.endsWith(".mp4") ? "video/mp4" : "image/jpeg");
        PeipeiServer.send(ex, 200, "text/plain", new byte[0]);
    }

    // ---- moments -------------------------------------------------------------------------

    /** Whether the viewer may see a published moment: everyone (3), friends who follow each other (2), the author. */
    static boolean visible(Accounts accounts, Moment m, User viewer) {
        if (m.userId == viewer.id) return true;
        if (m.status != 0 || !accounts.exists(m.userId)) return false;
        return m.viewerGroup == 3 || m.viewerGroup == 2 && Videos.friends(viewer, accounts.user(m.userId));
    }

    private Moment visibleMoment(int id, User viewer) {
        Moment m = feed.momentOf(id);
        if (!visible(accounts, m, viewer)) throw new Fail(404, "动态不存在");
        return m;
    }

    /** The published moments the viewer may see that pass the filter, newest first, a page of them. */
    private Object feed(Req r, Feed.MomentFilter filter, String path) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (feed) {
            for (int i = feed.moments.size() - 1; i >= 0; i--) {
                Moment m = feed.moments.get(i);
                if (m.status == 0 && visible(accounts, m, r.user) && filter.keep(m)) list.add(feed.moment(m, r.user));
            }
        }
        return PeipeiServer.page(list, r.page(), Feed.FEED_PAGE, path);
    }

    /** A draft of mine (id) saved again or published with what the form sends; its video and cover stay. */
    private Object editDraft(Req r) {
        Moment m = feed.momentOf(Integer.parseInt(r.get("id")));
        if (m.userId != r.user.id || m.status != -1) throw new Fail(403, "只能编辑自己的草稿");
        int status = Integer.parseInt(r.need("status"));
        if (status != 0 && status != -1) throw new Fail(422, "状态无效");
        synchronized (feed) {
            m.content = r.get("content") == null ? "" : r.get("content");
            m.imgs = r.get("imgs") == null ? m.imgs : r.get("imgs");
            m.status = status;
            m.viewerGroup = Integer.parseInt(r.need("viewer_group"));
            m.ated = ated(r);
        }
        return feed.moment(m, r.user);
    }

    // ---- comments ------------------------------------------------------------------------

    private Object postComment(Req r) {
        Moment m = visibleMoment(Integer.parseInt(r.need("commentable_id")), r.user);
        String content = r.need("content");
        String parent = r.get("parent_comment_id");
        int parentId = parent == null || parent.isEmpty() ? 0 : comment(Integer.parseInt(parent)).id;
        String reply = r.get("reply_user_id");
        int replyUserId = reply == null || reply.isEmpty() ? 0 : accounts.user(Integer.parseInt(reply)).id;
        List<Integer> ated = ated(r);
        Comment c;
        synchronized (feed) {
            c = new Comment(nextCommentId++, m, r.user.id, parentId, replyUserId, content, ated);
            m.comments.add(c);
        }
        String cover = Accounts.url(m.cover);
        if (parentId == 0) remind(r, Collections.singletonList(m.userId), "comment", content, "moment", m.id, cover);
        else remind(r, Collections.singletonList(replyUserId == 0 ? comment(parentId).userId : replyUserId), "reply", content, "moment", m.id, cover);
        remind(r, ated, "at", content, "moment", m.id, cover);
        return comment(c, r.user, parentId == 0);
    }

    private Comment comment(int id) {
        synchronized (feed) {
            for (Moment m : feed.moments) for (Comment c : m.comments) if (c.id == id) return c;
        }
        throw new Fail(404, "评论不存在");
    }

    private List<Map<String, Object>> children(Comment parent, User viewer) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (feed) {
            for (Comment c : parent.moment.comments) if (c.parentId == parent.id) list.add(comment(c, viewer, false));
        }
        return list;
    }

    /** A comment as the app's comment models read it; a top-level one carries its replies. */
    private Map<String, Object> comment(Comment c, User viewer, boolean top) {
        List<Map<String, Object>> ats = new ArrayList<>();
        for (int to : c.ated) {
            if (!accounts.exists(to)) continue;
            Map<String, Object> at = Accounts.map("content", c.content);
            at.put("created_at", c.createdAt);
            at.put("from_user_id", c.userId);
            at.put("id", c.id);
            at.put("to_user_id", to);
            at.put("to_user_profile", accounts.simple(accounts.user(to)));
            at.put("type", "at");
            at.put("updated_at", c.createdAt);
            at.put("video_id", c.moment.id);
            ats.add(at);
        }
        Map<String, Object> o = Accounts.map("ats", ats);
        if (top) {
            List<Map<String, Object>> children = children(c, viewer);
            Map<String, Object> ch = Accounts.map("data", children);
            ch.put("total", children.size());
            o.put("children", ch);
        }
        o.put("comment_author_profile", accounts.simple(accounts.user(c.userId)));
        o.put("content", c.content);
        o.put("created_at", c.createdAt);
        o.put("created_at_timestamp", c.timestamp);
        o.put("deleted_at", null);
        o.put("id", String.valueOf(c.id));
        o.put("is_author", c.userId == c.moment.userId ? 1 : 0);
        o.put("likers", new ArrayList<>());
        o.put("likers_count", c.likers.size());
        o.put("parent_comment_id", c.parentId == 0 ? "" : String.valueOf(c.parentId));
        o.put("reply_user_id", c.replyUserId);
        o.put("reply_user_profile", c.replyUserId == 0 || !accounts.exists(c.replyUserId) ? null : accounts.simple(accounts.user(c.replyUserId)));
        o.put("updated_at", c.createdAt);
        o.put("user_id", c.userId);
        o.put("video_id", String.valueOf(c.moment.id));
        o.put("check_state", c.likers.contains(viewer.id));
        return o;
    }

    // ---- reminds -------------------------------------------------------------------------

    /** The ids in ated_user_ids[] (the query or the form), of users that exist. */
    static List<Integer> ated(Req r) {
        List<String> raw = new ArrayList<>();
        for (Map<String, List<String>> source : Arrays.asList(r.query, r.form)) {
            if (source.get("ated_user_ids[]") != null) raw.addAll(source.get("ated_user_ids[]"));
        }
        List<Integer> ids = new ArrayList<>();
        for (String s : raw) {
            try {
                if (!ids.contains(Integer.parseInt(s.trim()))) ids.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                throw new Fail(422, "用户无效");
            }
        }
        return ids;
    }

    /** A remind for each user (not the sender), as the comment-and-@ list reads it. */
    void remind(Req r, List<Integer> to, String type, String content, String target, int targetId, String cover) {
        for (int userId : to) {
            if (userId == r.user.id || !accounts.exists(userId)) continue;
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("content", content);
            n.put("created_at_timestamp", System.currentTimeMillis() / 1000);
            n.put("deleted_at", null);
            n.put("from_user_id", r.user.id);
            n.put("from_user_profile", accounts.simple(r.user));
            n.put("to_user_id", userId);
            n.put("type", type);
            n.put("updated_at", Feed.now());
            n.put("video", null);
            n.put("video_id", targetId);
            n.put("cover_url", cover);
            n.put("remindable_type", target);
            n.put("remindable_id", String.valueOf(targetId));
            notices.add(userId, "remind", n);
        }
    }
}
