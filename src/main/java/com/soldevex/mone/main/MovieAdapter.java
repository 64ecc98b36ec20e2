/*
 * Feeds movies to a RecyclerView as a growing list: addMovies appends, and getLastId reports the
 * id of the newest entry. Each row is a MovieViewHolder inflated from list_item_movie inside an
 * ItemHolder. Binding hands it the MovieList.Data at that position, and when a row is recycled,
 * its binding's recycle runs after the base adapter's handling.
 */
package com.soldevex.mone.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldevex.mone.R;
import com.soldevex.mone.common.holder.ItemBinding;
import com.soldevex.mone.common.holder.ItemHolder;
import com.soldevex.mone.common.data.MovieList;
import com.soldevex.mone.main.holder.MovieViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter {
    private List<MovieList.Data> items = new ArrayList<>();
    private Context context;

    public MovieAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends without removing duplicates, and a null list makes addAll throw a
     * NullPointerException.
     */
    public void addMovies(List<MovieList.Data> list) {
        items.addAll(list);
        // Refreshes all rows, even though only the tail changed.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(createMovieHolder(parent, viewType));
    }

    private ItemBinding createMovieHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_movie, parent, false);
        return new MovieViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemHolder) holder, position);
    }

    public void bindHolder(ItemHolder holder, int position) {
        MovieList.Data data = items.get(position);
        holder.getHolder().bind(data);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((ItemHolder) holder);
    }

    public void recycleHolder(ItemHolder holder) {
        super.onViewRecycled(holder);
        holder.getHolder().recycle();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * With no movies loaded this calls items.get(-1) and throws IndexOutOfBoundsException, so call
     * it only after addMovies has added at least one movie.
     */
    public String getLastId() {
        return items.get(items.size() - 1).getId();
    }
}
