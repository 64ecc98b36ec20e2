/*
 * Binds a movie list entry to a row with a poster, a title and keywords, and loads the entry's
 * full detail the first time it is shown. The fetched detail is stored on the entry itself, so
 * later binds of that entry render it at once without a request. Rows are reused, so each
 * asynchronous result is checked against the entry bound now before it touches the views. A tap
 * opens the detail screen with the detail serialized as JSON.
 */
package com.soldevex.mone.main.holder;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.soldevex.mone.R;
import com.soldevex.mone.common.ApiClient;
import com.soldevex.mone.common.api.MovieApi;
import com.soldevex.mone.common.data.Movie;
import com.soldevex.mone.common.data.MovieList;
import com.soldevex.mone.common.holder.ItemBinding;
import com.soldevex.mone.movie.view.MovieDetailActivity;

public class MovieViewHolder extends ItemBinding {

    private ImageView post;
    private TextView titleView;
    private TextView contentView;
    private LinearLayout textContainer;
    // The entry this row shows now; replies for an entry it showed before are only stored.
    private MovieList.Data bound;

    public MovieViewHolder(View itemView, Context context) {
        super(itemView, context);
        post = (ImageView) itemView.findViewById(R.id.iv_post);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        textContainer = (LinearLayout) itemView.findViewById(R.id.text_container);
    }

    @Override
    public void bind(Object data) {
        // Clears the previous entry's poster at once, so a reused row does not show it while the
        // new one loads.
        post.setImageBitmap(null);
        final MovieList.Data movie = (MovieList.Data) data;
        bound = movie;
        if (movie.getMovie() == null) {
            MovieApi movieApi = ApiClient.getRetrofit().create(MovieApi.class);
            // The entry id must be a decimal integer string, since parseInt throws
            // NumberFormatException before any request starts.
            movieApi.getMovieDetail(Integer.parseInt(movie.getId()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Movie>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failure shows only as a toast of the exception text. The row keeps
                            // its cleared poster and whatever title and keywords an earlier bind
                            // set.
                            Toast.makeText(getContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(Movie m) {
                            onMovie(m);
                        }

                        public void onMovie(Movie m) {
                            // Cached on the entry even when the row has moved on, so the next bind
                            // of this entry takes the else branch.
                            movie.setMovie(m);
                            if (bound == movie) {
                                showMovie(m);
                            }
                        }
                    });
        } else {
            showMovie(movie.getMovie());
        }
        // The listener is replaced on each bind and reads the entry's detail at tap time, so a
        // detail that arrived after binding is included.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MovieDetailActivity.class);
                intent.putExtra("movie", new Gson().toJson(movie.getMovie()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Requires an activity context on Lollipop and later. The whole row is the
                    // shared element, named "post".
                    getContext().startActivity(intent, ActivityOptions.makeSceneTransitionAnimation((Activity) getContext(), getView(), "post").toBundle());
                } else {
                    getContext().startActivity(intent);
                }
            }
        });
    }

    private void showMovie(final Movie movie) {
        // Only the first photo is used, so an empty photo list throws. The bitmap is set directly
        // rather than through an ImageView target, and only while the row still shows this movie.
        Glide.with(getContext()).load(movie.getData().getPhoto().get(0)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (bound.getMovie() == movie) {
                    post.setImageBitmap(resource);
                }
            }
        });
        titleView.setText(movie.getData().getTitle());
        contentView.setText(movie.getData().getKeywords());
        // Keywords are shown only when they contain CJK or Latin letters
        if (movie.getData().getKeywords().matches(".*[\\u2E80-\\u9FFFa-zA-Z]+.*")) {
            contentView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the view's space, so the row layout stays the same either way. For
            // example, a keyword string of only digits and punctuation ends up here.
            contentView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void recycle() {

    }
}
