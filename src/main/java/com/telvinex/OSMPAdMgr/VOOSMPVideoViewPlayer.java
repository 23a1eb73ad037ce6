/*
 * Plays a video URL inside the container view using an Android MediaPlayer drawn on a SurfaceView,
 * and reports load, duration, time, pause, end and error events to the app interface given at
 * construction. load first checks the URL with an HTTP HEAD request on a background AsyncTask.
 * Only on success does playerPrepareSource, on the UI thread, replace any earlier layout and
 * player with a new black RelativeLayout, surface and player, and prepare it asynchronously. The
 * control methods post their work to the Activity's UI thread, so mContext must be an Activity;
 * start waits for a valid surface, and a 200 ms timer reports the playback position while playing.
 */
package com.telvinex.OSMPAdMgr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telvinex.AppPlayerCommonFeatures.voLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class VOOSMPVideoViewPlayer
    extends VOOSMPAdViewPlayer
    implements
        MediaPlayer.OnPreparedListener, 
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener, 
        SurfaceHolder.Callback {

    /**
     * Codes passed to mAppInf.onError; onError and checkUrl map media and HTTP failures onto them.
     */
    public final static int ERROR_UNKNOWN = 1;
    public final static int ERROR_NETWORK_NO_SOURCE = 2;
    public final static int ERROR_TIMEOUT = 3;
    public final static int ERROR_SRC_NOT_SUPPORTED = 4;
    public final static String mTag = "@@@VOOSMPVideoViewPlayer";

    /**
     * Receives every playback and error event; it comes from casting the constructor's handler
     * object, so a handler of another type fails at construction.
     */
    public VOOSMPAdMgrImpl.AppAdViewInterface mAppInf = null;
    public RelativeLayout mLayout = null;
    public SurfaceView mSurfaceView = null;
    public SurfaceHolder mHolder = null;
    public MediaPlayer mMediaPlayer = null;
    public AudioManager mAudioMgr = null;
    public Timer mPosTimer = null;
    public TimerTask mPosTimerTask = null;
    /**
     * Duration recorded by onCompletion. The position timer reports this instead of the live
     * position once it is above zero, and each new prepare resets it to -1.
     */
    public double mOnCompletePos = -1;
    /**
     * Static, so the level saved by a mute is shared across all instances of this class.
     */
    public static int mVolumeLevel = -1; // -1 means no saved volume level

    /**
     * Stays true until the first surfaceCreated; start uses it to decide whether to re-attach the
     * surface view.
     */
    public boolean mSurfaceHasNeverBeenCreated = true;
    /**
     * Tracks whether the holder's surface currently exists; start defers playback while this is
     * false.
     */
    public boolean mSurfaceIsValid = false;
    /**
     * Records a start requested while the surface was invalid, so surfaceCreated can carry it out
     * later.
     */
    public boolean mExecPlayerStart = false;

    public VOOSMPVideoViewPlayer(Context ctx, ViewGroup ptc, Object h) {
        super(ctx, ptc);
        mAppInf = (VOOSMPAdMgrImpl.AppAdViewInterface)h;
    }

    /**
     * doInBackground runs the network check off the UI thread, and onPostExecute then builds the
     * views and player on the UI thread.
     */
    public class VOOSMPCheckAndLoadUrlAsyncTask extends AsyncTask <Void,Void,Boolean> {
        public String mUrl = null;
        public boolean mHideView = false;

        public VOOSMPCheckAndLoadUrlAsyncTask(String url, boolean hideView) {
            mUrl = url;
            mHideView = hideView;
        }

        public Boolean doInBackground( Void ... arg0 ) {
            return checkUrl(mUrl);
        }

        public void onPostExecute( Boolean s ) {
            // A false result prepares nothing; checkUrl has already reported any error itself.
            if(s == true) {
                playerPrepareSource(mUrl, mHideView);
            }
        }
    }

    @Override
    public void configureUI(String propertyName) {
    }

    @Override
    public void load(String url, boolean isPrepareOnly, String caption, boolean hideView) {
        // The check and the preparation are asynchronous, so this returns before any player
        // exists, and the outcome arrives later through mAppInf callbacks.
        new VOOSMPCheckAndLoadUrlAsyncTask(url, hideView).execute();
    }

    @Override
    public void destroyHelper() {
        voLog.i(mTag, "voVideoView destroyHelper");
        // The position timer is cancelled first, then the player is released before its view is
        // removed.
        stopPosTimer();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mSurfaceView != null && mLayout != null) {
            mLayout.removeView(mSurfaceView);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        voLog.i(mTag, "voVideoView completed");
        // The duration is kept in a final local so the UI-thread runnable can report it as the end
        // position.
        final double duration = mp.getDuration();
        stop();
        Activity act = (Activity)mContext;
        act.runOnUiThread(new Runnable() {
            public void run() {
                synchronized(this) {
                    mOnCompletePos = duration;
                    // The last time update equals the duration and comes before onEnded, so the
                    // app sees the position reach the end.
                    mAppInf.onTimeUpdate(duration);
                    mAppInf.onEnded();
                }
            }
        });
    }
    
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Info codes are only logged, and returning true marks them as handled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                voLog.i(mTag, "Info: MEDIA_INFO_BAD_INTERLEAVING");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                voLog.i(mTag, "Info: MEDIA_INFO_BUFFERING_END");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                voLog.i(mTag, "Info: MEDIA_INFO_BUFFERING_START");
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                voLog.i(mTag, "Info: MEDIA_INFO_METADATA_UPDATE");
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                voLog.i(mTag, "Info: MEDIA_INFO_NOT_SEEKABLE");
                break;
            case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                voLog.i(mTag, "Info: MEDIA_INFO_SUBTITLE_TIMED_OUT");
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                voLog.i(mTag, "Info: MEDIA_INFO_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                voLog.i(mTag, "Info: MEDIA_INFO_UNSUPPORTED_SUBTITLE");
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                voLog.i(mTag, "Info: MEDIA_INFO_VIDEO_RENDERING_START");
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                voLog.i(mTag, "Info: MEDIA_INFO_VIDEO_TRACK_LAGGING");
                break;
        }
        return true;
     }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Example: extra MEDIA_ERROR_IO, or an unrecognized extra with what
        // MEDIA_ERROR_SERVER_DIED, keeps this default of ERROR_NETWORK_NO_SOURCE.
        long errorCode = ERROR_NETWORK_NO_SOURCE;

        // The extra code takes precedence; the what code is only used when extra is not recognized
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                voLog.i(mTag, "Error: MEDIA_ERROR_IO");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                voLog.i(mTag, "Error: MEDIA_ERROR_MALFORMED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                voLog.i(mTag, "Error: MEDIA_ERROR_UNSUPPORTED");
                errorCode = ERROR_SRC_NOT_SUPPORTED;
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                voLog.i(mTag, "Error: MEDIA_ERROR_TIMED_OUT");
                errorCode = ERROR_TIMEOUT;
                break;
            default:
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        voLog.i(mTag, "Error: MEDIA_ERROR_SERVER_DIED");
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        voLog.i(mTag, "Error: MEDIA_ERROR_UNKNOWN");
                        errorCode = ERROR_UNKNOWN;
                        break;
                    default:
                        // When neither code is recognized, the method returns without telling the
                        // app anything.
                        return true;
                }
                break;
        }
        mAppInf.onError(errorCode);
        // Returning true tells MediaPlayer the error was handled, so onCompletion is not called
        // for it.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        voLog.i(mTag, "voVideoView loaded");
        // onAdLoaded fires first, then the duration in milliseconds that the prepared player
        // reports.
        mAppInf.onAdLoaded();
        mAppInf.onDurationChanged(mp.getDuration());
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Each new video size reruns the aspect-ratio fit against the current layout size.
        fitVideo();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        voLog.i(mTag, "voVideoView surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        voLog.i(mTag, "voVideoView surfaceCreated");
        mSurfaceHasNeverBeenCreated = false;
        mSurfaceIsValid = true;
        // The display is attached on every creation because a new surface replaces the old one; a
        // start deferred while the surface was invalid is replayed here.
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(mHolder);
            if (mExecPlayerStart) {
                start();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        voLog.i(mTag, "voVideoView surfaceDestroyed");
        // Any start call from now on is deferred until surfaceCreated runs again.
        mSurfaceIsValid = false;
    }

    /**
     * This runs on the AsyncTask background thread and issues a HEAD request so that no media body
     * is downloaded. Non-HTTP URLs are not checked and return true. Every other outcome except a
     * response below 400 reports an error through mAppInf and returns false, so no source is
     * prepared.
     */
    private boolean checkUrl(String url) {
        try {
            URLConnection con = new URL(url).openConnection();
            // HTTPS connections are subclasses of HttpURLConnection, so they are checked as well.
            if (!(con instanceof HttpURLConnection)) {
                return true;
            }
            HttpURLConnection urlCon = (HttpURLConnection) con;
            urlCon.setRequestMethod("HEAD");
            urlCon.connect();
            int responseCode = urlCon.getResponseCode();
            voLog.i(mTag, "HTTP response code " + responseCode);
            // Example: 404 gives ERROR_NETWORK_NO_SOURCE, 403 or 500 gives ERROR_UNKNOWN, and 200
            // or 302 passes the check.
            if (responseCode == 404) {
                mAppInf.onError(ERROR_NETWORK_NO_SOURCE);    
            } else if (responseCode >= 400) {
                mAppInf.onError(ERROR_UNKNOWN);    
            } else {
                return true;
            }
        } catch (MalformedURLException e) {
            voLog.i(mTag, "MalformedURLException");
            mAppInf.onError(ERROR_NETWORK_NO_SOURCE);    
        } catch (ProtocolException e) {
            voLog.i(mTag, "ProtocolException");
            mAppInf.onError(ERROR_NETWORK_NO_SOURCE);    
        } catch (SecurityException e) {
            // This case only logs, so the method returns false without an onError call.
            voLog.i(mTag, "SecurityException");
        } catch (SocketTimeoutException e) {
            voLog.i(mTag, "SocketTimeoutException");
            mAppInf.onError(ERROR_TIMEOUT);    
        } catch (IOException e) {
            voLog.i(mTag, "IOException");
            mAppInf.onError(ERROR_NETWORK_NO_SOURCE);    
        }
        return false;
    }
    
    /**
     * Logs the visibility of the layout, the surface and each container child; it dereferences
     * mLayout and mSurfaceView, so it needs a prepared source.
     */
    private void printChild() {
        if (mLayout.getVisibility() == View.VISIBLE) {
            voLog.i(mTag, "HHH mLayout: " + mLayout + " (visible)");
        } else {
            voLog.i(mTag, "HHH mLayout: " + mLayout + " (not visible)");
        }
        if (mSurfaceView.getVisibility() == View.VISIBLE) {
            voLog.i(mTag, "HHH mSurfaceView: " + mSurfaceView + " (visible)");
        } else {
            voLog.i(mTag, "HHH mSurfaceView: " + mSurfaceView + " (not visible)");
        }
        for (int i = 0; i < mViewContainer.getChildCount(); i ++) {
            View childView = mViewContainer.getChildAt(i);
            if (childView.getVisibility() == View.VISIBLE) {
                voLog.i(mTag, "HHH Child " + i + ": " + childView + " (visible)");
            } else {
                voLog.i(mTag, "HHH Child " + i + ": " + childView + " (not visible)");
            }
        }
    }

    /**
     * Scales the surface to the largest size with the video's aspect ratio that fits mLayout,
     * centered within it.
     */
    private void fitVideo() {
        if (mLayout == null) {
            return;
        }
        int owidth = mLayout.getWidth();
        int oheight = mLayout.getHeight();

        int vwidth = mMediaPlayer.getVideoWidth();
        int vheight = mMediaPlayer.getVideoHeight();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();

        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Keep the video's aspect ratio inside the layout
        if (owidth * vheight > oheight * vwidth) {
            lp.height = oheight;
            lp.width = (int) ((double) (oheight * vwidth) / vheight);
        } else {
            // The layout is relatively taller, so the width fills it. Example: layout 1080x1920
            // and video 640x480 give width 1080 and height 1080*480/640 = 810.
            lp.width = owidth;
            lp.height = (int) ((double) (owidth * vheight) / vwidth);
        }
        mSurfaceView.setLayoutParams(lp);
    }

    private void playerPrepareSource(String url, boolean hideView) {

        // Each load releases the previous player and layout, then builds a fresh layout, surface
        // and player. mViewPlayer is pointed at the new layout.
        stopPosTimer();
        // The old player is released before the field is reassigned below, so its native resources
        // are freed.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        if (mLayout != null) {
            // The earlier layout leaves the container, so only the newest video view is shown.
            mViewContainer.removeView(mLayout);
        }
        mOnCompletePos = -1;
        mLayout = new RelativeLayout(mContext);
        mSurfaceView = new SurfaceView(mContext);
        mMediaPlayer = new MediaPlayer();
        mHolder = mSurfaceView.getHolder();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        // The surface callback is registered before the view joins the hierarchy, so the first
        // surfaceCreated is not missed.
        mHolder.addCallback(this);
        mViewPlayer = mLayout;
        // need to set layout params for the layout
        mLayout.setLayoutParams(new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, 
            RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, 
            RelativeLayout.LayoutParams.MATCH_PARENT);

        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLayout.addView(mSurfaceView, lp);
        mLayout.setBackgroundColor(Color.BLACK);
        if (hideView) {
            // INVISIBLE rather than GONE keeps the layout in place and sized, so fitVideo still
            // reads real dimensions.
            mLayout.setVisibility(View.INVISIBLE);
        }
        try {
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync();
            // The layout joins the container only after setDataSource succeeded, so a source that
            // fails leaves no view behind.
            mViewContainer.addView(mLayout);
            // This only creates the timer and its task; start schedules them.
            initPosTimer();
        } catch (Exception e) {
            e.printStackTrace();
            voLog.i(mTag, "voVideoView failed to load " + url);
            // The fields are cleared so later control calls find no player and do nothing.
            mLayout = null;
            mMediaPlayer = null;
            mSurfaceView = null;
            mHolder = null;
            mAppInf.onError(ERROR_NETWORK_NO_SOURCE);    
        }
    }

    public void start() {
        Activity act = (Activity) mContext;
        act.runOnUiThread(new Runnable() {
            public void run() {
                if (mMediaPlayer != null) {
                    // When no surfaceCreated has arrived yet, the surface view is detached and
                    // attached again with fresh centered params.
                    if (mSurfaceHasNeverBeenCreated) {
                        voLog.i(mTag, "Starting voVideoView but surface has never been created");
                        if (mLayout != null && mSurfaceView != null) {
                            // Remove mSurfaceView from its parent and add it back again.
                            voLog.i(mTag, "Remove mSurfaceView and add it back again");
                            mLayout.removeView(mSurfaceView);
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, 
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                            mLayout.addView(mSurfaceView, lp);
                        }
                    }
                    // With no valid surface, playback is deferred and the flag makes
                    // surfaceCreated call start again.
                    if (mSurfaceIsValid == false) {
                        mExecPlayerStart = true;
                        return;
                    } else {
                        mExecPlayerStart = false;
                    }
                    mMediaPlayer.start();
                    startPosTimer();
                    if (mAudioMgr == null) {
                        // The AudioManager is obtained only once playback starts, so toggleAudio
                        // has no effect before the first start or after stop, which clears it.
                        mAudioMgr = (AudioManager)((Activity)mContext).getSystemService(Context.AUDIO_SERVICE);
                    }
                }
            }
        });
    }

    public void stop() {
        Activity act = (Activity) mContext;
        act.runOnUiThread(new Runnable() {
            public void run() {
                if (mMediaPlayer != null) {
                    // Clearing mAudioMgr disables toggleAudio until the next start.
                    mAudioMgr = null;
                    stopPosTimer();
                    mMediaPlayer.stop();
                }
            }
        });
    }

    public void playPause() {
        Activity act = (Activity) mContext;
        act.runOnUiThread(new Runnable() {
            public void run() {
                if (mMediaPlayer != null) {
                    boolean ispaused;
                    // pause and start post runnables of their own, so the state change happens
                    // after onPause has been reported.
                    if (mMediaPlayer.isPlaying()) {
                        pause();
                        ispaused = true;
                    } else {
                        start();
                        ispaused = false;
                    }
                    // true means this call paused playback, and false means it asked for a start.
                    mAppInf.onPause(ispaused);
                }
            }
        });
    }

    public void pause() {
        Activity act = (Activity) mContext;
        act.runOnUiThread(new Runnable() {
            public void run() {
                if (mMediaPlayer != null) {
                    stopPosTimer();
                    mMediaPlayer.pause();
                }
            }
        });
    }

    public void suspend() {
        pause();
    }

    public void resume() {
        start();
    }

    /**
     * This changes the device's music stream volume, not just this player's. Example: level 7 is
     * saved and set to 0, and the next call restores 7 and resets the saved level to -1. When the
     * stream is already 0 and nothing is saved, it restores the stream maximum.
     */
    public void toggleAudio() { // Mute/Unmute
        Activity act = (Activity) mContext;
        act.runOnUiThread(new Runnable() {
            public void run() {
                if (mAudioMgr != null) {
                    int curLevel = mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (curLevel != 0) { // currently not muted
                        mVolumeLevel = curLevel;
                        mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    } else { // currently muted, restore previous audio level
                        if (mVolumeLevel == -1) 
                            curLevel = mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        else    
                            curLevel = mVolumeLevel;
                        mVolumeLevel = -1;
                        mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, curLevel, 0);
                    }
                }
            }
        });
    }

    /**
     * pos is in milliseconds, as MediaPlayer.seekTo expects.
     */
    public void seekTo(final int pos) {
        Activity act = (Activity) mContext;
        act.runOnUiThread(new Runnable() {
            public void run() {
                if (mMediaPlayer != null) {
                    mMediaPlayer.seekTo(pos);
                }
            }
        });
    }

    public void adjustUIOffset() {
        fitVideo();
    }

    /**
     * The task runs on the Timer's own thread and reads mMediaPlayer from there.
     */
    private void initPosTimer() {
        mPosTimer = new Timer();
        mPosTimerTask = new TimerTask() {
            public void run() {
                synchronized(this) {
                    // After completion it keeps reporting the stored duration instead of querying
                    // the stopped player.
                    if (mOnCompletePos > 0) {
                        voLog.i(mTag, "mOnCompletePos " + mOnCompletePos);
                        mAppInf.onTimeUpdate(mOnCompletePos);
                    } else {
                        int currentPosition = mMediaPlayer.getCurrentPosition();
                        voLog.i(mTag, "mMediaPlayer position " + currentPosition);
                        mAppInf.onTimeUpdate(currentPosition);
                    }
                }
            }
        };
    }

    /**
     * A cancelled Timer cannot be scheduled again, so each start builds a new Timer and task. The
     * first update comes after 200 ms and then every 200 ms, about five per second.
     */
    private void startPosTimer() {
        stopPosTimer();
        initPosTimer();
        voLog.i(mTag, "Start position timer");
        mPosTimer.schedule(mPosTimerTask, 200, 200);
    }

    /**
     * Nulling both fields makes a repeated call a no-op and forces startPosTimer to build fresh
     * ones.
     */
    private void stopPosTimer() {
        if (mPosTimer != null) {
            voLog.i(mTag, "Cancel position timer");
            mPosTimer.cancel();
            mPosTimer = null;
            mPosTimerTask = null;
        }
    }

}
