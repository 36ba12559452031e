/*
 * postAsyn goes through a lazily created singleton. It serializes the body to JSON with Gson and
 * enqueues an OkHttp post. The OkHttp callback runs off the main thread: it reads the body, checks
 * the HTTP status, then parses the text into the type captured by the ResultCallback subclass.
 * Every outcome passes through sendError or sendSuccess, which post to a main-looper Handler, so
 * onError and onResponse run on the UI thread.
 */
package com.app.batterymon.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * One shared OkHttpClient for all API calls. Requests run in the background and every callback is
 * delivered on the main thread.
 */
public class OkHttpClientManager {
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created on first use by getInstance, which is synchronized so that two threads cannot each
     * build one.
     */
    private static OkHttpClientManager mInstance;

    private final OkHttpClient mOkHttpClient;
    private final Handler mDelivery;
    private final Gson mGson;

    /**
     * How the body is sent. JSON posts the object serialized by Gson.
     */
    public enum RequestType {
        JSON
    }

    private OkHttpClientManager() {
        mOkHttpClient = new OkHttpClient();
        // Bound to the main looper, so posted runnables run on the UI thread whichever thread
        // builds the manager.
        mDelivery = new Handler(Looper.getMainLooper());
        mGson = new Gson();
    }

    private static synchronized OkHttpClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientManager();
        }
        return mInstance;
    }

    /**
     * Posts body to url and reports exactly once: onResponse with the parsed reply (null for an
     * empty reply) or onError.
     */
    public static <T> void postAsyn(String url, Object body, RequestType type, ResultCallback<T> callback) {
        getInstance().doPost(url, body, type, callback);
    }

    private <T> void doPost(final String url, Object body, RequestType type, final ResultCallback<T> callback) {
        // JSON is the only request type.
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(body));
        final Request request = new Request.Builder().url(url).post(requestBody).build();
        // enqueue returns at once; OkHttp calls back later on one of its own threads.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                sendError(callback, request, new Exception("Request to " + url + " failed: " + e.getMessage(), e));
            }

            @Override
            public void onResponse(Response response) {
                String text;
                try {
                    // The body is read before the status check, so the text of an error reply is
                    // consumed too, and a read failure is reported even for a non-2xx reply.
                    text = response.body().string();
                } catch (IOException e) {
                    sendError(callback, request, new Exception("Reading the reply of " + url + " failed: " + e.getMessage(), e));
                    return;
                }
                if (!response.isSuccessful()) {
                    sendError(callback, request, new Exception("HTTP " + response.code() + " from " + url));
                    return;
                }
                // A body of only whitespace also counts as empty; for example, a body holding just
                // spaces and a newline gives onResponse(null).
                if (text == null || text.trim().isEmpty()) {
                    sendSuccess(callback, null);
                    return;
                }
                // A String callback gets the raw text without going through Gson, so a body that
                // is not JSON does not fail.
                if (callback.mType == String.class) {
                    sendSuccess(callback, text);
                    return;
                }
                Object result;
                try {
                    result = mGson.fromJson(text, callback.mType);
                } catch (RuntimeException e) {
                    sendError(callback, request, new Exception("Cannot parse the reply of " + url + ": " + e.getMessage(), e));
                    return;
                }
                sendSuccess(callback, result);
            }
        });
    }

    private <T> void sendError(final ResultCallback<T> callback, final Request request, final Exception e) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void sendSuccess(final ResultCallback<T> callback, final Object result) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse((T) result);
            }
        });
    }

    /**
     * Subclass it anonymously with a type argument, e.g. new ResultCallback&lt;LoginResponse&gt;(){...}.
     * The reply is parsed into that type; String gets the raw body.
     */
    public static abstract class ResultCallback<T> {
        final Type mType;

        public ResultCallback() {
            // getClass() is the anonymous subclass, whose generic superclass carries the type
            // argument; a subclass written without one throws here.
            mType = getSuperclassTypeParameter(getClass());
        }

        static Type getSuperclassTypeParameter(Class<?> subclass) {
            Type superclass = subclass.getGenericSuperclass();
            if (!(superclass instanceof ParameterizedType)) {
                throw new RuntimeException("ResultCallback needs a type argument");
            }
            // For example, new ResultCallback<List<User>>(){} yields the parameterized type
            // List<User> here, which Gson can parse into directly.
            Type arg = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            return TypeToken.get(arg).getType();
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
