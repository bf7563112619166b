// Stands in for the m.query Android framework (not served by any registry): written from its callers.
package m.query.manager;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP with HttpURLConnection on a background thread; the listener is called on the main thread.
 * A reply outside 2xx or an IO error goes to onFailure.
 */
public class MQHttpRequestManager {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "mq-http");
            t.setDaemon(true);
            return t;
        }
    });

    public static void request(final MQHttpRequestMethod method, final String url, final Map params,
                               final Map body, final MQHttpRequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                MQHttpResult result;
                boolean success;
                try {
                    result = execute(method, url, params, body);
                    success = result.getCode() >= 200 && result.getCode() < 300;
                } catch (IOException e) {
                    result = new MQHttpResult(0, null, e);
                    success = false;
                }
                final MQHttpResult r = result;
                final boolean ok = success;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (ok) {
                            listener.onSuccess(r);
                        } else {
                            listener.onFailure(r);
                        }
                    }
                });
            }
        });
    }

    static MQHttpResult execute(MQHttpRequestMethod method, String url, Map params, Map body) throws IOException {
        String query = encode(params);
        if (!query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        StringBuilder safe = new StringBuilder();
        for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
            int cp = url.codePointAt(i);
            // a device's HTTP client sends spaces and non-ASCII characters percent-encoded
            safe.append(cp == ' ' ? "%20" : cp < 128 ? String.valueOf((char) cp)
                    : URLEncoder.encode(new String(Character.toChars(cp)), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(safe.toString()).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method.name());
            if (method != MQHttpRequestMethod.GET) {
                byte[] data = encode(body).getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(data);
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new MQHttpResult(code, read(in), null);
        } finally {
            conn.disconnect();
        }
    }

    static String encode(Map params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Object o : params.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public enum MQHttpRequestMethod {
        GET, POST, PUT
    }

    public interface MQHttpRequestListener {
        void onSuccess(MQHttpResult result);

        void onFailure(MQHttpResult result);
    }

    public static class MQHttpResult {
        private final int code;
        private final String result;
        private final Exception error;

        public MQHttpResult(int code, String result, Exception error) {
            this.code = code;
            this.result = result;
            this.error = error;
        }

        /** The reply body text (null after an IO error). */
        public String getResult() {
            return result;
        }

        public int getCode() {
            return code;
        }

        public Exception getError() {
            return error;
        }
    }
}
