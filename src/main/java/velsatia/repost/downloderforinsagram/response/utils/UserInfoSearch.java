package velsatia.repost.downloderforinsagram.response.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Parses the "users" array of a search reply.
 */
public class UserInfoSearch extends BaseResponse {
    @SerializedName("users")
    @Expose
    private ArrayList<Contact> contacts = new ArrayList<Contact>();

    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<Contact> contacts) {
        this.contacts = contacts;
    }

    /**
     * Inner, non-static class. Gson can still build it during parsing, but code outside needs an
     * enclosing instance to create one.
     */
    public class Contact {


        @SerializedName("pk")
        @Expose
        private String pk;
        @SerializedName("username")
        @Expose
        private String username;
        @SerializedName("full_name")
        @Expose
        private String full_name;
        @SerializedName("profile_pic_url")
        @Expose
        private String profile_pic_url;

        /**
         * Kept as a String. Gson turns a numeric JSON value into its text form.
         */
        @SerializedName("follower_count")
        @Expose
        private String follower_count;


        public void setPk(String id) {
            this.pk = id;
        }

        public String getPk() {
            return this.pk;
        }

        public String getUserName() {
            return username;
        }

        public void setUserName(String userName) {
            this.username = userName;
        }

        public String getfull_name() {
            return full_name;
        }

        public void setfull_name(String fullName) {
            this.full_name = fullName;
        }

        public String getprofile_pic_url() {
            return profile_pic_url;
        }

        public void setprofile_pic_url(String profilePicUrl) {
            this.profile_pic_url = profilePicUrl;
        }

        public String getfollower_count() {
            return follower_count;
        }

        public void setfollower_count(String followerCount) {
            this.follower_count = followerCount;
        }


    }
}
