/*
 * Match requests are kept in a list under this object's lock and numbered from 1. Applying records
 * a pending request and notifies the card's owner. Only the owner can move a pending request to
 * "accepted" or "rejected", which notifies the proposer. Deleting only hides a request from the
 * list of the user who deleted it.
 */
package privilin.com.peipei.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import privilin.com.peipei.server.Accounts.User;
import privilin.com.peipei.server.PeipeiServer.Fail;
import privilin.com.peipei.server.PeipeiServer.Req;

/**
 * Match requests on game cards: a player applies to another player's card, the card's owner accepts
 * or rejects, each side sees the requests it sent and received and may delete them from its list.
 */
public final class Matching {

    static final int PAGE = 10;

    static final class Match {
        final int id;
        final int proposerId;
        final int ownerId;
        final Map<String, Object> card;
        final long createdAt = System.currentTimeMillis() / 1000;
        String status = "pending";
        final Set<Integer> deletedBy = new HashSet<>();

        Match(int id, int proposerId, int ownerId, Map<String, Object> card) {
            this.id = id;
            this.proposerId = proposerId;
            this.ownerId = ownerId;
            this.card = card;
        }
    }

    private final Accounts accounts;
    private final Feed feed;
    private final Notices notices;
    private final List<Match> matches = new ArrayList<>();
    private int nextId = 1;

    Matching(Accounts accounts, Feed feed, Notices notices) {
        this.accounts = accounts;
        this.feed = feed;
        this.notices = notices;
    }

    /** How many of a user's match requests, sent or received, were accepted. */
    public synchronized int matchCount(int userId) {
        return (int) matches.stream().filter(m -> "accepted".equals(m.status)
                && (m.proposerId == userId || m.ownerId == userId)).count();
    }

    void routes(PeipeiServer s) {
        s.route("POST", "game_card_matching", true, this::apply);
        s.route("GET", "users/my/game_card_matchings", true, r -> {
            List<Map<String, Object>> list;
            synchronized (this) {
                list = matches.stream().filter(m -> (m.proposerId == r.user.id || m.ownerId == r.user.id)
                        && !m.deletedBy.contains(r.user.id)).map(m -> item(m, r.user.id)).collect(Collectors.toList());
            }
            java.util.Collections.reverse(list);
            return PeipeiServer.page(list, r.page(), PAGE, "users/my/game_card_matchings");
        });
        s.route("POST", "game_card_matching/{id}/{status}", true, r -> {
            String status = r.path.get("status");
            if (!status.equals("accept") && !status.equals("reject")) throw new Fail(422, "状态无效");
            synchronized (this) {
                Match m = match(r.id("id"), r.user);
                if (m.ownerId != r.user.id) throw new Fail(403, "只有名片的主人可以处理匹配");
                if (!m.status.equals("pending")) throw new Fail(422, "该匹配已处理");
                m.status = status + "ed";
                notices.add(m.proposerId, "matching", item(m, m.proposerId));
                return item(m, r.user.id);
            }
        });
        s.route("DELETE", "game_card_matching/{id}", true, r -> {
            synchronized (this) {
                match(r.id("id"), r.user).deletedBy.add(r.user.id);
            }
            return null;
        });
    }

    /** A pending request to the card's owner; one's own card and a second request are refused with data null. */
    private Object apply(Req r) {
        Feed.Card c = feed.card(Integer.parseInt(r.need("game_card_id")));
        synchronized (this) {
            String refusal = c.userId == r.user.id ? "不能匹配自己的名片"
                    : matches.stream().anyMatch(m -> m.proposerId == r.user.id && m.card.get("id").equals(c.id)
                    && !m.status.equals("rejected")) ? "已经申请过匹配，请等待对方答复" : null;
            if (refusal != null) return new PeipeiServer.Bare(PeipeiServer.envelope(true, null, refusal));
            Match m = new Match(nextId++, r.user.id, c.userId, feed.card(c));
            matches.add(m);
            notices.add(m.ownerId, "matching", item(m, m.ownerId));
            return item(m, r.user.id);
        }
    }

    private Match match(int id, User viewer) {
        return matches.stream().filter(m -> m.id == id && (m.proposerId == viewer.id || m.ownerId == viewer.id))
                .findFirst().orElseThrow(() -> new Fail(404, "匹配不存在"));
    }

    /** A request as the match notification list reads it (notification.DataX). */
    private Map<String, Object> item(Match m, int viewerId) {
        User proposer = accounts.user(m.proposerId);
        Map<String, Object> profile = Accounts.map("alias", "");
        profile.put("avatar_url", Accounts.url(proposer.avatar));
        profile.put("nickname", proposer.nickname);
        profile.put("signature", proposer.signature);
        profile.put("user_id", proposer.id);
        long ago = System.currentTimeMillis() / 1000 - m.createdAt;
        Map<String, Object> o = Accounts.map("created_at_diff", ago < 60 ? "刚刚" : ago < 3600 ? ago / 60 + "分钟前"
                : ago < 86400 ? ago / 3600 + "小时前" : ago / 86400 + "天前");
        o.put("created_at_timestamp", m.createdAt);
        o.put("current_user_id", viewerId);
        o.put("game", m.card.get("game"));
        o.put("game_card", m.card);
        o.put("game_card_matching_id", m.id);
        o.put("proposer_profile", profile);
        o.put("status", m.status);
        return o;
    }
}
