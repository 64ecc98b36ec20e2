/*
 * Retrofit call that fetches a caller-given full URL, with @Streaming so the body can be read as a
 * stream instead of buffered.
 */
package com.soldevex.mone.common.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadApi {

    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url);
}
