/*
 * Flattens either a Movie (its info and official story) or a single StoryList.Story (its content
 * plus the author's name and web URL) into one row model. The type code tells MovieAdapter which
 * holder to use. Fields that the chosen constructor does not set stay null.
 */
package com.soldevex.mone.movie.model;

import com.soldevex.mone.common.data.Movie;
import com.soldevex.mone.common.data.StoryList;

public class MovieItem {
    private final int type;
    private String info;
    private String content;
    private String userName;
    private String webUrl;


    public MovieItem(Movie movie) {
        this.content = movie.getData().getOfficialstory();
        this.info = movie.getData().getInfo();
        // official info item
        this.type = 1010;
    }


    public MovieItem(StoryList.Story story) {
        this.content = story.getContent();
        this.userName = story.getUser().getUser_name();
        this.webUrl = story.getUser().getWeb_url();
        // user story item
        this.type = 1011;
    }

    public String getInfo() {
        return info;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getUserName() {
        return userName;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
