// Stand-in for the NetEase live player SDK (com.netease.neliveplayer.sdk.NELivePlayer): a player that renders
// nothing. prepareAsync opens the source (http(s) URL or file path) on a background thread and reads its RIFF WAV
// header: duration = data chunk size / byte rate. A source that cannot be opened or is not WAV is reported to the
// OnVideoParseErrorListener (the error listener the app sets). The position follows SystemClock.uptimeMillis while
// playing; completion fires when it reaches the duration. Listeners are called on the main thread.
package com.netease.neliveplayer.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NELivePlayer {

    private static final String TAG = "NELivePlayer";
    /** Info code sent once playback of a prepared source has started (the app reads it as "first frame shown"). */
    private static final int NELP_FIRST_VIDEO_RENDERED = 3;

    public interface OnPreparedListener {
        void onPrepared(NELivePlayer neLivePlayer);
    }

    public interface OnInfoListener {
        boolean onInfo(NELivePlayer neLivePlayer, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(NELivePlayer neLivePlayer);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(NELivePlayer neLivePlayer);
    }

    public interface OnVideoParseErrorListener {
        void onVideoParseError(NELivePlayer neLivePlayer);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnPreparedListener onPreparedListener;
    private OnInfoListener onInfoListener;
    private OnCompletionListener onCompletionListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoParseErrorListener onVideoParseErrorListener;

    private String dataSource;
    private int timeoutMs = 30000;
    /** Bumped by reset/switch so that a prepare still running for an old source is dropped. */
    private int generation;
    private boolean prepared;
    private boolean playing;
    private boolean firstFrameSent;
    private long duration;
    private long basePosition;
    private long startedAt;

    private final Runnable completionCheck = new Runnable() {
        @Override
        public void run() {
            if (playing && getCurrentPosition() >= duration) {
                basePosition = duration;
                playing = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(NELivePlayer.this);
                }
            }
        }
    };

    public static NELivePlayer create(Context context) {
        return new NELivePlayer();
    }

    /**
     * Ignored, as are the screen-on and hardware-decoder settings below. The SDK applies these to
     * its playback; here nothing buffers, wakes the screen or decodes.
     */
    public void setBufferStrategy(int strategy) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setHardwareDecoder(boolean enabled) {
    }

    /** Nothing is drawn: the surface is not used. */
    public void setDisplay(SurfaceHolder holder) {
    }

    public void setPlaybackTimeout(long timeout) {
        timeoutMs = (int) timeout;
    }

    public boolean setDataSource(String path) {
        dataSource = path;
        return path != null && path.length() > 0;
    }

    /**
     * Only a RIFF WAV header is read, so a source in another format that the SDK would play goes
     * to the parse-error listener. Duration is data size * 1000 / byte rate; e.g. 176400 data
     * bytes at 44100 bytes/s gives 4000 ms.
     */
    public void prepareAsync() {
        final String source = dataSource;
        final int gen = generation;
        new Thread() {
            @Override
            public void run() {
                long parsed;
                try {
                    parsed = readWavDuration(source, timeoutMs);
                } catch (Exception e) {
                    Log.w(TAG, "cannot open " + source + ": " + e);
                    parsed = -1;
                }
                final long result = parsed;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation) {
                            return;
                        }
                        if (result < 0) {
                            if (onVideoParseErrorListener != null) {
                                onVideoParseErrorListener.onVideoParseError(NELivePlayer.this);
                            }
                            return;
                        }
                        duration = result;
                        prepared = true;
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(NELivePlayer.this);
                        }
                    }
                });
            }
        }.start();
    }

    public void switchContentUrl(String url) {
        clearSource();
        setDataSource(url);
        prepareAsync();
    }

    /**
     * No frames or sound are produced: start only notes the clock. The first-frame info is posted
     * on the first start after each prepare, although nothing is drawn.
     */
    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (basePosition >= duration) {
            basePosition = 0;
        }
        startedAt = SystemClock.uptimeMillis();
        playing = true;
        scheduleCompletion();
        if (!firstFrameSent) {
            firstFrameSent = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onInfoListener != null) {
                        onInfoListener.onInfo(NELivePlayer.this, NELP_FIRST_VIDEO_RENDERED, 0);
                    }
                }
            });
        }
    }

    public void pause() {
        if (playing) {
            basePosition = getCurrentPosition();
            playing = false;
            mainHandler.removeCallbacks(completionCheck);
        }
    }

    public void seekTo(long msec) {
        if (!prepared) {
            return;
        }
        basePosition = Math.max(0, Math.min(msec, duration));
        startedAt = SystemClock.uptimeMillis();
        if (playing) {
            scheduleCompletion();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(NELivePlayer.this);
                }
            }
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Position comes from the uptime clock, not from decoded media: it never stalls for buffering,
     * and it is capped at the duration.
     */
    public long getCurrentPosition() {
        if (!playing) {
            return basePosition;
        }
        return Math.min(duration, basePosition + SystemClock.uptimeMillis() - startedAt);
    }

    public long getDuration() {
        return prepared ? duration : 0;
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void reset() {
        clearSource();
        dataSource = null;
    }

    public void release() {
        reset();
        onPreparedListener = null;
        onInfoListener = null;
        onCompletionListener = null;
        onSeekCompleteListener = null;
        onVideoParseErrorListener = null;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoParseErrorListener(OnVideoParseErrorListener listener) {
        onVideoParseErrorListener = listener;
    }

    private void clearSource() {
        generation++;
        mainHandler.removeCallbacks(completionCheck);
        prepared = false;
        playing = false;
        firstFrameSent = false;
        duration = 0;
        basePosition = 0;
    }

    private void scheduleCompletion() {
        mainHandler.removeCallbacks(completionCheck);
        mainHandler.postDelayed(completionCheck, Math.max(0, duration - getCurrentPosition()));
    }

    /** Opens the source and returns its duration in ms from the RIFF WAV header. */
    static long readWavDuration(String source, int timeoutMs) throws IOException {
        InputStream in;
        HttpURLConnection conn = null;
        if (source.startsWith("http://") || source.startsWith("https://")) {
            conn = (HttpURLConnection) new URL(source).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                throw new IOException("HTTP " + code);
            }
            in = conn.getInputStream();
        } else {
            in = new FileInputStream(source.startsWith("file://") ? source.substring(7) : source);
        }
        try {
            return parseWavDuration(new DataInputStream(in));
        } finally {
            in.close();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static long parseWavDuration(DataInputStream in) throws IOException {
        if (!"RIFF".equals(readId(in))) {
            throw new IOException("not RIFF");
        }
        readLE32(in);
        if (!"WAVE".equals(readId(in))) {
            throw new IOException("not WAVE");
        }
        long byteRate = 0;
        while (true) {
            String id;
            try {
                id = readId(in);
            } catch (EOFException e) {
                throw new IOException("no data chunk");
            }
            long size = readLE32(in);
            if ("fmt ".equals(id)) {
                if (size < 16) {
                    throw new IOException("bad fmt chunk");
                }
                skipFully(in, 8);               // format, channels, sample rate
                byteRate = readLE32(in);
                skipFully(in, size - 12 + (size & 1));
            } else if ("data".equals(id)) {
                if (byteRate <= 0) {
                    throw new IOException("data before fmt");
                }
                return size * 1000 / byteRate;
            } else {
                skipFully(in, size + (size & 1));
            }
        }
    }

    private static String readId(DataInputStream in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return new String(b, "US-ASCII");
    }

    private static long readLE32(DataInputStream in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return (b[0] & 0xffL) | (b[1] & 0xffL) << 8 | (b[2] & 0xffL) << 16 | (b[3] & 0xffL) << 24;
    }

    private static void skipFully(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            int step = (int) Math.min(n, 8192);
            in.readFully(new byte[step]);
            n -= step;
        }
    }
}
