/*
 * Holds one moment record with author details and follow state: ids, nickname, location, two
 * avatar fields, separate user and moment reputation values, media references, text, counters,
 * like state and liker profiles, plus three flags and a counter. Like MomentBean it is plain
 * Serializable mutable state, with each field set and read straight through its setter and getter.
 * Unlike MomentBean it has no toString, and its id starts at 0 rather than -1.
 */
package privilin.com.peipei.model.wallet;

import java.io.Serializable;
import java.util.List;

public class OtherMomentBean implements Serializable {

    /**
     * Keeps the int default of 0, so an unset id here reads 0, whereas MomentBean reports -1.
     */
    private int id;
    private int user_id;
    private String nickname;
    private String location;
    /**
     * avatar and avatar_url are two separate String fields, each with its own setter and getter;
     * neither is ever filled from the other.
     */
    private String avatar;
    /**
     * user_reputation, moment_reputation and reputation_level below are stored apart, and the
     * class computes none of them from the others.
     */
    private int user_reputation;
    private int moment_reputation;
    /**
     * imgs is one String and images below is a List; they are kept independently and no setter
     * syncs them.
     */
    private String imgs;
    private String vod_id;
    private String play_url;
    private String cover_url;
    private String content;
    private String created_at;
    private String alias;
    /**
     * is_following and is_followed are ints rather than booleans, so any int can be stored; a new
     * bean holds 0 in both.
     */
    private int is_following;
    private int is_followed;
    private String avatar_url;
    private int comment_count;
    private int like_count;
    private boolean liked;
    /**
     * A long stored apart from the String created_at; the class never converts between the two.
     */
    private long createat_at_timestamp;
    private int reputation_level;
    /**
     * These four fields start as false, 0, false and false on a new bean, and the class only
     * stores them.
     */
    private boolean currentCheck;
    private int currentCount;
    private boolean calculated;
    private boolean check_state;
    private List<String> images;
    private List<Liker_profiles> liker_profiles;

    /**
     * isLiked and getLiked both return the same field, so either name reads what setLiked wrote.
     */
    public boolean isLiked() {
        return liked;
    }

    public boolean isCheck_state() {
        return check_state;
    }

    public void setCheck_state(boolean check_state) {
        this.check_state = check_state;
    }

    public boolean isCalculated() {
        return calculated;
    }

    public void setCalculated(boolean calculated) {
        this.calculated = calculated;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public boolean isCurrentCheck() {
        return currentCheck;
    }

    public void setCurrentCheck(boolean currentCheck) {
        this.currentCheck = currentCheck;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setUser_reputation(int user_reputation) {
        this.user_reputation = user_reputation;
    }

    public int getUser_reputation() {
        return user_reputation;
    }

    public void setMoment_reputation(int moment_reputation) {
        this.moment_reputation = moment_reputation;
    }

    public int getMoment_reputation() {
        return moment_reputation;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public String getImgs() {
        return imgs;
    }

    public void setVod_id(String vod_id) {
        this.vod_id = vod_id;
    }

    public String getVod_id() {
        return vod_id;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }

    public String getPlay_url() {
        return play_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public void setIs_following(int is_following) {
        this.is_following = is_following;
    }

    public int getIs_following() {
        return is_following;
    }

    public void setIs_followed(int is_followed) {
        this.is_followed = is_followed;
    }

    public int getIs_followed() {
        return is_followed;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    /**
     * The list reference is kept as passed; if this is never called, getImages returns null.
     */
    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<String> getImages() {
        return images;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean getLiked() {
        return liked;
    }

    public void setCreateat_at_timestamp(long createat_at_timestamp) {
        this.createat_at_timestamp = createat_at_timestamp;
    }

    public long getCreateat_at_timestamp() {
        return createat_at_timestamp;
    }

    public void setReputation_level(int reputation_level) {
        this.reputation_level = reputation_level;
    }

    public int getReputation_level() {
        return reputation_level;
    }

    /**
     * Stores the caller's list itself, so changes made to it later show through getLiker_profiles.
     */
    public void setLiker_profiles(List<Liker_profiles> liker_profiles) {
        this.liker_profiles = liker_profiles;
    }

    public List<Liker_profiles> getLiker_profiles() {
        return liker_profiles;
    }
}
