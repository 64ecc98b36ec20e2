package com.soldevex.mone.common.data;

import java.util.List;

/**
 * A result code in res and, in data, the ids of the movies on one page.
 */
public class MovieList {
    private List<Data> data;
    private int res;

    public List<Data> getData() {
        return data;
    }

    /**
     * A non-static inner class, like One.Data.
     */
    public class Data {
        private String id;
        /**
         * Not part of the list response: the details are fetched separately and kept here once
         * loaded. Null until then.
         */
        private Movie movie;

        public String getId() {
            return id;
        }

        public Movie getMovie() {
            return movie;
        }

        public void setMovie(Movie movie) {
            this.movie = movie;
        }
    }
}
