/*
 * Holds the result that OneApi.getOneDetail emits: an int res plus a Data bean with titles,
 * author, image and web links, content text and counters. Data only stores values, except that
 * getHp_content returns a flattened copy of the content. It also carries a Palette.Swatch color
 * that is set only through setColor. Data is a non-static inner class, so each instance is bound
 * to an enclosing One.
 */
package com.soldevex.mone.common.data;

import android.support.v7.graphics.Palette;

public class One {
    /**
     * Null until setData runs, so getData() can return null.
     */
    private Data data;
    /**
     * Reads 0 when never set, the int default.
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
     * Non-static inner class: building one needs an enclosing One instance, e.g. one.new Data(),
     * and it keeps a reference to that One.
     */
    public class Data {

        /**
         * A Palette.Swatch object from the Android support palette library rather than text; it
         * stays null until setColor is called, and this class never computes it from hp_img_url or
         * any other field.
         */
        private Palette.Swatch color;
        /**
         * The counters are int and read as 0 when absent; the String fields stay null until set.
         */
        private int commentnum;
        private int sharenum;
        private int praisenum;
        private String wb_img_url;
        private String web_url;
        private String last_update_date;
        private String hp_makettime;
        private String hp_content;
        private String ipad_url;
        private String hp_author;
        private String hp_img_url;
        private String hp_img_original_url;
        private String author_id;
        private String hp_title;
        private String hpcontent_id;


        /**
         * Returns the stored swatch as is, so callers must allow for null.
         */
        public Palette.Swatch getColor() {
            return color;
        }

        /**
         * Keeps the given Swatch reference itself; the object is not copied.
         */
        public void setColor(Palette.Swatch color) {
            this.color = color;
        }

        public void setHpcontent_id(String hpcontent_id) {
            this.hpcontent_id = hpcontent_id;
        }

        public String getHpcontent_id() {
            return hpcontent_id;
        }

        public void setHp_title(String hp_title) {
            this.hp_title = hp_title;
        }

        public String getHp_title() {
            return hp_title;
        }

        public void setAuthor_id(String author_id) {
            this.author_id = author_id;
        }

        public String getAuthor_id() {
            return author_id;
        }

        public void setHp_img_url(String hp_img_url) {
            this.hp_img_url = hp_img_url;
        }

        public String getHp_img_url() {
            return hp_img_url;
        }

        public void setHp_img_original_url(String hp_img_original_url) {
            this.hp_img_original_url = hp_img_original_url;
        }

        public String getHp_img_original_url() {
            return hp_img_original_url;
        }

        public void setHp_author(String hp_author) {
            this.hp_author = hp_author;
        }

        public String getHp_author() {
            return hp_author;
        }

        public void setIpad_url(String ipad_url) {
            this.ipad_url = ipad_url;
        }

        public String getIpad_url() {
            return ipad_url;
        }

        /**
         * Any string is accepted, null included, and the getter below copes with null.
         */
        public void setHp_content(String hp_content) {
            this.hp_content = hp_content;
        }

        // Line breaks in the content are flattened to spaces
        public String getHp_content() {
            // A missing hp_content gives null, as the other getters do. The pattern
            // matches only \n, so "a\r\nb" becomes "a\r b". The stored field keeps its line
            // breaks.
            return hp_content == null ? null : hp_content.replaceAll("\\n", " ");
        }

        public void setHp_makettime(String hp_makettime) {
            this.hp_makettime = hp_makettime;
        }

        public String getHp_makettime() {
            return hp_makettime;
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

        public void setWb_img_url(String wb_img_url) {
            this.wb_img_url = wb_img_url;
        }

        public String getWb_img_url() {
            return wb_img_url;
        }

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
