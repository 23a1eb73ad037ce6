package com.telvinex.OSMPPlayerImpl;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.telvinex.AppPlayerCommonFeatures.voLog;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.telvinex.OSMPPlayer.VOOSMPAnalyticsExportListener;
import com.telvinex.OSMPPlayer.VOOSMPAudioDolbyFeatures;
import com.telvinex.OSMPPlayer.VOOSMPHTTPProxy;
import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_AUDIO_EFFECT_ENDPOINT_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DISPLAY_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_HDCP_POLICY;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_HORIZONTAL;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_MODULE_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PREFERENCE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RENDER_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RTSP_CONNECTION_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SEI_INFO_FLAG;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_VERTICAL;
import com.telvinex.OSMPPlayer.VOOSMPVerificationInfo;
import com.telvinex.OSMPPlayer.VOPlayerConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the player SDK's player (its native engine is not available here): a plain
 * renderer stand-in. It decodes and draws nothing and loads no native library.
 *
 * It keeps the state and position that open/start/pause/setPosition/stop give it (the position
 * runs on SystemClock.elapsedRealtime while playing), reads the stream it is opened with to
 * answer the track and asset queries (an HLS playlist: its variants, audio and subtitle
 * renditions, its duration and whether it is live; anything else counts as one live stream), and
 * reports to the listener, on the thread that created it, the events the app waits for: open
 * finished, buffering, render start, seek complete, play complete, and the source errors
 * (connection failed, download failed with the HTTP status, playlist parse error). With analytics
 * export enabled it also queues the player's analytics packets (JSON arrays of {"t", "ts", ...}).
 *
 * The SDK licence stays in force: no licence is shipped and setLicenseContent refuses whatever it
 * is given, so open() fails with VO_OSMP_ERR_LICENSE_FAIL and parameter 65608 (the analytics
 * export licence) reads 0. Only a test may mark the stand-in licensed, with markLicensedForTest.
 */
public class VOCommonPlayerImpl implements VOCommonPlayer {
    public static final String TAG = "@@@VOCommonPlayerImpl";
    /** getParameter id of the analytics export licence: 5 or 6 when licensed. */
    public static final int PARAM_ANALYTICS_EXPORT_LICENSE = 65608;
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int MAX_PLAYLIST_BYTES = 1 << 20;
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private static volatile boolean sLicensed = false;

    /** For tests only: marks the stand-in licensed (no licence content is ever accepted). */
    public static void markLicensedForTest(boolean licensed) {
        sLicensed = licensed;
    }

    /** One track of the stream: a video variant, or an audio or subtitle rendition. */
    static final class Track {
        final String name;
        final String language;
        final String resolution;
        final int bandwidth;
        final boolean isDefault;

        Track(String name, String language, String resolution, int bandwidth, boolean isDefault) {
            this.name = name;
            this.language = language;
            this.resolution = resolution;
            this.bandwidth = bandwidth;
            this.isDefault = isDefault;
        }
    }

    /** What the opened stream declares. */
    static final class Stream {
        final List<Track> video = new ArrayList<>();
        final List<Track> audio = new ArrayList<>();
        final List<Track> subtitles = new ArrayList<>();
        long duration;
        boolean live = true;
    }

    /** A failed open: the source error event to report and its first parameter. */
    static final class OpenFailure extends Exception {
        final VO_OSMP_CB_EVENT_ID event;
        final int param;

        OpenFailure(VO_OSMP_CB_EVENT_ID event, int param, String message) {
            super(message);
            this.event = event;
            this.param = param;
        }
    }

    static final class Property implements VOOSMPAssetProperty {
        private final Object[] values;

        Property(Object... values) {
            this.values = values;
        }

        @Override
        public int getPropertyCount() {
            return values.length;
        }

        @Override
        public Object getValue(int index) {
            return values[index];
        }
    }

    static final class Index implements VOOSMPAssetIndex {
        private final int video;
        private final int audio;
        private final int subtitle;

        Index(int video, int audio, int subtitle) {
            this.video = video;
            this.audio = audio;
            this.subtitle = subtitle;
        }

        @Override
        public int getAudioIndex() {
            return audio;
        }

        @Override
        public int getSubtitleIndex() {
            return subtitle;
        }

        @Override
        public int getVideoIndex() {
            return video;
        }
    }

    private Handler mHandler;
    private ExecutorService mLoader;
    private VO_OSMP_PLAYER_ENGINE mEngine;
    private VOCommonPlayerListener mListener;
    private volatile VO_OSMP_STATE mState = VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED;
    private volatile Stream mStream;
    private int mOpenGeneration;
    private long mLiveStart;
    private long mBasePosition;
    private long mBaseTime;
    private boolean mRenderStarted;
    private boolean mSuspended;
    private int mPlayingVideo = -1;
    private int mPlayingAudio = -1;
    private int mPlayingSubtitle = -1;
    private int mSelectedVideo = -1;
    private int mSelectedAudio = -1;
    private int mSelectedSubtitle = -1;
    private String[] mPreferredAudio;
    private String[] mPreferredSubtitle;
    private boolean mAnalyticsExport;
    private VOOSMPAnalyticsExportListener mExportListener;
    private VOOSMPAnalyticsExportListener mVoExportListener;
    private final JSONArray mExportPackets = new JSONArray();
    private final JSONArray mVoExportPackets = new JSONArray();
    private final Runnable mCompletion = this::complete;

    // ---- life cycle

    @Override
    public VO_OSMP_RETURN_CODE init(VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam initParam) {
        mEngine = engine;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        mHandler = new Handler(looper);
        mLoader = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "VOCommonPlayerImpl-open");
            t.setDaemon(true);
            return t;
        });
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_PLAYER_ENGINE getPlayerType() {
        return mEngine;
    }

    @Override
    public VO_OSMP_RETURN_CODE setLicenseContent(byte[] content) {
        if (!sLicensed) {
            voLog.e(TAG, "Licence content refused.");
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE_FAIL;
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public Object getParameter(int id) {
        if (id == PARAM_ANALYTICS_EXPORT_LICENSE) {
            return sLicensed ? 6 : 0;
        }
        return null;
    }

    @Override
    public VO_OSMP_RETURN_CODE open(String url, VO_OSMP_SRC_FLAG flag, VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam openParam) {
        if (!sLicensed) {
            voLog.e(TAG, "Open refused: no valid licence.");
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE_FAIL;
        }
        if (mHandler == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
        }
        if (url == null || url.isEmpty()) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT;
        }
        close();
        final int generation = mOpenGeneration;
        record("open", "uri", url);
        mLoader.execute(() -> {
            Stream stream = null;
            OpenFailure failure = null;
            try {
                stream = load(url);
            } catch (OpenFailure f) {
                failure = f;
            } catch (RuntimeException e) {
                failure = new OpenFailure(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR, 0, url + ": " + e);
            }
            openFinished(generation, stream, failure);
        });
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE prepare(String url, VOOSMPOpenParam openParam) {
        return sLicensed ? VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE : VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE_FAIL;
    }

    /**
     * Runs on the loading thread, as an engine's own thread would: the state changes at once (the
     * app may be polling it on the main thread), the listener hears of it on its handler.
     */
    private synchronized void openFinished(int generation, Stream stream, OpenFailure failure) {
        if (generation != mOpenGeneration) {
            return;
        }
        if (failure != null) {
            voLog.e(TAG, "Open failed: " + failure.getMessage());
            mState = VO_OSMP_STATE.VO_OSMP_STATE_STOPPED;
            send(failure.event, failure.param, 0, null);
            return;
        }
        mLiveStart = SystemClock.elapsedRealtime();
        mPlayingVideo = stream.video.isEmpty() ? -1 : 0;
        mPlayingAudio = pick(stream.audio, mPreferredAudio, true);
        mPlayingSubtitle = pick(stream.subtitles, mPreferredSubtitle, false);
        clearSelection();
        mBasePosition = 0;
        mRenderStarted = false;
        mStream = stream;
        mState = VO_OSMP_STATE.VO_OSMP_STATE_OPENED;
        record("open_fin");
        if (mPlayingVideo >= 0 && stream.video.get(mPlayingVideo).resolution.matches("\\d+x\\d+")) {
            String[] size = stream.video.get(mPlayingVideo).resolution.split("x");
            record("vidres", "w", Integer.parseInt(size[0]), "h", Integer.parseInt(size[1]));
        }
        if (mPlayingVideo >= 0) {
            record("pbr", "br", stream.video.get(mPlayingVideo).bandwidth);
        }
        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED, VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue(), 0, null);
    }

    /** A track of the preferred languages, else the default one; audio falls back to the first. */
    private static int pick(List<Track> tracks, String[] preferred, boolean fallBackToFirst) {
        if (preferred != null) {
            for (String language : preferred) {
                for (int i = 0; i < tracks.size(); i++) {
                    if (tracks.get(i).language.equalsIgnoreCase(language.trim())) {
                        return i;
                    }
                }
            }
        }
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).isDefault) {
                return i;
            }
        }
        return (fallBackToFirst && !tracks.isEmpty()) ? 0 : -1;
    }

    @Override
    public VO_OSMP_RETURN_CODE start() {
        if (mState == VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED || mStream == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        if (mState == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
        boolean fromPause = mState == VO_OSMP_STATE.VO_OSMP_STATE_PAUSED;
        mState = VO_OSMP_STATE.VO_OSMP_STATE_PLAYING;
        mBaseTime = SystemClock.elapsedRealtime();
        mSuspended = false;
        if (!fromPause) {
            record("start");
            record("buffer");
            boolean video = !mStream.video.isEmpty();
            send(video ? VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER : VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_START_BUFFER, 0, 0, null);
            send(video ? VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER : VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_STOP_BUFFER, 0, 0, null);
            if (!mRenderStarted) {
                mRenderStarted = true;
                send(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_RENDER_START, 0, 0, null);
            }
        }
        record("playing", "cat", mStream.video.isEmpty() ? "aud" : "av", "ps", mBasePosition);
        scheduleCompletion();
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE pause() {
        if (mState != VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        mBasePosition = getPosition();
        mState = VO_OSMP_STATE.VO_OSMP_STATE_PAUSED;
        mHandler.removeCallbacks(mCompletion);
        record("pause", "ps", mBasePosition);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /** Same as pause; the SDK's internal pause. */
    public VO_OSMP_RETURN_CODE sp_Pause() {
        return pause();
    }

    @Override
    public VO_OSMP_RETURN_CODE suspend(boolean keepAudio) {
        if (mState == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
            pause();
            mSuspended = true;
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE resume(Object view) {
        return mSuspended ? start() : VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public long setPosition(long position) {
        if (mStream == null) {
            return -1;
        }
        long from = getPosition();
        long to = Math.max(getMinPosition(), Math.min(position, mStream.live ? getMaxPosition() : mStream.duration));
        mBasePosition = to;
        mBaseTime = SystemClock.elapsedRealtime();
        record("seek", "ps", from, "tps", to);
        if (mState == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
            scheduleCompletion();
        }
        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEEK_COMPLETE, (int) to, 0, null);
        return to;
    }

    @Override
    public VO_OSMP_RETURN_CODE stop() {
        if (mState == VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        if (mState != VO_OSMP_STATE.VO_OSMP_STATE_STOPPED) {
            record("stop", "ps", getPosition(), "cat", "usr");
        }
        mHandler.removeCallbacks(mCompletion);
        mState = VO_OSMP_STATE.VO_OSMP_STATE_STOPPED;
        mBasePosition = 0;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public synchronized VO_OSMP_RETURN_CODE close() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mCompletion);
        }
        mOpenGeneration++;
        mStream = null;
        mState = VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED;
        mBasePosition = 0;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE destroy() {
        close();
        mListener = null;
        if (mLoader != null) {
            mLoader.shutdownNow();
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompletion);
        if (!mStream.live) {
            mHandler.postDelayed(mCompletion, Math.max(0, mStream.duration - getPosition()));
        }
    }

    private void complete() {
        if (mState != VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
            return;
        }
        mBasePosition = mStream.duration;
        mState = VO_OSMP_STATE.VO_OSMP_STATE_STOPPED;
        record("end");
        record("stop", "ps", mBasePosition, "cat", "end");
        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE, 0, 0, null);
    }

    // ---- position and status

    @Override
    public VO_OSMP_STATE getPlayerState() {
        return mState;
    }

    @Override
    public long getPosition() {
        if (mState != VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
            return mBasePosition;
        }
        long position = mBasePosition + SystemClock.elapsedRealtime() - mBaseTime;
        return mStream.live ? Math.min(position, getMaxPosition()) : Math.min(position, mStream.duration);
    }

    @Override
    public long getDuration() {
        return (mStream == null || mStream.live) ? 0 : mStream.duration;
    }

    @Override
    public long getMinPosition() {
        return 0;
    }

    /** A live stream's edge moves on from the time it was opened. */
    @Override
    public long getMaxPosition() {
        if (mStream == null) {
            return 0;
        }
        return mStream.live ? SystemClock.elapsedRealtime() - mLiveStart : mStream.duration;
    }

    @Override
    public boolean isLiveStreaming() {
        return mStream != null && mStream.live;
    }

    @Override
    public long getPTSPosition() {
        return getPosition();
    }

    /** The wall-clock time of the playing point of a live stream; -1 on demand. */
    @Override
    public long getUTCPosition() {
        if (!isLiveStreaming()) {
            return -1;
        }
        return System.currentTimeMillis() - (getMaxPosition() - getPosition());
    }

    @Override
    public Object getSEIInfo(long time, VO_OSMP_SEI_INFO_FLAG flag) {
        return null;
    }

    /** No DRM client runs here, so there is no device identifier. */
    @Override
    public String getDRMUniqueIdentifier() {
        return "";
    }

    @Override
    public String getVersion(VO_OSMP_MODULE_TYPE type) {
        return "";
    }

    // ---- events

    @Override
    public VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener) {
        mListener = listener;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    private void send(VO_OSMP_CB_EVENT_ID id, int param1, int param2, Object obj) {
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onVOEvent(id, param1, param2, obj);
            }
        });
    }

    /** An event from the SDK's native side; none runs here, but it reaches the listener the same way. */
    public void onVOEventInternal(int id, long param1, long param2, Object obj) {
        send(VO_OSMP_CB_EVENT_ID.valueOf(id), (int) param1, (int) param2, obj);
    }

    // ---- stream reading

    private static Stream load(String url) throws OpenFailure {
        String text = fetch(url);
        Stream stream = new Stream();
        if (!text.startsWith("#EXTM3U")) {
            // not a playlist: one live stream, with video unless it is served as audio
            stream.audio.add(new Track("", "", "", 0, true));
            String type = URLConnection.guessContentTypeFromName(url);
            if (type == null || !type.startsWith("audio/")) {
                stream.video.add(new Track("", "", "", 0, true));
            }
            return stream;
        }
        String[] lines = text.split("\r?\n");
        String mediaUrl = url;
        String mediaText = text;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                String resolution = attribute(line, "RESOLUTION");
                String bandwidth = attribute(line, "BANDWIDTH");
                stream.video.add(new Track(resolution, "", resolution,
                        bandwidth.isEmpty() ? 0 : Integer.parseInt(bandwidth), stream.video.isEmpty()));
                if (stream.video.size() == 1) {
                    for (int j = i + 1; j < lines.length; j++) {
                        if (!lines[j].trim().isEmpty() && !lines[j].startsWith("#")) {
                            mediaUrl = resolve(url, lines[j].trim());
                            break;
                        }
                    }
                }
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                String type = attribute(line, "TYPE");
                Track track = new Track(attribute(line, "NAME"), attribute(line, "LANGUAGE"), "", 0,
                        "YES".equals(attribute(line, "DEFAULT")));
                if ("AUDIO".equals(type)) {
                    stream.audio.add(track);
                } else if ("SUBTITLES".equals(type)) {
                    stream.subtitles.add(track);
                }
            }
        }
        if (!stream.video.isEmpty()) {
            mediaText = fetch(mediaUrl);
        } else {
            stream.video.add(new Track("", "", "", 0, true));
        }
        if (stream.audio.isEmpty()) {
            stream.audio.add(new Track("", "", "", 0, true));
        }
        double seconds = 0;
        boolean segments = false;
        for (String line : mediaText.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                segments = true;
                String value = line.substring(8);
                int comma = value.indexOf(',');
                try {
                    seconds += Double.parseDouble(comma < 0 ? value : value.substring(0, comma));
                } catch (NumberFormatException e) {
                    throw new OpenFailure(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR, 0, "bad " + line);
                }
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                stream.live = false;
            }
        }
        if (!segments) {
            throw new OpenFailure(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR, 0, "no segments in " + mediaUrl);
        }
        stream.duration = Math.round(seconds * 1000);
        return stream;
    }

    private static String attribute(String line, String name) {
        Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) {
            if (m.group(1).equals(name)) {
                String value = m.group(2);
                return value.startsWith("\"") ? value.substring(1, value.length() - 1) : value;
            }
        }
        return "";
    }

    private static String resolve(String base, String reference) {
        try {
            return new URL(new URL(base), reference).toString();
        } catch (IOException e) {
            return reference;
        }
    }

    /** The start of the resource (at most 1 MB: a live radio stream never ends). */
    private static String fetch(String url) throws OpenFailure {
        InputStream in = null;
        try {
            if (url.startsWith("/")) {
                in = new FileInputStream(new File(url));
            } else {
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                connection.setReadTimeout(CONNECT_TIMEOUT_MS);
                if (connection instanceof HttpURLConnection) {
                    int status = ((HttpURLConnection) connection).getResponseCode();
                    if (status >= 400) {
                        throw new OpenFailure(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DOWNLOAD_FAIL, status, url + ": HTTP " + status);
                    }
                }
                in = connection.getInputStream();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (out.size() < MAX_PLAYLIST_BYTES && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name()).trim();
        } catch (IOException e) {
            throw new OpenFailure(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_FAIL, 0, url + ": " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing more to read
                }
            }
        }
    }

    // ---- tracks

    @Override
    public int getVideoCount() {
        return mStream == null ? 0 : mStream.video.size();
    }

    @Override
    public int getAudioCount() {
        return mStream == null ? 0 : mStream.audio.size();
    }

    @Override
    public int getSubtitleCount() {
        return mStream == null ? 0 : mStream.subtitles.size();
    }

    /** Resolution and bandwidth. */
    @Override
    public VOOSMPAssetProperty getVideoProperty(int index) {
        if (!isVideoAvailable(index)) {
            return null;
        }
        Track t = mStream.video.get(index);
        return new Property(t.resolution, t.bandwidth);
    }

    /** Name, and "language-name" (only the name when the language is not given). */
    @Override
    public VOOSMPAssetProperty getAudioProperty(int index) {
        return isAudioAvailable(index) ? languageProperty(mStream.audio.get(index)) : null;
    }

    @Override
    public VOOSMPAssetProperty getSubtitleProperty(int index) {
        return isSubtitleAvailable(index) ? languageProperty(mStream.subtitles.get(index)) : null;
    }

    private static Property languageProperty(Track t) {
        return new Property(t.name, t.language.isEmpty() ? t.name : t.language + "-" + t.name);
    }

    @Override
    public boolean isVideoAvailable(int index) {
        return index >= 0 && index < getVideoCount();
    }

    @Override
    public boolean isAudioAvailable(int index) {
        return index >= 0 && index < getAudioCount();
    }

    @Override
    public boolean isSubtitleAvailable(int index) {
        return index >= 0 && index < getSubtitleCount();
    }

    @Override
    public VO_OSMP_RETURN_CODE selectVideo(int index) {
        if (!isVideoAvailable(index)) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT;
        }
        mSelectedVideo = index;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE selectAudio(int index) {
        if (!isAudioAvailable(index)) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT;
        }
        mSelectedAudio = index;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE selectSubtitle(int index) {
        if (!isSubtitleAvailable(index)) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT;
        }
        mSelectedSubtitle = index;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /** Type 0 audio, 1 video, 2 subtitle; the first index of the list is selected. */
    @Override
    public VO_OSMP_RETURN_CODE selectMultiTracks(int[] indexes, int type) {
        if (indexes.length == 0) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT;
        }
        switch (type) {
            case 0:
                return selectAudio(indexes[0]);
            case 1:
                return selectVideo(indexes[0]);
            case 2:
                return selectSubtitle(indexes[0]);
            default:
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT;
        }
    }

    @Override
    public VO_OSMP_RETURN_CODE commitSelection() {
        if (mStream == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        boolean audioChanged = mSelectedAudio != mPlayingAudio;
        mPlayingVideo = mSelectedVideo;
        mPlayingAudio = mSelectedAudio;
        mPlayingSubtitle = mSelectedSubtitle;
        if (audioChanged && mPlayingAudio >= 0 && !mStream.audio.get(mPlayingAudio).language.isEmpty()) {
            record("audlang", "lang", mStream.audio.get(mPlayingAudio).language);
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE clearSelection() {
        mSelectedVideo = mPlayingVideo;
        mSelectedAudio = mPlayingAudio;
        mSelectedSubtitle = mPlayingSubtitle;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPAssetIndex getPlayingAsset() {
        return mStream == null ? null : new Index(mPlayingVideo, mPlayingAudio, mPlayingSubtitle);
    }

    @Override
    public VOOSMPAssetIndex getCurrentSelection() {
        return mStream == null ? null : new Index(mSelectedVideo, mSelectedAudio, mSelectedSubtitle);
    }

    @Override
    public VO_OSMP_RETURN_CODE setPreferredAudioLanguage(String[] languages) {
        mPreferredAudio = languages;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setPreferredSubtitleLanguage(String[] languages) {
        mPreferredSubtitle = languages;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableSubtitle(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    // ---- analytics export

    @Override
    public VO_OSMP_RETURN_CODE enableAnalyticsExport(boolean enable) {
        mAnalyticsExport = enable;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setAnalyticsExportListener(VOOSMPAnalyticsExportListener listener) {
        mExportListener = listener;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setAnalyticsVoExportListener(VOOSMPAnalyticsExportListener listener) {
        mVoExportListener = listener;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public String getAnalyticsExportPacket() {
        return take(mExportPackets);
    }

    @Override
    public String getAnalyticsVoExportPacket() {
        return take(mVoExportPackets);
    }

    /** The queued packets as a JSON array, emptying the queue. */
    private static String take(JSONArray packets) {
        synchronized (packets) {
            String text = packets.toString();
            while (packets.length() > 0) {
                packets.remove(0);
            }
            return text;
        }
    }

    /** Queues an analytics packet {"t": type, "ts": now, key: value...} and tells the listeners. */
    private void record(String type, Object... keyValues) {
        if (!mAnalyticsExport) {
            return;
        }
        JSONObject packet = new JSONObject();
        try {
            packet.put("t", type);
            packet.put("ts", System.currentTimeMillis());
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                packet.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            return;
        }
        synchronized (mExportPackets) {
            mExportPackets.put(packet);
        }
        synchronized (mVoExportPackets) {
            mVoExportPackets.put(packet);
        }
        mHandler.post(() -> {
            if (mExportListener != null) {
                mExportListener.onVOAnalyticsEvent();
            }
            if (mVoExportListener != null) {
                mVoExportListener.onVOAnalyticsEvent();
            }
        });
    }

    // ---- view and settings: nothing is rendered, so these are taken and not acted on

    @Override
    public VO_OSMP_RETURN_CODE setView(View view) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSurfaceChangeFinished() {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setPreference(VO_OSMP_PREFERENCE preference) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setTimeListener(Object listener) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableAudioFocusManagement(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableClientSideDVR(long timeInSeconds, long sizeInMegaBytes) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE disableClientSideDVR() {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableLiveStreamingDVRPosition(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setDRMLibrary(String libName, String apiName) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setPlayerConfig(VOPlayerConfig config) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE addAnalyticsInfo(String key, String value) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableAnalyticsAgent(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableAnalyticsDisplay(int seconds) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableAnalyticsFoundation(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableAnalyticsFoundationLocation(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setAnalyticsAgentAppID(String appID) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setAnalyticsAgentCUID(String cuid) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setAnalyticsDisplayType(VO_OSMP_DISPLAY_TYPE type) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setAnalyticsFoundationCUID(String cuid) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE addConfiguration(String config) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableAntiMirror(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableAudioEffect(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableAudioOnlyAdaptation(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableCPUAdaptation(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableDSPClock(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableDeblock(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableLowLatencyMode(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableLowLatencyVideo(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableRecording(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableSEIPostProcessVideo(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableTunneling(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableVOAdaptivePlayback(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setAudioDolbyFeatures(VOOSMPAudioDolbyFeatures features) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setAudioEffectEndpointType(VO_OSMP_AUDIO_EFFECT_ENDPOINT_TYPE type) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setAudioPlaybackSpeed(float speed) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setBitrateThreshold(int upper, int lower) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setDRMAdapter(Object adapter, boolean verify) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setDRMFilePath(String path) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setDeviceCapabilityByFile(String path) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setHDCPPolicy(VO_OSMP_HDCP_POLICY policy) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setHWDecoderMaxResolution(int maxWidth, int maxHeight) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setInitialBitrate(int bitrate) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setInitialBufferingTime(int time) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setMaxBufferingTime(int time) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setPDConnectionRetryCount(int count) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setPlaybackBufferingTime(int time) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setPresentationDelay(int time) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setRenderType(VO_OSMP_RENDER_TYPE type) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setURLQueryString(String query) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableRTSPOverHTTP(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setRTSPConnectionTimeout(int timeout) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setRTSPConnectionType(VO_OSMP_RTSP_CONNECTION_TYPE type) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setRTSPMaxSocketErrorCount(int count) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setRTSPOverHTTPConnectionPort(int port) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableHTTPGzipRequest(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setHTTPHeader(String name, String value) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setHTTPProxy(VOOSMPHTTPProxy proxy) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setHTTPRetryTimeout(int timeout) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setHTTPVerificationInfo(VOOSMPVerificationInfo info) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableSubtitleAutoAdjustment(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE previewSubtitle(String sample, View view) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE resetSubtitleParameter() {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleBoundingBox(int top, int left, int bottom, int right) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleFontBackgroundColor(int color) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleFontBackgroundOpacity(int opacity) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleFontBold(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleFontColor(int color) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleFontEdgeColor(int color) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleFontEdgeOpacity(int opacity) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleFontEdgeType(int type) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleFontItalic(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleFontName(String name) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleFontOpacity(int opacity) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleFontSizeScale(int scale) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleFontUnderline(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleGravity(VO_OSMP_HORIZONTAL horizontal, VO_OSMP_VERTICAL vertical) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleImageSizeScale(int scale) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitlePath(String path) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleTrim(String trim) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleWindowBackgroundColor(int color) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleWindowBackgroundOpacity(int opacity) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
}
