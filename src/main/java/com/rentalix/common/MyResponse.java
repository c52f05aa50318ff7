/*
 * Turns OkHttp's background-thread callbacks into one main-thread callback,
 * onResponse(requestCode, root). A failed call gives code 0 and an empty JSON object. A reply's
 * body is parsed as JSON, and its integer "result" field becomes the code. An empty body is
 * replaced by JSON built from the HTTP status code and message.
 */
package com.rentalix.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.rentalix.touchmebaby.util.L;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class MyResponse implements Callback {
    private final static String TAG = MyResponse.class.getSimpleName();

    /**
     * Tied to the main looper, so the abstract onResponse runs on the UI thread, with msg.what as
     * the code and msg.obj as the JSON.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MyResponse.this.onResponse(msg.what, (JSONObject)msg.obj);
        }
    };

    @Override
    public void onFailure(final Call call, final IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                // The object is empty, so a failure arrives as code 0 with no fields.
                handler.sendMessage(handler.obtainMessage(0, obj));
                L.d(TAG, call.request().url().toString() + "\n => onFailure() : " + e.getMessage());
                e.printStackTrace();
            }
        });
    }

    /**
     * Kept on the instance so the posted Runnable can read the body text after this method
     * returns.
     */
    private String resStr = "{}";

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        String url = response.request().url().toString();
        L.d(TAG, "onResponse : " + url);
        // Reset so that a failed read falls into the empty check below instead of reusing earlier
        // text.
        resStr = null;

        try {
            resStr = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(resStr)) {
            // Example: a 404 reply with an empty body becomes {"result":404, "info":"Not Found"},
            // so the subclass receives 404.
            resStr = "{ \"result\":" + response.code() + ", \"info\" : \"" + response.message() + "\"}";
        }
        L.d(TAG, url + "\n => " + resStr);

        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject root = new JSONObject();
                try {
                    // Text that does not parse leaves root empty, which gives code 0, the same as
                    // a network failure.
                    if (resStr != null) root = new JSONObject(resStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // optInt returns 0 when "result" is missing or not numeric. For example,
                // {"result":1} gives code 1.
                int resultValue = root.optInt("result");
                handler.sendMessage(handler.obtainMessage(resultValue, root));
            }
        });
    }

    public abstract void onResponse(int requestCode, JSONObject root);
}
