/*
 * Runs a GET with up to retries attempts. HTTP_OK returns the body as UTF-8 text, and
 * HTTP_NO_CONTENT or HTTP_NOT_FOUND return null at once. Any other code or IOException is kept,
 * logged and retried after a pause. When every attempt fails, the last error is thrown.
 */
package com.zentarel.android.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET request to a URL, tried RETRY_LIMIT times by default, RETRY_DELAY_SECONDS apart.
 */
public class HttpClient implements HttpTransport {

    private String url;

    private int retries = Constants.RETRY_LIMIT;

    public HttpClient(Context context, String url) {
        this.url = url;
    }

    @Override
    public void setRetries(int retries) {
        this.retries = retries;
    }

    @Override
    public String execute() throws IOException {
        // Thrown as is when retries is zero or less, since the loop then makes no request.
        IOException error = new IOException("No request made to " + url);
        for (int i = 0; i < retries; i++) {
            // No pause before the first try; with retries 3 there are three requests and two
            // pauses.
            if (i > 0) {
                try {
                    Thread.sleep(Constants.RETRY_DELAY_SECONDS * 1000L);
                } catch (InterruptedException e) {
                    // An interruption ends the attempts as an InterruptedIOException, which
                    // callers catch as an IOException.
                    throw new InterruptedIOException("Interrupted before retry.");
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = connection.getResponseCode();
                if (code == Constants.HTTP_OK) {
                    return read(connection.getInputStream());
                }
                if (code == Constants.HTTP_NO_CONTENT || code == Constants.HTTP_NOT_FOUND) {
                    return null;
                }
                error = new IOException("HTTP " + code + " from " + url);
            } catch (IOException e) {
                error = e;
            } finally {
                // Disconnect runs on every path, including after the body has been read for a
                // return.
                connection.disconnect();
            }
            Logger.log("Try #" + (i + 1) + " failed: " + error.getMessage(), "HttpClient");
        }
        throw error;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Loops until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
