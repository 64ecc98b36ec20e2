/*
 * Binds one essay entry to a list row showing its title, guide words, and first author's name and
 * avatar. Tapping the row opens the article detail screen with the entry's content id and title,
 * using a scene transition on Lollipop and later.
 */
package com.soldevex.mone.main.holder;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldevex.mone.R;
import com.soldevex.mone.article.view.ArticleDetailActivity;
import com.soldevex.mone.common.data.EssayList;
import com.soldevex.mone.common.holder.ItemBinding;

public class EssayViewHolder extends ItemBinding {

    private final TextView titleView;
    private final TextView contentView;
    private final ImageView avatarView;
    private final TextView nameView;
    /**
     * Kept in a field so the click listener reads the entry bound most recently, not one captured
     * at an earlier bind.
     */
    private EssayList.Data data;

    public EssayViewHolder(View itemView, Context context) {
        super(itemView, context);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        avatarView = (ImageView) itemView.findViewById(R.id.iv_avantar);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);

    }

    @Override
    public void bind(Object data) {
        this.data = (EssayList.Data) data;
        titleView.setText(this.data.getHp_title());
        contentView.setText(this.data.getGuide_word());
        // The first author supplies both the name and the avatar URL, so the author list must have
        // at least one element.
        nameView.setText(this.data.getAuthor().get(0).getUser_name());
        Glide.with(getContext()).load(this.data.getAuthor().get(0).getWeb_url()).into(avatarView);
        // Each bind replaces the listener, so a reused row never opens the previous entry.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ArticleDetailActivity.class);
                intent.putExtra("id", EssayViewHolder.this.data.getContent_id());
                intent.putExtra("title", EssayViewHolder.this.data.getHp_title());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The context is cast to Activity for the transition, so on Lollipop and later
                    // the row must be built with an activity context. The detail screen must use
                    // the shared element name "frame".
                    getContext().startActivity(intent, ActivityOptions.makeSceneTransitionAnimation((Activity) getContext(), titleView, "frame").toBundle());
                } else {
                    getContext().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void recycle() {

    }
}
