/*
 * Stand-in for afinal's net.tsz.afinal.FinalHttp. It holds only the members this app calls: a GET or POST
 * over HttpURLConnection on a worker thread, answered on the main thread through the AjaxCallBack.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
        String query = params == null ? "" : params.getParamString();
        if (query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        send(url, null, callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
        send(url, params == null ? "" : params.getParamString(), callBack);
    }

    @SuppressWarnings("unchecked")
    private void send(final String url, final String form, AjaxCallBack<? extends Object> callBack) {
        final AjaxCallBack<Object> answer = (AjaxCallBack<Object>) callBack;
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (form != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(form.getBytes("UTF-8"));
                        out.close();
                    }
                    final int status = conn.getResponseCode();
                    if (status >= 200 && status < 300) {
                        final String body = read(conn.getInputStream());
                        deliver(answer, body, null, 0, null);
                    } else {
                        String msg = conn.getResponseMessage();
                        msg = (msg == null ? "" : msg);
                        deliver(answer, null, new IOException("HTTP " + status + " " + msg), status, msg);
                    }
                } catch (IOException | RuntimeException e) {
                    deliver(answer, null, e, 0, String.valueOf(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static void deliver(final AjaxCallBack<Object> answer, final String body, final Throwable t,
                                final int errorNo, final String msg) {
        if (answer == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (t == null) {
                    answer.onSuccess(body);
                } else {
                    answer.onFailure(t, errorNo, msg);
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
