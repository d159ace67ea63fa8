package velsatia.repost.downloderforinsagram.response.utils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the "items" array of a story (reel) reply.
 */
public class ReelMediaResponse extends BaseResponse {

    @SerializedName("items")
    private List<Item> items = new ArrayList<Item>();

    /**
     * Empty when the reply has no "items" key.
     */
    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        /**
         * 1 is a picture, 2 a video. Stays 0 when the key is absent.
         */
        @SerializedName("media_type")
        private int mediaType;

        @SerializedName("image_versions2")
        private ImageVersions imageVersions2;

        /**
         * Present for videos only, so null for pictures.
         */
        @SerializedName("video_versions")
        private List<Version> videoVersions;

        /**
         * Unix time in seconds, kept as a String so it can travel in an intent extra.
         */
        @SerializedName("taken_at")
        private String takenAt;

        public int getMediaType() {
            return mediaType;
        }

        public ImageVersions getImageVersions2() {
            return imageVersions2;
        }

        public List<Version> getVideoVersions() {
            return videoVersions;
        }

        public String getCreatedtime() {
            return takenAt;
        }
    }

    public static class ImageVersions {
        @SerializedName("candidates")
        private List<Version> candidates;

        public List<Version> getCandidates() {
            return candidates;
        }
    }

    /**
     * One rendition of a picture or video. Image candidates and video versions share this shape.
     */
    public static class Version {
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
