/*
 * Holds the result that EssayApi.getArticle emits: an int res plus a Data object with the essay's
 * text, author fields, links and counters. The outer class only stores and returns both values,
 * and Data is a plain bean of getters and setters with no logic or checks. Because Data is a
 * non-static inner class, every Data instance belongs to an enclosing Article and must be created
 * through one, e.g. article.new Data().
 */
package com.soldevex.mone.common.data;

public class Article {
    /**
     * Null until setData is called, so callers that chain getData().getXxx() must handle that
     * case.
     */
    private Data data;
    /**
     * An int field defaults to 0 when never set, so a 0 here cannot be told apart from a missing
     * value.
     */
    private int res;

    public void setRes(int res) {
        this.res = res;
    }

    public int getRes() {
        return res;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    /**
     * Non-static, so a Data keeps a hidden reference to its Article, and it cannot be built with a
     * plain new Data() outside an Article instance.
     */
    public class Data {

        /**
         * The three counters are int and read as 0 when absent; every String field below stays
         * null when never set, and its getter returns that null unchanged.
         */
        private int commentnum;
        private int sharenum;
        private int praisenum;
        /**
         * This and the other String fields are stored exactly as given, with no trimming or URL
         * checks here.
         */
        private String audio;
        private String guide_word;
        private String web_url;
        private String last_update_date;
        private String wb_img_url;
        private String wb_name;
        private String hp_makettime;
        private String hp_content;
        private String hp_author_introduce;
        private String auth_it;
        private String hp_author;
        private String sub_title;
        private String hp_title;
        private String content_id;

        public void setContent_id(String content_id) {
            this.content_id = content_id;
        }

        public String getContent_id() {
            return content_id;
        }

        public void setHp_title(String hp_title) {
            this.hp_title = hp_title;
        }

        public String getHp_title() {
            return hp_title;
        }

        public void setSub_title(String sub_title) {
            this.sub_title = sub_title;
        }

        public String getSub_title() {
            return sub_title;
        }

        public void setHp_author(String hp_author) {
            this.hp_author = hp_author;
        }

        public String getHp_author() {
            return hp_author;
        }

        public void setAuth_it(String auth_it) {
            this.auth_it = auth_it;
        }

        public String getAuth_it() {
            return auth_it;
        }

        public void setHp_author_introduce(String hp_author_introduce) {
            this.hp_author_introduce = hp_author_introduce;
        }

        public String getHp_author_introduce() {
            return hp_author_introduce;
        }

        public void setHp_content(String hp_content) {
            this.hp_content = hp_content;
        }

        public String getHp_content() {
            return hp_content;
        }

        public void setHp_makettime(String hp_makettime) {
            this.hp_makettime = hp_makettime;
        }

        public String getHp_makettime() {
            return hp_makettime;
        }

        public void setWb_name(String wb_name) {
            this.wb_name = wb_name;
        }

        public String getWb_name() {
            return wb_name;
        }

        public void setWb_img_url(String wb_img_url) {
            this.wb_img_url = wb_img_url;
        }

        public String getWb_img_url() {
            return wb_img_url;
        }

        public void setLast_update_date(String last_update_date) {
            this.last_update_date = last_update_date;
        }

        public String getLast_update_date() {
            return last_update_date;
        }

        public void setWeb_url(String web_url) {
            this.web_url = web_url;
        }

        public String getWeb_url() {
            return web_url;
        }

        public void setGuide_word(String guide_word) {
            this.guide_word = guide_word;
        }

        public String getGuide_word() {
            return guide_word;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public String getAudio() {
            return audio;
        }

        /**
         * Any int is accepted, negatives included; nothing keeps the counters at or above zero.
         */
        public void setPraisenum(int praisenum) {
            this.praisenum = praisenum;
        }

        public int getPraisenum() {
            return praisenum;
        }

        public void setSharenum(int sharenum) {
            this.sharenum = sharenum;
        }

        public int getSharenum() {
            return sharenum;
        }

        public void setCommentnum(int commentnum) {
            this.commentnum = commentnum;
        }

        public int getCommentnum() {
            return commentnum;
        }
    }
}
