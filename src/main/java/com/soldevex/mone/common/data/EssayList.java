package com.soldevex.mone.common.data;

import java.util.List;

/**
 * A result code in res and, in data, the essays of one month.
 */
public class EssayList {
    private List<Data> data;
    private int res;

    public List<Data> getData() {
        return data;
    }

    /**
     * A non-static inner class, like Article.Data.
     */
    public class Data {
        private String content_id;
        private String hp_title;
        private String hp_makettime;
        private String guide_word;
        private List<Author> author;

        public String getContent_id() {
            return content_id;
        }

        public String getHp_title() {
            return hp_title;
        }

        public String getHp_makettime() {
            return hp_makettime;
        }

        public String getGuide_word() {
            return guide_word;
        }

        public List<Author> getAuthor() {
            return author;
        }
    }

    public class Author {
        private String user_name;
        /**
         * The author's avatar image.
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
