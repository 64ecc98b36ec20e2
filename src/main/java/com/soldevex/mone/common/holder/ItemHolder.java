/*
 * RecyclerView.ViewHolder that wraps an ItemBinding, whose View becomes the item view, so adapters
 * reach bind and recycle through getHolder.
 */
package com.soldevex.mone.common.holder;

import android.support.v7.widget.RecyclerView;

public class ItemHolder extends RecyclerView.ViewHolder {
    ItemBinding holder;

    public ItemHolder(ItemBinding holder) {
        super(holder.getView());
        this.holder = holder;
    }

    public ItemBinding getHolder() {
        return holder;
    }
}
