/*
 * Binds one item to a card with its picture, its title and a background color taken from the
 * picture. The picture is loaded as a bitmap, and when it arrives the holder shows it and colors
 * the background. That color comes from the item's cached color or from a newly generated palette,
 * which is then cached. The item field tracks what the card shows now, and async results for any
 * other item are dropped. A tap opens the detail screen with the whole list and the tapped
 * position.
 */
package com.soldevex.mone.main.holder;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.soldevex.mone.OneApp;
import com.soldevex.mone.R;
import com.soldevex.mone.common.holder.ItemBinding;
import com.soldevex.mone.main.OneAdapter.BindArgs;
import com.soldevex.mone.main.item.OneItem;
import com.soldevex.mone.one.view.OneDetailActivity;

public class OneViewHolder extends ItemBinding {

    private ImageView post;
    private TextView volView;
    /**
     * The item shown now, set to null by recycle so that pending bitmap or palette results fail
     * the identity checks.
     */
    private OneItem item;
    private RelativeLayout background;
    private OneApp app;

    public OneViewHolder(View itemView, Context context) {
        super(itemView, context);
        post = (ImageView) itemView.findViewById(R.id.iv_post);
        volView = (TextView) getView().findViewById(R.id.tv_vol);
        background = (RelativeLayout) getView().findViewById(R.id.bg);
        // The cast requires the context's application to be OneApp, whose resolveSwatch supplies
        // the swatch cached on items.
        app = (OneApp) context.getApplicationContext();
    }

    @Override
    public void bind(Object data) {
        final BindArgs args = (BindArgs) data;
        // BindArgs carries the full list and this row's position, and the tap handler needs both.
        item = args.getItems().get(args.getPosition());
        // A final copy for the callback, compared with the field when the bitmap arrives.
        final OneItem requested = item;
        // The color is applied only once the bitmap arrives, so the background keeps its previous
        // color until then. A bitmap that arrives after the row moved on to another item is dropped.
        Glide.with(getContext()).load(item.getImageUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animator) {
                if (item == requested) {
                    applyColor(bitmap, requested);
                }
            }
        });
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), OneDetailActivity.class);
                // The detail screen receives every item plus the tapped index, not only this one.
                intent.putExtra("ones", new Gson().toJson(args.getItems()));
                intent.putExtra("pos", args.getPosition());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Two shared elements: the background as "bg" and the tapped view as "post".
                    // An activity context is required.
                    getContext().startActivity(intent,
                            ActivityOptions.makeSceneTransitionAnimation((Activity) getContext(),
                                    new Pair<View, String>(background, "bg"),
                                    new Pair<View, String>(v, "post")).toBundle());
                } else {
                    getContext().startActivity(intent);
                }

            }
        });
        volView.setText(item.getTitle());
        // Reset on every bind, so the title is white whatever an earlier state set.
        volView.setTextColor(ContextCompat.getColor(getContext(), R.color.textWhite));
    }

    // Shows the bitmap and the item's color, deriving one from the bitmap if the item has none yet.
    private void applyColor(Bitmap bitmap, final OneItem item) {
        post.setImageBitmap(bitmap);
        // An item that already has a color skips palette generation and gets that stored color.
        if (item.getColor() != null) {
            background.setBackgroundColor(item.getColor().getRgb());
        } else {
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    Palette.Swatch swatch = app.resolveSwatch(palette.getDominantSwatch());
                    // Cached on the item even if the card moved on, so a later bind of this item
                    // takes the stored-color branch.
                    item.setColor(swatch);
                    // The background changes only while this card still shows the same item.
                    if (item == OneViewHolder.this.item) {
                        background.setBackgroundColor(swatch.getRgb());
                    }
                }
            });
        }
    }

    @Override
    public void recycle() {
        // With the item cleared, a bitmap that arrives late for the previous item is ignored.
        item = null;
        post.setImageBitmap(null);
        volView.setText("");
    }
}
