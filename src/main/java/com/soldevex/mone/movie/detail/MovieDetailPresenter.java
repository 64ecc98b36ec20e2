/*
 * Turns the intent's movie JSON into a Movie for the activity, then fetches that movie's user
 * stories and hands back a list that begins with the official item. loadMovie must run before
 * loadStories, because the subscriber's onStart reads the movie field that loadMovie sets. The
 * request runs on the io scheduler, and results are delivered on the Android main thread before
 * they reach the activity.
 */
package com.soldevex.mone.movie.detail;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soldevex.mone.common.ApiClient;
import com.soldevex.mone.common.api.MovieApi;
import com.soldevex.mone.common.data.Movie;
import com.soldevex.mone.common.data.StoryList;
import com.soldevex.mone.movie.model.MovieItem;
import com.soldevex.mone.movie.view.MovieDetailActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MovieDetailPresenter {
    private final MovieDetailActivity activity;
    private Movie movie;

    public MovieDetailPresenter(MovieDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Parses the "movie" string extra with Gson and passes the result straight to the activity,
     * whose showMovie in turn starts loadStories.
     */
    public void loadMovie(Intent intent) {
        Gson gson = new Gson();
        movie = gson.fromJson(intent.getStringExtra("movie"), Movie.class);
        activity.showMovie(movie);
    }

    /**
     * The id arrives as a string and is parsed with Integer.parseInt, so a non-numeric id throws
     * NumberFormatException before any request is built.
     */
    public void loadStories(String id) {
        ApiClient.getRetrofit().create(MovieApi.class).getMovieStory(Integer.parseInt(id))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<StoryList, Observable<StoryList.Story>>() {
                    @Override
                    public Observable<StoryList.Story> call(StoryList storyList) {
                        return Observable.from(storyList.getData().getData());
                    }
                })
                .map(new Func1<StoryList.Story, MovieItem>() {
                    @Override
                    public MovieItem call(StoryList.Story story) {
                        return new MovieItem(story);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MovieItem>() {
                    // Created fresh in onStart, so each subscription builds its own list.
                    List<MovieItem> items;

                    @Override
                    public void onNext(MovieItem item) {
                        addItem(item);
                    }

                    // onStart runs when subscribe is called, before any onNext, so the official
                    // item always sits at index 0.
                    @Override
                    public void onStart() {
                        items = new ArrayList<>();
                        items.add(new MovieItem(movie));
                    }

                    @Override
                    public void onCompleted() {
                        activity.showStories(items);
                    }

                    // On failure the list is never shown; the activity serves as the Toast
                    // context.
                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                    }

                    // Caps the list at two entries. With only the official item the size is 1, so
                    // the first story raises it to 2 and every later story is dropped.
                    public void addItem(MovieItem item) {
                        if (items.size() <= 1) {
                            items.add(item);
                        }
                    }
                });
    }
}
