/*
 * Binds a user-story MovieItem to a row: the story text with tags stripped, the author's name, and
 * an avatar that Glide loads from the item's web URL.
 */
package com.soldevex.mone.movie.detail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldevex.mone.R;
import com.soldevex.mone.common.holder.ItemBinding;
import com.soldevex.mone.movie.model.MovieItem;

public class StoryViewHolder extends ItemBinding {

    private final TextView nameView;
    private final ImageView avatarView;
    private final View textContainer;
    private TextView contentView;

    public StoryViewHolder(View view, Context context) {
        super(view, context);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        textContainer = view.findViewById(R.id.text_container);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        avatarView = (ImageView) view.findViewById(R.id.iv_avantar);
    }

    @Override
    public void bind(Object object) {
        // For example, "<p>Good film</p>" becomes "Good film". The pattern needs a letter after
        // "<" or "</", so text such as "a < b" is left as it is.
        MovieItem item = (MovieItem) object;
        //去除所有html标签
        String content = item.getContent().trim().replaceAll("<[/]?[a-zA-Z]+[^>]*>", "");
        contentView.setText(content);

        nameView.setText(item.getUserName());
        // Glide loads the avatar asynchronously into the ImageView, using the holder's context.
        Glide.with(getContext()).load(item.getWebUrl()).into(avatarView);
    }

    @Override
    public void recycle() {

    }
}
