/*
 * Retrofit endpoints keyed by movie id: the detail and story calls take an int id, while the movie
 * list takes a String id, and each result arrives as an RxJava Observable.
 */
package com.soldevex.mone.common.api;

import com.soldevex.mone.common.data.Movie;
import com.soldevex.mone.common.data.MovieList;
import com.soldevex.mone.common.data.StoryList;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

public interface MovieApi {
    @GET("movie/detail/{id}")
    Observable<Movie> getMovieDetail(@Path("id") int id);

    @GET("movie/{id}/story/0/0")
    Observable<StoryList> getMovieStory(@Path("id") int id);

    @GET("movie/list/{id}")
    Observable<MovieList> getMovieList(@Path("id") String id);
}
