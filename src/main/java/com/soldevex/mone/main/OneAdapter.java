/*
 * Feeds One items to a RecyclerView as a growing list. Each OneViewHolder receives a fresh
 * BindArgs holding the adapter's own list and the row position instead of a single item. addItems
 * appends and announces only the inserted range, and getLastId parses the last item's id as an
 * int.
 */
package com.soldevex.mone.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldevex.mone.R;
import com.soldevex.mone.common.holder.ItemHolder;
import com.soldevex.mone.main.holder.OneViewHolder;
import com.soldevex.mone.main.item.OneItem;

import java.util.ArrayList;
import java.util.List;

public class OneAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<OneItem> items;

    public OneAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(createOneHolder(parent, viewType));
    }

    private OneViewHolder createOneHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_one, parent, false);
        return new OneViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder(((ItemHolder) holder), position);
    }

    public void bindHolder(ItemHolder holder, int position) {
        // A new BindArgs is made for each bind, and setItems passes a reference to this adapter's
        // list, not a copy, so later addItems calls show up in it.
        BindArgs bindArgs = new BindArgs();
        bindArgs.setItems(items);
        bindArgs.setPosition(position);
        holder.getHolder().bind(bindArgs);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty, and NumberFormatException when the
     * last id is not a decimal integer; e.g. id "123" gives 123.
     */
    public int getLastId() {
        return Integer.valueOf(items.get(items.size() - 1).getId());
    }

    public void addItems(List<OneItem> items) {
        // The old size is the first new index: with 10 items and 5 added, rows 10 to 14 are
        // reported as inserted.
        int startIndex = this.items.size();
        this.items.addAll(items);
        // items here is the parameter, which shadows the field, so the count is the number added,
        // not the new total.
        notifyItemRangeInserted(startIndex, items.size());
    }

    // Handed to the holder so it sees the whole list together with its own position
    public class BindArgs {
        private int position;
        private List<OneItem> items;

        public void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public List<OneItem> getItems() {
            return items;
        }

        public void setItems(List<OneItem> items) {
            this.items = items;
        }
    }
}
