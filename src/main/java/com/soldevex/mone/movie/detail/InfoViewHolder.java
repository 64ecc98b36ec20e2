/*
 * Binds an official-info MovieItem to a row by putting its info text and its official story into
 * two text views, which are looked up once in the constructor.
 */
package com.soldevex.mone.movie.detail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soldevex.mone.R;
import com.soldevex.mone.common.holder.ItemBinding;
import com.soldevex.mone.movie.model.MovieItem;

public class InfoViewHolder extends ItemBinding {

    private final TextView infoView;
    private final TextView contentView;

    public InfoViewHolder(View view, Context context) {
        super(view, context);
        infoView = (TextView) getView().findViewById(R.id.tv_info);
        contentView = (TextView) getView().findViewById(R.id.tv_content);
    }

    @Override
    public void bind(Object object) {
        MovieItem item = (MovieItem) object;
        infoView.setText(item.getInfo());
        contentView.setText(item.getContent());
    }

    /**
     * There is nothing to release, because bind only sets text and starts no image loads.
     */
    @Override
    public void recycle() {

    }
}
