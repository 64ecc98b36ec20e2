/*
 * Feeds essays to a RecyclerView: updateEssays replaces the shown list with the filtered essays
 * and records the last essay's hp_makettime, which getLastDate then exposes. Each row is an
 * EssayViewHolder inflated from list_item_article and wrapped in an ItemHolder, and binding passes
 * the essay at that position straight to its bind method.
 */
package com.soldevex.mone.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldevex.mone.R;
import com.soldevex.mone.common.data.EssayList;
import com.soldevex.mone.common.holder.ItemHolder;
import com.soldevex.mone.main.holder.EssayViewHolder;

import java.util.ArrayList;
import java.util.List;

public class EssayAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<EssayList.Data> items;
    /**
     * Null until the first non-empty updateEssays call.
     */
    private String lastDate;

    public EssayAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * others must not be null, and each essay needs a non-null title, or a NullPointerException is
     * thrown.
     */
    public void updateEssays(List<EssayList.Data> others) {
        // With no essays in the months asked for, the list keeps what it shows.
        if (others.isEmpty()) {
            return;
        }
        // Replaces rather than appends: earlier essays are dropped before the new ones are added.
        items.clear();
        for (EssayList.Data data : others) {
            // Essays whose title starts with this prefix are left out
            if (!data.getHp_title().startsWith("软糖")) {
                items.add(data);
            }
        }
        // lastDate is read from the unfiltered list, so a skipped essay can still set it.
        lastDate = others.get(others.size() - 1).getHp_makettime();
        // Redraws every row, since the list may shrink or change at any position.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(createEssayHolder(parent, viewType));
    }

    private EssayViewHolder createEssayHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.list_item_article,
                parent, false);
        return new EssayViewHolder(layout, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemHolder) holder, position);
    }

    public void bindHolder(ItemHolder holder, int position) {
        EssayList.Data data = items.get(position);
        holder.getHolder().bind(data);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public String getLastDate() {
        return lastDate;
    }
}
