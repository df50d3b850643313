/*
 * Runs a blocking GET on one shared OkHttp client. Any exception is logged and folded into an
 * HttpResponse with code -1 and an empty body.
 */
package com.brilavan.core.common.net;

import com.brilavan.core.common.utils.LogUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP calls on OkHttp; callers run them off the main thread.
 */
public class HttpClient {
    private static final OkHttpClient client = new OkHttpClient();

    public HttpResponse get(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).get().build()).execute()) {
            // A missing body becomes "". Try-with-resources closes the response after the body
            // string is read.
            return new HttpResponse(response.code(), response.body() == null ? "" : response.body().string());
        } catch (Exception e) {
            LogUtil.e("HttpClient", "get " + url + " failed: " + e.getMessage());
            return new HttpResponse(-1, "");
        }
    }
}
