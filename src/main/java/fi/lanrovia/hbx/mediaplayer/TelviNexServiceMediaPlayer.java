/*
 * Adapts the LanroviaMediaPlayerBase player interface to a separate MediaPlayerService: calls are
 * forwarded to the bound service, and while unbound they either start binding, cache a value or
 * return a placeholder. The bound flag, the service reference, pendingPrepare and seekPosition are
 * shared by the service connection, the SurfaceHolder callback and the message handler. Binding
 * starts the service with the video URI, and connecting hands the service a Messenger so its
 * numeric events can come back through messageHandler as listener callbacks. Playback resumes from
 * surfaceCreated unless a newly set video has not yet reported that it is prepared.
 */
package fi.lanrovia.hbx.mediaplayer;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Media player that delegates playback to MediaPlayerService.
 */
public class TelviNexServiceMediaPlayer extends LanroviaMediaPlayerBase implements AudioManager.OnAudioFocusChangeListener{
    public static final String TAG = TelviNexServiceMediaPlayer.class.getSimpleName();

    public Context context = null;

    /**
     * Valid only while bound is true; it is set on connection and cleared on disconnection.
     */
    public MediaPlayerService service;
    public boolean bound = false;

    /**
     * Set when a new URI is sent to a bound service and cleared by message 17 or 30, so
     * surfaceCreated does not resume playback before the new video is ready.
     */
    public boolean pendingPrepare = false;

    public SurfaceHolder surfaceHolder;
    public Uri videoUri = null;
    public boolean audioOnly = false;
    public SurfaceView surfaceView = null;
    /**
     * Position in milliseconds requested while unbound, or -1 when there is none; surfaceCreated
     * applies it and then resets it.
     */
    public long seekPosition = -1;


    /**
     * Receives the result of bindService; bound and service change only here and in releasePlayer.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        // Tears down the player state and cancels all of this app's notifications, then drops the
        // Messenger so the service stops posting to this handler.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
            if (!audioOnly) {
                surfaceView.setVisibility(View.GONE);
            }else{
                service.stopVideo();
            }
            service.uninitPlayer();
            ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

            service.setMessenger(null);
            service = null;
        }

        // After the connection is made, audio-only players initialise audio playback at once,
        // while video players make the surface visible so surfaceCallback can pass it to the
        // service.
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            bound = true;

            service = ((MediaPlayerService.VideoBinder)binder).getService();
            // Every event the service reports reaches this object through this Messenger and
            // messageHandler.
            service.setMessenger(new Messenger(messageHandler));

            if (audioOnly) {
                openVideo();
            } else {
                if (surfaceView.getVisibility() == View.VISIBLE || surfaceView.INVISIBLE == surfaceView.getVisibility()) {
                    // Surface is already shown
                }

                surfaceView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * With this constructor surfaceView stays null, so it is meant for audioOnly set to true or
     * for a later setSurfaceView call.
     */
    public TelviNexServiceMediaPlayer(Context context, boolean audioOnly){
        this.audioOnly = audioOnly;
        this.context = context;
    }

    /**
     * Leaves audioOnly false and surfaceView null; a surface must be supplied through
     * setSurfaceView before video binding.
     */
    public TelviNexServiceMediaPlayer(AppCompatActivity context){
        this.context = context;
    }

    public TelviNexServiceMediaPlayer(Context context, SurfaceView surfaceView) {
        this.context = context;

        this.surfaceView = surfaceView;
    }

    @Override
    public void initMediaPlayer(Context context) {
        // This method will not be used for service player,
        // init player is called from service
    }

    /**
     * Does nothing without a surface view; otherwise it registers surfaceCallback so surface
     * lifecycle events drive the service.
     */
    @Override
    public void setupSurfaceView() {
        if (surfaceView != null) {
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(surfaceCallback);
            surfaceHolder.setFormat(PixelFormat.RGBA_8888);
        }
    }

    @Override
    public void destroy() {
        if(surfaceHolder != null)
            surfaceHolder.removeCallback(surfaceCallback);
    }

    /**
     * When already bound, the current video is stopped and the new URI is sent directly; otherwise
     * binding carries the URI to the service in the start Intent.
     */
    @Override
    public void setVideoURI(Uri uri) {
        if (bound) {
            videoUri = uri;
            service.stopVideo();

            // Playback is not resumed from surfaceCreated until the new video is prepared
            pendingPrepare = true;
            service.playVideo(uri.toString());
        } else {
            bindVideo(uri);
        }
    }

    /**
     * The headers are not passed on; only the URI reaches the service.
     */
    @Override
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        // MediaPlayer Service not support for headers

        if(bound){
            videoUri = uri;
            service.stopVideo();
            pendingPrepare = true;
            service.playVideo(uri.toString());
        }

        // When bound, this call returns without action because bindVideo checks bound, so only the
        // unbound path binds here.
        bindVideo(uri);
    }


    /**
     * Unbound, the position is stored for surfaceCreated to apply; bound, a seek to the current
     * position is skipped.
     */
    @Override
    public void seekTo(int msec) {
        if (!bound) {
            seekPosition = msec;
        } else {

            if (service.getPosition() == msec) {
                return;
            }

            service.seek(msec);
        }
    }

    @Override
    public void scaleVideoView(){

    }

    /**
     * While unbound this returns the cached seek position, so it is -1 when no seek is pending.
     */
    @Override
    public int getCurrentPosition() {
        if (!bound) {
            return (int) seekPosition;
        }

        // Get media info
        long playerCurrentPosition = 0;
        playerCurrentPosition = service.getPosition();

        return (int) playerCurrentPosition;
    }

    @Override
    public int getDuration() {
        if (!bound) {
            return -1;
        }

        // Get media info
        long playerDuration = 0;
        playerDuration = service.getDuration();

        return (int) playerDuration;
    }

    /**
     * Seeking either way is allowed only when bound and the service is not playing a live stream.
     */
    @Override
    public boolean canSeekBackward() {
        if (!bound) {
            return false;
        }

        return !service.isLiveStreaming();
    }

    @Override
    public boolean canSeekForward() {
        if (!bound) {
            return false;
        }

        return !service.isLiveStreaming();
    }

    @Override
    public String toggleDebug() {
        if (!bound) {
            return "Enable debug";
        }

        return service.toggleDebug();
    }

    @Override
    public void enableSubtitle(boolean enable) {
        // The request is ignored until the service connects.
        if(bound)
            service.enableSubtitle(enable);
    }

    /**
     * Track selection is not supported by this player: these methods report zero tracks and ignore
     * selection.
     */
    @Override
    public int getSelectedTrack(int itemidx) {
        return 0;
    }

    @Override
    public void setSelectedTrack(int itemidx, int trackidx) {

    }

    @Override
    public int getTrackCount(int itemidx) {
        return 0;
    }

    /**
     * Rebinds with the remembered videoUri and registers the surface callback; nothing is bound if
     * no URI was ever set.
     */
    public void bindVideo() {
        bindVideo(null);
        setupSurfaceView();
    }

    /**
     * A null uri falls back to videoUri, and an explicit uri replaces it. Does nothing when
     * already bound or when both are null.
     */
    public void bindVideo(Uri uri) {
        if (uri == null && videoUri == null) {
            return;
        }

        if (!bound) {
            Intent i = new Intent(context, MediaPlayerService.class);

            if (uri != null) {
                i.setData(uri);
                videoUri = uri;
            } else if (videoUri != null) {
                i.setData(videoUri);
            }

            setupSurfaceView();
            i.setAction("fi.lanrovia.hbx.action.PLAY");
            // The service is started as well as bound, so it can keep running after unbindService.
            context.startService(i);
            context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Only audio-only players act here; video players start through the surface callback instead.
     */
    @Override
    public void openVideo(){
        if(audioOnly){
            if (bound) {
                service.initAudioPlayer();
            } else {
                if (videoUri != null) {
                    bindVideo(videoUri);
                }
            }

        }
    }

    /**
     * Both capability getters return null until the service is connected.
     */
    @Override
    public SubtitleCapability getSubtitleCapability() {
        if(bound)
            return service.getSubtitleCapability();

        return null;

    }

    @Override
    public AudioTrackCapability getAudioTrackCapability() {
        if(bound)
            return service.getAudioTrackCapability();

        return null;
    }

    /**
     * Clears bound before the service calls so that later calls take the unbound paths. For video
     * players it expects surfaceHolder to have been set by setupSurfaceView.
     */
    public final void releasePlayer() {
        if (bound && serviceConnection != null) {
            bound = false;
            service.stopVideo();
            service.uninitPlayer();

            if (!audioOnly) {
                surfaceHolder.setSizeFromLayout();
                surfaceHolder.removeCallback(surfaceCallback);
                surfaceView.setVisibility(View.GONE);
            }

            context.unbindService(serviceConnection);
        }
    }

    /**
     * Any focus change, whether gain or loss, suspends, which releases the player when bound.
     */
    @Override
    public void onAudioFocusChange(int focusChange){
        suspend();
    }

    /**
     * Track details are not available from the service; callers get an empty list or null.
     */
    @Override

    public List getTracksInfo(int itemIdx){
        Log.w(TAG, "getTracksInfo not implemented");

        return new ArrayList();
    }

    @Override
    public LanroviaTrackInfo getTrackInfo(int itemIdx){
        Log.w(TAG, "getTrackInfo not implemented");

        return null;
    }

    @Override
    public String buildTrackName(int singleTrackType, int idx) {
        return null;
    }

    @Override
    public void pause() {
        // The service call toggles between pause and restart, so it is only made while playing.
        if(bound && !service.isPaused())
            service.playerPauseRestart();
    }

    /**
     * Playing means only that the service is bound and not paused.
     */
    @Override
    public boolean isPlaying() {
        if(!bound)
            return false;

        if(service.isPaused())
            return false;

        return true;
    }

    /**
     * clearTargetState is ignored; a bound player is always fully released.
     */
    @Override
    public void release(boolean clearTargetState) {
        if(bound)
            releasePlayer();
    }

    /**
     * Binds again using the stored URI; a player that is already bound is left as is.
     */
    @Override
    public void resume() {
        if(!bound)
            bindVideo();
    }

    /**
     * Playback is started directly only when the service is bound and initialised.
     */
    @Override
    public void start() {
        // Playback is started directly only when the service is bound and initialised.
        if(bound && service.isPlayerInitialized())
            service.startPlayback();
        else{
            // Otherwise any existing binding is dropped and the service is bound again with the
            // last URI, and playback then starts from the connection and surface callbacks.
            if(videoUri != null) {
                releasePlayer();
                bindVideo(videoUri);
            }
        }

    }

    @Override
    public void stopPlayback() {

        releasePlayer();
    }

    @Override
    public void suspend() {
        if(bound)
            releasePlayer();
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    // Receives playback events sent by MediaPlayerService
    public final Handler messageHandler = new Handler() {

        // Maps message codes from the service to the listener fields of the base class. Codes 1
        // and 2 are consumed silently, and unknown codes are logged and ignored.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                case 2: {
                    break;
                }
                case 3:
                case 19:
                case 20: {
                    // The three codes share one info callback, with the original code passed as
                    // the extra value.
                    mOnInfoListener.onInfo(802, msg.what);
                    break;
                }
                case 5: {
                    mOnCompletionListener.onCompletion();
                    break;
                }
                case 10: {
                    mOnInfoListener.onInfo(3, 0);
                    break;
                }
                case 15: {
                    // The percentage is position times 100 over duration in long arithmetic, for
                    // example 30000 ms of 120000 ms gives 25; a zero or negative duration skips
                    // the update.
                    if(service.getDuration() > 0) {
                        mOnBufferingUpdateListener.onBufferingUpdate(
                                (int) (service.getPosition() * 100 / service.getDuration()));
                    }
                    break;
                }
                case 16: {
                    mOnBufferingUpdateListener.onBufferingUpdate(100);
                    break;
                }
                case 17: {
                    // Preparation finished, so surfaceCreated may resume playback again.
                    pendingPrepare = false;

                    mOnPreparedListener.onPrepared();

                    break;
                }
                case 18: {
                    mOnSeekCompleteListener.onSeekComplete();
                    break;
                }
                // On a playback error the player is released first, then the code and extra value
                // default to 1 and 0 unless the reason text supplies them.
                case 30: {
                    pendingPrepare = false;
                    releasePlayer();

                    int errorcode=1;
                    int extrainfo=0;

                    Bundle information = msg.getData();
                    if(information.containsKey("reason")){
                        String errmsg = "";
                        try{
                            errmsg = information.getString("reason");
                            mOnErrorListener.setErrorMessage(errmsg);
                            // Error code and extra info follow the last ']' of the reason
                            Pattern p = Pattern.compile("^.*\\](\\d+) (\\d+)");
                            Matcher m = p.matcher(errmsg);

                            // Greedy matching takes the digits after the last suitable ']', for
                            // example "x]12 34" gives errorcode 12 and extrainfo 34; without a
                            // match the defaults stay.
                            if(m.find()){
                                errorcode = Integer.parseInt(m.group(1));
                                extrainfo = Integer.parseInt(m.group(2));
                            }
                        }catch(IndexOutOfBoundsException ie){
                            mOnErrorListener.setErrorMessage(information.getString("reason"));
                        }catch(java.lang.NullPointerException ne){
                            mOnErrorListener.setErrorMessage(information.getString("reason"));
                        }catch (IllegalStateException is){
                            mOnErrorListener.setErrorMessage(information.getString("reason"));
                        }
                    }

                    // The message's arg1 overrides any code parsed from the reason text.
                    if(msg.arg1 == 82000008){
                        errorcode = 82000008;
                    }

                    mOnErrorListener.onError(errorcode,extrainfo);

                    break;
                }
                // Codes 44 and 501 forward the service's reason text and report fixed error codes
                // without releasing the player.
                case 44: {

                    Bundle information = msg.getData();
                    mOnErrorListener.setErrorMessage(information.getString("reason"));

                    mOnErrorListener.onError(-1004,0);

                    break;
                }
                case 501:{
                    Bundle information = msg.getData();
                    mOnErrorListener.setErrorMessage(information.getString("reason"));

                    mOnErrorListener.onError(501,0);

                    break;
                }
                default:{
                    Log.w(TAG, "Unexpected message received: " + msg.what);
                    return;
                }
            }
        }
    };

    /**
     * Hands the surface to the bound service and resumes or suspends playback as the surface
     * appears and disappears.
     */
    public final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (bound) {
                service.setSurfaceView(surfaceView);

                // Resumes only when no new video is still preparing; a stored seek of 0 or less is
                // not applied, so playback continues from the service's own position.
                if (!pendingPrepare) {
                    if (seekPosition > 0) {
                        service.seek(seekPosition);
                        seekPosition = -1;
                    }

                    service.resumePlayback();
                }
            }

            return;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (bound) {
                service.setSurfaceChangeFinished();
            }
        }

        // Clears any pending seek because the service keeps its own position while suspended.
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            seekPosition = -1;
            if (bound) {
                service.suspendPlayer(holder, false);
            }

            return;
        }

    };

}
