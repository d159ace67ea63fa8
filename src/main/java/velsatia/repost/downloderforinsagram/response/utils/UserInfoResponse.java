package velsatia.repost.downloderforinsagram.response.utils;

import com.google.gson.annotations.SerializedName;

/**
 * Parses the "user" object of a user info reply.
 */
public class UserInfoResponse extends BaseResponse {

    @SerializedName("user")
    private User user;

    /**
     * Returns null when the reply has no "user" key.
     */
    public User getUser() {
        return user;
    }

    public static class User {
        @SerializedName("username")
        private String username;

        @SerializedName("profile_pic_url")
        private String profilePicUrl;

        public String getUsername() {
            return username;
        }

        public String getProfilePicUrl() {
            return profilePicUrl;
        }
    }
}
