/*
 * Registers wallet, payment, withdrawal, gift, share-reward and daily-bonus handlers on a
 * PeipeiServer through routes, and keeps every record in per-user in-memory maps, mostly guarded
 * by this object's lock. A single nextId counter numbers gifts, orders, withdrawals, ledger
 * entries and gift results alike. A deposit only creates an Order, and wepay/notify adds its
 * points to the balance once, only after the paid flag has been set. Withdrawals and gifts take
 * points from the balance at once and append a negative ledger entry through record, while gifts,
 * share steps and daily claims raise reputation. List endpoints reverse a user's list so the
 * newest comes first, then page it ten at a time.
 */
package privilin.com.peipei.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import privilin.com.peipei.server.Accounts.User;
import privilin.com.peipei.server.PeipeiServer.Fail;
import privilin.com.peipei.server.PeipeiServer.Req;

/**
 * The economy of the stand-in backend: points (User.balance) and their value in yuan, deposit
 * orders, withdrawals, the gift catalogue and the gifts given, reputation (User.reputation) and
 * its ledger, the daily bonus and the share rewards. The payment provider is a stand-in that never
 * pays: an order stays unpaid unless a test sets its paid flag; wepay/notify then credits it once.
 */
public final class Wallet {

    /** Points bought for one yuan; a point is worth a tenth of a yuan when withdrawn. */
    static final int DEPOSIT_RATE = 10;
    static final int PAGE = 10;
    static final int[][] DEPOSIT_PRESETS = {{6, 60}, {30, 300}, {68, 680}, {128, 1280}, {328, 3280}, {648, 6480}};
    /** Share reward steps: invited users needed, reputation given. */
    static final int[][] AFFILIATE_STEPS = {{1, 10}, {3, 30}, {5, 50}, {10, 100}, {20, 200}};
    static final String[] WEEK_DAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    static final int[] DAILY_POINTS = {5, 5, 10, 10, 15, 15, 20};

    static final class Gift {
        final int id;
        final String name;
        final int price;
        final int reputation;

        Gift(int id, String name, int price, int reputation) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.reputation = reputation;
        }
    }

    /** A deposit order; paid is what the payment provider reports, credited what the wallet did. */
    public static final class Order {
        public final int id;
        public final int userId;
        public final int points;
        final String gateway;
        public volatile boolean paid;
        boolean credited;

        Order(int id, int userId, int points, String gateway) {
            this.id = id;
            this.userId = userId;
            this.points = points;
            this.gateway = gateway;
        }
    }

    private final Accounts accounts;
    private final Feed feed;
    private final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    /** Per user, newest last: balance changes, withdrawal requests, gifts received, reputation entries. */
    private final Map<Integer, List<Map<String, Object>>> transactions = new HashMap<>();
    private final Map<Integer, List<Map<String, Object>>> withdrawals = new HashMap<>();
    private final Map<Integer, List<Map<String, Object>>> received = new HashMap<>();
    private final Map<Integer, List<Map<String, Object>>> reputations = new HashMap<>();
    private final Map<Integer, Map<String, Object>> withdrawInfo = new HashMap<>();
    private final Map<Integer, Integer> given = new HashMap<>();
    private final Map<Integer, Set<Integer>> invited = new HashMap<>();
    private final Map<Integer, Set<Integer>> redeemed = new HashMap<>();
    /** user id -> the dates ("yyyy-MM-dd") of their daily claims */
    private final Map<Integer, Set<String>> checkins = new HashMap<>();
    private int nextId = 1;

    Wallet(Accounts accounts, Feed feed) {
        this.accounts = accounts;
        this.feed = feed;
        addGift("玫瑰", 10, 1);
        addGift("棒棒糖", 50, 5);
        addGift("跑车", 500, 60);
        addGift("火箭", 1000, 130);
    }

    private void addGift(String name, int price, int reputation) {
        Gift g = new Gift(nextId++, name, price, reputation);
        gifts.put(g.id, g);
    }

    void routes(PeipeiServer s) {
        s.route("GET", "users/my/wallet", true, r -> wallet(r.user));
        // PeipeiAuthApi writes the route with a trailing space, which the URL parser trims.
        s.route("GET", "payment/deposit_amount_list", true, r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int[] p : DEPOSIT_PRESETS) {
                Map<String, Object> m = Accounts.map("cny", p[0]);
                m.put("pp_dollar", p[1]);
                m.put("isSelected", false);
                list.add(m);
            }
            return list;
        });
        s.route("POST", "payment/deposit", true, this::deposit);
        s.route("POST", "wepay/notify", true, this::notifyPaid);
        s.route("POST", "withdraw/info", true, r -> {
            String realName = r.need("real_name").trim();
            String account = r.need("account").trim();
            synchronized (this) {
                Map<String, Object> info = withdrawInfo.get(r.user.id);
                if (info == null) {
                    info = Accounts.map("account", account);
                    info.put("created_at", Feed.now());
                    info.put("id", nextId++);
                    info.put("user_id", r.user.id);
                    withdrawInfo.put(r.user.id, info);
                }
                info.put("account", account);
                info.put("real_name", realName);
                info.put("updated_at", Feed.now());
                return Accounts.map("info", new LinkedHashMap<>(info));
            }
        });
        s.route("GET", "withdraw/requests", true, r -> pageOf(withdrawals, r.user.id, r.page()));
        s.route("POST", "withdraw/requests", true, this::withdraw);
        s.route("GET", "users/my/cny_transactions", true, r -> pageOf(transactions, r.user.id, r.page()));
        s.route("GET", "users/my/gifts", true, r -> Accounts.map("gifts",
                PeipeiServer.page(newestFirst(received, r.user.id), r.page(), PAGE, "users/my/gifts")));
        s.route("GET", "users/my/reputations", true, r ->
                PeipeiServer.page(newestFirst(reputations, r.user.id), r.page(), PAGE, "users/my/reputations"));
        s.route("GET", "gifts", true, r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Gift g : gifts.values()) list.add(gift(g));
            return Accounts.map("gifts", list);
        });
        s.route("POST", "gifts/give", true, this::give);
        s.route("GET", "users/my/affiliate_status", true, r -> affiliate(r.user));
        s.route("GET", "affiliate/redeemable_rewards", true, this::redeem);
        s.route("GET", "daily_bonus", true, r -> dailyBonus(r.user));
        s.route("POST", "daily_bonus", true, this::claimDaily);
    }

    // ---- balance, orders and withdrawals ---------------------------------------------------

    private synchronized Map<String, Object> wallet(User u) {
        int frozen = 0;
        for (Map<String, Object> w : withdrawals.getOrDefault(u.id, new ArrayList<>())) {
            if ("pending".equals(w.get("status"))) frozen += (Integer) w.get("amount_float");
        }
        Map<String, Object> m = Accounts.map("balance", String.valueOf(u.balance));
        m.put("balance_cny", yuan(u.balance));
        m.put("deposit_rate", DEPOSIT_RATE);
        m.put("frozen_cny", String.valueOf(frozen));
        m.put("withdraw_info", withdrawInfo.get(u.id) == null ? null : new LinkedHashMap<>(withdrawInfo.get(u.id)));
        m.put("withdraw_rate", 1.0 / DEPOSIT_RATE);
        return m;
    }

    /** Places an order for amount points; it stays unpaid until the payment provider pays it. */
    private Object deposit(Req r) {
        int points = positive(r.need("amount"), "充值数量无效");
        String gateway = r.need("gateway");
        if (!gateway.matches("alipay|wechat")) throw new Fail(422, "不支持的支付方式");
        synchronized (this) {
            Order o = new Order(nextId++, r.user.id, points, gateway);
            orders.put(o.id, o);
            return Accounts.map("transaction", transaction(o));
        }
    }

    /** The provider's notice for an order: a paid order is credited to the balance once. */
    private Object notifyPaid(Req r) {
        synchronized (this) {
            Order o = orders.get(positive(r.need("id"), "订单不存在"));
            if (o == null || o.userId != r.user.id) throw new Fail(404, "订单不存在");
            if (o.paid && !o.credited) {
                o.credited = true;
                User u = accounts.user(o.userId);
                u.balance += o.points;
                record(u.id, "deposit", o.points, "recharge");
            }
            return Accounts.map("transaction", transaction(o));
        }
    }

    /** The orders a user placed, for the payment provider (tests) to pay. */
    public synchronized List<Order> orders(int userId) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) if (o.userId == userId) list.add(o);
        return list;
    }

    /** A request for whole yuan within the balance; the points are taken and held until paid out. */
    private Object withdraw(Req r) {
        int amount = positive(r.need("amount"), "提现金额须为整数元");
        String account = r.need("account").trim();
        String realName = r.need("real_name").trim();
        synchronized (this) {
            User u = r.user;
            if (amount * DEPOSIT_RATE > u.balance) throw new Fail(422, "余额不足");
            u.balance -= amount * DEPOSIT_RATE;
            record(u.id, "withdraw", -amount * DEPOSIT_RATE, "cash");
            long now = System.currentTimeMillis() / 1000;
            Map<String, Object> w = Accounts.map("amount_float", amount);
            w.put("account", account);
            w.put("real_name", realName);
            w.put("created_at", Feed.now());
            w.put("created_at_timestamp", now);
            w.put("id", nextId++);
            w.put("real_amount_float", amount);
            w.put("status", "pending");
            w.put("user_id", u.id);
            withdrawals.computeIfAbsent(u.id, k -> new ArrayList<>()).add(w);
            return w;
        }
    }

    private void record(int userId, String type, int points, String subType) {
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, Object> t = Accounts.map("amount", points);
        t.put("confirmed", true);
        t.put("created_at", now);
        t.put("id", nextId++);
        t.put("meta", Accounts.map("sub_type", subType));
        t.put("payable_id", userId);
        t.put("payable_type", "user");
        t.put("type", type);
        t.put("updated_at", now);
        t.put("uuid", UUID.randomUUID().toString());
        t.put("wallet_id", userId);
        transactions.computeIfAbsent(userId, k -> new ArrayList<>()).add(t);
    }

    private static Map<String, Object> transaction(Order o) {
        Map<String, Object> t = Accounts.map("confirmed", o.credited);
        t.put("id", o.id);
        t.put("type", "deposit");
        return t;
    }

    // ---- gifts -----------------------------------------------------------------------------

    private Map<String, Object> gift(Gift g) {
        Map<String, Object> m = Accounts.map("description", g.name + "：" + g.price + "积分，+" + g.reputation + "人气");
        m.put("id", g.id);
        m.put("img", Accounts.url("gifts/" + g.id + ".png"));
        m.put("name", g.name);
        m.put("price_float", g.price);
        m.put("reputation", g.reputation);
        m.put("isSelected", false);
        return m;
    }

    /** Takes quantity times the price from the giver and adds the reputation to the receiver. */
    private Object give(Req r) {
        Gift g = gifts.get(positive(r.need("gift_item_id"), "礼物不存在"));
        if (g == null) throw new Fail(404, "礼物不存在");
        int quantity = positive(r.need("quantity"), "数量无效");
        String id = r.need("receiver_id");
        String type = r.need("receiver_type");
        User to;
        Feed.Video video = null;
        Feed.Moment moment = null;
        if ("video".equals(type)) to = accounts.user((video = feed.videoOf(id)).userId);
        else if ("moment".equals(type)) to = accounts.user((moment = feed.momentOf(positive(id, "动态不存在"))).userId);
        else if ("user".equals(type)) to = accounts.user(positive(id, "用户不存在"));
        else throw new Fail(422, "接收方类型无效");
        User from = r.user;
        synchronized (this) {
            if (from.balance < g.price * quantity) throw new Fail(422, "积分不足，请先充值");
            from.balance -= g.price * quantity;
            to.reputation += g.reputation * quantity;
            if (video != null) video.reputation += g.reputation * quantity;
            if (moment != null) moment.reputation += g.reputation * quantity;
            given.merge(from.id, quantity, Integer::sum);
            record(from.id, "withdraw", -g.price * quantity, "gift");
            long now = System.currentTimeMillis() / 1000;
            Map<String, Object> sender = Accounts.map("avatar_url", Accounts.url(from.avatar));
            sender.put("nickname", from.nickname);
            sender.put("user_id", from.id);
            Map<String, Object> item = Accounts.map("created_at_timestamp", now);
            item.put("name", g.name);
            item.put("quantity", quantity);
            item.put("reputation", g.reputation * quantity);
            item.put("sender", sender);
            received.computeIfAbsent(to.id, k -> new ArrayList<>()).add(item);
            Map<String, Object> meta = Accounts.map("detail", from.nickname + " 赠送 " + g.name);
            meta.put("gift_img_url", Accounts.url("gifts/" + g.id + ".png"));
            meta.put("gift_name", g.name);
            meta.put("quantity", quantity);
            meta.put("sender_avatar_url", Accounts.url(from.avatar));
            meta.put("sender_nickname", from.nickname);
            addReputation(to.id, "GiftReceived", g.reputation * quantity, meta, now);
            Map<String, Object> result = Accounts.map("balance", from.balance);
            result.put("deficit", 0);
            result.put("id", nextId++);
            result.put("status", "success");
            return Accounts.map("gift", result);
        }
    }

    /** How many gifts the user has given (the sum of the quantities), for the rankings. */
    public synchronized int giftsGiven(int userId) {
        return given.getOrDefault(userId, 0);
    }

    private void addReputation(int userId, String name, int point, Map<String, Object> meta, long now) {
        Map<String, Object> entry = Accounts.map("created_at_timestamp", now);
        entry.put("meta", meta);
        entry.put("name", name);
        entry.put("point", point);
        reputations.computeIfAbsent(userId, k -> new ArrayList<>()).add(entry);
    }

    // ---- share rewards and the daily bonus -------------------------------------------------

    /** Records that inviter brought invitee to the app (the share link's sign-up). */
    public synchronized void invite(int inviterId, int inviteeId) {
        if (inviterId != inviteeId) invited.computeIfAbsent(inviterId, k -> new HashSet<>()).add(inviteeId);
    }

    private synchronized Map<String, Object> affiliate(User u) {
        int count = invited.getOrDefault(u.id, Collections.emptySet()).size();
        Set<Integer> done = redeemed.getOrDefault(u.id, Collections.emptySet());
        List<Map<String, Object>> meta = new ArrayList<>();
        for (int[] step : AFFILIATE_STEPS) {
            Map<String, Object> m = Accounts.map("is_redeemable", count >= step[0] && !done.contains(step[0]));
            m.put("is_redeemed", done.contains(step[0]));
            m.put("points", step[1]);
            m.put("threshold", String.valueOf(step[0]));
            meta.add(m);
        }
        Map<String, Object> m = Accounts.map("count", count);
        m.put("meta", meta);
        return m;
    }

    /** Redeems every reached step not redeemed yet: its points go to the user's reputation. */
    private synchronized Object redeem(Req r) {
        int count = invited.getOrDefault(r.user.id, Collections.emptySet()).size();
        Set<Integer> done = redeemed.computeIfAbsent(r.user.id, k -> new HashSet<>());
        int points = 0;
        for (int[] step : AFFILIATE_STEPS) {
            if (count >= step[0] && done.add(step[0])) points += step[1];
        }
        if (points == 0) throw new Fail(422, "暂无可领取的奖励");
        r.user.reputation += points;
        Map<String, Object> m = Accounts.map("points", points);
        m.put("reputation", r.user.reputation);
        return m;
    }

    /** This week, Monday first, with the days the user claimed and today. */
    private synchronized Map<String, Object> dailyBonus(User u) {
        Calendar day = Calendar.getInstance();
        String today = date(day);
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Set<String> claimed = checkins.getOrDefault(u.id, Collections.emptySet());
        List<Map<String, Object>> days = new ArrayList<>();
        int count = 0;
        for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            boolean checked = claimed.contains(date(day));
            if (checked) count++;
            Map<String, Object> m = Accounts.map("is_checked", checked);
            m.put("is_today", date(day).equals(today));
            m.put("name", WEEK_DAYS[i]);
            m.put("point", String.valueOf(DAILY_POINTS[i]));
            days.add(m);
        }
        Map<String, Object> m = Accounts.map("days", days);
        m.put("title", "本周已签到" + count + "天");
        return m;
    }

    /** Today's claim: the day's points go to the user's reputation, once a day. */
    private synchronized Object claimDaily(Req r) {
        Calendar now = Calendar.getInstance();
        if (!checkins.computeIfAbsent(r.user.id, k -> new HashSet<>()).add(date(now))) throw new Fail(422, "今天已经签到过了，明天再来吧");
        int point = DAILY_POINTS[(now.get(Calendar.DAY_OF_WEEK) + 5) % 7];
        r.user.reputation += point;
        Map<String, Object> meta = Accounts.map("detail", "每日签到 +" + point + "人气");
        meta.put("sender_avatar_url", Accounts.url(r.user.avatar));
        addReputation(r.user.id, "DailyCheckin", point, meta, now.getTimeInMillis() / 1000);
        Map<String, Object> m = Accounts.map("point", point);
        m.put("reputation", r.user.reputation);
        return m;
    }

    // ---- helpers ---------------------------------------------------------------------------

    private synchronized List<Map<String, Object>> newestFirst(Map<Integer, List<Map<String, Object>>> byUser, int userId) {
        List<Map<String, Object>> list = new ArrayList<>(byUser.getOrDefault(userId, new ArrayList<>()));
        Collections.reverse(list);
        return list;
    }

    /** One page of a user's list, newest first, as a plain array. */
    private List<Map<String, Object>> pageOf(Map<Integer, List<Map<String, Object>>> byUser, int userId, int page) {
        List<Map<String, Object>> list = newestFirst(byUser, userId);
        int from = Math.min((page - 1) * PAGE, list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + PAGE, list.size())));
    }

    private static int positive(String value, String message) {
        try {
            int n = Integer.parseInt(value.trim());
            if (n > 0) return n;
        } catch (NumberFormatException ignored) {
            // falls through to the refusal
        }
        throw new Fail(422, message);
    }

    static String yuan(int points) {
        return new BigDecimal(points).divide(BigDecimal.valueOf(DEPOSIT_RATE)).stripTrailingZeros().toPlainString();
    }

    private static String date(Calendar c) {
        return String.format("%tF", c);
    }
}
