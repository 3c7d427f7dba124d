/*
 * Collects form-encoded params in a builder; execute then starts a new thread that opens one
 * HttpURLConnection, sends the params, reads the status and either the body or the status message,
 * and posts the outcome to the main-thread Handler made in the constructor. Add every param before
 * execute, because the thread reads the shared builder only when it runs. Each execute call sends
 * a new request.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.e;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One HTTP request with form-encoded params, sent off the main thread; the listeners are called
 * on the main thread.
 */
public class ApiRequest {

    public enum Method {GET, POST}

    private final Handler mainHandler;
    private final String url;
    private final Method method;
    private final ResponseListener responseListener;
    private final ErrorListener errorListener;
    private final StringBuilder params = new StringBuilder();

    public ApiRequest(Context context, String url, Method method, ResponseListener responseListener, ErrorListener errorListener) {
        // A Handler on the context's main looper is what puts both listener calls on the main
        // thread.
        this.mainHandler = new Handler(context.getMainLooper());
        this.url = url;
        this.method = method;
        this.responseListener = responseListener;
        this.errorListener = errorListener;
    }

    public void addParam(String name, String value) {
        try {
            // '&' goes only between pairs, so addParam("a", "1 2") followed by addParam("b",
            // "x&y") gives "a=1+2&b=x%26y".
            if (params.length() > 0) {
                params.append('&');
            }
            params.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends the params in the body of a POST or the query of a GET; a 2xx answer goes to the
     * response listener with its body, anything else (a connection failure too) to the error listener.
     */
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String target = method == Method.GET && params.length() > 0 ? url + "?" + params : url;
                    HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setRequestMethod(method.name());
                    if (method == Method.POST) {
                        // Output must be enabled before getOutputStream, and the body is written
                        // before the response code is read.
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(params.toString().getBytes("UTF-8"));
                        out.close();
                    }
                    final int code = connection.getResponseCode();
                    // Integer division maps every code from 200 to 299 to 2.
                    if (code / 100 == 2) {
                        final String body = read(connection.getInputStream());
                        connection.disconnect();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                responseListener.onResponse(code, body);
                            }
                        });
                    } else {
                        // Only the reason from the status line is passed on; the error body is not
                        // read.
                        postError(new ApiResponse(code, connection.getResponseMessage()));
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    // Covers a failed connect, write or body read; -1 marks that no status
                    // arrived.
                    postError(new ApiResponse(-1, e.toString()));
                }
            }
        }).start();
    }

    private void postError(final ApiResponse error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                errorListener.onErrorResponse(error);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // Decoding once at the end keeps intact a multi-byte UTF-8 character that was split across
        // two 4096-byte reads.
        return bytes.toString("UTF-8");
    }
}
