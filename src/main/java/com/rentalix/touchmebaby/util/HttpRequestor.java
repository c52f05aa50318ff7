package com.rentalix.touchmebaby.util;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a GET request to one URL with the added parameters as its query string.
 */
public class HttpRequestor {

    private final URL mUrl;
    private final StringBuilder mQuery = new StringBuilder();

    public HttpRequestor(URL url) {
        mUrl = url;
    }

    /**
     * Name and value are URL-encoded as UTF-8.
     */
    public void addParameter(String name, String value) {
        if (mQuery.length() > 0) {
            mQuery.append('&');
        }
        mQuery.append(Uri.encode(name)).append('=').append(Uri.encode(value));
    }

    /**
     * Returns the response body; the caller closes it.
     */
    public InputStream sendGet() throws IOException {
        String spec = mUrl.toString();
        if (mQuery.length() > 0) {
            spec += (mUrl.getQuery() == null ? "?" : "&") + mQuery;
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(spec).openConnection();
        conn.setRequestMethod("GET");
        return conn.getInputStream();
    }
}
