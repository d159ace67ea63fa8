package velsatia.repost.downloderforinsagram.utils;

/**
 * One post of a feed, as parsed by hand from the JSON reply. Every value is kept as the text the
 * parser read, so counts and sizes are Strings too.
 */
public class FeedMediaObject {

    private final String comment_count;
    private final String likes_count;
    /**
     * Picture URL; for a video this is its cover picture.
     */
    private final String image_url;
    /**
     * "image" or "video".
     */
    private final String type;
    private final String username;
    private final String profile_picture;
    private final String full_name;
    private final String user_id;
    private final String media_id;
    private final String caption_text;
    private final String created_time;
    private final String has_liked;
    /**
     * Null for pictures.
     */
    private final String video_url;
    /**
     * Spare value; the current parsers always pass null.
     */
    private final String extra;
    private final String height;
    private final String width;

    /**
     * Whether the item is picked in the grid; no screen picks feed items yet, so it stays false.
     */
    private boolean select;

    public FeedMediaObject(String comment_count, String likes_count, String image_url, String type,
                           String username, String profile_picture, String full_name,
                           String user_id, String media_id, String caption_text,
                           String created_time, String has_liked, String video_url, String extra,
                           String height, String width) {
        this.comment_count = comment_count;
        this.likes_count = likes_count;
        this.image_url = image_url;
        this.type = type;
        this.username = username;
        this.profile_picture = profile_picture;
        this.full_name = full_name;
        this.user_id = user_id;
        this.media_id = media_id;
        this.caption_text = caption_text;
        this.created_time = created_time;
        this.has_liked = has_liked;
        this.video_url = video_url;
        this.extra = extra;
        this.height = height;
        this.width = width;
    }

    public String getType() {
        return type;
    }

    public String getImageUrl() {
        return image_url;
    }

    public String getVideoUrl() {
        return video_url;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public String getCreated_time() {
        return created_time;
    }

    public boolean isSelect() {
        return select;
    }
}
