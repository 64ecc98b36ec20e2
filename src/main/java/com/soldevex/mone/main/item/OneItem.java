/*
 * A flattened list item built from a One response, copying id, title, content, author, web URL,
 * image URL and make time from its data when constructed. Only the color can change, and view
 * holders set it once derived so later binds reuse it.
 */
package com.soldevex.mone.main.item;

import android.support.v7.graphics.Palette;

import com.soldevex.mone.common.data.One;

public class OneItem {

    private String id;
    private String title;
    private String content;
    private String author;
    /**
     * Null until a view holder derives it from the image, and a non-null value makes OneViewHolder
     * skip palette generation.
     */
    private Palette.Swatch color;
    private String webUrl;
    private String makeTime;
    private String imageUrl;

    /**
     * Every field is read through one.getData(), so the response must carry data.
     */
    public OneItem(One one) {
        id = one.getData().getHpcontent_id();
        title = one.getData().getHp_title();
        content = one.getData().getHp_content();
        author = one.getData().getHp_author();
        webUrl = one.getData().getWeb_url();
        imageUrl = one.getData().getHp_img_original_url();
        makeTime = one.getData().getHp_makettime();
    }

    public Palette.Swatch getColor() {
        return color;
    }

    public void setColor(Palette.Swatch color) {
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMakeTime() {
        return makeTime;
    }
}
