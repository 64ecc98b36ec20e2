/*
 * Fetches the movie list for a date and passes its entries to the movie fragment. The request runs
 * on the IO scheduler, and the response's entries are flattened and collected into one list. The
 * fragment then receives that list or the error on the main thread.
 */
package com.soldevex.mone.main.holder;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.soldevex.mone.common.ApiClient;
import com.soldevex.mone.common.api.MovieApi;
import com.soldevex.mone.common.data.MovieList;
import com.soldevex.mone.main.view.MovieFragment;

import java.util.List;

public class MoviePresenter {

    private MovieFragment view;

    public MoviePresenter(MovieFragment view) {
        this.view = view;
    }

    public void loadMovies(String date) {
        MovieApi movieApi = ApiClient.getRetrofit().create(MovieApi.class);
        // The date goes to the API unchanged, with no formatting or checking here. toList emits
        // only when the request completes, so each call yields one list, which is empty if the
        // response has no entries.
        movieApi.getMovieList(date)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<MovieList, Observable<MovieList.Data>>() {
                    @Override
                    public Observable<MovieList.Data> call(MovieList movieList) {
                        return Observable.from(movieList.getData());
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<MovieList.Data>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showError(e);
                    }

                    @Override
                    public void onNext(List<MovieList.Data> list) {
                        deliver(list);
                    }

                    public void deliver(List<MovieList.Data> data) {
                        view.showMovies(data);
                    }
                });
    }
}
