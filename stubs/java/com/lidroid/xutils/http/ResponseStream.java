// Stand-in for xUtils 2 (com.lidroid.xutils) ResponseStream: the body of a synchronous response.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class ResponseStream {

    private final HttpURLConnection connection;

    public ResponseStream(HttpURLConnection connection) {
        this.connection = connection;
    }

    /** Reads the whole body as UTF-8 and closes the connection. */
    public String readString() throws IOException {
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
            connection.disconnect();
        }
    }
}
