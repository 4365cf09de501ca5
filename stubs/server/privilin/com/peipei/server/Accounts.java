package privilin.com.peipei.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import privilin.com.peipei.server.PeipeiServer.Fail;
import privilin.com.peipei.server.PeipeiServer.Req;

/**
 * Accounts of the stand-in backend: users, SMS codes, tokens, third-party bindings, profiles,
 * follows, the agreements and the OSS signing key.
 */
public final class Accounts {

    /** Where object keys live; *_url fields are this plus the key (50 characters, as the app cuts). */
    static final String ASSETS = "http://peipei-assets.oss-cn-shanghai.aliyuncs.com/";
    /** The salt of the third-party log-in signature, shared with the app. */
    static final String SIGN_SALT = "SIGNATURE_SALT_PLACEHOLDER";
    static final String OSS_KEY_ID = "peipei-local";
    static final long SIGN_WINDOW_SECONDS = 300;

    public static final class User {
        public final int id;
        public String phone;
        public String password;
        public String nickname;
        public String signature = "";
        public String avatar = "";
        public String dateOfBirth = "";
        public String sign = "";
        public String gender = "1";
        public String location = "";
        public String voice = "";
        public int voiceDuration;
        public int reputation;
        public int balance;
        public int likeTotal;
        public final Set<Integer> following = new LinkedHashSet<>();
        /** The remark names this user gave others, the users it muted (block) and its tags (id -> text). */
        public final Map<Integer, String> aliases = new ConcurrentHashMap<>();
        public final Set<Integer> blocked = ConcurrentHashMap.newKeySet();
        public final Map<Integer, String> tags = Collections.synchronizedMap(new LinkedHashMap<>());

        User(int id, String phone) {
            this.id = id;
            this.phone = phone;
            this.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final byte[] ossSecret = new byte[20];
    private final Map<Integer, User> users = new ConcurrentHashMap<>();
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Integer> socialites = new ConcurrentHashMap<>();
    private final Map<String, String> agreements = new LinkedHashMap<>();
    private int nextId = 1000;
    /** Where the welcome system message of a sign-up goes. */
    Notices notices;

    Accounts() {
        random.nextBytes(ossSecret);
        agreements.put("user", "用户协议：使用本应用即表示同意遵守社区规则。");
        agreements.put("privacy", "隐私政策：我们只为提供服务收集必要的信息。");
        agreements.put("video", "视频上传协议：上传的视频须为本人拥有权利的内容。");
        agreements.put("behavior", "行为规则：禁止骚扰、欺诈及发布违法内容。");
        agreements.put("delete_account", "注销账号后，资料、作品与钱包余额将被清除且无法恢复。");
    }

    void routes(PeipeiServer s) {
        s.route("GET", "smscode", false, this::smsCode);
        s.route("POST", "login", false, this::login);
        s.route("POST", "user_socialite/{platform}/{uid}", false, this::socialLogin);
        s.route("GET", "agreements/{type}", false, r -> {
            String text = agreements.get(r.path.get("type"));
            if (text == null) throw new Fail(404, "协议不存在");
            return map("content", text);
        });
        s.route("POST", "forgot_password", false, this::forgotPassword);
        s.route("POST", "change_password", true, r -> {
            User u = me(r);
            if (!r.need("old_password").equals(u.password)) throw new Fail(422, "原密码错误");
            u.password = checkPassword(r.need("new_password"));
            return null;
        });
        s.route("POST", "change_phone", true, r -> {
            User u = me(r);
            String phone = checkPhone(r.need("phone"));
            User other = byPhone(phone);
            if (other != null && other != u) throw new Fail(422, "该手机号已被使用");
            useCode(phone, r.need("code"));
            u.phone = phone;
            return null;
        });
        s.route("DELETE", "users/my", true, r -> {
            User u = me(r);
            users.remove(u.id);
            tokens.values().removeIf(id -> id == u.id);
            socialites.values().removeIf(id -> id == u.id);
            for (User other : users.values()) other.following.remove(u.id);
            return null;
        });
        s.route("GET", "users/my/profile", true, r -> profile(me(r), me(r)));
        s.route("GET", "users/{id}/profile", true, r -> profile(user(r.id("id")), me(r)));
        s.route("POST", "user_profile", true, this::changeProfile);
        s.route("POST", "users/{id}/follow", true, r -> {
            if (user(r.id("id")).id == me(r).id) throw new Fail(422, "不能关注自己");
            me(r).following.add(r.id("id"));
            return null;
        });
        s.route("POST", "users/{id}/unfollow", true, r -> {
            me(r).following.remove(r.id("id"));
            return null;
        });
        s.route("POST", "oss/sign", true, r -> {
            me(r);
            Map<String, Object> m = map("access_key_id", OSS_KEY_ID);
            m.put("available_folder", Arrays.asList("abuse_reports", "game_cards", "audio", "moments", "avatars"));
            m.put("bucket", "peipei-assets");
            m.put("endpoint", "http://oss-cn-shanghai.aliyuncs.com");
            m.put("signature", ossSign(r.need("content")));
            return m;
        });
    }

    // ---- account rules -------------------------------------------------------------------

    private Object smsCode(Req r) {
        String phone = checkPhone(r.need("phone"));
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": 验证码 " + code);  // the text message its owner reads
        return map("code", code);
    }

    /** Phone and password, or phone and SMS code (which registers a new phone, and may bind a platform). */
    private Object login(Req r) {
        String phone = checkPhone(r.need("phone"));
        User u = byPhone(phone);
        String password = r.get("password");
        if (password != null) {
            if (u == null || u.password == null || !u.password.equals(password)) throw new Fail(422, "手机号或密码错误");
            return token(u);
        }
        useCode(phone, r.need("code"));
        if (u == null) {
            synchronized (this) {
                u = new User(nextId++, phone);
            }
            if (r.get("nickname") != null) u.nickname = r.get("nickname");
            users.put(u.id, u);
            Map<String, Object> welcome = map("title", "欢迎来到陪陪");
            welcome.put("content", "注册成功，快去找游戏搭子吧！");
            notices.add(u.id, "system", welcome);
        }
        if (r.get("uid") != null && r.get("type") != null) socialites.put(r.get("type") + ":" + r.get("uid"), u.id);
        return token(u);
    }

    private Object socialLogin(Req r) {
        long timestamp;
        try {
            timestamp = Long.parseLong(r.need("timestamp"));
        } catch (NumberFormatException e) {
            throw new Fail(422, "时间戳无效");
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - timestamp) > SIGN_WINDOW_SECONDS) throw new Fail(403, "签名已过期");
        if (!md5(timestamp + SIGN_SALT).equalsIgnoreCase(r.need("sign"))) throw new Fail(403, "签名错误");
        Integer id = socialites.get(r.path.get("platform") + ":" + r.path.get("uid"));
        if (id == null || !users.containsKey(id)) throw new Fail(404, "该账号尚未绑定手机号");
        return token(users.get(id));
    }

    private Object forgotPassword(Req r) {
        String phone = checkPhone(r.need("phone"));
        User u = byPhone(phone);
        if (u == null) throw new Fail(404, "该手机号未注册");
        String password = checkPassword(r.need("password"));
        useCode(phone, r.need("code"));
        u.password = password;
        return null;
    }

    private Object changeProfile(Req r) {
        User u = me(r);
        if (r.get("nickname") != null) {
            if (r.get("nickname").trim().isEmpty()) throw new Fail(422, "昵称不能为空");
            u.nickname = r.get("nickname");
        }
        if (r.get("signature") != null) u.signature = r.get("signature");
        if (r.get("date_of_birth") != null) {
            if (!r.get("date_of_birth").matches("\\d{4}-\\d{2}-\\d{2}.*")) throw new Fail(422, "生日格式错误");
            u.dateOfBirth = r.get("date_of_birth").substring(0, 10);
        }
        if (r.get("sign") != null) u.sign = r.get("sign");
        if (r.get("gender") != null) {
            if (!r.get("gender").matches("[01]")) throw new Fail(422, "性别无效");
            u.gender = r.get("gender");
        }
        if (r.get("location") != null) u.location = r.get("location");
        if (r.get("avatar") != null) u.avatar = key(r.get("avatar"));
        if (r.get("voice") != null) u.voice = key(r.get("voice"));
        if (r.get("voice_duration") != null) u.voiceDuration = Integer.parseInt(r.get("voice_duration"));
        return profile(u, u);
    }

    /** The profile as the viewer sees it: the follow flags are relative to the viewer. */
    Map<String, Object> profile(User u, User viewer) {
        Map<String, Object> m = map("avatar", u.avatar);
        m.put("avatar_url", url(u.avatar));
        m.put("balance", u.balance);
        m.put("date_of_birth", u.dateOfBirth.isEmpty() ? "" : u.dateOfBirth + " 00:00:00");
        m.put("followers_total", users.values().stream().filter(o -> o.following.contains(u.id)).count());
        m.put("following_total", u.following.size());
        m.put("gender", u.gender);
        m.put("id", u.id);
        m.put("like_total", u.likeTotal);
        m.put("location", u.location);
        m.put("nickname", u.nickname);
        m.put("reputation", u.reputation);
        m.put("sign", u.sign);
        m.put("signature", u.signature);
        m.put("tags", Profiles.tags(this, u));
        m.put("user_id", u.id);
        m.put("voice", u.voice);
        m.put("voice_duration", u.voiceDuration);
        m.put("voice_url", url(u.voice));
        m.put("is_following", viewer.following.contains(u.id));
        m.put("is_followed", u.following.contains(viewer.id));
        m.put("urid", String.valueOf(100000 + u.id));
        m.put("reputation_level", u.reputation / 100);
        m.put("alias", viewer.aliases.getOrDefault(u.id, ""));
        return m;
    }

    /** The short profile lists and cards carry. */
    Map<String, Object> simple(User u) {
        Map<String, Object> m = map("alias", "");
        m.put("avatar_url", url(u.avatar));
        m.put("nickname", u.nickname);
        m.put("signature", u.signature);
        m.put("user_id", u.id);
        return m;
    }

    // ---- helpers -------------------------------------------------------------------------

    /** The user of a "Bearer <token>" header; 401 when there is none. */
    User userOf(String authorization) {
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
        Integer id = token == null ? null : tokens.get(token);
        if (id == null || !users.containsKey(id)) throw new Fail(401, "未登录或登录已过期");
        return users.get(id);
    }

    static User me(Req r) {
        return r.user;
    }

    public User user(int id) {
        User u = users.get(id);
        if (u == null) throw new Fail(404, "用户不存在");
        return u;
    }

    boolean exists(int id) {
        return users.containsKey(id);
    }

    public User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    /** The code last sent by SMS to the phone and not yet used (what its owner reads there), or null. */
    public String sentCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Registers a user directly (for tests and the start class) and returns it. */
    public synchronized User register(String phone, String password) {
        User u = new User(nextId++, phone);
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    /** A new token for the user, as the log-in routes answer it. */
    public Map<String, Object> token(User u) {
        String token = new BigInteger(130, random).toString(32);
        tokens.put(token, u.id);
        Map<String, Object> m = map("access_token", token);
        m.put("expires_in", 7 * 24 * 3600);
        m.put("refresh_token", new BigInteger(130, random).toString(32));
        m.put("token_type", "Bearer");
        return m;
    }

    private void useCode(String phone, String code) {
        String sent = smsCodes.get(phone);
        if (sent == null) throw new Fail(422, "请先获取验证码");
        if (!sent.equals(code)) throw new Fail(422, "验证码错误");
        smsCodes.remove(phone);
    }

    private static String checkPhone(String phone) {
        if (!phone.matches("1\\d{10}")) throw new Fail(422, "手机号格式错误");
        return phone;
    }

    /** 8 to 20 characters of at least two kinds: letters, digits, symbols. */
    private static String checkPassword(String p) {
        int kinds = (p.matches(".*[A-Za-z].*") ? 1 : 0) + (p.matches(".*\\d.*") ? 1 : 0) + (p.matches(".*[^A-Za-z\\d].*") ? 1 : 0);
        if (p.length() < 8 || p.length() > 20 || kinds < 2) throw new Fail(422, "密码8-20位，必须包含字母/数字/符号2种组合");
        return p;
    }

    /** An object key from a key or a full object URL. */
    static String key(String value) {
        return value.matches("https?://.*") ? value.replaceFirst("https?://[^/]+/", "") : value;
    }

    static String url(String key) {
        return key == null || key.isEmpty() ? "" : ASSETS + key;
    }

    String ossSign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(ossSecret, "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    List<User> all() {
        return new ArrayList<>(users.values());
    }
}
