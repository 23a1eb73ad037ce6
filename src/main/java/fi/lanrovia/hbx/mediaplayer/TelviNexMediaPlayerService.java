/*
 * Plays media inside an Android service that owns one UIPlayer, the VOCommonPlayer it creates, the
 * asset helper, the surface, and a set of flags (paused, playerNeedsRestart, pendingUserResume,
 * behaviorStopped) that the control methods read and write. initPlayer must run before most
 * controls have any effect. playVideo and resumePlayback call it when uiPlayer is null, and
 * uninitPlayer clears both player references. Player UI events come in through onEvent, are turned
 * into MSG_* codes and go to messageHandler, which stops the player on completion and passes every
 * message to forwardMessage for subclasses. Non-OK return codes go through checkError to onError,
 * which builds a stop or download-failed message carrying a readable reason under KEY_REASON.
 */
package fi.lanrovia.hbx.mediaplayer;

import static com.telvinex.AppPlayerCommonFeatures.APPCommonPlayerAssetHelper.AssetType.Asset_Audio;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.viewpager.widget.ViewPager;

import com.telvinex.AppBehavior.AppBehaviorManager;
import com.telvinex.AppBehavior.AppBehaviorManagerDelegate;
import com.telvinex.AppBehavior.AppBehaviorManagerImpl;
import com.telvinex.AppBehavior.AppBehaviorManagerImpl.OPTION_ID;
import com.telvinex.AppBehavior.BaseItemImpl;
import com.telvinex.AppPlayerCommonFeatures.APPCommonPlayerAssetHelper;
import com.telvinex.AppPlayerCommonFeatures.APPCommonPlayerControlHelper;
import com.telvinex.AppPlayerCommonFeatures.CommonFunc;
import com.telvinex.AppPlayerCommonFeatures.UIPlayer;
import com.telvinex.AppPlayerCommonFeatures.voLog;
import com.telvinex.AppUI.FeatureManager;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DISPLAY_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Base service for video and audio playback with the TelviNex player.
 *
 * @see com.telvinex.AppPlayerCommonFeatures.UIPlayer
 */
public abstract class TelviNexMediaPlayerService extends Service
        implements UIPlayer.APPUIEventListener {


    /**
     * The TelviNex core engine.
     */
    public UIPlayer uiPlayer = null;

    /**
     * The TelviNex player.
     */
    public VOCommonPlayer commonPlayer = null;

    /**
     * Pending seek position if player is not ready.
     */
    public long pendingSeekPosition = 0L;


    /**
     * The {@link Handler} for processing messages from background threads.
     */
    public final Handler messageHandler = new Handler() {
        // Only MSG_PLAYCOMPLETE is handled here; every message, that one included, then goes to
        // forwardMessage. The no-argument Handler constructor binds to the looper of the thread
        // that creates the service, so posted messages run on that thread.
        @Override
        public void handleMessage(Message msg) {
            int m = msg.what;
            switch (m) {
                case MSG_PLAYCOMPLETE:
                    if (uiPlayer != null) {
                        // Completion only stops the player. uiPlayer stays allocated, so a later
                        // setPlayerURL and start can reuse it without initPlayer.
                        uiPlayer.stop();
                        voLog.v("@@@OSMP+Player", "Seek to 0, after play completed, loop.");
                    }
                    break;
                default:
                    break;
            }
            // Runs after the switch, so a subclass sees MSG_PLAYCOMPLETE only after the player has
            // already been stopped.
            forwardMessage(msg);
        }
    };

    /**
     * Handles messages next handler.
     *
     * @param msg The message to be sent.
     */
    public void forwardMessage(Message msg) {
    }

    /**
     * The surface view.
     */
    public SurfaceView surfaceView = null;

    /**
     * The surface view holder.
     */
    public SurfaceHolder surfaceHolder = null;

    /**
     * Flag to determine if player is paused or not.
     */
    public boolean paused = false;

    /**
     * Flag to determine if subtitle is enabled or not.
     */
    public boolean subtitleEnabled = false;

    /**
     * Asset helper used for managing available assets.
     */
    public APPCommonPlayerAssetHelper assetHelper = null;


    /**
     * Players behaviour delegate.
     */
    public AppBehaviorManagerDelegate behaviorDelegate = new AppBehaviorManagerDelegate() {

        // Turns behaviour-manager events into player actions. Every branch returns
        // VO_OSMP_ERR_NONE, so the manager never sees a failure from this delegate.
        @Override
        public VO_OSMP_RETURN_CODE handleBehaviorEvent(AppBehaviorManager.APP_BEHAVIOR_EVENT_ID eventId, String reason) {
            eventId.name();

            switch (eventId) {
                case APP_BEHAVIOR_EVENT_OSMP_EXCEPTION:
                    // Set to true only on the exception path. The pause and resume events reset it
                    // to false.
                    behaviorStopped = true;
                    // stopVideo runs before uninitPlayer so the player is halted and the restart
                    // flags are set while it still exists. After uninitPlayer, uiPlayer and
                    // commonPlayer are null, and initPlayer must run again before playback.
                    stopVideo();
                    uninitPlayer();
                    // The reason goes into the Bundle under KEY_REASON, the key onError also uses,
                    // so one handler path reads both kinds of stop. sendMessage queues the
                    // message, so it is handled after this delegate returns.
                    Message exceptionMsg = messageHandler.obtainMessage(MSG_PLAYER_STOP);
                    Bundle args = new Bundle();
                    args.putString(KEY_REASON, reason);
                    exceptionMsg.setData(args);
                    messageHandler.sendMessage(exceptionMsg);
                    break;

                case APP_BEHAVIOR_EVENT_PAUSE_APP:
                    behaviorStopped = false;
                    if (uiPlayer != null) {
                        // paused is set even when there is no player, so isPaused reports true
                        // until a resume event, stopVideo, startPlayback or playerPauseRestart
                        // clears it.
                        uiPlayer.pause();
                    }
                    paused = true;
                    break;

                case APP_BEHAVIOR_EVENT_RESUME_APP:
                    behaviorStopped = false;
                    // Resume only clears the flags. Playback is not restarted here.
                    paused = false;
                    break;

                case APP_BEHAVIOR_EVENT_STOP_APP:
                    // stopVideo sets playerNeedsRestart and clears pendingUserResume, so when the
                    // surface is attached, resumePlayback takes its restart branch: setPlayView
                    // then start. For example, with a live player, the flags go from
                    // (pendingUserResume true, playerNeedsRestart false) to (false, true), and the
                    // stream restarts instead of resuming.
                    playbackSuspended = false;
                    stopVideo();
                    resumePlayback();
                    break;

                // APP_EXIT falls through to default and takes no action.
                case APP_BEHAVIOR_EVENT_APP_EXIT:

                default:
                    break;
            }
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }

    };

    /**
     * The intent action for playing.
     */
    public static final String ACTION_PLAY = "fi.lanrovia.hbx.action.PLAY";
    public static final String ACTION_PLAY_RADIO = "fi.lanrovia.hbx.action.PLAY_RADIO";
    /**
     * onCreate registers stopRadioReceiver for this action. The notification's content and delete
     * intents broadcast the same literal string, so tapping or dismissing the radio notification
     * stops and releases the player.
     */
    public static final String ACTION_DELETE = "fi.lanrovia.hbx.action.STOP_RADIO_INTENT";
    /**
     * The key related to extra parameter to determine player failure reason.
     */
    public static final String KEY_REASON = "reason";

    // Option ids mapped to their configuration file names; the map is not kept.
    static {
        new HashMap<String, String>() {
            {
                put(String.valueOf(OPTION_ID.OPTION_AD_CALL_URL.getValue()), "ad_url.txt");
                put(String.valueOf(OPTION_ID.OPTION_ANALYTICSADDINFO_ID.getValue()), "as_info.txt");
            }
        };
    }


    /**
     * Flag indicating if playback has been stopped.
     */
    public boolean behaviorStopped;

    /**
     * Flag indicating if playback has been suspended.
     */
    public boolean playbackSuspended;

    /**
     * Flag to determine if player needs to be restarted.
     */
    public boolean playerNeedsRestart = false;

    /**
     * Flag if user needs to resume playback.
     */
    public boolean pendingUserResume = false;

    /**
     * The URI pointing to media source.
     */
    public String sourceUri = "";

    /**
     * The media width in pixels.
     */
    public int videoWidth = 0;

    /**
     * The media height in pixels.
     */
    public int videoHeight = 0;

    //Audio Notification ID
    public static final int VO_RADIO_NOTIFICATION_ID = 2;

    /**
     * Created in onCreate and given to each new UIPlayer in initPlayer. It stays null until
     * onCreate has run.
     */
    public AppBehaviorManager behaviorManager = null;

    /**
     * Posts an ongoing notification, then plays sourceUri, creating a player with a code-built
     * SurfaceView if none exists. A null or blank source, for example "  ", which trims to length
     * 0, returns before anything is posted.
     */
    public void initAudioPlayer() {
        if (sourceUri == null || sourceUri.trim().length() <= 0) return;

        //Audio Notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        // The content intent and the delete intent both broadcast the stop action with request
        // code 0 and no flags, so both resolve to the same broadcast.
        mBuilder.setTicker("Playing ")
                .setSmallIcon(R.drawable.selector_btn_play)
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("Playing: " + "Radio")
                .setWhen(new Date().getTime())
                .setContentIntent(PendingIntent.getBroadcast(this, 0, new Intent("fi.lanrovia.hbx.action.STOP_RADIO_INTENT"), 0))
                .setDeleteIntent(PendingIntent.getBroadcast(this, 0, new Intent("fi.lanrovia.hbx.action.STOP_RADIO_INTENT"), 0));
        // Replaces the small icon set in the chain above. The play selector stays on API levels
        // above LOLLIPOP (22 and up), and older devices get the launcher icon.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.selector_btn_play);
        } else {
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // build the notification object
        Notification notification = mBuilder.build();

        //also turn ongoing radio notification on
        notification.flags |= (Notification.FLAG_AUTO_CANCEL
                | Notification.FLAG_ONGOING_EVENT
                | Notification.FLAG_ONLY_ALERT_ONCE
        );


        // pass the Notification object to the system
        notificationManager.notify(VO_RADIO_NOTIFICATION_ID, notification);


        // The SurfaceView is built in code and never added to a layout. initPlayer already calls
        // resetView, but at that point surfaceView is still null or the previous view, so
        // resetView runs again after setSurfaceView to hand the new view to the player.
        if (uiPlayer == null) {
            initPlayer(sourceUri);
            SurfaceView surfaceView = new SurfaceView(this);
            surfaceView.setLayoutParams(new ViewPager.LayoutParams());
            setSurfaceView(surfaceView);
            resetView();
        }

        // Runs even when a player already existed, so calling initAudioPlayer again restarts the
        // same URL on that player.
        this.playAudio(sourceUri);
    }

    /**
     * Unlike playVideo, this does nothing without a player. A non-OK start code goes through
     * checkError to onError.
     */
    public void playAudio(String src) {
        if (uiPlayer == null) return;

        uiPlayer.setPlayerURL(src);
        checkError(uiPlayer.start());
    }

    /**
     * Waits until the player has left the uninitialized state.
     *
     * @return false if there is no player, otherwise true.
     */
    public boolean isPlayerInitialized() {
        // Polls every 10 ms with no upper limit, so the calling thread blocks until the state
        // leaves UNINITIALIZED. An interrupt does not end the wait; the loop keeps polling.
        if (commonPlayer == null) {
            return false;
        }

        VO_OSMP_STATE state;
        state = commonPlayer.getPlayerState();
        while (state == VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
            }
            state = commonPlayer.getPlayerState();
        }

        return true;
    }

    /**
     * Gets the audio track capabilities.
     * @return audio track capability.
     */
    public AudioTrackCapability getAudioTrackCapability() {
        // Builds a new track list on each call from the asset helper as it is at that moment. The
        // returned object does not follow later track changes.
        return new AudioTrackCapabilityImpl();
    }

    /**
     * Cancels every notification this service posted, the radio notification included, before
     * handling the intent. The user-present receiver is registered on each start command and
     * unregistered in onUnbind.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancelAll();
        if (intent != null ) {
            // Only ACTION_PLAY changes sourceUri. If the intent has no data Uri, the previous
            // sourceUri is kept, and cap.xml is copied either way.
            if (ACTION_PLAY.equals(intent.getAction())){
                Uri sourcePath = intent.getData();
                if (sourcePath != null) {
                    sourceUri = sourcePath.toString();
                    voLog.v("@@@OSMP+Player", "Source URI: " + sourceUri);
                } else {
                    voLog.i("@@@OSMP+Player", "No source selected");
                }
                voLog.v("@@@OSMP+Player", "Video source is " + sourceUri);

                CommonFunc.copyfile(this, "cap.xml", "cap.xml");

            }
        }

        // Registration follows the intent handling and happens even for a null intent, for example
        // when the system restarts the service.
        IntentFilter userIntFilter = new IntentFilter();
        userIntFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(userPresentReceiver, userIntFilter);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returning true asks the platform to call onRebind when clients bind again. Unregistering a
     * receiver that is not registered throws IllegalArgumentException, for example when a
     * bound-only service never got onStartCommand; that case is logged, not raised.
     */
    @Override
    public boolean onUnbind(final Intent intent) {
        try {
            unregisterReceiver(userPresentReceiver);
        } catch (IllegalArgumentException e) {
            Log.e("@@@OSMP+Player", e.getLocalizedMessage(), e);
        } catch (IllegalStateException e) {
            Log.w("@@@OSMP+Player", e.getLocalizedMessage(), e);
        }
        return true;
    }

    /**
     * Resume playback from the status we store when pause action occurs.
     */
    public void resumePlayback() {
        // There are three paths. With a player and an attached surface, it resumes a user-paused
        // session or restarts a suspended one, then returns. With no player but a non-blank
        // source, it creates a player and plays. In any other case it does nothing more. Only the
        // last two paths reach the identifier check at the end.
        if (uiPlayer != null && isAttachedToWindow(surfaceView)) {
            if (pendingUserResume) {
                checkError(commonPlayer.resume(surfaceView));
                checkError(commonPlayer.start());
                pendingUserResume = false;
                paused = false;
            } else if (playerNeedsRestart) { // just suspended
                uiPlayer.setPlayView(surfaceView);
                checkError(uiPlayer.start());
                playerNeedsRestart = false;
            }
            return;
        } else {
            // The trimmed-length test is the same one initAudioPlayer uses: a source of only
            // spaces does not create a player.
            if (sourceUri != null && sourceUri.trim().length() > 0 && uiPlayer == null) {
                initPlayer(sourceUri);
                playVideo(sourceUri);
            }
        }
        // check if a new UUID is different from the last UUID
        if (isPlayerUUIDChanged()) {
            // isPlayerUUIDChanged has already deleted the stored vstore.dat by this point. Code
            // 501 makes onError send a message whose what is 501, with the uuid-changed text as
            // its reason.
            onError(501, 0);
        }

    }

    /**
     * Initialize and set up the players DRM config.
     */
    public static void initDrmConfig(Context context) {
        // Initialise the different DRM shared preferences
        CommonFunc.setApplicationSharedPreference(PreferenceManager.getDefaultSharedPreferences(context));

        String vcas_ip = context.getString(R.string.vcas_ip);
        // Runs on every initPlayer and every static getPlayerUUID call, so both values are
        // rewritten from resources each time.
        CommonFunc.saveStringPreferenceValue("Lannebex_VCAS_Server_IP", context.getString(R.string.vcas_ip));
        CommonFunc.saveStringPreferenceValue("Lannebex_VCAS_Server_Port", context.getString(R.string.vcas_ip_port));

        // The instance is fetched only for its creation here; initPlayer fetches it again to call
        // setupDRM.
        FeatureManager.getInstance(context);
    }


    /**
     * Returns a new snapshot of the subtitle tracks on each call, like getAudioTrackCapability.
     */
    public SubtitleCapability getSubtitleCapability() {
        return new SubtitleTrackCapabilityImpl();
    }

    /*
     * Implementation of subtitle track capabilities.
     */
    public class SubtitleTrackCapabilityImpl implements SubtitleCapability {
        /**
         * Raw list of LocalizedAsset. Index 0 always holds the none entry, followed by one entry
         * per subtitle asset in helper order.
         */
        public List subtitleTracks;
        public LocalizedAsset noneSubtitleTrack;
        /**
         * Holds a helper asset index, or the none entry's id when subtitles are off. It stays -1
         * when there is no helper or no subtitle asset.
         */
        public int selectedSubtitleTrack;

        /**
         * Adds the none entry first so the list is never empty, even when assetHelper is null or
         * reports zero subtitle assets.
         */
        public SubtitleTrackCapabilityImpl() {
            selectedSubtitleTrack = -1;
            noneSubtitleTrack = new LocalizedAsset(2, getString(R.string.movie_language_none), "disabled", -1);
            subtitleTracks = new LinkedList();
            subtitleTracks.add(noneSubtitleTrack);
            if (assetHelper != null) {
                int assetCount = assetHelper.getAssetCount(APPCommonPlayerAssetHelper.AssetType.Asset_Subtitle);
                int assetsAdded = 0;
                if (assetCount != 0) {
                    for (int i = 0; i < assetCount; i++) {
                        VOCommonPlayerAssetSelection.VOOSMPAssetProperty property = assetHelper.getAssetProperty(APPCommonPlayerAssetHelper.AssetType.Asset_Subtitle, i);
                        // Default names are Subt0, Subt1 and so on. assetsAdded rises on every
                        // pass, so it always equals i here.
                        String subtitleName = "Subt" + assetsAdded++;
                        String subtitleCode = "";
                        // Property value 1 is split at the first hyphen only. "en-English" gives
                        // code en and name English, "en-US-x" gives code en and name US-x, and a
                        // value with no hyphen serves as both code and name.
                        if (property.getPropertyCount() > 0) {
                            String gtldtp = (String) property.getValue(1);
                            String[] parts = gtldtp.split("-", 2);
                            if (parts.length == 1) {
                                subtitleCode = parts[0];
                                subtitleName = subtitleCode;
                            }
                            if (parts.length > 1) {
                                subtitleCode = parts[0];
                                subtitleName = parts[1];
                            }
                        }
                        LocalizedAsset localizedSubtitleAsset = new LocalizedAsset(2, subtitleName, subtitleCode, i);
                        subtitleTracks.add(localizedSubtitleAsset);
                    }
                    // If subtitles were on, the playing asset index is read back, and an index at
                    // or below the none entry's id turns the flag off. If subtitles were off, the
                    // none entry is selected.
                    if (subtitleEnabled) {
                        selectedSubtitleTrack = assetHelper.getAssetIndex(APPCommonPlayerAssetHelper.AssetType.Asset_Subtitle, APPCommonPlayerAssetHelper.AssetStatus.Asset_Playing);
                        if(selectedSubtitleTrack <= noneSubtitleTrack.getId()){
                            subtitleEnabled = false;
                        }
                    } else {
                        selectedSubtitleTrack = noneSubtitleTrack.getId();
                    }
                }
            }
        }

        @Override
        public void setCurrentSubtitleTrack(LocalizedAsset asset) {
            // Flags change only after every player call in the chosen branch has returned. An
            // IllegalStateException from the player is caught and dropped, so a throwing call
            // leaves subtitleEnabled and selectedSubtitleTrack as they were.
            if (commonPlayer == null || assetHelper == null) {
                return;
            }
            try {
                if (asset.getId() == noneSubtitleTrack.getId()) {
                    commonPlayer.enableSubtitle(false);
                    subtitleEnabled = false;
                    selectedSubtitleTrack = noneSubtitleTrack.getId();
                } else {
                    // The selection is committed before enableSubtitle(true). A failed commit
                    // still reports through onError, but execution continues to the enable call
                    // and the flag updates.
                    assetHelper.selectAsset(APPCommonPlayerAssetHelper.AssetType.Asset_Subtitle, asset.getId());
                    checkError(assetHelper.commitSelection());
                    commonPlayer.enableSubtitle(true);
                    subtitleEnabled = true;
                    selectedSubtitleTrack = asset.getId();
                }
            } catch (IllegalStateException e) {
                e.getCause();
            }
        }

        @Override
        public List getAvailableSubtitleTracks() {
            return this.subtitleTracks;
        }

        /**
         * Linear scan where the last matching id wins. It returns null when selectedSubtitleTrack
         * matches no entry's id.
         */
        @Override
        public LocalizedAsset getCurrentSubtitleTrack() {
            LocalizedAsset ret = null;
            for (Object subtitleTrack : subtitleTracks) {
                LocalizedAsset LLocalizedAsset = (LocalizedAsset) subtitleTrack;
                if (LLocalizedAsset.getId() == selectedSubtitleTrack) {
                    ret = LLocalizedAsset;
                }
            }
            return ret;
        }
    }

    /**
     * Receives the user present intent and resumes playback if necessary.
     */
    public BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        // Fires when the device is unlocked, and acts only when a resume is pending and a player
        // exists.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                if (uiPlayer != null && pendingUserResume) {
                    // Passes the current surfaceView to resume. Unlike resumePlayback, this path
                    // does not call start or clear paused.
                    checkError(uiPlayer.resume(surfaceView));
                    pendingUserResume = false;
                }
            }
        }
    };

    /**
     * Toggles between pause and playback.
     */
    public void playerPauseRestart() {
        // Toggles by the paused flag, not by the player's state, so the flag must stay in step
        // with the player. The flag flips even when the pause or start call returns an error code.
        if (commonPlayer != null) {
            if (!paused) {
                checkError(commonPlayer.pause());
                paused = true;
            } else {
                checkError(commonPlayer.start());
                paused = false;
            }
        }
    }

    /**
     * Enables or disables subtitle.
     * @param enable true to enable, false to disable.
     */
    public void enableSubtitle(boolean enable) {
        // Goes straight to the player and leaves subtitleEnabled unchanged; only the subtitle
        // capability updates that flag.
        if (uiPlayer != null) {
            uiPlayer.enableSubtitle(enable);
        }
    }

    /**
     * Initializes player core and sets player URL.
     * @param url the media url.
     */
    public void initPlayer(String url) {
        // The order matters. The behaviour manager is set and createPlayer runs before
        // getCommplayer supplies commonPlayer. The listener and asset helper come next, then the
        // current surface, which may still be null, is attached. DRM settings are stored before
        // setupDRM receives commonPlayer. A new UIPlayer is created on every call, so callers
        // check uiPlayer == null first.
        sourceUri = url;
        uiPlayer = new UIPlayer(this);
        uiPlayer.setBehavior(behaviorManager);
        uiPlayer.createPlayer();
        commonPlayer = uiPlayer.getCommplayer();
        uiPlayer.setUIListener(this);
        assetHelper = uiPlayer.getAssetHelper();

        resetView();
        initDrmConfig(this);
        FeatureManager.getInstance(this).setupDRM(commonPlayer, CommonFunc.getCDownloader());
        uiPlayer.getDRMUniqueIdentifier();
    }

    /**
     * Convenience method to check if surface is attached to window.
     * @param view the surface.
     * @return true if attached, otherwise false.
     */
    public boolean isAttachedToWindow(View view) {
        // Reads the View's private mAttachInfo field by reflection; it is non-null once the view
        // is attached to a window. If the field cannot be found or read, a RuntimeException wraps
        // the cause.
        try {
            Field field = View.class.getDeclaredField("mAttachInfo");
            field.setAccessible(true);
            Object attachInfo = field.get(view);
            return attachInfo != null;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Resets video size.
     */
    public final void resetVideoSize() {
        videoWidth = 0;
        videoHeight = 0;
    }

    /**
     * @param retCode error number.
     * @return the result of {@link #onError(int, int)}, or false if there is no error.
     */
    public boolean checkError(VO_OSMP_RETURN_CODE retCode) {
        // Returns true whenever onError has run, because onError returns true in every case, and
        // false only for VO_OSMP_ERR_NONE. The code's numeric value becomes onError's what, and
        // extra is 0.
        if (retCode != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            return onError(retCode.getValue(), 0);
        }
        return false;
    }

    /**
     * Sets surface and resets the view.
     */
    public void resetView() {
        // surfaceView is passed as it is and may be null, for example when initPlayer runs before
        // any setSurfaceView call.
        if (uiPlayer == null) {
            return;
        }
        uiPlayer.setPlayView(surfaceView);
        uiPlayer.setSurfaceChangeFinished();
    }

    /**
     * Seeks to a given position.
     * @param pos position to seek to.
     */
    public void seek(long pos) {
        // With no player, or before the player leaves UNINITIALIZED, the position is only stored.
        // onEvent applies it on the prepared event and then clears it. Both checks test > 0, so
        // seek(0) before preparation is never applied.
        if (uiPlayer != null && uiPlayer.getPlayerState() != VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED) {
            voLog.i("@@@OSMP+Player", "Seeking, got new position: " + commonPlayer.setPosition(pos) + ", target: " + pos);
        } else {
            pendingSeekPosition = pos;
        }
    }

    /**
     * Seeks to a position given as a fraction of the duration.
     *
     * @param current the numerator of the fraction.
     * @param max the denominator of the fraction.
     * @return the new position, or -1 if there is no player or max is 0.
     */
    public long setPosition(int current, int max) {
        // Returns -1 for no player and for max 0, which also keeps the division below from
        // dividing by zero.
        if (commonPlayer == null) {
            return -1L;
        }
        if(max == 0) {
            return -1L;
        }
        // Multiplying before dividing keeps precision. For example, current 25, max 100, duration
        // 400000 and min position 1000 give 25 * 400000 / 100 = 100000, plus 1000 = 101000.
        // Dividing first would turn 25 / 100 into 0.
        long time = current * commonPlayer.getDuration() / max;
        time = time + commonPlayer.getMinPosition();
        voLog.v("@@@OSMP+Player", "Seek to  nCurrent = " + current + "  max = " + commonPlayer.getMaxPosition() + " min = " + commonPlayer.getMinPosition() + "  nMax = " + max);
        voLog.v("@@@OSMP+Player", "Seek To " + time);

        // The current position and SEI timing info are read only to log whether SEI data is
        // available. position is overwritten below, so the seek does not depend on them.
        long position = commonPlayer.getPosition();
        Object seiInfo = commonPlayer.getSEIInfo(position, VOOSMPType.VO_OSMP_SEI_INFO_FLAG.VO_OSMP_SEI_INFO_PIC_TIMING);
        if(seiInfo == null) {
            voLog.v("@@@OSMP+Player", "getSEIInfo SEI INFO return is null");
        } else {
            voLog.v("@@@OSMP+Player", "getSEIInfo SEI INFO successful.");
        }

        // Returns whatever the player's setPosition returns for the computed time.
        position = commonPlayer.setPosition(time);
        return position;
    }

    /**
     * Gets the multimedia duration.
     * @return the duration in milliseconds.
     */
    public long getDuration() {
        // Returns the right edge of the seekable range, the same value getMaxPosition returns. It
        // is 0 until the player leaves UNINITIALIZED.
        if (uiPlayer != null && uiPlayer.getPlayerState() != VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED) {
            return uiPlayer.getRightPosition();
        }
        return 0;
    }

    /**
     * Gets the maximum position.
     * @return max position.
     */
    public long getMaxPosition() {
        if (uiPlayer != null && uiPlayer.getPlayerState() != VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED) {
            return uiPlayer.getRightPosition();
        }
        return 0;
    }

    /**
     * Gets the minimum position.
     * @return min position.
     */
    public long getMinPosition() {
        // Left edge of the seekable range, read from uiPlayer, while setPosition offsets by
        // commonPlayer.getMinPosition.
        if (uiPlayer != null && uiPlayer.getPlayerState() != VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED) {
            return uiPlayer.getLeftPosition();
        }
        return 0;
    }

    /**
     * Gets the time when playback occurs.
     *
     * @return the time when on playback in milliseconds.
     */
    public long getPosition() {
        // A stored seek takes priority, so callers see the requested spot before the prepared
        // event applies it.
        if (pendingSeekPosition > 0) {
            return pendingSeekPosition;
        }

        if (uiPlayer != null && uiPlayer.getPlayerState() != VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED) {
            return uiPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Checks if the stream is live.
     * @return true if live streaming, otherwise false.
     */
    public boolean isLiveStreaming() {
        if (commonPlayer != null) {
            return commonPlayer.isLiveStreaming();
        }
        return false;
    }

    /**
     * Checks if playback is paused.
     * @return true if paused, otherwise false.
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * Starts the player if it is paused or stopped.
     * @return always true.
     */
    public boolean startPlayback() {
        // Uses commonPlayer without a null check, so the player must be initialised. Only the
        // PAUSED and STOPPED states trigger start; in any other state nothing changes, and true is
        // returned regardless.
        VO_OSMP_STATE state = commonPlayer.getPlayerState();
        if (state == VO_OSMP_STATE.VO_OSMP_STATE_PAUSED || state == VO_OSMP_STATE.VO_OSMP_STATE_STOPPED) {
            checkError(commonPlayer.start());
            paused = false;
        }
        return true;
    }

    /**
     * Starts video playback, initializing the player if needed.
     * @param uri the media url.
     */
    public void playVideo(String uri) {
        // Creates the player on first use, so unlike playAudio it never returns early for a
        // missing player.
        if (uiPlayer == null) {
            initPlayer(uri);
        }

        uiPlayer.setPlayerURL(uri);
        checkError(uiPlayer.start());
    }

    /**
     * stop play.
     */
    public void stopVideo() {
        // Flags are reset even when there is no player. playerNeedsRestart lets resumePlayback
        // restart later, and clearing pendingUserResume stops a later unlock from resuming.
        paused = false;
        playerNeedsRestart = true;
        pendingUserResume = false;
        if (uiPlayer != null) {
            uiPlayer.stop();
            resetVideoSize();
            voLog.v("@@@OSMP+Player", "MediaPlayer stopped.");
        }
    }

    /**
     * release Media Player
     */
    public void uninitPlayer() {
        // Nulls both player references after destroyPlayer, so every null check elsewhere sees no
        // player. assetHelper and the surface are not cleared here; initPlayer replaces
        // assetHelper.
        if (uiPlayer != null) {
            uiPlayer.destroyPlayer();
            uiPlayer = null;
            commonPlayer = null;
            voLog.v("@@@OSMP+Player", "MediaPlayer released.");
            resetVideoSize();
        }
    }

    /**
     * Tells the player that the surface change has finished.
     */
    public void setSurfaceChangeFinished() {
        if (uiPlayer != null) {
            uiPlayer.setSurfaceChangeFinished();
        }
    }

    /**
     * Stops video playback.
     * @param holder the surface view holder.
     * @param force force stop.
     */
    public void suspendPlayer(SurfaceHolder holder, boolean force) {
        // Stops only when forced or when holder is the one taken from the current surfaceView, so
        // callbacks about another surface are ignored. playerNeedsRestart lets resumePlayback
        // start it again.
        if (uiPlayer != null && (force || holder == surfaceHolder)) {
            uiPlayer.stop();
            playerNeedsRestart = true;
        }
    }

    /**
     * Sets the surface view used for playback and marks it secure.
     * @param sv the surface view.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setSurfaceView(SurfaceView sv) {
        // Passing the same view returns at once, which also skips setSecure. This method does not
        // call resetView; callers hand the new view to the player themselves, as initAudioPlayer
        // does.
        if (surfaceView == sv) return;
        surfaceView = sv;
        surfaceHolder = sv.getHolder();

        voLog.i("@@@OSMP+Player", "setSecure(true), add screenshots secure. sdk level is %d", Build.VERSION.SDK_INT);
        // setSecure(true) keeps the surface's content out of screenshots and off non-secure
        // displays.
        surfaceView.setSecure(true);
    }

    /**
     * Toggles player debug.
     * @return the new debugging mode.
     */
    public String toggleDebug() {
        // Cycles NULL, PLAYER, SOURCE, RENDER, then back to NULL, setting the player before the
        // field. The label names the new type, except that moving back to NULL returns the initial
        // "Analytics Null". Any other stored type changes nothing. uiPlayer must be non-null.
        String tag = "Analytics Null";
    	VO_OSMP_DISPLAY_TYPE temp = analyticsDisplayType;
        if (temp == VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_NULL) {
            uiPlayer.setAnalyticsDisplayType(VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_PLAYER);
            analyticsDisplayType = VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_PLAYER;
            tag = "Analytics Player";
        } else if (temp == VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_PLAYER) {
            uiPlayer.setAnalyticsDisplayType(VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_SOURCE);
            analyticsDisplayType = VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_SOURCE;
            tag = "Analytics Source";
        } else if (temp == VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_SOURCE) {
            uiPlayer.setAnalyticsDisplayType(VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_RENDER);
            analyticsDisplayType = VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_RENDER;
            tag = "Analytics Render";
        } else if (temp == VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_RENDER) {
            uiPlayer.setAnalyticsDisplayType(VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_NULL);
            analyticsDisplayType = VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_NULL;
        }
        return tag;
    }

    /**
     * Current analytics display type.
     */
    public VO_OSMP_DISPLAY_TYPE analyticsDisplayType = VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_NULL;


    /**
     * Handles player UI events and forwards them to the message handler.
     *
     * @param eventId the event.
     * @param para1 first event parameter.
     * @param para2 second event parameter.
     * @param obj event object.
     * @return always no error.
     */
    @Override
    public VO_OSMP_RETURN_CODE onEvent(UIPlayer.APP_UI_EVENT_ID eventId, int para1, int para2, Object obj) {
        // Events are matched by their position in APP_UI_EVENT_ID.
        switch (eventId.ordinal()) {
            // Ordinal 0 posts completion, and messageHandler then stops the player.
            case 0:
                messageHandler.sendEmptyMessage(MSG_PLAYCOMPLETE);
                break;
            // The size is stored before the update message is posted, so its handler reads the new
            // width and height.
            case 2:
                this.videoWidth = para1;
                this.videoHeight = para2;
                messageHandler.sendEmptyMessage(MSG_UPDATE_UI);
                break;
            // Ordinals 3 and 4 both end buffering.
            case 3:
            case 4:
                messageHandler.sendEmptyMessage(MSG_BUFFERING_DONE);
                break;
            // Ordinals 5 and 6 both start buffering.
            case 5:
            case 6:
                messageHandler.sendEmptyMessage(MSG_BUFFERING);
                break;
            // The prepared message is posted before the stored seek runs on this thread. Clearing
            // the value afterwards lets getPosition return the player's own position again.
            case 10:
                messageHandler.sendEmptyMessage(MSG_PLAYER_PREPARED);
                if (pendingSeekPosition > 0) {
                    uiPlayer.seekTo(pendingSeekPosition);
                    pendingSeekPosition = 0;
                }
                break;
            // Ordinals 11 and 12 both map to a program change.
            case 11:
            case 12:
                messageHandler.sendEmptyMessage(MSG_PROGRAM_CHANGED);
                break;
            default:
                break;
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /*
     * Implementation of audio track capabilities.
     */
    public class AudioTrackCapabilityImpl implements AudioTrackCapability {
        /**
         * Raw list of LocalizedAsset with no none entry, unlike the subtitle list.
         */
        public List audioTracks;
        /**
         * Stays at the int default 0 when there is no helper or no audio asset.
         */
        public int selectedAudioTrack;

        /**
         * Parses names the same way as the subtitle constructor, with defaults A0, A1 and so on.
         * The playing index is read whenever at least one audio asset exists.
         */
        public AudioTrackCapabilityImpl() {
            audioTracks = new LinkedList();

            if (assetHelper != null) {
                int assetCount = assetHelper.getAssetCount(Asset_Audio);

                int assetsAdded = 0;
                if (assetCount != 0) {
                    for (int i = 0; i < assetCount; i++) {
                        VOCommonPlayerAssetSelection.VOOSMPAssetProperty property = assetHelper.getAssetProperty(Asset_Audio, i);
                        String audioName = "A" + Integer.toString(assetsAdded++);
                        String audioCode = "";
                        if (property.getPropertyCount() > 0) {
                            String gtldtp = (String) property.getValue(1);
                            String[] parts = gtldtp.split("-", 2);

                            if (parts.length == 1) {
                                audioCode = parts[0];
                                audioName = audioCode;
                            }

                            if (parts.length > 1) {
                                audioCode = parts[0];
                                audioName = parts[1];
                            }
                        }
                        // The first constructor argument is 1 here and 2 for subtitle entries.
                        LocalizedAsset localizedAudioAsset = new LocalizedAsset(1, audioName, audioCode, i);
                        audioTracks.add(localizedAudioAsset);
                    }
                    selectedAudioTrack = assetHelper.getAssetIndex(Asset_Audio, APPCommonPlayerAssetHelper.AssetStatus.Asset_Playing);
                }
            }
        }

        /**
         * Selects and commits by id but does not change selectedAudioTrack. getCurrentAudioTrack
         * on this object keeps the index read at construction; a new capability reads the new one.
         * An IllegalStateException is caught and dropped.
         */
        @Override
        public void setCurrentAudioTrack(LocalizedAsset asset) {
            if (commonPlayer == null || assetHelper == null) {
                return;
            }
            try {
                assetHelper.selectAsset(Asset_Audio, asset.getId());
                checkError(assetHelper.commitSelection());
            } catch (IllegalStateException e) {
                e.getCause();
            }
        }

        @Override
        public List getAvailableAudioTracks() {
            return this.audioTracks;
        }

        /**
         * The last matching id wins. It returns null when the list is empty or no id matches.
         */
        @Override
        public LocalizedAsset getCurrentAudioTrack() {
            LocalizedAsset ret = null;
            for (Object audioTrack : audioTracks) {
                LocalizedAsset localizedAudioAsset = (LocalizedAsset) audioTrack;
                if (localizedAudioAsset.getId() == selectedAudioTrack) {
                    ret = localizedAudioAsset;
                }
            }
            return ret;
        }
    }

    /**
     * Broadcast receiver which receives the intent to stop playback.
     */
    public BroadcastReceiver stopRadioReceiver;

    /**
     * Creates the behaviour manager and registers the receiver that stops playback.
     */
    @Override
    public void onCreate() {
        // The behaviour manager is created here, before any player exists, so initPlayer can hand
        // it to each UIPlayer. The stop receiver stays registered for the life of the service, and
        // onDestroy removes it.
        super.onCreate();
        voLog.v("@@@OSMP+Player", "Player onCreate");

        behaviorManager = new AppBehaviorManagerImpl(this);
        behaviorManager.setPlayerDelegate(behaviorDelegate);
        behaviorManager.loadCfgFile();

        resetVideoSize();

        IntentFilter stopRadioFilter = new IntentFilter();
        stopRadioFilter.addAction(TelviNexMediaPlayerService.ACTION_DELETE);
        stopRadioReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Same stop-then-release order as the exception path in behaviorDelegate, but no
                // stop message is sent.
                stopVideo();
                uninitPlayer();
            }
        };
        registerReceiver(stopRadioReceiver, stopRadioFilter);
    }


    /**
     * Both paths only call the superclass, so the size check does not change the outcome.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        if (uiPlayer == null || videoHeight == 0 || videoWidth == 0) {
            super.onConfigurationChanged(newConfig);
            return;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Unregisters the receiver that stops playback.
     */
    @Override
    public void onDestroy() {
        // Only the stop receiver is removed here; userPresentReceiver is unregistered in onUnbind.
        unregisterReceiver(stopRadioReceiver);
        super.onDestroy();
    }


    /**
     * Message codes posted to messageHandler. onError also sends what 501, which has no constant
     * here.
     */
    public static final int MSG_SHOW_CONTROLLER = 1;
    public static final int MSG_HIDE_CONTROLLER = 2;
    public static final int MSG_UPDATE_UI = 3;
    public static final int MSG_PLAYCOMPLETE = 5;
    public static final int MSG_STARTPLAY = 10;
    public static final int MSG_BUFFERING = 15;
    public static final int MSG_BUFFERING_DONE = 16;
    public static final int MSG_PLAYER_PREPARED = 17;
    public static final int MSG_SEEK_COMPLETE = 18;
    public static final int MSG_SWITCH_ENGINE = 19;
    public static final int MSG_PROGRAM_CHANGED = 20;
    public static final int MSG_DOWNLOAD_FAILED = 44;
    public static final int MSG_PLAYER_STOP = 30;

    /**
     * Builds one message and hands it straight to messageHandler.handleMessage, so it and
     * forwardMessage run on the caller's thread, not through the queue. Later checks overwrite
     * errorStr, so the last match wins. The method returns true in every case.
     */
    public boolean onError(int what, int extra) {
        boolean bReturn = false;

        voLog.v("@@@OSMP+Player", "Error message, what is " + what + " extra is " + extra);

        // The default is MSG_PLAYER_STOP with arg1 1. The Bundle argument is only an initial
        // capacity.
        int msgWhat = 1;
        Bundle data = new Bundle(30);
        Message msg = Message.obtain(null, MSG_PLAYER_STOP);
        msg.arg1 = msgWhat;
        String errorStr = this.getString(R.string.VO_OSMP_CB_ERROR);

        // For adaptive-streaming errors, extra picks the text. A download failure also switches to
        // MSG_DOWNLOAD_FAILED with arg1 100 and a new Bundle.
        if (what == VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR.getValue()) {
            if (extra == VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_PLAYLIST_PARSEFAIL.getValue()) {
                errorStr = this.getString(R.string.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_PLAYLIST_PARSEFAIL);
            }
            if (extra == VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_PLAYLIST_UNSUPPORTED.getValue()) {
                errorStr = this.getString(R.string.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_PLAYLIST_UNSUPPORTED);
            }
            if (extra == VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_UNSUPPORTED.getValue()) {
                errorStr = this.getString(R.string.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_UNSUPPORTED);
            }
            if (extra == VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL.getValue()) {
                errorStr = this.getString(R.string.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL);
                msgWhat = 100;
                data = new Bundle(44);
                msg = Message.obtain(null, MSG_DOWNLOAD_FAILED);
                msg.arg1 = msgWhat;
            }

            if (extra == VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DRMLICENSEERROR.getValue()) {
                errorStr = this.getString(R.string.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DRMLICENSEERROR);
            }

            if (extra == VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_VOLIBLICENSEERROR.getValue()) {
                errorStr = this.getString(R.string.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_VOLIBLICENSEERROR);
            }
        }

        // what can hold a return code passed by checkError or a callback event id, so both
        // license-failure values are compared.
        if (what == VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_LICENSE_FAIL.getValue() || what == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE_FAIL.getValue()) {
            errorStr = this.getString(R.string.VO_OSMP_CB_LICENSE_FAIL);
        }

        if (what == VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_ERROR.getValue()) {
            errorStr = this.getString(R.string.VO_OSMP_CB_ERROR);
        }

        if (what == VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_FAIL.getValue()) {
            errorStr = this.getString(R.string.VO_OSMP_SRC_CB_DRM_FAIL);
        }

        if (what == VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DOWNLOAD_FAIL.getValue()) {
            errorStr = this.getString(R.string.VO_OSMP_SRC_CB_DOWNLOAD_FAIL);
        }

        if (what == VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR.getValue()) {
            errorStr = this.getString(R.string.VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR);
        }

        if (what == VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_REJECTED.getValue()) {
            errorStr = this.getString(R.string.VO_OSMP_SRC_CB_CONNECTION_REJECTED);
        }

        if (what == VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_NOT_SECURE.getValue()) {
            errorStr = this.getString(R.string.VO_OSMP_SRC_CB_DRM_NOT_SECURE);
        }

        if (what == VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL.getValue()) {
            errorStr = this.getString(R.string.VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL);
        }

        if (what == VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_FAIL.getValue()) {
            errorStr = this.getString(R.string.VO_OSMP_SRC_CB_CONNECTION_FAIL);
        }

        // A DRM failure keeps the text chosen above and only replaces arg1.
        if (what == VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_FAIL.getValue()) {
            msg.arg1 = 82000008;
        }

        // The code is appended in hexadecimal; for example, what 501 appears as 1f5.
        errorStr += "\n" + "Error code is " + Integer.toHexString(what);
        Log.e("@@@OSMP+Player", errorStr);

        // This runs after the log line, so the log keeps the text chosen above while the
        // dispatched reason is the uuid-changed string. The new message has what 501 and arg1 0.
        if (what == 501) {
            msg = messageHandler.obtainMessage(501);
            errorStr = this.getString(R.string.error_drm_uuid_changed);
        }

        data.putString(KEY_REASON, errorStr);
        msg.setData(data);
        // Called directly, not with sendMessage, so MSG_PLAYER_STOP messages from here are handled
        // at once.
        messageHandler.handleMessage(msg);
        bReturn = true;

        return bReturn;
    }


    /**
     * Checks whether the player UUID differs from the saved one and removes the
     * stored DRM data if it does.
     *
     * @return true if the UUID has changed.
     */
    public boolean isPlayerUUIDChanged() {
        // Deletes the stored vstore.dat under the user path when the identifiers differ. The saved
        // value is not updated here; the static getPlayerUUID(Context) stores it.
        boolean isUUIDChanged;
        String currentUUID = getPlayerUUID();
        String savedUUID = CommonFunc.getStringPreferenceValue("VCAS_UUID");

        isUUIDChanged = !savedUUID.equals(currentUUID);
        if (isUUIDChanged) {
            deleteFile(Uri.parse(CommonFunc.getUserPath(this) + "/vstore.dat"));
            Log.w("@@@OSMP+Player", "VCAS UUID has changed!");
        }

        return isUUIDChanged;
    }

    /**
     * Only the path part of the Uri is used. A missing file is skipped, and a failed delete is
     * logged at debug level.
     */
    public static void deleteFile(Uri uri) {

        File f = new File(uri.getPath());
        if (f.exists()) {
            if (f.delete()) {
                voLog.i("@@@OSMP+Player", "File removed :" + uri.getPath());
            } else {
                voLog.d("@@@OSMP+Player", "File not deleted :" + uri.getPath());
            }
        }
    }

    /**
     * @return player uuid, or an empty string if there is no player.
     */
    public String getPlayerUUID() {
        // Reads from the live player. The static overload builds a temporary player instead.
        String playerUUID = "";

        if (commonPlayer != null) {
            playerUUID = commonPlayer.getDRMUniqueIdentifier();
        }

        return playerUUID;
    }


    /**
     * Stores the analytics agent CUID in the default shared preferences.
     *
     * @param id the CUID.
     */
    public static void setPlayerCUID(Context context, String id) {
        // Loads a separate behaviour manager only to find the option item. If the config has no
        // such item, nothing is stored. The preference key is the item's id written as a decimal
        // string.
        AppBehaviorManager manager = new AppBehaviorManagerImpl(context);
        manager.loadCfgFile();
        BaseItemImpl setAnalyticsAgentCUIDItem = manager.getOptionItemByID(OPTION_ID.OPTION_SETANALYTICSAGENTCUID_ID.getValue());
        if (setAnalyticsAgentCUIDItem == null) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(String.valueOf(setAnalyticsAgentCUIDItem.getId()), id).apply();
    }

    /**
     * Creates a temporary player to read the DRM unique identifier and saves it.
     *
     * @return uuid.
     */
    public static String getPlayerUUID(Context context) {
        // initDrmConfig runs first, as it does in initPlayer. A temporary player is created, given
        // license content from one read of the voVidDec.dat asset into a 32768-byte buffer, asked
        // for its identifier, and then destroyed. An IOException is printed, and execution
        // continues.
        String playerUUID = "";
        initDrmConfig(context);

        // Get VCAS UUID value
        VOCommonPlayer tempPlayer = APPCommonPlayerControlHelper.createPlayer(context, VOOSMPType.VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER);
        byte[] license_content = new byte[32768];
        InputStream in = null;
        try {
            in = context.getAssets().open("voVidDec.dat");
            in.read(license_content);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        tempPlayer.setLicenseContent(license_content);
        playerUUID = tempPlayer.getDRMUniqueIdentifier();
        // Saves only when the value differs. isPlayerUUIDChanged later compares the live player
        // against this saved value.
        if (!CommonFunc.getStringPreferenceValue("VCAS_UUID").equals(playerUUID)) {
            CommonFunc.saveStringPreferenceValue("VCAS_UUID", playerUUID);
        }
        tempPlayer.destroy();

        return playerUUID;
    }


    /**
     * Class state definitions.
     */
    public enum PlayerStatus {
        STATUS_NOT_INITIALIZED, STATUS_INITIALIZING, STATUS_LOADING, STATUS_PLAYING, STATUS_PAUSED, STATUS_STOPPED, STATUS_ERROR;
    }


}
