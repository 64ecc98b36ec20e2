/*
 * Recycler adapter for the movie detail list. Each MovieItem's type code picks which ItemBinding
 * is inflated, and ItemHolder wraps that binding so onBindViewHolder can hand the item straight to
 * it. Items only accumulate, since no method removes or replaces them.
 */
package com.soldevex.mone.movie;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.soldevex.mone.R;
import com.soldevex.mone.common.holder.ItemBinding;
import com.soldevex.mone.common.holder.ItemHolder;
import com.soldevex.mone.movie.detail.InfoViewHolder;
import com.soldevex.mone.movie.detail.StoryViewHolder;
import com.soldevex.mone.movie.model.MovieItem;

import java.util.ArrayList;
import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter<ItemHolder> {

    private Context context;
    private List<MovieItem> items;

    public MovieAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Appends rather than replaces, so two calls show both batches one after the other, followed
     * by a full data-set refresh.
     */
    public void addItems(List<MovieItem> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemBinding binding = createHolderForType(parent, viewType);
        return new ItemHolder(binding);
    }

    /**
     * Rows are inflated against parent but not attached, because RecyclerView attaches them
     * itself.
     */
    private ItemBinding createHolderForType(ViewGroup parent, int viewType) {
        ItemBinding holder = null;
        // view types as set by MovieItem: 1010 official info, 1011 user story
        switch (viewType) {
            case 1010:
                holder = new InfoViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_story_off, parent, false), context);
                break;
            case 1011:
                holder = new StoryViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_story, parent, false), context);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Returns the item's own type code, which is the value createHolderForType switches on.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // The binding casts the object back to MovieItem inside bind.
        holder.getHolder().bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
