package com.dradator.shopcore.http.base;

import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.FormBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The shop server's calls: a GET or a form POST answered with JSON text, and a streamed download.
 */
public interface ApiService {
    @GET
    Observable<String> get(@Url String url, @QueryMap Map<String, Object> params);

    @POST
    Observable<String> postBody(@Url String url, @Body FormBody body);

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);
}
