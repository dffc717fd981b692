// Stand-in for afinal's FinalHttp (net.tsz.afinal, not served on Maven Central): the members the
// app calls, doing real HTTP POSTs on a background thread, with the callback on the main thread.
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    /** A header sent with every later request of this client. */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * POSTs the params (form-encoded, or multipart when a file is among them); a 2xx reply goes to
     * onSuccess with its body, anything else to onFailure with the HTTP status (0 for no reply).
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void post(final String url, final AjaxParams params, final AjaxCallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            public void run() {
                int status = 0;
                String body;
                Throwable error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    for (Map.Entry<String, String> h : headers.entrySet())
                        conn.setRequestProperty(h.getKey(), h.getValue());
                    conn.setRequestProperty("Content-Type", params.getContentType());
                    OutputStream out = conn.getOutputStream();
                    params.writeTo(out);
                    out.close();
                    status = conn.getResponseCode();
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    body = in == null ? "" : read(in);
                    conn.disconnect();
                } catch (IOException e) {
                    error = e;
                    body = String.valueOf(e);
                }
                final int code = status;
                final String text = body;
                final Throwable t = error != null ? error : new IOException("HTTP " + status);
                main.post(new Runnable() {
                    public void run() {
                        if (code >= 200 && code < 300)
                            callBack.onSuccess(text);
                        else
                            callBack.onFailure(t, code, text);
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
