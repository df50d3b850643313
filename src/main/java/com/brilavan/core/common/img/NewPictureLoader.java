/*
 * Loads a bitmap from a URL through one shared OkHttp client. The request runs on OkHttp's
 * threads, and the bytes are decoded there too. Success or failure is then posted to the main
 * looper, so listeners can touch views. A URL the builder rejects fails at once, on the caller's
 * thread.
 */
package com.brilavan.core.common.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an image off the main thread, decodes it and answers on the main thread.
 */
public class NewPictureLoader {
    private static final NewPictureLoader instance = new NewPictureLoader();
    /**
     * A single client serves every download, so connections and dispatcher threads are shared
     * across calls.
     */
    private final OkHttpClient client = new OkHttpClient();

    public interface PictureBitmapListener {
        void onLoadSuccess(String url, Bitmap bitmap);

        void onLoadFail(String url, String msg);
    }

    public static NewPictureLoader getInstance() {
        return instance;
    }

    public void downPictureBitmap(Context context, final String url, final PictureBitmapListener listener) {
        // Built for each call, so results reach the main thread whichever thread called in.
        final Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            // An unparsable URL makes the builder throw IllegalArgumentException. That failure is
            // reported right away on the calling thread, not posted.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            listener.onLoadFail(url, "bad url: " + e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // String.valueOf turns a null exception message into the text "null"
                        // instead of passing null.
                        listener.onLoadFail(url, String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                byte[] bytes = response.body().bytes();
                // The bytes are read before closing, because the body cannot be read after the
                // response is closed.
                response.close();
                // Only status 200 is decoded. decodeByteArray returns null for bytes that are not
                // an image, so bitmap is null in both of these cases.
                final Bitmap bitmap = code == 200 ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            listener.onLoadSuccess(url, bitmap);
                        } else {
                            // The message separates the two null cases: a 200 whose bytes did not
                            // decode, or any other status, such as 404 giving "http 404".
                            listener.onLoadFail(url, code == 200 ? "not an image" : "http " + code);
                        }
                    }
                });
            }
        });
    }
}
