/*
 * Abstract per-item view binding: it keeps the item View and Context given at construction, and
 * subclasses fill in bind with an item's data and recycle for cleanup.
 */
package com.soldevex.mone.common.holder;

import android.content.Context;
import android.view.View;

public abstract class ItemBinding {
    private View view;
    private Context context;

    public ItemBinding(View view, Context context) {
        this.view = view;
        this.context = context;
    }

    public View getView() {
        return view;
    }

    public Context getContext() {
        return context;
    }

    public abstract void bind(Object data);

    public abstract void recycle();
}
