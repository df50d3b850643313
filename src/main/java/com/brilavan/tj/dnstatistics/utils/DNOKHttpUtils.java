/*
 * Thin synchronous HTTP layer over a single OkHttp client with 10-second connect, read and write
 * timeouts, and proxies bypassed. get returns the body of a 2xx response. post sends raw bytes as
 * application/octet-stream and returns the errCode field of the JSON reply. Both block the calling
 * thread and report failure as an empty string rather than an exception.
 */
package com.brilavan.tj.dnstatistics.utils;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.tj.dnstatistics.constants.DNConstant;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class DNOKHttpUtils {

    private static DNOKHttpUtils instance;
    private OkHttpClient client;

    private DNOKHttpUtils() {
        client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY).build();
    }

    public static DNOKHttpUtils getInstance() {
        if (instance == null) {
            instance = new DNOKHttpUtils();
        }
        return instance;
    }

    /**
     * queryAndSend compares this with post's result, which is the server's errCode field, not the
     * HTTP status code.
     */
    public static final String HTTP_STATUS_OK = "200";


    public String get(String url) {
        String body = "";
        try {
            Request request = new Request.Builder().url(url).get().build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            // Only 2xx responses yield a body; for other codes the empty string is returned after
            // logging.
            if (code < 300 && code >= 200) {
                body = response.body().string();
                LogUtil.d(DNConstant.TAG, "okhttp get success! body: " + body);
            }
            String message = response.message();
            LogUtil.d(DNConstant.TAG, "okhttp get code: " + code + " msg: " + message);
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(DNConstant.TAG, "okhttp get is Exception: " + e.getMessage());
        }
        return body;
    }


    public String post(String url, byte[] data) {

        String errCode = "";
        try {
            // 创建 RequestBody
            RequestBody mRequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), data);
            // 创建 Request
            Request request = new Request.Builder().url(url).post(mRequestBody).build();
            // 同步执行请求
            Response response = client.newCall(request).execute();
            int code = response.code();
            if (code < 300 && code >= 200) {
                // A 2xx reply whose body is not JSON throws here and ends as an empty errCode; a
                // JSON body without errCode also gives an empty string through optString.
                JSONObject object = new JSONObject(response.body().string());
                errCode = object.optString("errCode");
                String errMsg = object.optString("errMsg");
                LogUtil.d(DNConstant.TAG, "okhttp send data success! serverCode: " + errCode + " serverMsg: " + errMsg);
            }
            String message = response.message();
            LogUtil.d(DNConstant.TAG, "okhttp post code: " + code + " msg: " + message);
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(DNConstant.TAG, "okhttp post is Exception: " + e.getMessage());
        }
        return errCode;
    }



}
