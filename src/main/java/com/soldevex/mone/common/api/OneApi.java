/*
 * Retrofit endpoints that emit RxJava Observables: a OneList of ids for an int id, and a One
 * detail for a String id.
 */
package com.soldevex.mone.common.api;

import com.soldevex.mone.common.data.One;
import com.soldevex.mone.common.data.OneList;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

public interface OneApi {

    @GET("hp/idlist/{id}")
    Observable<OneList> getOneIdList(@Path("id") int id);

    @GET("hp/detail/{id}")
    Observable<One> getOneDetail(@Path("id") String id);
}
