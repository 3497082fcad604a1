/*
 * A single shared instance runs HTTP requests on a pool of background threads and reports each
 * outcome through a three-way callback. sendGET and sendPost queue the private request method on
 * the pool, so the callback runs on that pool thread. request builds the URL or form body from the
 * parameters, sends it, and reads the status. It then calls onFinish with the body for 2xx,
 * onServerError with the code for other statuses, or onError for any thrown exception. sendGET_V2
 * wraps the caller's listener so that each of those calls is re-posted to the main thread.
 * returnBitMap is a separate RxJava path that downloads and decodes an image.
 */
package com.jalrevan.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 网络请求（HttpURLConnection）。
 * sendGET / sendPost 在子线程中回调，界面操作需通过 Handler；sendGET_V2 在主线程中回调。
 * 状态码 2xx 回调 onFinish(响应内容)，其他状态码回调 onServerError(状态码)，网络异常回调 onError。
 */
public class HttpClientUtils {

    /**
     * Both timeouts are in milliseconds, giving 10 s to connect and 15 s between reads, and
     * request and returnBitMap use them alike.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * Created lazily by getInstance; the method is synchronized so that two threads racing on the
     * first call still share one instance.
     */
    private static HttpClientUtils instance;

    /**
     * A cached pool reuses an idle thread when one exists and otherwise starts a new one, so
     * concurrent requests do not wait on each other. Daemon threads do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpClientUtils");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpClientUtils() {
    }

    public static synchronized HttpClientUtils getInstance() {
        if (instance == null) {
            instance = new HttpClientUtils();
        }
        return instance;
    }

    /**
     * 请求回调
     */
    public interface HttpCallbackListener {
        /**
         * Receives the whole response body decoded as UTF-8, on whatever thread ran the request.
         */
        void onFinish(String response);

        /** 服务器返回非 2xx 状态码，code 为 HTTP 状态码（如 403 登录过期） */
        void onServerError(int code);

        /**
         * Receives any exception from building the URL, connecting, writing or reading, including
         * timeouts and malformed URLs.
         */
        void onError(Exception e);
    }

    public void sendGET(String url, HttpCallbackListener listener) {
        sendGET(url, null, null, listener);
    }

    public void sendGET(String url, Map<String, String> params, HttpCallbackListener listener) {
        sendGET(url, params, null, listener);
    }

    /**
     * GET 请求，参数拼在地址后（地址可已带参数），params、headers 可为 null，值为 null 的请求头不发送
     */
    public void sendGET(final String url, final Map<String, String> params,
                        final Map<String, String> headers, final HttpCallbackListener listener) {
        // Returns at once; the listener is called later on a pool thread, so UI work in it must be
        // posted to the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request("GET", url, params, headers, listener);
            }
        });
    }

    /**
     * POST 请求，参数以表单提交，params、headers 可为 null
     */
    public void sendPost(final String url, final Map<String, String> params,
                         final Map<String, String> headers, final HttpCallbackListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request("POST", url, params, headers, listener);
            }
        });
    }

    /**
     * GET 请求，结果在主线程回调
     */
    public void sendGET_V2(final String url, final HttpCallbackListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Each callback copies its argument into a Runnable for mainHandler. Because of
                // this, the caller's listener always runs on the main thread, after the pool
                // thread has finished reading.
                request("GET", url, null, null, new HttpCallbackListener() {
                    @Override
                    public void onFinish(final String response) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFinish(response);
                            }
                        });
                    }

                    @Override
                    public void onServerError(final int code) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onServerError(code);
                            }
                        });
                    }

                    @Override
                    public void onError(final Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(e);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 下载网络图片，在 io 线程下载，主线程发出结果
     */
    public Observable<Bitmap> returnBitMap(final String url) {
        // fromCallable does nothing until subscribed, and each subscription downloads again.
        // Thrown exceptions reach the subscriber's onError on the main thread.
        return Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setDoInput(true);
                try {
                    int code = conn.getResponseCode();
                    // A status outside 200–299, such as 304 or 404, becomes an error instead of an
                    // attempt to decode an error page.
                    if (code < 200 || code >= 300) {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                    InputStream in = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream yields null when the bytes are not a decodable image; this
                    // turns that case into an error rather than emitting null.
                    if (bitmap == null) {
                        throw new IOException("not an image: " + url);
                    }
                    return bitmap;
                } finally {
                    // Runs on success and on every throw, so the connection is released either
                    // way.
                    conn.disconnect();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private void request(String method, String url, Map<String, String> params,
                         Map<String, String> headers, HttpCallbackListener listener) {
        HttpURLConnection conn = null;
        try {
            // The query is built for both methods: GET appends it to the URL, and POST sends it as
            // the form body.
            String query = encodeParams(params);
            String target = url;
            if ("GET".equals(method) && query.length() > 0) {
                target = url + (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Entries with a null key or a null value are skipped instead of being sent.
                    if (header.getKey() != null && header.getValue() != null) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if ("POST".equals(method)) {
                // The byte length in UTF-8 fixes the Content-Length for streaming; empty params
                // give a zero-length body.
                byte[] body = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type they passed.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // Sends the request if it has not gone out yet, then blocks until the status line
            // arrives or the read timeout fires.
            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                String response = readAll(conn.getInputStream());
                if (listener != null) {
                    listener.onFinish(response);
                }
            } else {
                // A non-2xx body is not read; only the status code reaches the listener.
                if (listener != null) {
                    listener.onServerError(code);
                }
            }
        } catch (Exception e) {
            // This also catches exceptions thrown inside onFinish or onServerError, which are then
            // passed to onError.
            if (listener != null) {
                listener.onError(e);
            }
        } finally {
            // conn stays null when encoding or URL parsing failed before the connection was
            // opened.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Joins key=value pairs with & in the map's iteration order, form-encoding both sides. A null
     * key drops the pair, and a null value gives "key=". For example, {q="a b", n=null} yields
     * "q=a+b&n=", and null or empty params give "".
     */
    private static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getKey() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
                if (param.getValue() != null) {
                    sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Collects the bytes in 4096-byte chunks and decodes UTF-8 only once at the end, so a
     * multi-byte character split across two chunks still decodes correctly; the stream is closed
     * even if a read fails.
     */
    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
