/*
 * Adapts a VOOSMPIMAPlayerController to the IMA SDK's VideoAdPlayer and ContentProgressProvider
 * interfaces. init must run before anything else: it stores the controller, creates the event
 * handler and builds both adapters, which forward ad commands to the controller and report
 * progress. The shared flag mIsAdDisplayed is set by loadAd, playAd and resumeAd and cleared by
 * resumeContentAfterAdPlayback. While it is set, ad callbacks fire and ad progress is reported;
 * while it is clear, content progress is reported instead. End-of-stream notices are either
 * handled at once or posted to the handler, then routed to the ad callbacks or to the
 * content-complete listener.
 */
package com.telvinex.OSMPAdMgr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer.VideoAdPlayerCallback;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.telvinex.AppPlayerCommonFeatures.voLog;

import app.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VOOSMPIMAPlayerWithAdPlayback
{
    public static final String TAG = "@@@VOOSMPIMAPlayerWithAdPlayback";

    public VOOSMPIMAPlayerController mController = null;

    /**
     * Operations passed to callVideoAdPlayerCallback; each value except MAX selects one
     * VideoAdPlayerCallback method.
     */
    public enum VO_OSMP_VIDEO_AD_PLAYER_CB_OP
    {
        VO_OSMP_VIDEO_AD_PLAYER_CB_ERROR (0),
        VO_OSMP_VIDEO_AD_PLAYER_CB_PLAY (1),
        VO_OSMP_VIDEO_AD_PLAYER_CB_PAUSE (2),
        VO_OSMP_VIDEO_AD_PLAYER_CB_RESUME (3),
        VO_OSMP_VIDEO_AD_PLAYER_CB_END (4),
            VO_OSMP_VIDEO_AD_PLAYER_CB_MAX (-1);

        public int mValue;

        VO_OSMP_VIDEO_AD_PLAYER_CB_OP(int value)
        {
            this.mValue = value;
        }

        public int getValue()
        {
            return mValue;
        }

        /**
         * Overloads the implicit valueOf(String) with a linear search on the numeric value; for
         * example, 3 returns RESUME. An id that matches nothing is logged and mapped to MAX, which
         * no callback branch handles, so the event is ignored.
         */
        public static VO_OSMP_VIDEO_AD_PLAYER_CB_OP valueOf(int enumID)
        {
            VO_OSMP_VIDEO_AD_PLAYER_CB_OP temp[] = VO_OSMP_VIDEO_AD_PLAYER_CB_OP.values();
            int i = 0;
            while ( i < temp.length)
            {
                if (temp[i].getValue() == enumID)
                {
                    return temp[i];
                }
                i++;
            }

            voLog.e(TAG, Utils.appendHex(enumID, Utils.newBuilderWithString("VO_OSMP_VIDEO_AD_PLAYER_CB_OP does not match. id = ")));

            return VO_OSMP_VIDEO_AD_PLAYER_CB_OP.VO_OSMP_VIDEO_AD_PLAYER_CB_MAX;
        }
    }

    public boolean mIsAdDisplayed = false;

    public long mSavedContentVideoPosition = 0;


    public OnContentCompleteListener mOnContentCompleteListener = null;

    public VideoAdPlayer mVideoAdPlayer = null;

    public ContentProgressProvider mContentProgressProvider = null;

    /**
     * Raw list of the callbacks registered through addCallback; entries are added and removed one
     * at a time, and duplicates are kept.
     */
    public final List mAdCallbacks = new ArrayList<VideoAdPlayerCallback>(1);

    public static final int msgEOS = 1;
    /**
     * Runs end-of-stream work on the looper it was built with, so notifyEOS can be called from any
     * thread.
     */
    public class EventHandler extends Handler
    {
        public EventHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                // arg1 holds the flag from notifyEOS: 1 means an ad ended, anything else means the
                // content ended.
                case msgEOS:
                    notifyEOSInt(msg.arg1);
                    break;
                default:
                    break;
            }
        }

    };

    public EventHandler mEventHandler = null;

    /**
     * Prefers the calling thread's looper, so messages return to the thread that called init, and
     * falls back to the main looper when that thread has none.
     */
    private void initEventHandler()
    {
        Looper looper;
        if ((looper = Looper.myLooper()) != null)
        {
            mEventHandler = new EventHandler(looper);
            voLog.v(TAG, "Looper.myLooper()");
        }
        else if ( (looper = Looper.getMainLooper()) != null)
        {
            mEventHandler = new EventHandler(looper);
            voLog.v(TAG, "getMainLooper()");
        }
        else
        {
            mEventHandler = null;
        }
    }

    /**
     * Drops every event while no ad is displayed, so errors and ends that arrive during content
     * reach no ad callback.
     */
    private void callVideoAdPlayerCallback(VO_OSMP_VIDEO_AD_PLAYER_CB_OP op)
    {
        if ( !mIsAdDisplayed)
        {
            return;
        }
        for (Iterator localIterator = this.mAdCallbacks.iterator(); localIterator.hasNext();)
        {
            VideoAdPlayerCallback callback = (VideoAdPlayerCallback)localIterator.next();

            if (op == VO_OSMP_VIDEO_AD_PLAYER_CB_OP.VO_OSMP_VIDEO_AD_PLAYER_CB_PLAY)
            {
                callback.onPlay();
            }
            else if (op == VO_OSMP_VIDEO_AD_PLAYER_CB_OP.VO_OSMP_VIDEO_AD_PLAYER_CB_RESUME)
            {
                callback.onResume();
            }
            else if (op == VO_OSMP_VIDEO_AD_PLAYER_CB_OP.VO_OSMP_VIDEO_AD_PLAYER_CB_PAUSE)
            {
                callback.onPause();
            }
            else if (op == VO_OSMP_VIDEO_AD_PLAYER_CB_OP.VO_OSMP_VIDEO_AD_PLAYER_CB_END)
            {
                callback.onEnded();
            }
            else if (op == VO_OSMP_VIDEO_AD_PLAYER_CB_OP.VO_OSMP_VIDEO_AD_PLAYER_CB_ERROR)
            {
                callback.onError();
            }
        }

    }

    public ContentProgressProvider getContentProgressProvider()
    {
        return mContentProgressProvider;
    }

    public VideoAdPlayer getVideoAdPlayer()
    {
        return mVideoAdPlayer;
    }

    public void init(VOOSMPIMAPlayerController controller)
    {
        mIsAdDisplayed = false;

        mSavedContentVideoPosition = 0;

        this.mController = controller;

        initEventHandler();

        // Each command is forwarded to the controller, and playAd, resumeAd and pauseAd then
        // notify every registered callback.
        mVideoAdPlayer = new VideoAdPlayer()
        {
            public void loadAd(String url)
            {
                mIsAdDisplayed = true;
                mController.playerLoadAd(url);
                voLog.i(TAG, "loadAd:" + url);
            }

            public void playAd()
            {
                mIsAdDisplayed = true;

                // Read before playerPlayAd so that the choice between onResume and onPlay reflects
                // the state from before playback starts.
                boolean isResume = mController.isResume();

                mController.playerPlayAd();

                if( isResume )
                    callVideoAdPlayerCallback(VO_OSMP_VIDEO_AD_PLAYER_CB_OP.VO_OSMP_VIDEO_AD_PLAYER_CB_RESUME);
                else
                    callVideoAdPlayerCallback(VO_OSMP_VIDEO_AD_PLAYER_CB_OP.VO_OSMP_VIDEO_AD_PLAYER_CB_PLAY);

                voLog.i(TAG, "playAd");
            }

            public void resumeAd()
            {
                mIsAdDisplayed = true;

                mController.playerResumeAd();

                callVideoAdPlayerCallback(VO_OSMP_VIDEO_AD_PLAYER_CB_OP.VO_OSMP_VIDEO_AD_PLAYER_CB_RESUME);

                voLog.i(TAG, "resumeAd");
            }

            // Leaves mIsAdDisplayed set, so the pause callback still fires and later progress
            // queries keep reporting the ad.
            public void pauseAd()
            {

                mController.playerPauseAd();

                callVideoAdPlayerCallback(VO_OSMP_VIDEO_AD_PLAYER_CB_OP.VO_OSMP_VIDEO_AD_PLAYER_CB_PAUSE);

                voLog.i(TAG, "pauseAd");
            }

            // Stopping notifies no callback.
            public void stopAd()
            {

                mController.playerStopAd();

                voLog.i(TAG, "stopAd");
            }

            public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback)
            {
                mAdCallbacks.add(videoAdPlayerCallback);
                voLog.i(TAG, "add videoAdPlayerCallback");
            }

            public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback)
            {
                mAdCallbacks.remove(videoAdPlayerCallback);
                voLog.i(TAG, "remove videoAdPlayerCallback");
            }

            // Reports a value only when an ad is displayed and its duration is positive; for
            // example, position 5000 and duration 30000 give VideoProgressUpdate(5000, 30000).
            // Otherwise it returns VIDEO_TIME_NOT_READY.
            public VideoProgressUpdate getAdProgress()
            {
                if ( !mIsAdDisplayed )
                {
                    voLog.i(TAG, Utils.concatStringInt("getAdProgress not ready", mIsAdDisplayed?1:0) );
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }

                if(mController.playerGetAdDuration() > 0)
                {
                    long position = mController.playerGetAdPosition();
                    long duration = mController.playerGetAdDuration();
                    voLog.i(TAG, "getAdProgress " + position + " " + duration);
                    return new VideoProgressUpdate(position, duration);
                }

                voLog.i(TAG, Utils.concatStringInt("getAdProgress not ready", mIsAdDisplayed?1:0) );
                return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            }

            // Returns 0 instead of the controller's volume until an ad is displayed and its
            // duration is known.
            public int getVolume()
            {
                if ( !mIsAdDisplayed)
                    return 0;

                if (mController.playerGetAdDuration() > 0)
                    return mController.playerGetVolume();

                return 0;
            }
        };

        mContentProgressProvider = new ContentProgressProvider()
        {
            public VideoProgressUpdate getContentProgress()
            {
                // While an ad is shown, content progress is hidden, so the SDK sees no content
                // time advance during the break.
                if ( mIsAdDisplayed || mController.playerGetContentDuration() <= 0 )
                {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }

                long position = mController.playerGetContentPosition();
                long duration = mController.playerGetContentDuration();
                voLog.i(TAG, "getContentProgress " + position + " " + duration);

                return new VideoProgressUpdate(position, duration);
            }
        };
    }

    /**
     * Reaches the callbacks only while an ad is displayed.
     */
    public void notifyError()
    {
        callVideoAdPlayerCallback(VO_OSMP_VIDEO_AD_PLAYER_CB_OP.VO_OSMP_VIDEO_AD_PLAYER_CB_ERROR);
    }

    // 1 marks the end of an ad, any other value the end of the content
    private void notifyEOSInt(int arg)
    {
        voLog.i(TAG, Utils.concatStringInt("notifyEOSInt Ad ", arg));

        if( 1 == arg)
        {
            callVideoAdPlayerCallback(VO_OSMP_VIDEO_AD_PLAYER_CB_OP.VO_OSMP_VIDEO_AD_PLAYER_CB_END);
        }
        else
        {
            // With no listener registered, the content end is only logged.
            if (this.mOnContentCompleteListener != null)
            {
                this.mOnContentCompleteListener.onContentComplete();
                voLog.i(TAG, "onCompleted" + " mIsContentComplete becomes to true\n");
            }
        }
    }

    /**
     * On the main thread the notice is handled at once. Otherwise it is posted, with arg placed in
     * both arg1 and arg2, and handled later on the handler's looper.
     */
    public void notifyEOS(int arg)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            notifyEOSInt(arg);
            return;
        }

        mEventHandler.sendMessage(mEventHandler.obtainMessage(msgEOS, arg, arg, this));
    }

    /**
     * The position is captured before pausing, so resumeContentAfterAdPlayback can seek back to
     * it.
     */
    public void pauseContentForAdPlayback()
    {
        savePosition();
        mController.playerPauseContent();
    }

    /**
     * The flag is cleared first, so content progress reports resume and later ad events are
     * ignored. The player then starts and seeks to the saved position.
     */
    public void resumeContentAfterAdPlayback()
    {
        mIsAdDisplayed = false;

        mController.playerPlayContent();

        restorePosition();
    }

    /**
     * Overwrites any earlier saved value, so only the most recent save is restored.
     */
    public void savePosition()
    {
        this.mSavedContentVideoPosition = mController.playerGetContentPosition();

        voLog.i(TAG, Utils.newBuilderWithString("savePosition:mSavedContentVideoPosition ").append(this.mSavedContentVideoPosition).toString());
    }

    public void restorePosition()
    {
        this.mController.playerSetContentPosition(this.mSavedContentVideoPosition);
        voLog.i(TAG, "restorePosition: mSavedContentVideoPosition " + this.mSavedContentVideoPosition);
    }

    public void setOnContentCompleteListener(OnContentCompleteListener onContentCompleteListener)
    {
        this.mOnContentCompleteListener = onContentCompleteListener;
    }

    /**
     * Called from notifyEOSInt when an end-of-stream notice carries any value other than 1.
     */
    public static abstract interface OnContentCompleteListener
    {
        public abstract void onContentComplete();
    }
}
