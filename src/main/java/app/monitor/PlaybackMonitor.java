/*
 * Turns player callbacks for one playback session into numbered monitoring events, and returns a
 * Status for each call. The constructor builds five collaborators and gives each a back-reference
 * to this monitor: the tracker, the sender, the metadata manager, the error handler and the
 * heartbeat. Most report methods read and change the public fields of these collaborators
 * directly, then build an event through EventsFactory and pass it to the EventDispatcher
 * singleton. A session normally runs from a playback request to source loaded and an audio or
 * video start, then through pauses, seeks, rate changes, errors and progress, and ends with a stop
 * or data complete. Several methods return ERROR, or do nothing, when called outside that order.
 * Every event carries the four values from getStateParams, so the tracker's active flag, media
 * type and source offset shape each payload.
 */
package app.monitor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.util.Utils;

import com.lannebex.vdc.EventsFactory;
import com.lannebex.vdc.Monitor.DeliveryType;
import com.lannebex.vdc.Monitor.EndCause;
import com.lannebex.vdc.Monitor.GenericAttributeKey;
import com.lannebex.vdc.Monitor.IdentifiedType;
import com.lannebex.vdc.Monitor.LoadErrorType;
import com.lannebex.vdc.Monitor.MediaType;
import com.lannebex.vdc.Monitor.PlaybackErrorType;
import com.lannebex.vdc.Monitor.Severity;
import com.lannebex.vdc.Monitor.StartCause;
import com.lannebex.vdc.Monitor.Status;
import com.lannebex.vdc.Monitor.StreamFunction;
import com.lannebex.vdc.Monitor.StreamType;
import com.lannebex.vdc.MonitorUtils;
import com.lannebex.vdc.Profile;
import com.lannebex.vdc.Rate;
import com.lannebex.vdc.SendEvent;

import java.util.Hashtable;
import java.util.Map;

public final class PlaybackMonitor
{

    /**
     * Holds the delta passed to the latest playback request, not a wall-clock time.
     * reportGenericAttributes uses it as the offset of each attribute event it sends.
     */
    public long requestTimeMs = 0L;
    public Context context;
    public ConfigStore sessionConfig;

    /**
     * The constructor creates these collaborators once, and this class never replaces them. The
     * report methods below change their public fields directly instead of calling setters.
     */
    public EventSender dataState;
    public MetadataManager metadataState;
    public PlaybackErrorHandler errorState;
    public PlaybackTracker playbackState;
    public Profile profile;
    /**
     * Boxed flag set to false in the constructor. reportSourceLoaded sets it to true and
     * reportDataComplete sets it back to false. reportDataComplete and reportLoadError return
     * ERROR while it is false.
     */
    public Boolean active;
    public Heartbeat heartbeat;
    /**
     * Copied into slot 3 of every state array for an active tracker, and into the second value of
     * each recording event. This ties the events to this monitor.
     */
    public final int instanceId;

    public PlaybackMonitor(Context ctx, int id, StreamFunction stream, ConfigStore config, Profile profile) {
        this.context = ctx;
        this.instanceId = id;
        active = false;
        sessionConfig = config;
        this.profile = profile;

        // Each collaborator receives this monitor while it is still being built. Context, config
        // and profile are already assigned at that point, but a collaborator created earlier in
        // this sequence cannot yet reach the ones created after it.
        this.playbackState = new PlaybackTracker(ctx, this);
        this.dataState = new EventSender(ctx, this);
        this.metadataState = new MetadataManager(ctx, this);
        this.errorState = new PlaybackErrorHandler(ctx, this);
        heartbeat  = new Heartbeat(ctx, this);

    }

        /**
         * Passes every argument unchanged to the tracker, which keeps the progress accounting and
         * chooses the returned status.
         */
        public Status reportProgress(long delta, long duration, long audioPTS, boolean audioPlaying, long videoTimeStamp, long videoPTS, long datenow, long avErrors, StreamType streamType, long playbackWidth, long playbackHeight, long playSessionStartTimeMs) {
            return playbackState.reportProgress(delta, duration, audioPTS, audioPlaying, videoTimeStamp, videoPTS, datenow, avErrors, streamType, playbackWidth, playbackHeight, playSessionStartTimeMs);
        }

        /**
         * Delegates to the tracker's stopPlayback. reportPlaybackRequest also calls that method to
         * end a playback that is still active when a new request arrives.
         */
        public Status reportPlaybackStopped(long duration, long delta, EndCause cause, long at) {
            return playbackState.stopPlayback(duration, delta, cause, at);
        }

        /**
         * Sends event 258 with the video and audio buffered ranges. Each non-empty argument is
         * expected in start:end form and is split on the colon. Parts that do not parse become 0
         * through parseLongOrZero, and a null or empty argument leaves both of its bounds at 0.
         * For example, video "100:900" with no audio gives the payload 100, 900, 0, 0.
         */
        public Status reportRange(String video, String audio, long delta) {
            EventSender sender = this.dataState;
            long audioStart = 0L;
            long videoStart;
            long videoEnd;
            if (!TextUtils.isEmpty(video)) {
                String[] parts = video.split(":");
                videoStart = MonitorUtils.parseLongOrZero(parts[0]);
                videoEnd = MonitorUtils.parseLongOrZero(parts[1]);
            } else {
                videoStart = 0L;
                videoEnd = 0L;
            }
            long audioEnd;
            if (!TextUtils.isEmpty(audio)) {
                String[] parts = audio.split(":");
                audioStart = MonitorUtils.parseLongOrZero(parts[0]);
                audioEnd = MonitorUtils.parseLongOrZero(parts[1]);
            } else {
                audioEnd = 0L;
            }
            PlaybackMonitor monitor = sender.session;
            // The event is stamped with the current time shifted by delta; no caller-supplied
            // media time is used. The payload order is video start, video end, audio start, audio
            // end.
            EventDispatcher.getInstance().dispatch(EventsFactory.createEventNowWithOffset(sender.context, monitor.sessionConfig, 258, new long[]{videoStart, videoEnd, audioStart, audioEnd}, monitor.getStateParams(), delta));
            return Status.OK;
        }

        /**
         * A rate event is sent only when the new rate differs from the stored playbackSpeed. The
         * check is exact float equality, so calling twice with 1.0 skips the second call as a
         * duplicate and returns OK.
         */
        public Status reportPlaybackAccelerated(long timeMs, long bufferTimeMs, float rate, long delta) {
            PlaybackTracker tracker = this.playbackState;
            if (tracker.playbackSpeed == rate) {
                EventLogger.logDebug(tracker.context, tracker.session.sessionConfig, EventLogger.callerMethodName(), new String[]{"skip duplicated call"});
            } else {
                // A zero rate sends nothing and leaves both the speed and the position unchanged,
                // but it still reaches the ERROR return below.
                if (rate != 0.0F) {
                    // flushProgress runs while playbackSpeed still holds the previous rate, before
                    // the rate event is sent and before the new speed is stored.
                    tracker.flushProgress();
                    // The payload is the size of the rate as a truncated percentage: 1.5 gives 150
                    // and -2.0 gives 200. The direction goes into the event number instead: 374
                    // for a positive rate and 375 for a negative one.
                    long percent = Math.abs((long) (100.0F * rate));
                    EventDispatcher dispatcher;
                    SendEvent event;
                    if (rate > 0.0F) {
                        dispatcher = EventDispatcher.getInstance();
                        PlaybackMonitor monitor = tracker.session;
                        event = EventsFactory.createEventWithOffset(tracker.context, monitor.sessionConfig, 374, timeMs, new long[]{percent}, monitor.getStateParams(), delta);
                    } else {
                        dispatcher = EventDispatcher.getInstance();
                        PlaybackMonitor monitor = tracker.session;
                        event = EventsFactory.createEventWithOffset(tracker.context, monitor.sessionConfig, 375, timeMs, new long[]{percent}, monitor.getStateParams(), delta);
                    }
                    dispatcher.dispatch(event);
                    // The drift check runs before lastMediaTime is overwritten with the new buffer
                    // position. Storing playbackSpeed last makes the duplicate check above compare
                    // later calls against this rate.
                    tracker.checkOffsetDrift(timeMs, bufferTimeMs);
                    tracker.lastMediaTime = bufferTimeMs;
                    tracker.playbackSpeed = rate;
                }
                if (rate == 0.0F) {
                    return Status.ERROR;
                }
            }
            return Status.OK;
        }

        public Status reportPlaybackPaused(long timeMs, long mediaTimeMs, long delta) {
            PlaybackTracker tracker = this.playbackState;
            // Only a playback that has started and is not paused can pause. Repeated pause calls,
            // and pauses before the start, are ignored and still return OK.
            if (tracker.started && !tracker.paused) {
                EventLogger.logInfo(tracker.context, tracker.session.sessionConfig, "Event add: playback_paused", new String[]{Utils.concatStringLong("time_ms=", mediaTimeMs)});
                PlaybackMonitor monitor = tracker.session;
                EventDispatcher.getInstance().dispatch(EventsFactory.createEventWithOffset(tracker.context, monitor.sessionConfig, 369, timeMs, new long[]{0L, mediaTimeMs}, monitor.getStateParams(), delta));
                tracker.checkOffsetDrift(timeMs, mediaTimeMs);
                tracker.lastMediaTime = mediaTimeMs;
                tracker.paused = true;
                // stallStartTime records when the pause began. reportPlaybackResumed adds the gap
                // to stallTotalMs, and reportPlaybackError ignores errors while this value is
                // non-zero.
                tracker.stallStartTime = timeMs;
            }
            return Status.OK;
        }

        public Status reportPlaybackResumed(long timeMs, long mediaTimeMs, long delta) {
            PlaybackTracker tracker = this.playbackState;
            // Only a paused playback can resume. A resume without a pause does nothing and returns
            // OK.
            if (tracker.started && tracker.paused) {
                long pauseStart = tracker.stallStartTime;
                // A zero start time means no pause time was recorded, so nothing is added. For
                // example, a pause at 10000 and a resume at 13500 add 3500 ms to stallTotalMs.
                if (0L < pauseStart) {
                    tracker.stallTotalMs = timeMs - pauseStart + tracker.stallTotalMs;
                }
                tracker.stallStartTime = 0L;
                tracker.lastPlayTime = timeMs;
                tracker.paused = false;
                tracker.lastPlayTime = timeMs;
                // Both per-stream flags are cleared here. reportAudioResumed and
                // reportVideoResumed then start again from false when they decide whether both
                // streams are back.
                tracker.audioStalled = false;
                tracker.videoStalled = false;
                // Progress is flushed before the resume event. reportPositionChange then receives
                // the new media time while lastMediaTime still holds the position from before the
                // pause.
                tracker.flushProgress();
                EventLogger.logInfo(tracker.context, tracker.session.sessionConfig, "Event add: playback_resumed", new String[]{Utils.concatStringLong("time_ms=", mediaTimeMs)});
                PlaybackMonitor monitor = tracker.session;
                EventDispatcher.getInstance().dispatch(EventsFactory.createEventWithOffset(tracker.context, monitor.sessionConfig, 373, timeMs, new long[]{0L, mediaTimeMs}, monitor.getStateParams(), delta));
                tracker.reportPositionChange(timeMs, mediaTimeMs);
                tracker.lastMediaTime = mediaTimeMs;
            }
            return Status.OK;
        }

        public Status reportSeek(long timeMs, long bufferTimeMs, long delta) {
            PlaybackTracker tracker = this.playbackState;
            // A seek to the position already held in lastMediaTime is treated as a duplicate and
            // skipped. That field is also updated by pause, rate, track, resolution and
            // consumption-method calls, so a seek can match a value set by any of them.
            if (tracker.lastMediaTime == bufferTimeMs) {
                EventLogger.logDebug(tracker.context, tracker.session.sessionConfig, EventLogger.callerMethodName(), new String[]{"skip duplicated call"});
            } else {
                Log.i("i0", "[pause/seek] seek " + bufferTimeMs);
                tracker.lastPlayTime = timeMs;
                tracker.flushProgress();
                EventLogger.logInfo(tracker.context, tracker.session.sessionConfig, "Event add: playback_seek", new String[]{Utils.concatStringLong("time_ms=", bufferTimeMs)});
                PlaybackMonitor monitor = tracker.session;
                // Unlike pause and resume, the seek event is stamped with the current time plus
                // delta rather than with timeMs. reportPositionChange still receives timeMs.
                EventDispatcher.getInstance().dispatch(EventsFactory.createEventNowWithOffset(tracker.context, monitor.sessionConfig, 376, new long[]{0L, bufferTimeMs}, monitor.getStateParams(), delta));
                tracker.reportPositionChange(timeMs, bufferTimeMs);
                tracker.lastMediaTime = bufferTimeMs;
            }
            return Status.OK;
        }

        /**
         * Only writes a log line. No event is sent, no state changes, and OK is always returned.
         */
        public Status reportStopRequested(long time) {
            PlaybackTracker tracker = this.playbackState;
            EventLogger.logInfo(tracker.context, tracker.session.sessionConfig, "playback_stop_requested (not currently supported)", new String[]{""});
            return Status.OK;
        }

        /**
         * Requires a started playback; otherwise it returns ERROR without sending an event.
         * packLanguageCode packs the track language into two longs. These replace the codes stored
         * at audio start, and both go into event 130 after a leading zero.
         */
        public Status reportAudioTrack(long timeMs, String track, long delta) {
            PlaybackTracker tracker = this.playbackState;
            Status status = Status.ERROR;
            if (tracker.started) {
                tracker.lastMediaTime = timeMs;
                tracker.languageCodes = MonitorUtils.packLanguageCode(track);
                PlaybackMonitor monitor = tracker.session;
                EventDispatcher.getInstance().dispatch(EventsFactory.createEventNowWithOffset(tracker.context, monitor.sessionConfig, 130, new long[]{0L, tracker.languageCodes[0], tracker.languageCodes[1]}, monitor.getStateParams(), delta));
                status = Status.OK;
            }
            return status;
        }

        /**
         * Width and height are validated first. Invalid values are logged and return ERROR. Valid
         * values are clamped with clampCounter, and event 129 is sent only once playback has
         * started. Valid values before the start return ERROR without a log line.
         */
        public Status reportResolution(long timeMs, int width, int height, long delta) {
            PlaybackTracker tracker = this.playbackState;
            long playbackWidth = width;
            long playbackHeight = height;
            Status status;
            if (!MonitorValidator.validateRangeValues(playbackWidth, playbackHeight)) {
                EventLogger.logWrongParams(EventLogger.callerMethodName(), Utils.concatStringLong("timeMs:", timeMs), Utils.concatStringLong("playbackWidth:", playbackWidth), Utils.concatStringLong("playbackHeight:", playbackHeight));
                status = Status.ERROR;
            } else {
                long clampedWidth = MonitorUtils.clampCounter(playbackWidth);
                long clampedHeight = MonitorUtils.clampCounter(playbackHeight);
                status = Status.ERROR;
                if (tracker.started) {
                    PlaybackMonitor monitor = tracker.session;
                    EventDispatcher.getInstance().dispatch(EventsFactory.createEventNowWithOffset(tracker.context, monitor.sessionConfig, 129, new long[]{0L, clampedWidth, clampedHeight}, monitor.getStateParams(), delta));
                    tracker.lastMediaTime = timeMs;
                    status = Status.OK;
                }
            }
            return status;
        }

        /**
         * Closes the data phase opened by reportSourceLoaded. It returns ERROR unless the monitor
         * is active. On success it clears both active and recordingId, so a second call returns
         * ERROR until another source is loaded.
         */
        public Status reportDataComplete(long delta) {
            EventSender sender = this.dataState;
            Status status;
            if (!sender.session.active) {
                status = Status.ERROR;
            } else {
                EventLogger.logInfo(sender.context, sender.session.sessionConfig, "data_complete", new String[]{Utils.newBuilder("method=").append(sender.session.playbackState.deliveryType).toString()});
                DeliveryType deliveryType = sender.session.playbackState.deliveryType;
                long method;
                // A null delivery type is sent as method 0 in the payload of event 142.
                if (deliveryType != null) {
                    method = deliveryType.getValue();
                } else {
                    method = 0L;
                }
                // The recording event depends on the tracker's media type ordinal. Ordinal 1 sends
                // 311, ordinal 6 sends 394, and any other ordinal sends none. The payload is the
                // FNV hash of the recording id, the instance id and two zeros. These events pair
                // with 309/310 and 392/393 sent by reportSourceLoaded.
                if (sender.recordingId != null) {
                    int ordinal = sender.session.playbackState.mediaType.ordinal();
                    if (ordinal != 1) {
                        if (ordinal == 6) {
                            EventDispatcher dispatcher = EventDispatcher.getInstance();
                            Context ctx = sender.context;
                            ConfigStore config = sender.session.sessionConfig;
                            long[] values = new long[4];
                            values[0] = MonitorUtils.fnvHash(sender.recordingId);
                            PlaybackMonitor monitor = sender.session;
                            values[1] = monitor.instanceId;
                            values[2] = 0L;
                            values[3] = 0L;
                            dispatcher.dispatch(EventsFactory.createEventNowWithOffset(ctx, config, 394, values, monitor.getStateParams(), delta));
                        }
                    } else {
                        EventDispatcher dispatcher = EventDispatcher.getInstance();
                        Context ctx = sender.context;
                        ConfigStore config = sender.session.sessionConfig;
                        long[] values = new long[4];
                        values[0] = MonitorUtils.fnvHash(sender.recordingId);
                        PlaybackMonitor monitor = sender.session;
                        values[1] = monitor.instanceId;
                        values[2] = 0L;
                        values[3] = 0L;
                        dispatcher.dispatch(EventsFactory.createEventNowWithOffset(ctx, config, 311, values, monitor.getStateParams(), delta));
                    }
                }
                // Event 142 carries the delivery method, a zero and the sender's URL id. It is
                // sent whether or not a recording event went out.
                EventDispatcher.getInstance().dispatch(EventsFactory.createEventNowWithOffset(sender.context, sender.session.sessionConfig, 142, new long[]{method, 0L, sender.getUrlId()}, sender.session.getStateParams(), delta));
                sender.recordingId = null;
                sender.session.active = false;
                status = Status.OK;
            }
            return status;
        }

        /**
         * The log line is written before the state check, so rejected calls are logged as well.
         */
        public Status reportAudioStarted(long timeMs, long presentationTime, String language, long delta) {
            PlaybackTracker tracker = this.playbackState;
            EventLogger.logInfo(tracker.context, tracker.session.sessionConfig, "Event add: playback_started_audio", new String[]{Utils.concatStringLong("time_ms=", presentationTime), Utils.newBuilder("start_cause=").append(tracker.startCause).toString(), Utils.concatPair("language=", language)});
            Status status = Status.OK;
            // Only the first start of an active playback counts. A second start, or a start before
            // any request made the tracker active, returns ERROR after the log line.
            if (tracker.active && !tracker.started) {
                // maxPlayTime is the start time corrected by delta, and the first payload value is
                // its distance from the baseTime set at the request. For example, a request at
                // 1000 with delta 0, then an audio start at 3500 with delta 200, gives maxPlayTime
                // 3300 and a startup value of 2300.
                tracker.maxPlayTime = timeMs - delta;
                tracker.languageCodes = MonitorUtils.packLanguageCode(language);
                PlaybackMonitor monitor = tracker.session;
                EventDispatcher.getInstance().dispatch(EventsFactory.createEventWithOffset(tracker.context, monitor.sessionConfig, 128, timeMs, new long[]{tracker.maxPlayTime - tracker.baseTime, tracker.languageCodes[0], tracker.languageCodes[1]}, monitor.getStateParams(), delta));
                tracker.audioStalled = true;
                // When shouldReport(false) returns true, startPlayback runs and its status becomes
                // the result. Otherwise OK is returned, and only event 128 has been sent.
                if (tracker.shouldReport(false)) {
                    status = tracker.startPlayback(timeMs, presentationTime, delta);
                }
            } else {
                status = Status.ERROR;
            }
            return status;
        }

        /**
         * Follows the same pattern as audio start but also takes a resolution. Invalid dimensions
         * are logged and end in ERROR. Valid ones are clamped and logged. The event and the start
         * logic run only for an active playback that has not yet started, and any other path falls
         * through to the ERROR assignment at the end.
         */
        public Status reportVideoStarted(long timeMs, long presentationTime, int width, int height, long delta) {
            PlaybackTracker tracker = this.playbackState;
            long playbackWidth = width;
            long playbackHeight = height;
            Status status;
            if (!MonitorValidator.validateRangeValues(playbackWidth, playbackHeight)) {
                EventLogger.logWrongParams(EventLogger.callerMethodName(), Utils.concatStringLong("timeMs:", presentationTime), Utils.concatStringLong("playbackWidth:", playbackWidth), Utils.concatStringLong("playbackHeight:", playbackHeight));
            } else {
                long clampedWidth = MonitorUtils.clampCounter(playbackWidth);
                long clampedHeight = MonitorUtils.clampCounter(playbackHeight);
                EventLogger.logInfo(tracker.context, tracker.session.sessionConfig, "Event add: playback_started_video", new String[]{Utils.concatStringLong("time_ms=", presentationTime), Utils.newBuilder("start_cause=").append(tracker.startCause).toString(), Utils.concatStringLong("playback_width=", clampedWidth), Utils.concatStringLong("playback_height=", clampedHeight)});
                status = Status.OK;
                if (tracker.active && !tracker.started) {
                    // stallBaseTime takes the delta-corrected start time. The first payload value,
                    // timeMs minus baseTime minus delta, equals stallBaseTime minus baseTime, the
                    // same startup measure that audio start sends.
                    tracker.stallBaseTime = timeMs - delta;
                    PlaybackMonitor monitor = tracker.session;
                    EventDispatcher.getInstance().dispatch(EventsFactory.createEventWithOffset(tracker.context, monitor.sessionConfig, 127, timeMs, new long[]{timeMs - tracker.baseTime - delta, clampedWidth, clampedHeight}, monitor.getStateParams(), delta));
                    tracker.videoStalled = true;
                    // Passes true where audio passes false. The status from startPlayback, or OK
                    // when it is not called, is returned at once inside this branch.
                    if (tracker.shouldReport(true)) {
                        status = tracker.startPlayback(timeMs, presentationTime, delta);
                    }
                    return status;
                }
            }
            status = Status.ERROR;
            return status;
        }

        /**
         * Sets the audio flag, then reports according to the stream type ordinal. Elapsed time is
         * measured from lastPlayTime and set to zero when timeMs is earlier. Before the start, or
         * with a null stream type, nothing happens; OK is returned in every case.
         */
        public Status reportAudioResumed(long timeMs, long mediaTimeMs, long delta) {
            PlaybackTracker tracker = this.playbackState;
            if (tracker.started) {
                tracker.audioStalled = true;
                long elapsed = timeMs - tracker.lastPlayTime;
                if (elapsed < 0L) {
                    elapsed = 0L;
                }
                StreamType streamType = tracker.streamType;
                if (streamType != null) {
                    int ordinal = streamType.ordinal();
                    // Ordinal 0 reports audio restoration, stream state and position together.
                    // Ordinal 2 reports audio restoration every time, but stream state and
                    // position only when the video flag is already set. So with both streams,
                    // whichever resume call comes second sends them.
                    if (ordinal != 0) {
                        if (ordinal == 2) {
                            tracker.reportAudioRestored(elapsed, delta);
                            if (tracker.videoStalled) {
                                tracker.reportStreamState(timeMs, elapsed);
                                tracker.reportPositionChange(timeMs, mediaTimeMs);
                                tracker.lastMediaTime = mediaTimeMs;
                            }
                        }
                    } else {
                        tracker.reportAudioRestored(elapsed, delta);
                        tracker.reportStreamState(timeMs, elapsed);
                        tracker.reportPositionChange(timeMs, mediaTimeMs);
                        tracker.lastMediaTime = mediaTimeMs;
                    }
                }
            }
            return Status.OK;
        }

        /**
         * Mirrors reportAudioResumed with the roles swapped. Ordinal 1 reports video restoration,
         * stream state and position at once. Ordinal 2 sends the shared state and position only
         * when the audio flag is already set.
         */
        public Status reportVideoResumed(long timeMs, long mediaTimeMs, long delta) {
            PlaybackTracker tracker = this.playbackState;
            if (tracker.started) {
                tracker.videoStalled = true;
                long elapsed = timeMs - tracker.lastPlayTime;
                if (elapsed < 0L) {
                    elapsed = 0L;
                }
                StreamType streamType = tracker.streamType;
                if (streamType != null) {
                    int ordinal = streamType.ordinal();
                    if (ordinal != 1) {
                        if (ordinal == 2) {
                            tracker.reportVideoRestored(elapsed, delta);
                            if (tracker.audioStalled) {
                                tracker.reportStreamState(timeMs, elapsed);
                                tracker.reportPositionChange(timeMs, mediaTimeMs);
                                tracker.lastMediaTime = mediaTimeMs;
                            }
                        }
                    } else {
                        tracker.reportVideoRestored(elapsed, delta);
                        tracker.reportStreamState(timeMs, elapsed);
                        tracker.reportPositionChange(timeMs, mediaTimeMs);
                        tracker.lastMediaTime = mediaTimeMs;
                    }
                }
            }
            return Status.OK;
        }

        /**
         * Returns ERROR without a log line while inactive. It logs and returns ERROR for a type
         * and reason that fail validation. Otherwise it returns OK even when nothing was sent.
         */
        public Status reportLoadError(LoadErrorType loadErrorType, long reason, long delta) {
            EventSender sender = this.dataState;
            if (sender.session.active) {
                if (MonitorValidator.validateLoadError(loadErrorType, reason)) {
                    long clampedReason = MonitorUtils.clampCounter(reason);
                    // These five types are sent as event 145 with the clamped reason, the type
                    // value and the URL id, but not while the tracker is settling. DATA_OVERRUN
                    // and DATA_UNDERRUN go to the sender's delivery and underrun events. Any other
                    // valid type sends nothing.
                    if (loadErrorType != LoadErrorType.SERVER_RESPONSE && loadErrorType != LoadErrorType.NO_CONNECTION
                            && loadErrorType != LoadErrorType.USER_ABORT && loadErrorType != LoadErrorType.SYSTEM_RESOURCE
                            && loadErrorType != LoadErrorType.OTHER) {
                        if (loadErrorType == LoadErrorType.DATA_OVERRUN) {
                            sender.sendDeliveryEvent(sender.session.playbackState.deliveryType, delta);
                        } else if (loadErrorType == LoadErrorType.DATA_UNDERRUN) {
                            sender.sendUnderrunEvent(sender.session.playbackState.deliveryType, delta);
                        }
                    } else {
                        PlaybackMonitor monitor = sender.session;
                        if (!monitor.playbackState.settling) {
                            EventLogger.logInfo(sender.context, monitor.sessionConfig, "Event add: data_load_error", new String[]{"type=" + loadErrorType + "reason=" + clampedReason});
                            EventDispatcher.getInstance().dispatch(EventsFactory.createEventNowWithOffset(sender.context, sender.session.sessionConfig, 145, new long[]{clampedReason, loadErrorType.getValue(), sender.getUrlId()},
                                    sender.session.getStateParams(), delta));
                        }
                    }
                    return Status.OK;
                }
                EventLogger.logWrongParams(EventLogger.callerMethodName(), "type:" + loadErrorType, Utils.concatStringLong("reason:", reason));
            }
            return Status.ERROR;
        }

        /**
         * After validation, it records the media type and sends pending metadata for that type. It
         * then updates the tracker source and the recording id, sends the recording events and
         * reports the attributes. Finally it sets active and returns the status of the sender's
         * start event.
         */
        public Status reportSourceLoaded(IdentifiedType identifiedType, String identifier, MediaType mediaType, String recordingId, Map attributes, long delta) {
            EventSender sender = this.dataState;
            Status status;
            if (!MonitorValidator.validateIdentifiedMedia(identifiedType, identifier, mediaType, attributes)) {
                EventLogger.logWrongParams(EventLogger.callerMethodName(), "identifiedType:" + identifiedType, Utils.concatPair("identifier:", identifier), "mediaType:" + mediaType,
                        Utils.concatPair("recordingId:", recordingId), Utils.concatStringLong("offset:", delta));
                status = Status.ERROR;
            } else {
                PlaybackMonitor owner = sender.session;
                owner.playbackState.mediaType = mediaType;
                MetadataManager metadata = owner.metadataState;
                // Pending metadata is sent now that the media type is set on the tracker.
                // reportPlaybackRequest resets pendingMetadata to an empty Hashtable on each
                // request.
                metadata.sendMetadata(metadata.pendingMetadata, mediaType);
                sender.session.playbackState.setSource(identifier, identifiedType);
                // recordingId is stored before the null check. A load without a recording id
                // therefore also stops reportDataComplete from sending its closing recording
                // event.
                sender.recordingId = recordingId;
                // Media type ordinal 1 sends 309 then 310, and ordinal 6 sends 392 then 393. Both
                // events of a pair carry identical payloads built from the hash and the instance
                // id. Other ordinals send no recording event.
                if (recordingId != null) {
                    int ordinal = mediaType.ordinal();
                    EventDispatcher holderDispatcher;
                    SendEvent event;
                    if (ordinal != 1) {
                        if (ordinal == 6) {
                            EventDispatcher dispatcher = EventDispatcher.getInstance();
                            Context ctx = sender.context;
                            ConfigStore config = sender.session.sessionConfig;
                            long[] values = new long[4];
                            values[0] = MonitorUtils.fnvHash(recordingId);
                            PlaybackMonitor monitor = sender.session;
                            values[1] = monitor.instanceId;
                            values[2] = 0L;
                            values[3] = 0L;
                            dispatcher.dispatch(EventsFactory.createEventNowWithOffset(ctx, config, 392, values, monitor.getStateParams(), delta));
                            holderDispatcher = EventDispatcher.InstanceHolder.INSTANCE;
                            Context nextCtx = sender.context;
                            ConfigStore nextConfig = sender.session.sessionConfig;
                            long[] nextValues = new long[4];
                            nextValues[0] = MonitorUtils.fnvHash(recordingId);
                            PlaybackMonitor nextMonitor = sender.session;
                            nextValues[1] = nextMonitor.instanceId;
                            nextValues[2] = 0L;
                            nextValues[3] = 0L;
                            event = EventsFactory.createEventNowWithOffset(nextCtx, nextConfig, 393, nextValues, nextMonitor.getStateParams(), delta);
                            holderDispatcher.dispatch(event);
                        }
                    } else {
                        EventDispatcher dispatcher = EventDispatcher.getInstance();
                        Context ctx = sender.context;
                        ConfigStore config = sender.session.sessionConfig;
                        long[] values = new long[4];
                        values[0] = MonitorUtils.fnvHash(recordingId);
                        PlaybackMonitor monitor = sender.session;
                        values[1] = monitor.instanceId;
                        values[2] = 0L;
                        values[3] = 0L;
                        dispatcher.dispatch(EventsFactory.createEventNowWithOffset(ctx, config, 309, values, monitor.getStateParams(), delta));
                        holderDispatcher = EventDispatcher.InstanceHolder.INSTANCE;
                        Context nextCtx = sender.context;
                        ConfigStore nextConfig = sender.session.sessionConfig;
                        long[] nextValues = new long[4];
                        nextValues[0] = MonitorUtils.fnvHash(recordingId);
                        PlaybackMonitor nextMonitor = sender.session;
                        nextValues[1] = nextMonitor.instanceId;
                        nextValues[2] = 0L;
                        nextValues[3] = 0L;
                        event = EventsFactory.createEventNowWithOffset(nextCtx, nextConfig, 310, nextValues, nextMonitor.getStateParams(), delta);
                        holderDispatcher.dispatch(event);
                    }
                }
                // The status from reportGenericAttributes is ignored, so an attribute map that
                // fails validation is only logged and does not stop the load.
                if (attributes != null) {
                    sender.session.reportGenericAttributes(attributes);
                }
                // From here on, reportLoadError and reportDataComplete accept calls for this
                // source.
                sender.session.active = true;
                PlaybackTracker tracker = sender.session.playbackState;
                status = sender.sendStartEvent(tracker.consumptionMethod, tracker.deliveryType, delta);
            }
            return status;
        }

        /**
         * After validation, any playback still active is stopped with TERMINATED_BY_START.
         * Tracker, error and metadata state are then reset, and the request is stored before
         * reportSourceStatus produces the returned status.
         */
        public Status reportPlaybackRequest(long timeMs, IdentifiedType identifiedType, String identifier, DeliveryType deliveryType, MediaType mediaType, StreamType streamType, StartCause cause, String recordingId, String secondaryId, Map attributes, Map metadata, long delta) {
            PlaybackTracker tracker = this.playbackState;
            Status status;
            if (!MonitorValidator.validatePlaybackEvent(identifiedType, identifier, deliveryType, mediaType, streamType, cause, attributes)) {
                EventLogger.logWrongParams(EventLogger.callerMethodName(), "identifiedType:" + identifiedType, Utils.concatPair("identifier:", identifier), "method:" + deliveryType, "mediaType:" + mediaType,
                        "streamType:" + streamType, "startCause:" + cause);
                status = Status.ERROR;
            } else {
                if (tracker.active) {
                    tracker.stopPlayback(timeMs, tracker.lastMediaTime, EndCause.TERMINATED_BY_START, delta);
                }
                tracker.setActive(true);
                // baseTime is the request time corrected by delta. The audio and video start
                // events measure their startup time from this origin.
                tracker.baseTime = timeMs - delta;
                // resetCounters runs only when the tracker is not marked started. The error fields
                // assigned just below are cleared on every request either way.
                if (!tracker.started) {
                    tracker.session.errorState.resetCounters();
                }
                tracker.consumptionMethod = "UNKNOWN";
                PlaybackMonitor monitor = tracker.session;
                monitor.dataState.recordingId = recordingId;
                PlaybackErrorHandler errors = monitor.errorState;
                errors.noServiceSent = false;
                errors.lastReportTime = 0L;
                errors.pendingCount = 0;
                errors.pendingSeconds = 0;
                errors.errorTotal = 0;
                errors.errorSeconds = 0;
                // New maps are created so that neither pending nor sent metadata from the previous
                // playback carries into this one.
                monitor.metadataState.pendingMetadata = new Hashtable<>();
                tracker.session.metadataState.sentMetadata = new Hashtable<>();
                EventLogger.logInfo(tracker.context, tracker.session.sessionConfig, "Event add: playback_request", new String[]{""});
                // Stores delta, not timeMs, so later generic attribute events use the request's
                // offset.
                tracker.session.requestTimeMs = delta;
                tracker.startCause = cause;
                tracker.streamType = streamType;
                tracker.mediaType = mediaType;
                tracker.deliveryType = deliveryType;
                tracker.setSource(identifier, identifiedType);
                // fails on a null stream type
                streamType.ordinal();
                tracker.pendingEvent = null;
                // Metadata passed with the request is sent only after the maps are reset and the
                // new media type is stored.
                tracker.session.metadataState.sendMetadata(metadata, mediaType);
                status = tracker.reportSourceStatus(timeMs, delta, identifiedType, identifier, recordingId, secondaryId, attributes);
            }
            return status;
        }

        /**
         * timeMs appears only in the log line for an invalid map. A valid map goes to sendMetadata
         * with the tracker's current media type, and the result of that call is returned.
         */
        public Status reportMetadata(long timeMs, Map entries) {
            PlaybackTracker tracker = this.playbackState;
            Status status;
            if (!MonitorValidator.validateMetadata(entries)) {
                EventLogger.logWrongParams(EventLogger.callerMethodName(), Utils.concatStringLong("timeMs:", timeMs), "metadata: null");
                status = Status.ERROR;
            } else {
                status = tracker.session.metadataState.sendMetadata(entries, tracker.mediaType);
            }
            return status;
        }

        /**
         * The method is stored before reportUrlEvent is called with it, so the tracker field and
         * the event agree. reportSourceLoaded later passes the stored value to sendStartEvent, and
         * each request resets it to "UNKNOWN".
         */
        public Status reportConsumptionMethod(long timeMs, String consumptionMethod, long delta) {
            PlaybackTracker tracker = this.playbackState;
            Status status;
            if (!MonitorValidator.validateConsumptionMethod(consumptionMethod)) {
                EventLogger.logWrongParams(EventLogger.callerMethodName(), Utils.concatStringLong("timeMs:", timeMs), Utils.concatPair("consumptionMethod:", consumptionMethod));
                status = Status.ERROR;
            } else {
                tracker.lastMediaTime = timeMs;
                tracker.reportUrlEvent(tracker.consumptionMethod = consumptionMethod, delta);
                status = Status.OK;
            }
            return status;
        }

        /**
         * For each GenericAttributeKey, the value is looked up by the enum constant and by its
         * String form, so callers may key the map either way. When both are present, the
         * enum-keyed value wins. Values go through String.valueOf, so a null value becomes "null"
         * and is hashed like any other string.
         */
        public Status reportGenericAttributes(Map attributes) {
            if(!MonitorValidator.validateGenericAttributes(attributes)) {
                EventLogger.logWrongParams(EventLogger.callerMethodName(), "genericAttributes: null or has wrong key");
                return Status.ERROR;
            }

            for (GenericAttributeKey key : GenericAttributeKey.values()) {
                String keyName = String.valueOf(key);
                if(attributes.containsKey(key) || attributes.containsKey(keyName)) {
                    String value = String.valueOf(attributes.containsKey(key)?attributes.get(key):attributes.get(keyName));
                    try {
                        // valueOf throws IllegalArgumentException when the String form does not
                        // match a constant name. That key is then logged and skipped, and the loop
                        // goes on with the next key.
                        int keyValue = GenericAttributeKey.valueOf(keyName).getValue();
                        long hash = MonitorUtils.fnvHash(value);
                        EventDispatcher dispatcher = EventDispatcher.getInstance();
                        Context ctx = this.context;
                        ConfigStore config = this.sessionConfig;
                        long[] values = new long[2];
                        values[0] = hash;
                        values[1] = keyValue;
                        // Event 420 carries the FNV hash and the numeric key, with the last
                        // request's delta as offset. The same hash and the raw value are then
                        // passed to CachedEventSender together with the argument 1.
                        dispatcher.dispatch(EventsFactory.createEventNowWithOffset(ctx, config, 420, values, this.getStateParams(), this.requestTimeMs));
                        CachedEventSender.send(this.context, 1, hash, value);
                    } catch(IllegalArgumentException exc) {
                        Log.w("c0", "genericAttribute has unsupported key");
                    }
                }
            }

            return Status.OK;
        }

        /**
         * Returns OK for any valid input, even when the error is dropped. That happens while
         * paused (stallStartTime non-zero), while settling, or after a no_service event was sent.
         */
        public Status reportPlaybackError(int reason, StreamType streamType, PlaybackErrorType playbackErrorType, int count, long offset) {
            PlaybackTracker tracker = this.playbackState;
            Status status;
            if (!MonitorValidator.validatePlaybackError(streamType, playbackErrorType, count)) {
                EventLogger.logWrongParams(EventLogger.callerMethodName(), Utils.concatStringInt("reason:", reason), "streamType:" + streamType, "playbackErrorType:" + playbackErrorType,
                        Utils.concatStringInt("count:", count), Utils.concatStringLong("offset:", offset));
                status = Status.ERROR;
            } else {
                if (tracker.stallStartTime == 0L && !tracker.settling) {
                    PlaybackErrorHandler errors = tracker.session.errorState;
                    long now = System.currentTimeMillis();
                    if (!errors.noServiceSent) {
                        EventLogger.logInfo(errors.context, errors.session.sessionConfig, "Event add: playback_error",
                                new String[]{"reason=" + reason + " PlaybackErrorType=" + playbackErrorType});
                        // In deferred mode a single retry task is kept. The first error cancels
                        // any earlier task and posts a new one after delay_error_entry ms from the
                        // config, carrying over that task's retryPending flag. Later errors, while
                        // a task is scheduled, only set retryPending. In immediate mode no task is
                        // posted.
                        if (!errors.immediateMode) {
                            if (!errors.retryScheduled) {
                                PlaybackErrorHandler.RetryErrorTask previous = errors.retryTask;
                                boolean repeat = previous != null ? previous.retryPending : false;
                                errors.cancelCallback(errors.retryTask);
                                PlaybackErrorHandler.RetryErrorTask task = errors.retryTask = errors.new RetryErrorTask();
                                if (repeat) {
                                    task.retryPending = true;
                                }
                                long entryDelay = errors.session.sessionConfig.getLong("delay_error_entry");
                                errors.handler.postDelayed(errors.retryTask, entryDelay);
                                errors.retryScheduled = true;
                            } else {
                                PlaybackErrorHandler.RetryErrorTask task = errors.retryTask;
                                if (task != null) {
                                    task.retryPending = true;
                                }
                            }
                        }
                        PlaybackTracker errorTracker = errors.session.playbackState;
                        errorTracker.reportedStreamType = streamType;
                        // errorTotal and pendingCount grow by count on every accepted error.
                        // flushStats reads pendingCount for its periodic error event.
                        errors.errorTotal += count;
                        errors.pendingCount += count;
                        errors.lastOffset = offset;
                        // Errors are grouped into whole seconds counted from the tracker's
                        // startTimestamp. For example, lastElapsed 2300 and elapsed 2750 both fall
                        // in second 2, so count is added to pendingError. Elapsed 3100 starts
                        // second 3: it flushes and schedules a reporter after 1000 - 100 = 900 ms,
                        // the end of that second.
                        long elapsed = now - errorTracker.startTimestamp;
                        boolean sameSecond = elapsed / 1000L == errors.lastElapsed / 1000L;
                        long untilNextSecond = 1000L - elapsed % 1000L;
                        if (sameSecond) {
                            if (!errors.immediateMode) {
                                errors.pendingError += count;
                            } else {
                                // Immediate mode reports every error at once instead of adding it
                                // to pendingError.
                                errors.reportNow();
                            }
                        } else {
                            errors.lastElapsed = elapsed;
                            errors.errorSeconds++;
                            errors.pendingSeconds++;
                            errors.flush();
                            if (!errors.immediateMode) {
                                // pendingError restarts from this error's count for the new
                                // second. The reporter posted next carries this call's reason,
                                // stream type, error type and offset.
                                errors.pendingError = count;
                                errors.handler.postDelayed(new PlaybackErrorReporter(errors, reason, streamType, playbackErrorType, offset), untilNextSecond);
                            } else {
                                errors.reportNow();
                            }
                        }
                    } else {
                        EventLogger.logWarning(errors.context, errors.session.sessionConfig, "Event playback_error skipped: no_service event was sent");
                    }
                }
                status = Status.OK;
            }
            return status;
        }

        /**
         * Sets the tracker active even on a playback that has already started. The content ready
         * event 480 is sent only before the start, and carries lastMediaTime, the clamped expiry
         * and the URL id, with tsCreation as offset.
         */
        public Status reportContentReady(long expirySecs, long tsCreation) {
        Status sta;

            if(!MonitorValidator.validateExpiry(expirySecs)) {
                EventLogger.logWrongParams(EventLogger.callerMethodName(), Utils.concatStringLong("expiryTimeSecs:", expirySecs));
                sta = Status.ERROR;
            }
            else {
                long expiry = MonitorUtils.clampCounter(expirySecs);
                this.playbackState.setActive(true);
                if(!this.playbackState.started) {
                    EventLogger.logInfo(this.context, this.sessionConfig, "Event add: content_ready_to_play", new String[]{Utils.concatStringLong("expiry_time_secs=", expiry)});
                    EventDispatcher.getInstance().dispatch(EventsFactory.createEventNowWithOffset(this.context, this.sessionConfig, 480, new long[]{this.playbackState.lastMediaTime, expiry, this.dataState.getUrlId()}, this.getStateParams(), tsCreation));
                }

                sta = Status.OK;
            }

            return sta;
        }

    /**
     * The caller's code is used directly as the event number. The four data values are clamped
     * after validation, a null severity is sent as UNKNOWN, and the event time is the current
     * wall-clock time with delta as offset.
     */
    public Status reportError(int code, long data0, long data1, long data2, long data3, Severity severity, long delta) {
        if (!MonitorValidator.validateDataCodes(code, data0, data1, data2, data3)) {
            EventLogger.logWrongParams(EventLogger.callerMethodName(), Utils.concatStringInt("code:", code), Utils.concatStringLong("data0:", data0), Utils.concatStringLong("data1:", data1),
                    Utils.concatStringLong("data2:", data2), Utils.concatStringLong("data3:", data3), "severity:" + severity);
            return Status.ERROR;
        }
        long value0 = MonitorUtils.clampCounter(data0);
        long value1 = MonitorUtils.clampCounter(data1);
        long value2 = MonitorUtils.clampCounter(data2);
        long value3 = MonitorUtils.clampCounter(data3);
        Severity eventSeverity = severity == null ? Severity.UNKNOWN : severity;
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        Context ctx = this.context;
        ConfigStore config = this.sessionConfig;
        long[] values = {value0, value1, value2, value3};
        long[] state = getStateParams();
        dispatcher.dispatch(EventsFactory.createEvent(ctx, config, code, System.currentTimeMillis(), values, state, eventSeverity, delta));
        return Status.OK;
    }

    /**
     * The heartbeat is sent on every call, with force passed through. The error count and the rate
     * averages are flushed only while playback is started.
     */
    public final void flushStats(boolean force) {
        heartbeat.sendHeartbeat(this.context, force);

        if (this.playbackState.started) {
            // The pending error count is sent only when a media type is set. Ordinal 2 sends 256,
            // ordinals 3 and 5 send 402, and all others send 165. pendingCount is not cleared here.
            if (this.errorState.pendingCount > 0) {
                SendEvent event;
                EventDispatcher dispatcher;
                if (this.playbackState.mediaType != null) {
                    switch (this.playbackState.mediaType.ordinal()) {
                        case 1: {
                            dispatcher = EventDispatcher.getInstance();
                            event = EventsFactory.createEventNow(this.context, this.sessionConfig, 165, new long[]{this.errorState.pendingCount}, this.getStateParams());
                            break;
                        }
                        case 2: {
                            dispatcher = EventDispatcher.getInstance();
                            event = EventsFactory.createEventNow(this.context, this.sessionConfig, 256, new long[]{this.errorState.pendingCount}, this.getStateParams());
                            break;
                        }
                        case 3: {
                            dispatcher = EventDispatcher.getInstance();
                            event = EventsFactory.createEventNow(this.context, this.sessionConfig, 402, new long[]{this.errorState.pendingCount}, this.getStateParams());
                            break;
                        }
                        case 5: {
                            dispatcher = EventDispatcher.getInstance();
                            event = EventsFactory.createEventNow(this.context, this.sessionConfig, 402, new long[]{this.errorState.pendingCount}, this.getStateParams());
                            break;
                        }
                        case 6: {
                            dispatcher = EventDispatcher.getInstance();
                            event = EventsFactory.createEventNow(this.context, this.sessionConfig, 165, new long[]{this.errorState.pendingCount}, this.getStateParams());
                            break;
                        }
                        default: {
                            dispatcher = EventDispatcher.getInstance();
                            event = EventsFactory.createEventNow(this.context, this.sessionConfig, 165, new long[]{this.errorState.pendingCount}, this.getStateParams());
                            break;
                        }
                    }

                    dispatcher.dispatch(event);
                }
            }

            // The four audio and video rates are read as averages times one thousand, then
            // cleared, so the next flush starts from cleared rates. Event 326 lists them as audio,
            // observed audio, video, observed video.
            if (Rate.isEmpty(new Rate[]{this.playbackState.audioRate, this.playbackState.observedAudioRate, this.playbackState.indicatedVideoRate, this.playbackState.observedVideoRate}) == false) {
                long audioAverage = this.playbackState.audioRate.getAverageTimesThou();
                long observedAudioAverage = this.playbackState.observedAudioRate.getAverageTimesThou();
                long videoAverage = this.playbackState.indicatedVideoRate.getAverageTimesThou();
                long observedVideoAverage = this.playbackState.observedVideoRate.getAverageTimesThou();
                this.playbackState.audioRate.clear();
                this.playbackState.observedAudioRate.clear();
                this.playbackState.indicatedVideoRate.clear();
                this.playbackState.observedVideoRate.clear();
                EventDispatcher.getInstance().dispatch(EventsFactory.createEventNow(this.context, this.sessionConfig, 326, new long[]{audioAverage, observedAudioAverage, videoAverage, observedVideoAverage}, this.getStateParams()));
            }
            // This pair uses plain getAverage rather than the times-thousand form. Event 327 puts
            // the observed average first and the nominal average second, the reverse of the order
            // they are read.
            if (Rate.isEmpty(new Rate[]{this.playbackState.nominalRate, this.playbackState.observedNominalRate}) == false) {
                long nominalAverage = this.playbackState.nominalRate.getAverage();
                long secondAverage = this.playbackState.observedNominalRate.getAverage();
                this.playbackState.nominalRate.clear();
                this.playbackState.observedNominalRate.clear();
                EventDispatcher.getInstance().dispatch(EventsFactory.createEventNow(this.context, this.sessionConfig, 327, new long[]{secondAverage, nominalAverage}, getStateParams()));
            }
        }
    }

    /**
     * Builds the four context values attached to each event: two source-offset slots chosen by
     * media type, the media type value, and the instance id. An inactive tracker gives -1, -1,
     * IDLE, -1 whatever its media type.
     */
    public long[] getStateParams() {
        long[] params;
        if (!this.playbackState.active) {
            params = new long[]{-1, -1, MediaType.IDLE.getValue(), -1};
        }
        else {
            if ((this.playbackState.mediaType) != null) {
                // Ordinals 1, 3 and 5 put the source offset in slot 0, ordinal 2 in slot 1,
                // ordinal 6 in both slots, and ordinal 4 in neither. Any other ordinal reports
                // IDLE with -1 offsets but keeps the instance id.
                switch (this.playbackState.mediaType.ordinal()) {
                    case 1: {
                        params = new long[]{this.playbackState.sourceOffset, -1, this.playbackState.mediaType.getValue(), this.instanceId};
                        break;
                    }
                    case 2: {
                        params = new long[]{-1, this.playbackState.sourceOffset, this.playbackState.mediaType.getValue(), this.instanceId};
                        break;
                    }
                    case 3: {
                        params = new long[]{this.playbackState.sourceOffset, -1, this.playbackState.mediaType.getValue(), this.instanceId};
                        break;
                    }
                    case 4: {
                        params = new long[]{-1, -1, this.playbackState.mediaType.getValue(), this.instanceId};
                        break;
                    }
                    case 5: {
                        params = new long[]{this.playbackState.sourceOffset, -1, this.playbackState.mediaType.getValue(), this.instanceId};
                        break;
                    }
                    case 6: {
                        params = new long[]{this.playbackState.sourceOffset, this.playbackState.sourceOffset, this.playbackState.mediaType.getValue(), this.instanceId};
                        break;
                    }
                    default: {
                        params = new long[]{-1, -1, MediaType.IDLE.getValue(), this.instanceId};
                        break;
                    }
                }
            }
            else {
                // A null media type on an active tracker puts the offset in both slots with the
                // IDLE type. This differs from the default case above, which sends -1 in both
                // slots.
                params = new long[]{this.playbackState.sourceOffset, this.playbackState.sourceOffset, MediaType.IDLE.getValue(), this.instanceId};
            }
        }

        return params;
    }

}
