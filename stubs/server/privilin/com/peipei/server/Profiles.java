/*
 * Serves follower and following lists, remark names, do-not-disturb, tags and card forwarding from
 * the accounts. Paged rows are built relative to the requesting user. A tag's usage counts the
 * users holding the same text. Trending lists up to 20 texts, most used first, each under its
 * lowest tag id. Forwarding sends one IM custom message per listed friend through ImForward.
 */
package privilin.com.peipei.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import cn.jpush.im.android.api.content.CustomContent;

import privilin.com.peipei.server.Accounts.User;
import privilin.com.peipei.server.PeipeiServer.Fail;
import privilin.com.peipei.server.PeipeiServer.Req;

/**
 * Profiles of the stand-in backend beyond the account: followers and following lists, remark names
 * (aliases), do-not-disturb (block), tags and forwarding a user's card to friends.
 */
final class Profiles {

    static final int PER_PAGE = 15;
    private final Accounts accounts;
    private int nextTagId = 1;

    Profiles(Accounts accounts) {
        this.accounts = accounts;
    }

    void routes(PeipeiServer s) {
        s.route("GET", "users/my/followers", true, r -> followers(r, r.user));
        s.route("GET", "users/my/following", true, r -> following(r, r.user));
        s.route("GET", "users/{id}/followers", true, r -> followers(r, accounts.user(r.id("id"))));
        s.route("GET", "users/{id}/following", true, r -> following(r, accounts.user(r.id("id"))));
        s.route("POST", "users/{id}/alias", true, r -> {
            User other = accounts.user(r.id("id"));
            String alias = r.get("alias") == null ? "" : r.get("alias").trim();
            if (alias.isEmpty()) r.user.aliases.remove(other.id);
            else r.user.aliases.put(other.id, alias);
            return Accounts.map("name", alias.isEmpty() ? other.nickname : alias);
        });
        s.route("POST", "users/{id}/block", true, r -> {
            if (accounts.user(r.id("id")).id == r.user.id) throw new Fail(422, "不能屏蔽自己");
            r.user.blocked.add(r.id("id"));
            return null;
        });
        s.route("POST", "users/{id}/unblock", true, r -> {
            r.user.blocked.remove(r.id("id"));
            return null;
        });
        s.route("POST", "tag", true, r -> {
            String text = r.need("tag").trim();
            if (text.isEmpty()) throw new Fail(422, "标签不能为空");
            synchronized (this) {
                for (Map.Entry<Integer, String> t : r.user.tags.entrySet()) {
                    if (t.getValue().equals(text)) return tag(t.getKey(), text);
                }
                if (r.user.tags.size() >= 8) throw new Fail(422, "最多8个标签");
                r.user.tags.put(nextTagId, text);
                return tag(nextTagId++, text);
            }
        });
        s.route("GET", "tag/trending", true, r -> {
            Map<String, Integer> firstIds = new LinkedHashMap<>();
            for (User u : accounts.all()) u.tags.forEach((id, text) -> firstIds.merge(text, id, Math::min));
            return firstIds.entrySet().stream()
                    .map(e -> tag(e.getValue(), e.getKey()))
                    .sorted(Comparator.comparing((Map<String, Object> t) -> -(long) t.get("usage")).thenComparing(t -> (Integer) t.get("id")))
                    .limit(20).collect(Collectors.toList());
        });
        s.route("DELETE", "tag/{id}", true, r -> {
            synchronized (this) {
                if (r.user.tags.remove(r.id("id")) == null) throw new Fail(404, "标签不存在");
            }
            return null;
        });
        s.route("POST", "user_profile/{id}/forward", true, r -> {
            User shown = accounts.user(r.id("id"));
            List<String> to = r.form.get("user_ids[]");
            if (to == null || to.isEmpty()) throw new Fail(422, "缺少参数 user_ids[]");
            for (String id : to) {
                User friend = accounts.user(Integer.parseInt(id.trim()));
                CustomContent card = new CustomContent();
                card.setStringValue("ppShareUserAvater", Accounts.url(shown.avatar));
                card.setStringValue("ppShareUserName", shown.nickname);
                card.setStringValue("ppShareUserAlbums", "");
                card.setStringValue("ppShareUserIsFollowed", String.valueOf(friend.following.contains(shown.id)));
                card.setStringValue("userId", String.valueOf(shown.id));
                card.setExtras(Collections.singletonMap("kJMessageUserNameExtraString", "user_" + friend.id));
                card.setAllValues(Collections.singletonMap("ppMessageType", "shareUser"));
                ImForward.forward(r.user.id, friend.id, card);
            }
            return null;
        });
    }

    /** The user's tags as the profile carries them. */
    static List<Map<String, Object>> tags(Accounts accounts, User u) {
        return u.tags.entrySet().stream().map(e -> tag(accounts, e.getKey(), e.getValue())).collect(Collectors.toList());
    }

    private Map<String, Object> tag(int id, String text) {
        return tag(accounts, id, text);
    }

    /** A tag; usage is how many users hold the same text. */
    private static Map<String, Object> tag(Accounts accounts, int id, String text) {
        Map<String, Object> m = Accounts.map("id", id);
        m.put("tag", text);
        m.put("usage", accounts.all().stream().filter(u -> u.tags.containsValue(text)).count());
        return m;
    }

    private Object followers(Req r, User of) {
        List<User> users = accounts.all().stream().filter(u -> u.following.contains(of.id))
                .sorted(Comparator.comparingInt(u -> u.id)).collect(Collectors.toList());
        return page(r, users, "follower_user_profile");
    }

    private Object following(Req r, User of) {
        List<User> users = new ArrayList<>();
        for (int id : new ArrayList<>(of.following)) if (accounts.exists(id)) users.add(accounts.user(id));
        return page(r, users, "following_user_profile");
    }

    /** One page of rows {alias, <field>: [short profile], is_following}, relative to the viewer. */
    private Object page(Req r, List<User> users, String field) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User u : users) {
            Map<String, Object> row = Accounts.map("alias", r.user.aliases.getOrDefault(u.id, ""));
            Map<String, Object> profile = accounts.simple(u);
            profile.put("alias", row.get("alias"));
            row.put(field, Collections.singletonList(profile));
            row.put("is_following", r.user.following.contains(u.id) ? 1 : 0);
            rows.add(row);
        }
        return PeipeiServer.page(rows, r.page(), PER_PAGE, r.exchange.getRequestURI().getPath());
    }
}
