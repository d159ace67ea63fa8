package velsatia.repost.downloderforinsagram.response.utils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the "tray" array of the reels tray reply: one entry per user with a story.
 */
public class ReelsTrayResponse extends BaseResponse {

    @SerializedName("tray")
    private List<Tray> tray = new ArrayList<Tray>();

    /**
     * Empty when the reply has no "tray" key.
     */
    public List<Tray> getTray() {
        return tray;
    }

    public static class Tray {
        @SerializedName("user")
        private User user;

        public User getUser() {
            return user;
        }
    }

    public static class User {
        /**
         * Kept as a String. Gson turns the numeric JSON value into its text form.
         */
        @SerializedName("pk")
        private String pk;

        @SerializedName("username")
        private String username;

        @SerializedName("full_name")
        private String fullName;

        @SerializedName("profile_pic_url")
        private String profilePicUrl;

        public String getPk() {
            return pk;
        }

        public String getUsername() {
            return username;
        }

        public String getFullname() {
            return fullName;
        }

        public String getProfilePicUrl() {
            return profilePicUrl;
        }
    }
}
