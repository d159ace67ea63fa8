package velsatia.repost.downloderforinsagram.response.utils;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills the private fields below by reflection, so no setters are needed.
 */
public class MediaResponse extends BaseResponse {

    @SerializedName("data")
    private Media data;

    /**
     * Returns the "data" object, or null when the key is missing.
     */
    public Media getData() {
        return data;
    }

    private class Media {
        @SerializedName("created_time")
        private String created_time;

        @SerializedName("type")
        private String type;

        @SerializedName("caption")
        private String caption;

        @SerializedName("likes")
        private Likes likes;

        @SerializedName("comments")
        private Comments comments;

        /**
         * The JSON key is "images" while the field name is singular.
         */
        @SerializedName("images")
        private Image image;

        @SerializedName("video")
        private Video video;

        @SerializedName("user")
        private User user;

        /**
         * Video and Image each declare their own StanderdRes, so the two types are not
         * interchangeable.
         */
        private class Video {
            @SerializedName("standard_resolution")
            private StanderdRes standard_resolution;

            private class StanderdRes {
                @SerializedName("url")
                private String Url;
                @SerializedName("width")
                private int width;
                @SerializedName("height")
                private int height;
            }
        }

        private class Image {
            @SerializedName("standard_resolution")
            private StanderdRes standard_resolution;

            private class StanderdRes {
                @SerializedName("url")
                private String Url;
                @SerializedName("width")
                private int width;
                @SerializedName("height")
                private int height;
            }
        }

        private class User {
            @SerializedName("profile_picture")
            private String profile_picture;
            @SerializedName("full_name")
            private String full_name;
            @SerializedName("id")
            private String id;
            @SerializedName("username")
            private String username;
        }

        /**
         * Counts stay 0 when "count" is absent.
         */
        private class Likes {
            @SerializedName("count")
            private int LCount;
        }

        private class Comments {
            @SerializedName("count")
            private int CCount;
        }
    }
}
