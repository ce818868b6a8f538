// Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils, on HttpURLConnection: sendSync POSTs the headers and the form
// fields (application/x-www-form-urlencoded, UTF-8) and returns the body; download saves a URL to a file on a
// background thread and reports progress, success and failure on the main thread. The autoResume/autoRename flags
// are accepted, but the file is always downloaded whole to the given path.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private static final int TIMEOUT = 15 * 1000;
    private static final int PROGRESS_STEP = 64 * 1024;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Unlike xUtils, which runs requests through Apache HttpClient, this opens a plain
     * HttpURLConnection with fixed 15 s timeouts and always writes the form body, even when there
     * are no fields, so a request with no fields still goes out with an empty urlencoded body.
     */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method.name());
            for (NameValuePair header : params.getHeaders()) {
                conn.setRequestProperty(header.getName(), header.getValue() == null ? "" : header.getValue());
            }
            byte[] body = URLEncodedUtils.format(params.getBodyParams(), "UTF-8").getBytes("UTF-8");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            if (code >= 300) {
                conn.disconnect();
                throw new HttpException(code + " " + conn.getResponseMessage());
            }
            return new ResponseStream(conn);
        } catch (IOException e) {
            throw new HttpException(e.getMessage(), e);
        }
    }

    /**
     * autoResume and autoRename are ignored: xUtils would continue a partial file with a Range
     * request and could rename it from the response; here the target is always rewritten from byte
     * 0, and no handler is returned to cancel the download.
     */
    public void download(final String url, final String target, boolean autoResume, boolean autoRename,
                         final RequestCallBack<File> callBack) {
        new Thread() {
            @Override
            public void run() {
                try {
                    final File file = downloadTo(url, new File(target), callBack);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (final Exception e) {
                    final HttpException error = e instanceof HttpException
                            ? (HttpException) e : new HttpException(e.getMessage(), e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(error, error.getMessage());
                        }
                    });
                }
            }
        }.start();
    }

    private File downloadTo(String url, File file, RequestCallBack<File> callBack) throws IOException, HttpException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            int code = conn.getResponseCode();
            if (code >= 300) {
                throw new HttpException(code + " " + conn.getResponseMessage());
            }
            long total = conn.getContentLength();
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                long current = 0;
                long reported = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    if (current - reported >= PROGRESS_STEP) {
                        reported = current;
                        postLoading(callBack, total, current);
                    }
                }
                if (total < 0) {
                    total = current;
                }
                // A final onLoading is always posted. When the server sent no length, total is set
                // to the bytes read, so the last report reads e.g. (70000, 70000) instead of (-1,
                // 70000).
                postLoading(callBack, total, current);
            } finally {
                out.close();
                in.close();
            }
            return file;
        } finally {
            conn.disconnect();
        }
    }

    private void postLoading(final RequestCallBack<File> callBack, final long total, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }
}
