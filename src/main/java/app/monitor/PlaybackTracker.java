/*
 * Keeps the state of one playback session and turns player calls into monitoring events dispatched
 * through EventDispatcher. startPlayback arms the settle delay, registers battery, headset and
 * volume listeners, reports either the startup time or a slow start, and sets started and playing.
 * reportProgress then samples the rate counters and detects stalls, meaning progress calls whose
 * position has not moved while playing. stopPlayback reports play time minus stall time,
 * unregisters the listeners and resets the tracker. setSource and reportSourceStatus record the
 * source identity and emit source events, and the code shares counters and stall timestamps with
 * session.errorState.
 */
package app.monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;


import com.lannebex.vdc.BatteryUtils;
import com.lannebex.vdc.EventsFactory;
import com.lannebex.vdc.HeadsetUtils;
import com.lannebex.vdc.Monitor;
import com.lannebex.vdc.MonitorAgent;
import com.lannebex.vdc.MonitorUtils;
import com.lannebex.vdc.ProfileNetworkService;
import com.lannebex.vdc.Rate;
import com.lannebex.vdc.SendEvent;
import com.lannebex.vdc.VolumeUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/*
 * Playback state machine.
 * Handles playback start, stop, progress, source and stall events.
 */
public final class PlaybackTracker {

    // ── Internal state ────────────────────────────────────────────────────────
    public boolean started  = false;
    /**
     * Set by reportProgress when the position stops moving while playing, and cleared when it
     * moves again, on flushProgress and at stop.
     */
    public boolean stalled  = false;
    public boolean seeking  = false;
    public boolean playing  = false;
    public boolean active   = false;
    /**
     * reportProgress only treats an unmoved position as a stall while this is zero; stopPlayback
     * adds the time since a positive value to stallTotalMs and then clears it.
     */
    public long stallStartTime  = 0L;
    public long stallTotalMs    = 0L;   // accumulated stall duration
    public long stallBaseTime   = 0L;   // timestamp of last non-stalled progress sample
    /**
     * startPlayback takes the larger of this and lastPlayTime as the reference time for the
     * startup or slow-start report.
     */
    public long maxPlayTime     = 0L;
    public long lastPlayTime    = 0L;

    // ── Timing ────────────────────────────────────────────────────────────────
    public long startOffsetMs  = 0L;   // offset at playback start
    /**
     * On a slow start, buffering time is max(maxPlayTime, lastPlayTime) minus this value.
     */
    public long baseTime       = 0L;
    public long lastMediaTime     = 0L;   // position of last progress event
    public long lastProgressTime  = 0L;   // timestamp of last progress event
    /**
     * reportProgress drops any sample whose timestamp is less than STALL_SAMPLING_PERIOD after
     * this value; zero lets the next sample through.
     */
    public long lastSampleTime    = 0L;   // timestamp of last actual progress sample
    /**
     * reportPositionChange emits only when the new position differs from this, so repeated
     * positions are reported once.
     */
    public long lastPosition      = 0L;   // last position reported in position change
    public long positionBaseTime  = 0L;

    // ── Source / media metadata ───────────────────────────────────────────────
    public String     sourceUrl      = "UNKNOWN";
    public Monitor.MediaType  mediaType      = Monitor.MediaType.UNKNOWN;
    public Monitor.StartCause startCause     = Monitor.StartCause.UNKNOWN;
    public Monitor.DeliveryType    deliveryType   = Monitor.DeliveryType.UNKNOWN;
    public String     sourceName     = "UNKNOWN";
    public Monitor.IdentifiedType identifiedType = Monitor.IdentifiedType.UNKNOWN;
    /**
     * Selects which kind of stall shouldReport accepts.
     */
    public Monitor.StreamType streamType     = Monitor.StreamType.AUDIO;

    // ── Source offset tracking ────────────────────────────────────────────────
    public String pendingSource = null;
    /**
     * Sent as the first parameter of the pending adaptive attribute event built by
     * reportSourceStatus; setSource and setSourceOffset replace it.
     */
    public long   sourceOffset  = -2L;

    public Context context;
    public PlaybackMonitor session;
    /**
     * Both flags are cleared by startPlayback, and shouldReport needs both set when the stream
     * type has ordinal 2.
     */
    public boolean audioStalled = false;
    public boolean videoStalled = false;
    public boolean bufferingStarted = false;
    public boolean paused = false;
    public long[] timeRange = {0L, 0L};
    /**
     * True while a SettleTask is pending; reportProgress neither enters nor leaves a stall while
     * it is set.
     */
    public boolean settling = false;
    public int streamState;
    public int stateCounter = 0;
    public Monitor.StreamType reportedStreamType;
    public long startTimestamp;

    // ── Rates ─────────────────────────────────────────────────────────────────
    public Rate   audioRate               = new Rate();
    public Rate   observedAudioRate       = new Rate();
    public Rate   indicatedVideoRate      = new Rate();
    public Rate   observedVideoRate       = new Rate();
    public Rate   nominalRate             = new Rate();
    public Rate   observedNominalRate     = new Rate();
    public long   positionOffset          = 0L;                    // timestamp of last position change

    /**
     * Scales the drift tolerance in checkOffsetDrift; stopPlayback resets it to 1.0.
     */
    public float playbackSpeed = 1.0F;
    // ── Values of the API calls kept for the later events ────────────────────
    public long[] languageCodes = {0L, 0L};
    public String consumptionMethod = "UNKNOWN";
    public String referenceCode, recordingId;
    public int indicatedBitrate, observedBitrate;
    public long pauseCount, replayTime, metadataTimestamp, duration;
    public boolean inError = false;
    /**
     * Built by reportSourceStatus and held here instead of being dispatched there.
     */
    public SendEvent pendingEvent = null;
    /**
     * Bound to the shared settle thread's looper, so SettleTask runs on that thread and not on the
     * caller's.
     */
    public Handler settleHandler;
    public SettleTask settleTask;

    /**
     * Static and created lazily under the class lock, so there is at most one settle thread per
     * process.
     */
    private static HandlerThread sharedSettleThread;

    /**
     * All trackers share one HandlerThread, started on first use, so settle callbacks run off the
     * caller's thread and the looper lives as long as the thread keeps running.
     */
    public PlaybackTracker(Context context, PlaybackMonitor session) {
        this.context = context;
        this.session = session;
        HandlerThread thread;
        // Locking on the class object means two trackers built at once cannot both see null and
        // start two threads.
        synchronized (PlaybackTracker.class) {
            if (sharedSettleThread == null) {
                sharedSettleThread = new HandlerThread(Constants.SETTLE_HANDLER_THREAD_NAME);
                sharedSettleThread.start();
            }
            thread = sharedSettleThread;
        }
        // HandlerThread.getLooper waits until the started thread has prepared its looper, so the
        // handler is ready to post at once.
        this.settleHandler = new Handler(thread.getLooper());
    }

    /**
     * Splits the position into whole seconds and the millisecond remainder, so 61234 ms is sent as
     * {61, 234}, and stores the wall timestamp as the new baseline for checkOffsetDrift.
     */
    public final void reportPositionChange(long timestamp, long timeMs) {
        if (lastPosition != timeMs) {
            long secs = timeMs / 1000L;
            long ms = timeMs % 1000L;
            EventDispatcher.getInstance().dispatch(EventsFactory.createEventNow(
                    context, session.sessionConfig, Constants.EVENT_POSITIONCHANGE, new long[]{secs, ms}, session.getStateParams()));
            lastPosition = timeMs;
            positionOffset = timestamp;
        }
    }

    /**
     * Sends the event with only the FNV hash of the string, then passes the same hash together
     * with the raw text to CachedEventSender under the legacy url event type.
     */
    public final void reportUrlEvent(String urlEvent, long timestamp) {
        long key = MonitorUtils.fnvHash(urlEvent);
        EventDispatcher.getInstance().dispatch(EventsFactory.createEventNowWithOffset(context, session.sessionConfig, Constants.EVENT_URLEVENT, new long[]{key}, session.getStateParams(), timestamp));
        CachedEventSender.send(context, Constants.LEGACYTYPE_URLEVENT, key, urlEvent);
    }

    /**
     * Maps the stream type by ordinal: ordinal 0 accepts only non-audio stalls, ordinal 1 only
     * audio stalls, and ordinal 2 only once audioStalled and videoStalled are both set. A null or
     * any other type gives false.
     */
    public final boolean shouldReport(boolean audio) {
        boolean report = false;
        if (streamType != null) {
            switch (streamType.ordinal()) {
                case 0:
                    report = !audio;
                    break;
                case 1:
                    report = audio;
                    break;
                case 2:
                    report = audioStalled && videoStalled;
                    break;
                default:
                    break;
            }
        }
        return report;
    }

    /**
     * Ends the progress of the position left by a seek, resume or rate change: an open stall there
     * is closed and the next sample is not held back by the sampling period.
     */
    public final void flushProgress() {
        stalled = false;
        stallBaseTime = 0L;
        // With lastSampleTime at zero, timestamp minus zero is at least the sampling period for
        // any realistic timestamp, so the next progress sample is processed.
        lastSampleTime = 0L;
    }

    public void setActive(boolean newActive) {
        if (active != newActive) {
            active = newActive;
        }
    }

    /**
     * Logs the delay after resume and dispatches it as the single parameter, placed at the given
     * offset.
     */
    public final void reportAudioRestored(long timestamp, long offset) {
        EventLogger.logInfo(context, session.sessionConfig,
                "Event add: audio_restored", new String[]{"time_after_resume=" + timestamp});
        EventDispatcher.getInstance().dispatch(EventsFactory.createEventNowWithOffset(
                context, session.sessionConfig, Constants.EVENT_AUDIO_RESTORED, new long[]{timestamp}, session.getStateParams(), offset));
    }

    /**
     * Same shape as reportAudioRestored, but with the video restored event code.
     */
    public final void reportVideoRestored(long timestamp, long offset) {
        EventLogger.logInfo(context, session.sessionConfig,
                "Event add: video_restored", new String[]{"time_after_resume=" + timestamp});
        EventDispatcher.getInstance().dispatch(EventsFactory.createEventNowWithOffset(
                context, session.sessionConfig, Constants.EVENT_VIDEO_RESTORED, new long[]{timestamp}, session.getStateParams(), offset));
    }

    // ── Source offset & status ────────────────────────────────────────────────

    public void setSourceOffset(String source, long offset) {
        // Empty sources and sources starting with "file" or "android.resource", checked
        // case-insensitively, keep the given offset. Any other source, such as an https URL, is
        // replaced by the FNV hash of its text.
        boolean isFileOrResource =
                TextUtils.isEmpty(source) || (!TextUtils.isEmpty(source)
                        && (source.toLowerCase(Locale.US).startsWith("file")
                        || source.toLowerCase(Locale.US).startsWith("android.resource")));
        sourceOffset = isFileOrResource ? offset : MonitorUtils.fnvHash(source);
    }

    /**
     * Marks the tracker active, then branches on the media type ordinal. Ordinals 1 and 6 send
     * event 160 with no parameters. Ordinal 3 with a reference id sends the adaptive attribute
     * event with the id's hash. Ordinal 3 without a reference id, and ordinal 5, store a pending
     * event carrying sourceOffset. Ordinal 2 sends an IP open event. Other ordinals send nothing,
     * and the method always returns OK.
     */
    public final Monitor.Status reportSourceStatus(long timestamp, long offset, Monitor.IdentifiedType type,
                                       String authenticatedUrl, String referenceId,
                                       String offloadId, Map adaptiveConfig) {
        PlaybackTracker tracker = this;
        boolean sendIp = true;
        tracker.setActive(true);
        switch (tracker.mediaType.ordinal()) {
            case 1:
            case 6:
                EventDispatcher.getInstance().dispatch(EventsFactory.createEventWithOffset(
                        context, session.sessionConfig, 160, timestamp, null, session.getStateParams(), offset));
                break;
            case 3:
                if (referenceId != null) {
                    long referenceIdHash = MonitorUtils.fnvHash(referenceId);
                    long[] params = new long[]{referenceIdHash, 0L, 0L, 0L};
                    EventDispatcher.getInstance().dispatch(EventsFactory.createEventWithOffset(
                            context, session.sessionConfig, Constants.EVENT_ADAPTIVE_ATTR, timestamp, params, session.getStateParams(), offset));
                    break;
                }
                // without a reference id the source offset is kept as pending event
            case 5:
                tracker.pendingEvent = EventsFactory.createEventWithOffset(
                        context, session.sessionConfig, Constants.EVENT_ADAPTIVE_ATTR, timestamp, new long[]{tracker.sourceOffset, 0L, 0L, 0L}, session.getStateParams(), offset);
                break;
            case 2:
                // Only URL sources have a host to report; any other identified type falls through
                // to the IP open event with null parameters below.
                if (Monitor.IdentifiedType.URL == type) {
                    try {
                        URI uri = new URI(authenticatedUrl);
                        String host = uri.getHost();
                        if (host != null) {
                            // URI.getPort gives -1 when the URL names no port, and that -1 is sent
                            // as is.
                            long port = uri.getPort();
                            boolean isIpAddress;
                            long[] params = null;
                            // An empty host skips the regex and is treated as a hostname, so it
                            // goes down the resolution path.
                            if (0 < host.length()) {
                                isIpAddress = Pattern.compile(Constants.RE_IPV4)
                                        .matcher(host).matches();
                            } else {
                                isIpAddress = false;
                            }
                            if (isIpAddress) {
                                long address = MonitorUtils.ipToLong(host);
                                // When ipToLong returns zero the parameters stay null, and the
                                // event is still sent, just without the address.
                                if (address != 0L) {
                                    params = new long[]{-1L, address, port};
                                }
                                EventDispatcher.getInstance().dispatch(EventsFactory.createEventWithOffset(
                                        context, session.sessionConfig, Constants.EVENT_IPOPEN, timestamp, params, session.getStateParams(), offset));
                            } else {
                                // For a hostname the event is deferred: DelayedEventHandler
                                // receives the reply through this Messenger, together with the
                                // port and both timestamps it needs to build the event later.
                                Messenger messenger = new Messenger(
                                        new DelayedEventHandler(tracker, port, timestamp, offset));
                                // When the service cannot be started, a null reply is sent
                                // straight to the messenger, so the handler is still invoked
                                // without an address.
                                if (!CachedEventSender.canStartService()) {
                                    ProfileNetworkService.sendReply(messenger, null);
                                } else {
                                    Intent intent = new Intent(context, ProfileNetworkService.class);
                                    intent.putExtra("event_type", 10);
                                    intent.putExtra("event_param_1", host);
                                    intent.putExtra("com.lannebex.vdc.EXTRA_MESSENGER", messenger);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startService(intent);
                                }
                            }
                            // Once a host was parsed, the IP open event has been sent or deferred
                            // above, so the fallback send below is skipped.
                            sendIp = false;
                        }
                    } catch (URISyntaxException e) {
                        Log.e("i0", Constants.MSG_ERROR_DOMAIN_PARSE, e);
                        EventDispatcher.getInstance().dispatch(EventsFactory.createEventWithOffset(
                                context, session.sessionConfig, Constants.EVENT_IPOPEN, timestamp, null, session.getStateParams(), offset));
                        sendIp = false;
                    }
                }
                if (sendIp) {
                    EventDispatcher.getInstance().dispatch(EventsFactory.createEventWithOffset(
                            context, session.sessionConfig, Constants.EVENT_IPOPEN, timestamp, null, session.getStateParams(), offset));
                }
                break;
            default:
                break;
        }
        // The offload id is reported as a URL event placed at the source offset, not at the
        // timestamp.
        if (!TextUtils.isEmpty(offloadId)) {
            reportUrlEvent(offloadId, offset);
        }
        if (adaptiveConfig != null) {
            session.reportGenericAttributes(adaptiveConfig);
        }
        return Monitor.Status.OK;
    }

    /**
     * Only sends while the tracker is active. The event code depends on the media type ordinal:
     * 295 for ordinal 2, 308 for ordinals 3 and 5, and 293 otherwise, with the elapsed time as the
     * single parameter. A null media type sends nothing.
     */
    public final void reportStreamState(long timestamp, long elapsed) {
        if (active) {
            Monitor.MediaType mediaType = this.mediaType;
            if (mediaType != null) {
                switch (mediaType.ordinal()) {
                    case 2:
                        EventDispatcher.getInstance().dispatch(EventsFactory.createEventAtTime(
                                context, session.sessionConfig, 295, timestamp, new long[]{elapsed}, session.getStateParams()));
                        break;
                    case 3:
                    case 5:
                        EventDispatcher.getInstance().dispatch(EventsFactory.createEventAtTime(
                                context, session.sessionConfig, 308, timestamp, new long[]{elapsed}, session.getStateParams()));
                        break;
                    default:
                        EventDispatcher.getInstance().dispatch(EventsFactory.createEventAtTime(
                                context, session.sessionConfig, 293, timestamp, new long[]{elapsed}, session.getStateParams()));
                        break;
                }
            }
        }
    }

    /**
     * Compares wall time since the last reported position change, scaled by the speed, with how
     * far the media position moved since then. The check runs only when the position differs from
     * the last progress sample, the tracker is started and it is not seeking.
     */
    public final void checkOffsetDrift(long timestamp, long timeMs) {
        if (lastMediaTime != timeMs && started && !seeking) {
            long elapsed = timestamp - positionOffset;
            long advanced = timeMs - lastPosition;
            // The speed is truncated to hundredths. At speed 1.5, 2000 ms elapsed gives
            // 2000*150/100 = 3000 expected; a 2500 ms advance is off by 500. With an offsetdrift
            // of 300 the tolerance is 450, so a position change is reported and its timestamp
            // becomes the new baseline.
            if (Math.abs(elapsed * (long) (playbackSpeed * 100.0F) / 100L - advanced)
                    >= (long) Math.abs(session.sessionConfig.getLong(Constants.OFFSETDRIFT).floatValue() * playbackSpeed)) {
                reportPositionChange(timestamp, timeMs);
            }
        }
    }

    // ── Progress ──────────────────────────────────────────────────────────────

    public Monitor.Status reportProgress(long timestamp, long timeMs, long expectedPlayTime, boolean playING,
                           long audioRate, long observedAudioRate, long videoRate, long observedVideoRate,
                           Monitor.StreamType streamType, long nominalRate, long observedNominalRate, long offset) {
        PlaybackTracker tracker = this;
        if (!MonitorValidator.validateRateStats(expectedPlayTime, audioRate, observedAudioRate, videoRate, observedVideoRate, streamType, nominalRate, observedNominalRate)) {
            EventLogger.logWrongParams(EventLogger.callerMethodName(),
                    "timeMs:" + timeMs,
                    "expectedPlayTime:" + expectedPlayTime,
                    "isPlaying:" + playING,
                    "indicatedAudioRate:" + audioRate,
                    "observedAudioRate:" + observedAudioRate,
                    "indicatedVideoRate:" + videoRate,
                    "observedVideoRate:" + observedVideoRate,
                    "streamType:" + streamType,
                    "nominal:" + nominalRate,
                    "observed:" + observedNominalRate,
                    "offset:" + offset);
            return Monitor.Status.ERROR;
        } else {
            // Samples closer together than the configured period are only logged and still return
            // OK, leaving all state untouched.
            long sampling = timestamp - tracker.lastSampleTime;
            long samplingPeriod = tracker.session.sessionConfig.getLong(Constants.STALL_SAMPLING_PERIOD);
            if (sampling < samplingPeriod) {
                EventLogger.logEvent(context, session.sessionConfig, "Event playback_progress skipped: by STALL_SAMPLING_PERIOD");
            } else {
                // Every counter is clamped before it is logged or added to a Rate.
                long expected_play_time = MonitorUtils.clampCounter(expectedPlayTime);
                long indicated_audio_rate = MonitorUtils.clampCounter(audioRate);
                long observed_audio_rate = MonitorUtils.clampCounter(observedAudioRate);
                long indicated_video_rate = MonitorUtils.clampCounter(videoRate);
                long observed_video_rate = MonitorUtils.clampCounter(observedVideoRate);
                long nominal_rate = MonitorUtils.clampCounter(nominalRate);
                long observed_nominalrate = MonitorUtils.clampCounter(observedNominalRate);
                // Progress counts only while the player says it is playing and startPlayback has
                // run; otherwise the call is accepted without effect.
                if (playING && tracker.started) {
                    // A stall means the position equals the last sample and no stall start time is
                    // recorded.
                    boolean stallNotEnded = (tracker.stallStartTime == 0L) && (tracker.lastMediaTime == timeMs);
                    if (stallNotEnded && !tracker.stalled && !tracker.settling) {
                        tracker.stalled = true;
                        // The stall start is kept in errorState.lastEventTime, which recovery and
                        // both start and stop read and clear.
                        tracker.session.errorState.lastEventTime = timestamp;
                        EventLogger.logInfo(context, session.sessionConfig,
                                "Event add: playback_progress [stalled]",
                                new String[]{"time_ms=" + timeMs,
                                        "expected_play_time=" + expected_play_time,
                                        "is_playing=" + playING});
                        EventDispatcher.getInstance().dispatch(EventsFactory.createEventNowWithOffset(
                                context, session.sessionConfig, Constants.EVENT_STALL, new long[]{timeMs}, session.getStateParams(), offset));
                    } else if (!stallNotEnded && tracker.stalled && !tracker.settling) {
                        tracker.stalled = false;
                        // Stall length is the recovery timestamp minus the stall start: a stall
                        // entered at 10000 and left at 12500 adds 2500 ms to stallTotalMs and is
                        // sent with the position.
                        tracker.stallTotalMs = tracker.stallTotalMs + (timestamp - tracker.session.errorState.lastEventTime);
                        EventDispatcher.getInstance().dispatch(EventsFactory.createEventNowWithOffset(
                                context, session.sessionConfig, Constants.EVENT_STALL_RECOVERED, new long[]{timeMs,
                                timestamp - tracker.session.errorState.lastEventTime}, session.getStateParams(), offset));
                        tracker.session.errorState.lastEventTime = 0L;
                        tracker.stallBaseTime = 0L;
                    } else if (!stallNotEnded && !tracker.stalled) {
                        tracker.stallBaseTime = timestamp;   // maintain baseline for elapsed-time arithmetic
                    }
                    tracker.audioRate.addNewRate(indicated_audio_rate);
                    tracker.observedAudioRate.addNewRate(observed_audio_rate);
                    tracker.indicatedVideoRate.addNewRate(indicated_video_rate);
                    tracker.observedVideoRate.addNewRate(observed_video_rate);
                    tracker.nominalRate.addNewRate(nominal_rate);
                    tracker.observedNominalRate.addNewRate(observed_nominalrate);
                    // Must run before lastMediaTime is updated, because the drift check compares
                    // the new position with the previous sample.
                    tracker.checkOffsetDrift(timestamp, timeMs);
                    tracker.lastMediaTime = timeMs;
                    // lastSampleTime moves only for accepted samples while playing, so after a
                    // pause the first sample is never held back.
                    tracker.lastSampleTime = timestamp;
                    tracker.lastProgressTime = timestamp;
                }
            }
            return Monitor.Status.OK;
        }
    }

    // ── Playback start/stop ───────────────────────────────────────────────────

    public final Monitor.Status startPlayback(long playStartTime, long timeMs, long expectedPlayTime) {
        PlaybackTracker tracker = this;
        // Active must be set before reportStreamState, which sends nothing while inactive.
        tracker.setActive(true);
        // Opens the settle window, so stall detection waits for the configured delay after the
        // start.
        restartSettleDelay();
        PlaybackMonitor session = this.session;
        // stopPlayback unregisters the battery, headset and volume listeners registered here.
        BatteryListener batteryListener = new BatteryListener(session);
        BatteryUtils.getInstance().getBatteryLevelChanges(session.context, batteryListener, false);
        HeadsetListener headsetListener = new HeadsetListener(session);
        HeadsetUtils.getInstance().getHeadsetStatusChanges(session.context, headsetListener, false);
        HeadsetStatusListener headsetStatusListener = new HeadsetStatusListener(session);
        HeadsetUtils.getInstance().getHeadsetBluetoothStatusChanges(session.context, headsetStatusListener, false);
        VolumeChangeListener volumeChangeListener = new VolumeChangeListener(session);
        VolumeUtils.getInstance().getVolumeLevelChanges(session.context, volumeChangeListener);
        EventLogger.logInfo(context, tracker.session.sessionConfig, "Event add: playback_started",
                new String[]{"time_ms=" + timeMs, "start_cause=" + startCause});
        PlaybackErrorHandler playbackErrorHandler = tracker.session.errorState;
        // For a normal start, startup time is the later of the two play times minus the source
        // open time; with maxPlayTime 5000, lastPlayTime 4200 and lastStartMillis 3000 it is 2000.
        // The open time is then cleared.
        if (!playbackErrorHandler.slowStarting) {
            long maxTotalTime = tracker.maxPlayTime;
            long sourceOpenTime = playbackErrorHandler.lastStartMillis;
            long playbackStartTime = Math.max(maxTotalTime - sourceOpenTime, tracker.lastPlayTime - sourceOpenTime);
            tracker.reportStreamState(playStartTime, playbackStartTime);
            PlaybackErrorHandler errorState = tracker.session.errorState;
            errorState.stopSent = false;
            errorState.lastStartMillis = 0L;
        } else {
            // For a slow start, buffering time is the later play time minus baseTime, sent one
            // millisecond after that time; with 5000 and a baseTime of 3500 it is 1500, sent at
            // 5001. The code is 254 for ordinal 2, 307 for ordinals 3 and 5, and 162 otherwise.
            playbackErrorHandler.cancelSlowStart();
            long savedLastPlay = tracker.maxPlayTime;
            long savedPlay = tracker.lastPlayTime;
            long maxPlayTime = Math.max(savedLastPlay, savedPlay);
            long bufferingTime = maxPlayTime - tracker.baseTime;
            maxPlayTime = maxPlayTime + 1L;
            if (tracker.mediaType != null) {
                int eventCode;
                switch (tracker.mediaType.ordinal()) {
                    case 2:
                        eventCode = 254;
                        break;
                    case 3:
                    case 5:
                        eventCode = 307;
                        break;
                    default:
                        eventCode = 162;
                        break;
                }
                EventDispatcher.getInstance().dispatch(EventsFactory.createEventWithOffset(
                        context, tracker.session.sessionConfig, eventCode, maxPlayTime, new long[]{bufferingTime, 0L, 0L, tracker.startCause.getValue()},
                        tracker.session.getStateParams(), 0L));
            }
        }
        // Runs before lastMediaTime is set, so the start position is always reported when it
        // differs from lastPosition.
        tracker.reportPositionChange(playStartTime, timeMs);
        tracker.lastMediaTime = timeMs;
        tracker.playing = true;
        tracker.session.errorState.lastEventTime = 0L;
        tracker.lastProgressTime = playStartTime;
        // The start time is backdated by the expected play time, so play already counted is
        // included in the duration at stop.
        tracker.startOffsetMs = playStartTime - expectedPlayTime;
        tracker.stallTotalMs = 0L;
        tracker.started = true;
        tracker.audioStalled = false;
        tracker.videoStalled = false;
        return Monitor.Status.OK;
    }

    public Monitor.Status stopPlayback(long timestamp, long timeMs, Monitor.EndCause endCause, long offset) {
        PlaybackTracker tracker = this;
        if (!MonitorValidator.validateEndCause(endCause)) {
            EventLogger.logWrongParams(EventLogger.callerMethodName(),
                    "timeMs:" + timeMs,
                    "endCause:" + endCause);
            return Monitor.Status.ERROR;
        } else {
            // Convert to relative time
            long relTimestamp = timestamp - offset;
            tracker.started = false;
            tracker.seeking = false;
            tracker.session.errorState.resetCounters();
            PlaybackErrorHandler playbackErrorHandler = tracker.session.errorState;
            // Both counts are read here because they are sent with the pending and retry events,
            // while the end of this method zeroes them.
            int retryCount = playbackErrorHandler.retryCount;
            int pendingCount = playbackErrorHandler.pendingCount;
            // An ongoing error recovery is cancelled and its state reset, so no exit task fires
            // after the stop.
            if (playbackErrorHandler.recovering) {
                PlaybackErrorHandler.ExitErrorTask exitTask = playbackErrorHandler.exitTask;
                if (exitTask != null) {
                    playbackErrorHandler.cancelCallback(exitTask);
                }
                tracker.session.errorState.resetErrorState();
            }
            tracker.restartSettleDelay();
            tracker.session.errorState.cancelSlowStart();
            PlaybackMonitor session = tracker.session;
            BatteryUtils.getInstance().unregisterListener(session.context);
            HeadsetUtils.getInstance().unregisterListeners(session.context);
            VolumeUtils.getInstance().unregisterListener(session.context);
            // A stop without an active start with a media type is only logged as skipped, but the
            // state below is reset either way.
            if (tracker.active && tracker.mediaType != null) {
                EventLogger.logInfo(context, session.sessionConfig,
                        "Event add: playback_stopped",
                        new String[]{"time_ms=" + timeMs, "end_cause=" + endCause});
                long elapsedTime = 0L;
                // Play time is wall time since startOffsetMs minus all stall time, including a
                // stall still open at stop. With a relative time of 60000, a start offset of 10000
                // and 4000 ms stalled, 46000 ms is converted to seconds.
                if (tracker.playing) {
                    if (0L < tracker.stallStartTime) {
                        elapsedTime = relTimestamp - tracker.stallStartTime;
                        tracker.stallTotalMs = elapsedTime + tracker.stallTotalMs;
                    }
                    if (tracker.stalled && tracker.stallBaseTime != 0L) {
                        elapsedTime = relTimestamp - tracker.stallBaseTime;
                        tracker.stallTotalMs = elapsedTime + tracker.stallTotalMs;
                    }
                    elapsedTime = (relTimestamp - tracker.startOffsetMs) - tracker.stallTotalMs;
                }
                tracker.stallStartTime = 0L;
                int stoppedCode;
                int pendingCode;
                int retryCode;
                // The stopped, pending and retry event codes depend on the media type ordinal:
                // ordinal 2, ordinals 3 and 5, or any other.
                switch (tracker.mediaType.ordinal()) {
                    case 2:
                        stoppedCode = 252;
                        pendingCode = 255;
                        retryCode = 256;
                        break;
                    case 3:
                    case 5:
                        stoppedCode = 400;
                        pendingCode = 401;
                        retryCode = 402;
                        break;
                    default:
                        stoppedCode = 161;
                        pendingCode = 164;
                        retryCode = 165;
                        break;
                }
                long intervalSeconds = MonitorUtils.millisToSeconds(elapsedTime);
                EventDispatcher.getInstance().dispatch(EventsFactory.createEventWithOffset(
                        context, tracker.session.sessionConfig, stoppedCode, timestamp, new long[]{intervalSeconds, 0L, 0L, endCause.getValue()},
                        tracker.session.getStateParams(), offset));
                // Offsets of 1 and 2 ms give the stop, pending and retry events distinct
                // increasing timestamps. The last two are sent only if playback had actually
                // started.
                if (tracker.playing) {
                    EventDispatcher.InstanceHolder.INSTANCE.dispatch(EventsFactory.createEventWithOffset(
                            context, tracker.session.sessionConfig, pendingCode, timestamp + 1L, new long[]{pendingCount}, tracker.session.getStateParams(), offset));
                    EventDispatcher.InstanceHolder.INSTANCE.dispatch(EventsFactory.createEventWithOffset(
                            context, tracker.session.sessionConfig, retryCode, timestamp + 2L, new long[]{retryCount}, tracker.session.getStateParams(), offset));
                }
                tracker.checkOffsetDrift(timestamp, timeMs);
                tracker.lastMediaTime = timeMs;
            } else {
                EventLogger.logEvent(context, tracker.session.sessionConfig, "Event playback_stopped skipped: playback request was not called");
            }
            tracker.stalled = false;
            tracker.playing = false;
            tracker.session.errorState.lastEventTime = 0L;
            tracker.playbackSpeed = 1.0F;
            tracker.lastProgressTime = timestamp;
            tracker.setActive(false);
            PlaybackErrorHandler errorState = tracker.session.errorState;
            errorState.sessionDuration = 0L;
            errorState.pendingCount = 0;
            errorState.retryCount = 0;
            tracker.stallBaseTime = 0L;
            // Clearing the source and rate history means the next session starts with no leftover
            // samples.
            tracker.sourceUrl = null;
            tracker.positionOffset = 0L;
            tracker.audioRate.clear();
            tracker.observedAudioRate.clear();
            tracker.indicatedVideoRate.clear();
            tracker.observedVideoRate.clear();
            tracker.nominalRate.clear();
            tracker.observedNominalRate.clear();
            // The stream handle of this session's instance is released as the last step of the
            // stop.
            MonitorAgent.getInstance().freeStreamHandle(tracker.session.instanceId);
            return Monitor.Status.OK;
        }
    }

    // ── Source management ─────────────────────────────────────────────────────

    public void setSource(String source, Monitor.IdentifiedType sourceType) {
        PlaybackTracker tracker = this;
        // The source is recorded before any branching, so sourceName and identifiedType are set
        // for every source type.
        tracker.sourceName = source;
        tracker.identifiedType = sourceType;
        tracker.pendingSource = source;
        long assetUid = MonitorUtils.fnvHash(source);
        String assetsUserId = tracker.session.sessionConfig.getValue(Constants.ASSETS_USER_ID);
        // When an assets user id is configured, the source text is written once as a private
        // string profile value, keyed by the decimal form of its hash.
        if (!TextUtils.isEmpty(assetsUserId)) {
            String assetUidString = String.valueOf(assetUid);
            tracker.session.profile.setProfile(assetUidString, source, Monitor.ProfileSetType.WRITE_ONCE,
                Monitor.ProfileDataType.STRING, Monitor.ProfilePrivacyType.PRIVATE, assetsUserId);
        }
        boolean assetHasUrl = Monitor.IdentifiedType.URL == sourceType;
        boolean assetHasRef = Monitor.IdentifiedType.REFERENCE == sourceType;
        // URL sources keep the URL and derive sourceOffset, through setSourceOffset for file
        // delivery. Reference sources use the hash directly, and any other type leaves
        // sourceOffset unchanged.
        if (assetHasUrl) {
            tracker.sourceUrl = source;
            if (Monitor.DeliveryType.FILE == tracker.deliveryType) {
                tracker.setSourceOffset(source, assetUid);
            } else {
                tracker.sourceOffset = assetUid;
            }
        } else if (assetHasRef) {
            tracker.sourceOffset = assetUid;
        }
    }

    /**
     * Cancels any pending SettleTask and clears settling. A new task is posted only when the
     * configured delay is positive, so a zero delay leaves settling false and stall detection
     * unblocked.
     */
    public final void restartSettleDelay() {
        SettleTask task = settleTask;
        if (task != null) {
            settleHandler.removeCallbacks(task);
        }
        settling = false;
        settling = false;
        long delay = session.sessionConfig.getLong(Constants.DELAY_PLAYBACK_SETTLE);
        if (0L < delay) {
            settling = true;
            SettleTask newTask = settleTask = new SettleTask();
            settleHandler.postDelayed(newTask, delay);
        }
    }

    /**
     * Config keys and event codes used by the tracker.
     */
    private static class Constants {
        static final int LEGACYTYPE_URLEVENT = 2;

        static final int EVENT_IPOPEN                 = 251;

        static final String MSG_ERROR_DOMAIN_PARSE       = "Can not get domain from url";

        static final String STALL_SAMPLING_PERIOD        = "stall_sampling_period";

        static final int EVENT_POSITIONCHANGE         = 551;

        static final int EVENT_URLEVENT               = 125;

        static final String SETTLE_HANDLER_THREAD_NAME = "SettleHandlerThread";

        static final int   EVENT_STALL                  = 187;

        static final String DELAY_PLAYBACK_SETTLE        = "delay_playback_settle";

        static final int EVENT_AUDIO_RESTORED = 292;
        static final int EVENT_VIDEO_RESTORED = 291;

        static final String OFFSETDRIFT = "offsetdrift";

        static final int EVENT_STALL_RECOVERED                  = 188;

        static final String ASSETS_USER_ID                       = "assets_user_id";

        static final String RE_IPV4 = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]"
            + "\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

        static final int EVENT_ADAPTIVE_ATTR = 304;
    }

    /**
     * Posted on the shared settle thread by restartSettleDelay, and ends the settle window when it
     * runs.
     */
    public class SettleTask implements Runnable {
        public SettleTask() {
        }

        @Override
        public void run() {
            PlaybackTracker.this.settling = false;
        }
    }
}
