package com.soldevex.mone.common.data;

import java.util.List;

/**
 * A result code in res and the details of one movie in data.
 */
public class Movie {
    private Data data;
    private int res;

    public Data getData() {
        return data;
    }

    /**
     * A non-static inner class, like One.Data. Every field is kept as the string the server sent,
     * the score included.
     */
    public class Data {
        private String id;
        private String title;
        private String score;
        private String keywords;
        private List<String> photo;
        private String video;
        private String officialstory;
        private String info;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getScore() {
            return score;
        }

        public String getKeywords() {
            return keywords;
        }

        public List<String> getPhoto() {
            return photo;
        }

        public String getVideo() {
            return video;
        }

        public String getOfficialstory() {
            return officialstory;
        }

        public String getInfo() {
            return info;
        }
    }
}
