/*
 * Holds one moment record as plain mutable state: author and identity fields, media references,
 * text, counters, timestamps and a list of liker profiles, plus three flags and a counter. Each
 * field is read and replaced directly through its getter and setter, with no validation and no
 * field derived from another. toString prints a one-line summary of most fields. The class
 * implements Serializable, so every non-transient field, including both lists, belongs to its
 * serialized form.
 */
package privilin.com.peipei.model.wallet;

import java.io.Serializable;
import java.util.List;

public class MomentBean implements Serializable {

    /**
     * Starts at -1 instead of the int default of 0, so a newly built bean reports getId() as -1
     * until setId is called, while user_id and the other ints start at 0.
     */
    private int id = -1;
    private int user_id;
    private String vod_id;
    private String cover_url;
    /**
     * imgs is a single String while images below is a List; the two are stored independently and
     * neither setter updates the other.
     */
    private String imgs;
    private String content;
    private int viewer_group;
    private int status;
    private int reputation;
    private int weight;
    private String play_url;
    private String deleted_at;
    private String created_at;
    private String updated_at;
    private String avatar_url;
    private String nickname;
    private String location;
    private List<String> images;
    private int comment_count;
    private int like_count;
    private boolean liked;
    /**
     * createat_at_timestamp is a long, while created_at is kept as a String; they are set
     * separately and the class never converts one into the other.
     */
    private long createat_at_timestamp;
    private int reputation_level;
    private List<Liker_profiles> liker_profiles;
    /**
     * These last four fields are left out of toString. On a new bean they start as false, 0, false
     * and false.
     */
    private boolean currentCheck;
    private int currentCount;
    private boolean calculated;
    private boolean check_state;

    /**
     * isLiked and getLiked both return this same field, so either accessor sees the value written
     * by setLiked.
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

    /**
     * Any int is accepted, including -1, so after setId(-1) the id alone cannot show whether a
     * value was ever assigned.
     */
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

    public void setVod_id(String vod_id) {
        this.vod_id = vod_id;
    }

    public String getVod_id() {
        return vod_id;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public String getImgs() {
        return imgs;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setViewer_group(int viewer_group) {
        this.viewer_group = viewer_group;
    }

    public int getViewer_group() {
        return viewer_group;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setReputation(int reputation) {
        this.reputation = reputation;
    }

    public int getReputation() {
        return reputation;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getWeight() {
        return weight;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }

    public String getPlay_url() {
        return play_url;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getAvatar_url() {
        return avatar_url;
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

    /**
     * The list reference is stored as given; a bean on which this was never called returns null
     * from getImages.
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
     * Stores the caller's list itself, so later additions or removals on that list are visible
     * through getLiker_profiles.
     */
    public void setLiker_profiles(List<Liker_profiles> liker_profiles) {
        this.liker_profiles = liker_profiles;
    }

    public List<Liker_profiles> getLiker_profiles() {
        return liker_profiles;
    }

    @Override
    public String toString() {
        // Builds one line labelled MomentBeans that covers the 24 remaining fields. Null strings
        // print as null, and both lists print through their own toString.
        return "MomentBeans{" +
                "id=" + id +
                ", user_id=" + user_id +
                ", vod_id='" + vod_id + '\'' +
                ", cover_url='" + cover_url + '\'' +
                ", imgs='" + imgs + '\'' +
                ", content='" + content + '\'' +
                ", viewer_group=" + viewer_group +
                ", status=" + status +
                ", reputation=" + reputation +
                ", weight=" + weight +
                ", play_url='" + play_url + '\'' +
                ", deleted_at='" + deleted_at + '\'' +
                ", created_at=" + created_at +
                ", updated_at=" + updated_at +
                ", avatar_url='" + avatar_url + '\'' +
                ", nickname='" + nickname + '\'' +
                ", location='" + location + '\'' +
                ", images=" + images +
                ", comment_count=" + comment_count +
                ", like_count=" + like_count +
                ", liked=" + liked +
                ", createat_at_timestamp=" + createat_at_timestamp +
                ", reputation_level=" + reputation_level +
                ", liker_profiles=" + liker_profiles +
                '}';
    }
}
