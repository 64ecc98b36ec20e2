/*
 * Retrofit endpoints, relative to the base URL, that emit an Article for an essay id or an
 * EssayList for a month string placed into the path.
 */
package com.soldevex.mone.common.api;

import com.soldevex.mone.common.data.Article;
import com.soldevex.mone.common.data.EssayList;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

public interface EssayApi {
    @GET("essay/{id}")
    Observable<Article> getArticle(@Path("id") String id);

    @GET("essay/bymonth/{month}")
    Observable<EssayList> getEssaysByMonth(@Path("month") String month);
}
