package com.soldevex.mone.common.data;

import java.util.List;

/**
 * A result code in res and, in data, a page of user stories about one movie.
 */
public class StoryList {
    private Data data;
    private int res;

    public Data getData() {
        return data;
    }

    /**
     * A non-static inner class, like One.Data.
     */
    public class Data {
        private List<Story> data;

        public List<Story> getData() {
            return data;
        }
    }

    public class Story {
        /**
         * HTML, as the server sent it.
         */
        private String content;
        private User user;

        public String getContent() {
            return content;
        }

        public User getUser() {
            return user;
        }
    }

    public class User {
        private String user_name;
        /**
         * The user's avatar image.
         */
        private String web_url;

        public String getUser_name() {
            return user_name;
        }

        public String getWeb_url() {
            return web_url;
        }
    }
}
