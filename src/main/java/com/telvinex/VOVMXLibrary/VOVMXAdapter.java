/*
 * Feeds a media player's analytics export into the monitoring agent, one playback session at a
 * time. enableVOVMXAdapter checks a player parameter, logs in with the static configuration and
 * registers the listener. Each analytics callback queues a runner on a single-thread pool, and the
 * runner holds the static lock while it reads the player's JSON export packet and turns its events
 * into stream-handle calls on MonitorAgent. Events that come before the first "playing" event are
 * queued with their timestamps and sent later. While playing, a Timer heartbeat reports progress,
 * and a fallback clock supplies positions whenever the player reports a negative one.
 */
package com.telvinex.VOVMXLibrary;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Pair;

import com.lannebex.vdc.Monitor;
import com.lannebex.vdc.MonitorAgent;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPAnalyticsExportListener;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.AppPlayerCommonFeatures.voLog;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VOVMXAdapter {
    public final static String TAG = "@@@VOVMXAdapter";
    /**
     * Only these two values of the player parameter read in enableVOVMXAdapter let the adapter
     * turn on; any other value makes enabling return early.
     */
    public final static Integer ANALYTICSEXPORT_TYPE_VERSPECTIVE_ONLY = 5;
    public final static Integer ANALYTICSEXPORT_TYPE_VERSPECTIVE_WITH_VOAE = 6;
    /**
     * Keys match the "cat" field of "playing" events; an unknown key makes get return null, which
     * then becomes the stream type.
     */
    public static Map streamTypeMap = new HashMap<String, Monitor.StreamType>();
    /**
     * Every field of VOVMXConfiguration is static, so all adapters share one configuration no
     * matter which instance sets it.
     */
    public static VOVMXConfiguration configuration = new VOVMXConfiguration();
    /**
     * Makes MonitorAgent.init run only once per process, however many adapters are built.
     */
    public static boolean isInited = false;
    /**
     * Lets disableVOVMXAdapter skip teardown when enabling never happened, so it never touches a
     * null player.
     */
    public static boolean isEnabled = false;
    public VOCommonPlayer mPlayer = null;
    /**
     * Integer.MIN_VALUE means no stream handle is held; the heartbeat skips reporting and destroy
     * skips freeing while it is set.
     */
    public int streamHandle = Integer.MIN_VALUE;
    /**
     * Static, so one lock orders enable and disable against export parsing for every adapter.
     */
    public static ReentrantLock mLock = new ReentrantLock();
    /**
     * End cause reported by the next "stop" event unless that event's "cat" is "end"; stop() and
     * "end" events set it, and each "stop" sets it back to TERMINATED_BY_USER.
     */
    public Monitor.EndCause mEndCause = Monitor.EndCause.TERMINATED_BY_USER;
    public voVMXAnalyticsExportListener mAnalyticsExportListener=new voVMXAnalyticsExportListener();
    /**
     * One worker thread, so export packets are parsed one after another in the order their
     * callbacks arrived.
     */
    public final ExecutorService pool;

    static {
        streamTypeMap.put("aud", Monitor.StreamType.AUDIO);
        streamTypeMap.put("vid", Monitor.StreamType.VIDEO);
        streamTypeMap.put("av", Monitor.StreamType.AUDIO_VIDEO);
    }

    public static class VOVMXConfiguration {
        public static Object APP_ID = "DefaultAppID";
        public static Object VMX_OPERATOR_CODE = "12345";
        public static Object MIRIMON_URL = "http://monitoring-server.example";
        public static Object SUBSCRIBER_ID = "DefaultSubsID";
        public static Object USER_ID = "DefaultUser";
        public static Object USER_TYPE;
        public static long REPORT_INTERVAL = 1000;

        /**
         * Builds the login map from the current static values; USER_TYPE is added only when APP_ID
         * is non-null, and then as null if withUserType was never called.
         */
        public Map getAttributes() {
            Map attributes = new HashMap<Monitor.LoginAttribute, Object>();
            attributes.put(Monitor.LoginAttribute.APP_ID, APP_ID);
            attributes.put(Monitor.LoginAttribute.GD_OPERATOR_CODE, VMX_OPERATOR_CODE);
            attributes.put(Monitor.LoginAttribute.MIRIMON_URL, MIRIMON_URL);
            attributes.put(Monitor.LoginAttribute.SUBSCRIBER_ID, SUBSCRIBER_ID);
            attributes.put(Monitor.LoginAttribute.USER_ID, USER_ID);
            if (APP_ID != null) {
                attributes.put(Monitor.LoginAttribute.USER_TYPE, USER_TYPE);
            }
            return attributes;
        }

        public void setReportInterval(long interval) {
            // Clamps the interval to at least 1000 ms (500 becomes 1000, 2500 stays 2500), which
            // keeps REPORT_INTERVAL / 1000 at 1 or more for the heartbeat's integer division.
            REPORT_INTERVAL = Math.max(1000, interval);
        }

        public VOVMXConfiguration withAppID(Object str) {
            APP_ID = str;
            return this;
        }

        public VOVMXConfiguration withUserType(Object obj) {
            USER_TYPE = obj;
            return this;
        }

        public VOVMXConfiguration withGDOperatorCode(Object str) {
            VMX_OPERATOR_CODE = str;
            return this;
        }

        public VOVMXConfiguration withMirimonUrl(Object str) {
            MIRIMON_URL = str;
            return this;
        }

        public VOVMXConfiguration withSubscriberID(Object str) {
            SUBSCRIBER_ID = str;
            return this;
        }

        public VOVMXConfiguration withUserID(Object str) {
            USER_ID = str;
            return this;
        }
    }

    /**
     * OK becomes ERR_NONE and NO_COMMS becomes ERR_STATUS; every other status, null included,
     * becomes ERR_UNKNOWN.
     */
    private VOOSMPType.VO_OSMP_RETURN_CODE translateReturnCode(Monitor.Status status) {
        if (status == Monitor.Status.OK) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
        if (status == Monitor.Status.NO_COMMS) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
    }

    /**
     * The agent is set up only by the first adapter, but each adapter gets its own single-thread
     * pool for parsing.
     */
    public VOVMXAdapter(Application application) {
        if (!isInited) {
            MonitorAgent.getInstance().init(application);
            isInited = true;
        }
        pool = Executors.newFixedThreadPool(1);
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE stop(Monitor.EndCause cause) {
        // The listener records the cause and sets stopRequested, so the "stop" event that follows
        // does not send a second stop-requested report.
        Monitor.Status status = mAnalyticsExportListener.stop(cause);

        return translateReturnCode(status);
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE playbackConsumptionMethodChange(long position, String method) {
        // These pass-through calls use whatever streamHandle holds, which is Integer.MIN_VALUE
        // when no stream is open.
        return translateReturnCode(MonitorAgent.getInstance().playbackConsumptionMethodChangeWithStreamHandle(streamHandle, position, method));
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE playbackMetadataChange(long position, Map<String, String> metadata) {
        return translateReturnCode(MonitorAgent.getInstance().playbackMetadataChangeWithStreamHandle(streamHandle, position, metadata));
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE applicationStatus(Monitor.AreaType areaType, Monitor.AppStatus status, int i) {
        return translateReturnCode(MonitorAgent.getInstance().applicationStatus(areaType, status, i));
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE genericAttributesChange(Map attributes) {
        return translateReturnCode(MonitorAgent.getInstance().genericAttributesChangeWithStreamHandle(streamHandle, attributes));
    }

    public String encode(String content) {
        return MonitorAgent.getInstance().encode(content);
    }

    public void enableVOVMXAdapter(VOCommonPlayer player) {
        Integer analyticsExportInfo = (Integer) player.getParameter(65608);
        // Returns before taking the lock, so a refused player leaves the adapter disabled and the
        // agent logged out.
        if (!ANALYTICSEXPORT_TYPE_VERSPECTIVE_WITH_VOAE.equals(analyticsExportInfo) && !ANALYTICSEXPORT_TYPE_VERSPECTIVE_ONLY.equals(analyticsExportInfo)) {
            voLog.e("VOVMXAdapter", "License check failed.");
            return;
        }
        mLock.lock();

        isEnabled = true;
        mPlayer = player;

        // Login uses the configuration as it stands now; later with... calls affect only the next
        // enable.
        Map attributes = configuration.getAttributes();
        MonitorAgent.getInstance().login(attributes);

        mPlayer.enableAnalyticsExport(true);
        // The listener gets its player before it is registered, and runners started by early
        // callbacks wait on mLock until this method unlocks.
        mAnalyticsExportListener.setPlayer(player);
        mPlayer.setAnalyticsVoExportListener(mAnalyticsExportListener);


        voLog.i(TAG, "Generated Uid is %s", MonitorAgent.getInstance().getGeneratedUid());
        mLock.unlock();
    }

    public void disableVOVMXAdapter() {
        mLock.lock();
        // Teardown order matters: destroy flushes the last export packet while the player is still
        // set, then export is turned off, the listener is cleared and the agent logs out.
        if (isEnabled) {
            // destroy is entered with mLock held, and it releases and retakes the lock while
            // waiting for pending runners.
            mAnalyticsExportListener.destroy();
            mPlayer.enableAnalyticsExport(false);
            mPlayer.setAnalyticsVoExportListener(null);
            mPlayer = null;

            MonitorAgent.getInstance().logout();
            isEnabled = false;
        }
        mLock.unlock();
    }

    /**
     * Kinds of event held in delayedEventQueue until handleQueuingEvent reports them at the first
     * "playing" event or at "stop".
     */
    public enum DELAY_EVENT {
        PLAYBACK_REQUESTED,
        DATA_LOAD_STARTED,
        DATA_LOAD_COMPLETE,
        DATA_LOAD_BUFFER,
        DATA_LOAD_ERROR
    }

    /**
     * Holds the state of one playback session; the "stop" event resets the counters, flags, handle
     * and queue for the next one.
     */
    public class voVMXAnalyticsExportListener implements VOOSMPAnalyticsExportListener {
        public static final String TAG = "@@@VOVMXAnalyticsExport";
        public VOCommonPlayer commonPlayer = null;
        /**
         * Created on the first "playing" event of a session; cancelled by "stop" and by destroy.
         */
        public Timer m_heartbeatTimer;
        public voVMXAnalyticsLiveStreamingTimer streamingTimer = null;
        public boolean isPaused = false;
        public boolean stopRequested = false;
        public boolean isLiveStreaming = false;
        /**
         * startCnt and playingCnt count "start" and "playing" events since the last "stop"; zero
         * means the next one is the first.
         */
        public int startCnt = 0;
        public int playingCnt = 0;
        public String openUri = "";
        /**
         * vbr, abr and ibr come from "sbr", "pbr" and "hlsmedia" events, and the heartbeat divides
         * them by 1000 (128000 reports as 128).
         */
        public int vbr = 0;
        public int abr = 0;
        public int ibr = 0;
        public int fr = 0;
        /**
         * Counts "frdrp" events since the previous heartbeat, which sets it back to zero after
         * each report.
         */
        public int frDrp = 0;
        /**
         * Max position minus position at the first "start"; a live resume compares against offset
         * + 5000 ms to choose LINEAR_CHANNEL or NETWORK_PVR.
         */
        public long offset = 0;
        public int width = 0;
        public int height = 0;
        /**
         * Holds the first two characters of the last "audlang" value and is sent with audio start
         * and language-change reports.
         */
        public String audioLang = "en";
        public long playbackRequestedTs = 0;
        /**
         * Holds (DELAY_EVENT, event timestamp) pairs in arrival order; the timestamp later yields
         * the reported delay.
         */
        public ConcurrentLinkedQueue delayedEventQueue = new ConcurrentLinkedQueue<Pair<DELAY_EVENT, Long>>();
        public Monitor.StreamType streamType = Monitor.StreamType.AUDIO_VIDEO;
        public Monitor.MediaType mediaType = Monitor.MediaType.UNKNOWN;
        public final Map genericAttributes = new HashMap<String, String>();
        public final Monitor.IdentifiedType identifiedType = Monitor.IdentifiedType.URL;
        /**
         * Futures of submitted runners, which destroy waits on one by one.
         */
        public ArrayList runners = new ArrayList();

        {
            // KEY_0 is sent with every playback request and data-load-starting report made from
            // this listener.
            genericAttributes.put(Monitor.GenericAttributeKey.KEY_0, "GENERIC_ATTRIBUTE_1");
        }

        public voVMXAnalyticsExportListener() {
            super();
        }

        public void setPlayer(VOCommonPlayer player) {
            this.commonPlayer = player;
        }

        /**
         * Parses one export packet; an exception anywhere is logged and the lock is still released
         * in finally.
         */
        public class voVMXAnalyticsRunner implements Runnable {
            private voVMXAnalyticsRunner() {
            }

            @Override
            public void run() {
                // Pool threads are reused, and Looper.prepare throws if the thread already has a
                // looper, so it is prepared only the first time.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                try {
                    mLock.lock();
                    if (commonPlayer != null) {
                        // The packet is read while mLock is held; malformed JSON is logged and
                        // that packet is dropped.
                        String eventString = commonPlayer.getAnalyticsVoExportPacket();
                        try {
                            JSONArray eventArray = new JSONArray(eventString);
                            parseAnalyticsExport(eventArray);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    voLog.e(TAG, "Exception caught from Verspective.");
                    e.printStackTrace();
                } finally {
                    mLock.unlock();
                }
            }
        }

        @Override
        public void onVOAnalyticsEvent() {
            // Returns at once; the work happens later on the pool thread, and the future is kept
            // so destroy can wait for it.
            runners.add(pool.submit(new voVMXAnalyticsRunner()));
        }

        private void checkRet(Monitor.Status ret) {
            if (ret != Monitor.Status.OK) {
                voLog.e(TAG, "Monitor.Status is wrong " + ret.toString());
            }
        }

        /**
         * Timer task run every REPORT_INTERVAL ms; it reports only when a player is set, a handle
         * is held and at least one "playing" event has been seen.
         */
        public class heartbeatTask extends TimerTask {
            private heartbeatTask() {
            }

            @Override
            public void run() {
                if (commonPlayer != null && streamHandle != Integer.MIN_VALUE && 0 != playingCnt) {
                    // A negative position makes the fallback clock supply one; a valid position
                    // rebases the clock so later fallbacks continue from it.
                    long position = isLiveStreaming ? commonPlayer.getUTCPosition() : commonPlayer.getPosition();
                    if (position < 0) {
                        position = streamingTimer.getPosition();
                    } else {
                        streamingTimer.setPosition(position);
                    }
                    // Duration goes in whole units of 1000; while paused, the playing flag is
                    // false and audio and video rates are sent as 0.
                    MonitorAgent.getInstance().playbackProgressWithStreamHandle(streamHandle, position, commonPlayer.getDuration() / 1000, !isPaused, 0, isPaused ? 0 : abr / 1000, ibr / 1000, isPaused ? 0 : vbr / 1000, streamType, fr, fr - frDrp / (VOVMXConfiguration.REPORT_INTERVAL / 1000));
                    // Clearing frDrp makes each heartbeat count only the drops since the previous
                    // one.
                    frDrp = 0;
                }
            }
        }

        private void sendDataLoadServerResult(String res, Long ts) {
            // Delay is now minus the "start" event's timestamp; the resolved address is passed in
            // two arguments.
            checkRet(MonitorAgent.getInstance().dataLoadServerWithStreamHandle(streamHandle, res, res, System.currentTimeMillis() - ts));
        }

        /**
         * Resolves the host of the opened URI to "address:port" off the parsing thread; params[0]
         * is the URI and params[1] the event timestamp.
         */
        public class GetIpAddressTask extends AsyncTask {
            public Long ts = 0L;

            @Override
            public String doInBackground(Object... params) {
                String result = "";
                this.ts = (Long) params[1];
                try {
                    URL url = new URL((String) params[0]);
                    InetAddress inetAddr = InetAddress.getByName(url.getHost());
                    result = inetAddr.getHostAddress() + ":" + (url.getPort() > 0 ? url.getPort() : "8080");
                } catch (Exception error) {
                    voLog.e("@@@GetIpAddressTask", "IP Address detection error", error);
                    result = "0.0.0.0:8080";
                }
                return result;
            }

            @Override
            public void onPostExecute(Object result) {
                // Bridges the raw AsyncTask callback to the typed overload, which sends the result
                // with the timestamp stored in doInBackground.
                onPostExecute((String) result);
            }

            public void onPostExecute(String result) {
                sendDataLoadServerResult(result, this.ts);
            }
        }

        /**
         * Each element's "t" field selects a handler, and delays are always now minus the event's
         * "ts". A JSONException aborts the rest of the packet because the catch sits outside the
         * loop; continue skips checkRet for that event.
         */
        private void parseAnalyticsExport(JSONArray eventArray) {
            try {
                for (int i = 0; i < eventArray.length(); i++) {
                    Monitor.Status rc = Monitor.Status.OK;
                    JSONObject obj = eventArray.getJSONObject(i);
                    String et = obj.getString("t");

                    if (et.equals("open")) {
                        // A new handle is taken at "open", but the playback request is only
                        // queued, so the agent hears of it at the first "playing" event.
                        streamHandle = MonitorAgent.getInstance().getStreamHandle(Monitor.StreamFunction.DOWNLOAD_AND_PLAYBACK);
                        checkRet(MonitorAgent.getInstance().applicationStatus(Monitor.AreaType.EPG, Monitor.AppStatus.ACTIVE, 200, System.currentTimeMillis() - obj.getLong("ts")));
                        openUri = obj.getString("uri");
                        streamType = Monitor.StreamType.AUDIO_VIDEO;
                        isLiveStreaming = commonPlayer.isLiveStreaming();
                        mediaType = isLiveStreaming? Monitor.MediaType.LINEAR_CHANNEL : Monitor.MediaType.ON_DEMAND;
                        delayedEventQueue.add(new Pair<DELAY_EVENT, Long>(DELAY_EVENT.PLAYBACK_REQUESTED, obj.getLong("ts")));
                        vbr = 0;
                        abr = 0;

                        // One clock serves every session: reset stops it and restores
                        // REFERENCE_VALUE, and start sets its base to now.
                        if (streamingTimer == null) {
                            streamingTimer = new voVMXAnalyticsLiveStreamingTimer();
                        } else {
                            streamingTimer.reset();
                        }
                        streamingTimer.start();
                    } else if (et.equals("open_fin")) {
                    } else if (et.equals("start")) {
                        // Only the first "start" of a session records offset, starts the IP lookup
                        // for on-demand media and queues data-load-started (only when "open"
                        // supplied a URI).
                        if (startCnt == 0) {
                            offset = commonPlayer.getMaxPosition() - commonPlayer.getPosition();
                            if (mediaType == Monitor.MediaType.ON_DEMAND) {
                                new GetIpAddressTask().execute(openUri, obj.getLong("ts"));
                            }
                            if (!openUri.equals("")){
                                delayedEventQueue.add(new Pair<DELAY_EVENT, Long>(DELAY_EVENT.DATA_LOAD_STARTED, obj.getLong("ts")));
                            }
                        }
                        startCnt++;
                    } else if (et.equals("playing")) {
                        // Stream and media type are refreshed on every "playing", so the queued
                        // reports flushed below use the latest values.
                        streamType = (Monitor.StreamType) streamTypeMap.get(obj.getString("cat"));
                        isLiveStreaming = commonPlayer.isLiveStreaming();
                        mediaType = isLiveStreaming ? Monitor.MediaType.LINEAR_CHANNEL : Monitor.MediaType.ON_DEMAND;

                        // Resuming after pause, seek or suspend. Live streams close the current
                        // handle with TERMINATED_BY_APP and open a new one; on-demand streams
                        // report a plain resume.
                        if (isPaused) {
                            isPaused = false;
                            if (isLiveStreaming) {
                                long position = commonPlayer.getUTCPosition();
                                if (position < 0) {
                                    position = streamingTimer.getPosition(System.currentTimeMillis() - obj.getLong("ts"));
                                } else {
                                    streamingTimer.setPosition(position);
                                }

                                checkRet(MonitorAgent.getInstance().playbackStoppedWithStreamHandle(streamHandle, position, Monitor.EndCause.TERMINATED_BY_APP, System.currentTimeMillis() - obj.getLong("ts")));

                                streamHandle = MonitorAgent.getInstance().getStreamHandle(Monitor.StreamFunction.DOWNLOAD_AND_PLAYBACK);
                                // Media type is LINEAR_CHANNEL when the player is within offset +
                                // 5000 ms of its max position. With offset 2000, a gap of 6000 is
                                // at most 7000 and counts as live, while 9000 gives NETWORK_PVR.
                                checkRet(MonitorAgent.getInstance().playbackRequestWithStreamHandle(Monitor.IdentifiedType.URL, openUri, streamHandle, Monitor.DeliveryType.STREAM, ((commonPlayer.getMaxPosition() - commonPlayer.getPosition()) <= (offset + 5000)) ? Monitor.MediaType.LINEAR_CHANNEL : Monitor.MediaType.NETWORK_PVR, streamType, Monitor.StartCause.APP_USER_INPUT, openUri, "", genericAttributes, new HashMap<String, String>(), System.currentTimeMillis() - obj.getLong("ts")));
                                if (streamType == Monitor.StreamType.AUDIO_VIDEO || streamType == Monitor.StreamType.VIDEO) {
                                    checkRet(MonitorAgent.getInstance().playbackStartedVideoWithStreamHandle(streamHandle, position, width, height, System.currentTimeMillis() - obj.getLong("ts")));
                                }
                                if (streamType == Monitor.StreamType.AUDIO_VIDEO || streamType == Monitor.StreamType.AUDIO) {
                                    rc = MonitorAgent.getInstance().playbackStartedAudioWithStreamHandle(streamHandle, position, audioLang, System.currentTimeMillis() - obj.getLong("ts"));
                                    checkRet(rc);
                                }
                            } else {

                                // Resume uses the event's own "ps", but the video and audio
                                // resumes below use the player position, or the clock (margin =
                                // event delay) when that is negative.
                                checkRet(MonitorAgent.getInstance().playbackResumedWithStreamHandle(streamHandle, obj.getLong("ps"), System.currentTimeMillis() - obj.getLong("ts")));
                                long position = commonPlayer.getPosition();
                                position = (position < 0) ? streamingTimer.getPosition(System.currentTimeMillis() - obj.getLong("ts")) : position;
                                if (streamType == Monitor.StreamType.AUDIO_VIDEO || streamType == Monitor.StreamType.VIDEO) {
                                    checkRet(MonitorAgent.getInstance().playbackResumedVideoWithStreamHandle(streamHandle, position, System.currentTimeMillis() - obj.getLong("ts")));
                                }
                                if (streamType == Monitor.StreamType.AUDIO_VIDEO || streamType == Monitor.StreamType.AUDIO) {
                                    rc = MonitorAgent.getInstance().playbackResumedAudioWithStreamHandle(streamHandle, position, System.currentTimeMillis() - obj.getLong("ts"));
                                    checkRet(rc);
                                }
                            }
                            // start does nothing if the clock is still running, so its base is not
                            // moved.
                            streamingTimer.start();
                        }
                        if (playingCnt == 0) {
                            // Queued reports go out before content-ready and playback-started, so
                            // the agent receives request and data-load events first, all on the
                            // handle taken at "open".
                            handleQueuingEvent();
                            m_heartbeatTimer = new Timer();
                            m_heartbeatTimer.schedule(new heartbeatTask(), 0, VOVMXConfiguration.REPORT_INTERVAL);

                            checkRet(MonitorAgent.getInstance().contentReadyToPlayWithStreamHandle(streamHandle, 0, System.currentTimeMillis() - obj.getLong("ts")));
                            long position = isLiveStreaming ? commonPlayer.getUTCPosition() : commonPlayer.getPosition();
                            // Only a live stream with a position of zero or less falls back to the
                            // clock; on-demand positions pass through unchanged.
                            position = (position <= 0 && isLiveStreaming) ? streamingTimer.getPosition(System.currentTimeMillis() - obj.getLong("ts")) : position;

                            if (streamType == Monitor.StreamType.AUDIO_VIDEO || streamType == Monitor.StreamType.VIDEO) {
                                checkRet(MonitorAgent.getInstance().playbackStartedVideoWithStreamHandle(streamHandle, position, width, height, System.currentTimeMillis() - obj.getLong("ts")));
                            }
                            if (streamType == Monitor.StreamType.AUDIO_VIDEO || streamType == Monitor.StreamType.AUDIO) {
                                checkRet(MonitorAgent.getInstance().playbackStartedAudioWithStreamHandle(streamHandle, position, audioLang, System.currentTimeMillis() - obj.getLong("ts")));
                            }
                        }
                        playingCnt++;
                    } else if (et.equals("seek")) {
                        // The first seek while playing reports a pause at the pre-seek position
                        // and leaves isPaused true, so the next "playing" goes through the resume
                        // path.
                        if (isPaused == false) {
                            isPaused = true;
                            // For live streams the UTC position is shifted by ps - tps, for
                            // example 100000 - 70000 + 40000 = 70000; on-demand streams use "ps"
                            // directly.
                            long position = isLiveStreaming ? (commonPlayer.getUTCPosition() - obj.getLong("tps") + obj.getLong("ps")) : obj.getLong("ps");
                            if (position < 0) {
                                position = streamingTimer.getPosition(System.currentTimeMillis() - obj.getLong("ts"));
                            } else {
                                streamingTimer.setPosition(position);
                            }
                            checkRet(MonitorAgent.getInstance().playbackPausedWithStreamHandle(streamHandle, position, System.currentTimeMillis() - obj.getLong("ts")));

                            // Moves the clock by tps - ps (40000 to 70000 adds 30000) before
                            // taking the seek target position.
                            streamingTimer.seek(obj.getLong("tps") - obj.getLong("ps"));
                            position = isLiveStreaming ? commonPlayer.getUTCPosition() : obj.getLong("tps");

                            if (position < 0) {
                                position = streamingTimer.getPosition(System.currentTimeMillis() - obj.getLong("ts"));
                            } else {
                                streamingTimer.setPosition(position);
                            }
                            rc = MonitorAgent.getInstance().playbackSeekWithStreamHandle(streamHandle, position, System.currentTimeMillis() - obj.getLong("ts"));
                        } else {
                            // When already paused, only the seek itself is reported; no second
                            // pause is sent.
                            streamingTimer.seek(obj.getLong("tps") - obj.getLong("ps"));
                            long position = isLiveStreaming ? commonPlayer.getUTCPosition() : obj.getLong("tps");

                            if (position < 0) {
                                position = streamingTimer.getPosition(System.currentTimeMillis() - obj.getLong("ts"));
                            } else {
                                streamingTimer.setPosition(position);
                            }
                            rc = MonitorAgent.getInstance().playbackSeekWithStreamHandle(streamHandle, position, System.currentTimeMillis() - obj.getLong("ts"));
                        }
                    } else if (et.equals("pause")) {
                        isPaused = true;
                        // Folds the elapsed time into the clock so that fallback positions stop
                        // advancing while paused.
                        streamingTimer.pause();
                        long position = isLiveStreaming ? commonPlayer.getUTCPosition() : obj.getLong("ps");
                        position = (position < 0) ? streamingTimer.getPosition(System.currentTimeMillis() - obj.getLong("ts")) : position;

                        rc = MonitorAgent.getInstance().playbackPausedWithStreamHandle(streamHandle, position, System.currentTimeMillis() - obj.getLong("ts"));
                    } else if (et.equals("stop")) {
                        // Flushes the queue first, so a session stopped before its first "playing"
                        // still reports its request and data-load events.
                        handleQueuingEvent();
                        if (!stopRequested) {
                            checkRet(MonitorAgent.getInstance().playbackStopRequestedWithStreamHandle(streamHandle, System.currentTimeMillis() - obj.getLong("ts")));
                        }
                        long position = isLiveStreaming ? commonPlayer.getUTCPosition() : obj.getLong("ps");
                        // On-demand streams always use "ps"; live streams use the clock only when
                        // the UTC position is zero or less.
                        position = (position > 0 || !isLiveStreaming) ? position : streamingTimer.getPosition(System.currentTimeMillis() - obj.getLong("ts"));

                        // A "cat" of "end" forces END_OF_ASSET; otherwise the cause comes from
                        // stop() or an earlier "end" event.
                        checkRet(MonitorAgent.getInstance().playbackStoppedWithStreamHandle(streamHandle, position, obj.getString("cat").equals("end") ? Monitor.EndCause.END_OF_ASSET : mEndCause, System.currentTimeMillis() - obj.getLong("ts")));

                        if (m_heartbeatTimer != null) {
                            m_heartbeatTimer.cancel();
                            m_heartbeatTimer.purge();
                            m_heartbeatTimer = null;
                        }
                        // Puts every session field back to its starting value, so the next "open"
                        // starts clean.
                        streamingTimer.reset();
                        startCnt = 0;
                        playingCnt = 0;
                        isPaused = false;
                        stopRequested = false;
                        offset = 0;
                        mEndCause = Monitor.EndCause.TERMINATED_BY_USER;
                        streamHandle = Integer.MIN_VALUE;
                        delayedEventQueue.clear();
                        rc = MonitorAgent.getInstance().applicationStatus(Monitor.AreaType.EPG, Monitor.AppStatus.INACTIVE, 200, System.currentTimeMillis() - obj.getLong("ts"));
                    } else if (et.equals("end")) {
                        // Only records the cause; it is reported by the "stop" event that follows.
                        mEndCause = Monitor.EndCause.END_OF_ASSET;

                    } else if (et.equals("buffer")) {
                        // Underruns before the first "playing" are queued as DATA_LOAD_BUFFER and
                        // reported at the flush.
                        if (playingCnt > 0) {
                            rc = MonitorAgent.getInstance().dataLoadErrorWithStreamHandle(streamHandle, Monitor.LoadErrorType.DATA_UNDERRUN, 0, System.currentTimeMillis() - obj.getLong("ts"));
                        }
                        else {
                            delayedEventQueue.add(new Pair<DELAY_EVENT, Long>(DELAY_EVENT.DATA_LOAD_BUFFER, obj.getLong("ts")));
                        }
                    } else if (et.equals("fail")) {

                    } else if (et.equals("suspend")) {
                        // Handled like a pause, but a valid position also rebases the clock.
                        isPaused = true;
                        streamingTimer.pause();
                        long position = isLiveStreaming ? commonPlayer.getUTCPosition() : obj.getLong("ps");
                        if (position < 0) {
                            position = streamingTimer.getPosition(System.currentTimeMillis() - obj.getLong("ts"));
                        } else {
                            streamingTimer.setPosition(position);
                        }

                        rc = MonitorAgent.getInstance().playbackPausedWithStreamHandle(streamHandle, position, System.currentTimeMillis() - obj.getLong("ts"));

                    } else if (et.equals("wakeup")) {

                    } else if (et.equals("coderr")) {
                        // Each decoder error is reported as one frame error at position 0.
                        rc = MonitorAgent.getInstance().playbackErrorReportWithStreamHandle(streamHandle, 0, streamType, Monitor.PlaybackErrorType.FRAME_ERROR, 1);
                    } else if (et.equals("sfr")) {
                        fr = obj.getInt("fps");
                    } else if (et.equals("frdrp")) {
                        // Each drop is reported at once and also counted for the next heartbeat.
                        frDrp++;
                        rc = MonitorAgent.getInstance().playbackErrorReportWithStreamHandle(streamHandle, 0, streamType, Monitor.PlaybackErrorType.FRAME_LOSS, 1);
                    } else if (et.equals("pbr")) {
                        ibr = obj.getInt("br");
                    } else if (et.equals("vidres")) {
                        int nWidth = obj.getInt("w");
                        int nHeight = obj.getInt("h");
                        // An unchanged resolution is skipped; before the first "playing" it is
                        // only stored, for the playback-started-video report.
                        if (nWidth == width && nHeight == height) {
                            continue;
                        }
                        width = nWidth;
                        height = nHeight;

                        if (playingCnt == 0) {
                            continue;
                        }
                        long position = isLiveStreaming ? commonPlayer.getUTCPosition() : commonPlayer.getPosition();
                        if (position < 0) {
                            position = streamingTimer.getPosition(System.currentTimeMillis() - obj.getLong("ts"));
                        } else {
                            streamingTimer.setPosition(position);
                        }

                        rc = MonitorAgent.getInstance().playbackResolutionChangeWithStreamHandle(streamHandle, position, width, height, System.currentTimeMillis() - obj.getLong("ts"));
                    } else if (et.equals("audlang")) {
                        // Keeps the first two characters, so "eng" becomes "en"; before the first
                        // "playing" nothing is reported.
                        audioLang = obj.getString("lang").substring(0, 2);
                        if (playingCnt == 0) {
                            continue;
                        }
                        long position = isLiveStreaming ? commonPlayer.getUTCPosition() : commonPlayer.getPosition();
                        if (position < 0) {
                            position = streamingTimer.getPosition(System.currentTimeMillis() - obj.getLong("ts"));
                        } else {
                            streamingTimer.setPosition(position);
                        }

                        rc = MonitorAgent.getInstance().playbackLanguageChangeWithStreamHandle(streamHandle, position, audioLang, System.currentTimeMillis() - obj.getLong("ts"));
                    } else if (et.equals("sublang")) {

                    } else if (et.equals("sbr")) {
                        // These rates feed the heartbeat, which reports them divided by 1000.
                        vbr = obj.getInt("vbr");
                        abr = obj.getInt("abr");
                    } else if (et.equals("segdle")) {
                        // Segment-complete and segment-error events follow the same rule: reported
                        // at once while playing, queued before.
                        if (playingCnt > 0) {
                            rc = MonitorAgent.getInstance().dataLoadCompleteWithStreamHandle(streamHandle, System.currentTimeMillis() - obj.getLong("ts"));
                        } else {
                            delayedEventQueue.add(new Pair<DELAY_EVENT, Long>(DELAY_EVENT.DATA_LOAD_COMPLETE, obj.getLong("ts")));
                        }
                    } else if (et.equals("segdla")) {
                        if (playingCnt > 0) {
                            rc = MonitorAgent.getInstance().dataLoadErrorWithStreamHandle(streamHandle, Monitor.LoadErrorType.OTHER, 0, System.currentTimeMillis() - obj.getLong("ts"));
                        } else {
                            delayedEventQueue.add(new Pair<DELAY_EVENT, Long>(DELAY_EVENT.DATA_LOAD_ERROR, obj.getLong("ts")));
                        }
                    } else if (et.equals("hlsmaster")) {

                    } else if (et.equals("hlsmedia")) {
                        // Shares ibr with "pbr", so whichever came last is what the heartbeat
                        // reports.
                        ibr = obj.getInt("br");
                    } else if (et.equals("hlskey")) {
                    } else if (et.equals("hlsdcn")) {
                    }
                    // rc starts as OK for each event, so event types that make no call never log.
                    checkRet(rc);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reports the events that were queued before playback started.
        private void handleQueuingEvent() {
            Monitor.Status rc;

            // Drained in FIFO order, and each delay is measured at flush time; a request queued
            // 1200 ms ago reports 1200. The handle, media type and stream type used are the values
            // at flush, not at queueing.
            while (delayedEventQueue.size() > 0) {
                Pair<DELAY_EVENT, Long> pair = (Pair<DELAY_EVENT, Long>) delayedEventQueue.poll();
                rc = null;
                // Each kind of queued event maps to one report; the default null rc is never
                // reached because every enum value has a case.
                switch (pair.first) {
                    case PLAYBACK_REQUESTED:
                        rc = MonitorAgent.getInstance().playbackRequestWithStreamHandle(Monitor.IdentifiedType.URL, openUri, streamHandle, Monitor.DeliveryType.STREAM, mediaType, streamType, Monitor.StartCause.APP_USER_INPUT, openUri, "", genericAttributes, new HashMap<String, String>(), System.currentTimeMillis() - pair.second.longValue());
                        break;

                    case DATA_LOAD_STARTED:
                        rc = MonitorAgent.getInstance().dataLoadStartingWithStreamHandle(identifiedType, openUri, streamHandle, mediaType, openUri, genericAttributes, System.currentTimeMillis() - pair.second.longValue());
                        break;

                    case DATA_LOAD_BUFFER:
                        rc = MonitorAgent.getInstance().dataLoadErrorWithStreamHandle(streamHandle, Monitor.LoadErrorType.DATA_UNDERRUN, 0, System.currentTimeMillis() - pair.second.longValue());
                        break;


                    case DATA_LOAD_COMPLETE:
                        rc = MonitorAgent.getInstance().dataLoadCompleteWithStreamHandle(streamHandle, System.currentTimeMillis() - pair.second.longValue());
                        break;

                    case DATA_LOAD_ERROR:
                        rc = MonitorAgent.getInstance().dataLoadErrorWithStreamHandle(streamHandle, Monitor.LoadErrorType.OTHER, 0, System.currentTimeMillis() - pair.second.longValue());
                        break;
                }
                checkRet(rc);
            }
        }

        private Monitor.Status stop(Monitor.EndCause endCause) {
            // Sends stop-requested now and sets the flag, so the later "stop" event skips sending
            // it again and uses this cause.
            mEndCause = endCause;
            stopRequested = true;
            return MonitorAgent.getInstance().playbackStopRequestedWithStreamHandle(streamHandle);
        }


        public void destroy() {
            // Returns at once if no player is set, for example when destroy is called twice.
            if (commonPlayer == null) {
                return;
            }
            if (m_heartbeatTimer != null) {
                m_heartbeatTimer.cancel();
                m_heartbeatTimer.purge();
                m_heartbeatTimer = null;
            }
            // Parses any remaining packet synchronously while the caller holds mLock, so those
            // final events go out before teardown.
            String strExport = commonPlayer.getAnalyticsVoExportPacket();
            if (strExport != null && strExport.length() > 0) {
                try {
                    JSONArray eventArray = new JSONArray(strExport);
                    parseAnalyticsExport(eventArray);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }


            // runner.get blocks and runners take mLock, so disableVOVMXAdapter's hold on it is
            // released while waiting.
            mLock.unlock();
            // Waits for every runner submitted so far; interruptions and runner failures are
            // logged and the wait moves on.
            for (Object object : runners) {
                Future runner = (Future) object;
                try {
                    runner.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
            mLock.lock();

            // Frees the handle only if one was taken, then marks it as none.
            if (streamHandle != Integer.MIN_VALUE) {
                MonitorAgent.getInstance().freeStreamHandle(streamHandle);
                streamHandle = Integer.MIN_VALUE;
            }

            // Clearing the player makes later runners and heartbeats skip their work.
            commonPlayer = null;

        }
    }

    // Fallback clock used when the player reports no valid position.
    public class voVMXAnalyticsLiveStreamingTimer {
        /**
         * Value the counter starts from after construction and after every reset.
         */
        public final long REFERENCE_VALUE = 1500000000000L;
        public long counter = 0L;
        public long lastTimeMillis = 0L;
        /**
         * While running, positions are counter plus the time elapsed since lastTimeMillis.
         */
        public boolean running = false;

        public voVMXAnalyticsLiveStreamingTimer() {
            counter = REFERENCE_VALUE;
        }

        public void start() {
            // Sets the base only on the first start, so calling start again while running does not
            // lose elapsed time.
            if (!running) {
                running = true;
                lastTimeMillis = System.currentTimeMillis();
            }
        }

        public long getPosition() {
            return getPosition(0);
        }

        /**
         * Running, it returns counter + elapsed - margin; with counter 10000, a base 3000 ms ago
         * and margin 500 that is 12500. When stopped, it returns counter and ignores margin.
         */
        public long getPosition(long margin) {
            if (running) {
                return counter + System.currentTimeMillis() - lastTimeMillis - margin;
            }
            return counter;
        }

        /**
         * lastTimeMillis is left alone because start sets it again before the clock runs.
         */
        public void reset() {
            running = false;
            counter = REFERENCE_VALUE;
        }

        /**
         * Moves the counter by a relative amount, which may be negative; the base time is
         * unchanged.
         */
        public void seek(long position) {
            counter = counter + position;
        }

        /**
         * Rebases both the counter and the base time, so elapsed time counts again from zero;
         * whether the clock is running is unchanged.
         */
        public void setPosition(long position) {
            counter = position;
            lastTimeMillis = System.currentTimeMillis();
        }

        public void pause() {
            // Folds the elapsed time into counter: with counter 10000 and a base 4000 ms ago,
            // pausing leaves 14000.
            if (running) {
                running = false;
                counter = counter + (System.currentTimeMillis() - lastTimeMillis);
            }
        }
    }
}
