// Stand-in for the outside HTTP library's request runner (c.d.a.b.c_2), which no registry serves:
// c() runs the request off the main thread with HttpURLConnection and delivers the callbacks on the main thread.
package c.d.a.b;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import c.d.a.a.a_2;
import c.d.a.a.b_2;

public class c_2 {

    private final b_2 request;
    private final a_2 callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public c_2(b_2 request, a_2 callback) {
        this.request = request;
        this.callback = callback;
    }

    public void c() {
        Thread worker = new Thread(this::run, "http-request");
        worker.setDaemon(true);
        worker.start();
    }

    private void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.a).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (request.e != null && !request.e.isEmpty()) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<?, ?> param : request.e.entrySet()) {
                    form.append(form.length() == 0 ? "" : "&")
                            .append(URLEncoder.encode(String.valueOf(param.getKey()), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status + " for " + request.a);
            }
            long total = connection.getContentLengthLong();
            Object result;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = request.f != null ? new FileOutputStream(request.f) : new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                long current = 0;
                long lastPercent = -1;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    long percent = total > 0 ? 100 * current / total : -1;
                    if (request.f != null && total > 0 && percent != lastPercent) {
                        lastPercent = percent;
                        final long done = current;
                        mainHandler.post(() -> callback.a(total, done));
                    }
                }
                result = request.f != null ? request.f
                        : new String(((ByteArrayOutputStream) out).toByteArray(), StandardCharsets.UTF_8);
            }
            mainHandler.post(() -> callback.c(result));
        } catch (Exception error) {
            mainHandler.post(() -> callback.b(error));
        }
    }
}
