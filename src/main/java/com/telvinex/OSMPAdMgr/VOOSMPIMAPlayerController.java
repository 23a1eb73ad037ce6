/*
 * Bridges an IMA SDK ads loader and ads manager to a native player, reached through JNI methods
 * that each take mNativeContext. Setup, ad requests, start, skip and teardown run directly when
 * called on the main thread and are otherwise posted as message codes to EventHandler, which calls
 * the matching *Int method. Ad events from the SDK become native notifications, while the flags
 * mAdStarted, mAdBreakStarted, mAdHasError and mAdSkipped keep each start and end from being
 * reported twice. The expected order is init, requestAds, then startPlay once a manager has
 * loaded; after destroyIMA sets mDestroy, most native calls are skipped and the getters return
 * cached values.
 */
package com.telvinex.OSMPAdMgr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.UiElement;
import com.telvinex.AppPlayerCommonFeatures.voLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings({"unused", "MismatchedQueryAndUpdateOfCollection"})
public class VOOSMPIMAPlayerController {

    public static final String TAG = "@@@VOOSMPIMAPlayerController";
    public static final String AdsErrTAG = "[Ads Error]";

    // The loader is created once in initInt. Each request that succeeds replaces mAdsManager
    // through AdsLoadedListener, and requestAds destroys the previous manager first without
    // clearing this field.
    public AdsLoader mAdsLoader = null;
    public AdsManager mAdsManager = null;
    public ImaSdkFactory mSdkFactory = null;
    public VOOSMPIMAPlayerWithAdPlayback mVideoPlayerWithAdPlayback = null;

    public View mView = null;
    public Context mContext = null;

    // Handle passed unchanged as the first argument of every native method; it starts at 0 and is
    // not assigned anywhere in this class.
    public long mNativeContext = 0;

    public AdsRenderingSettings mRenderSettings = null;
    public String mAdTagUrl = null;

    // Set by destroyIMA after teardown is run or queued; once true, the player* methods return
    // early or return cached values, and most native notifications are suppressed.
    public boolean mDestroy = false;
    // Set by resume() so that the next playerPlayAd resumes the paused ad natively instead of
    // playing a new one; playerPlayAd clears it.
    public boolean mResume = false;
    // mAdBreakStarted and mAdStarted are both set on the first progress event of an ad. adComplete
    // clears only mAdStarted, while the break flag lasts until notifyAdPodEnd or
    // CONTENT_RESUME_REQUESTED.
    public boolean mAdBreakStarted = false;
    public boolean mAdStarted = false;
    // Set by notifyError; while it is true, STARTED and quartile events do not report an ad start.
    // It is cleared on LOADED, on CONTENT_RESUME_REQUESTED and in adComplete.
    public boolean mAdHasError = false;
    // The mLast* fields hold the last values read from native code and are returned after destroy;
    // -1 means no value was read before mDestroy was set.
    public long mLastAdDuration=-1;
    public long mLastAdPos=-1;
    public long mLastContentDuration=-1;
    public long mLastContentPos=-1;
    // Marks that the SDK reported a skip, so adComplete does not also send an ad end for the same
    // ad.
    public boolean mAdSkipped = false;

    // Both flags are read and written only while mMutex is held, in the content pause and resume
    // events and in startPlayInt; mAdManagerStarted is reset for each newly loaded manager.
    public boolean mAdManagerStarted = false;          // controlling starting of ads manager
    public boolean mResumeContentAfterStart = false;   // need to resume content after start
    public final ReentrantLock mMutex = new ReentrantLock();   // guard syncing between multiple modules

    public EventHandler mEventHandler = null;

    // Message codes that the entry points post to EventHandler when called off the main thread;
    // each code maps to one *Int method.
    public static final int msgInit = 1;
    public static final int msgReqAds = 2;
    public static final int msgDestroy = 3;
    public static final int msgStartPlay = 4;
    public static final int msgSkipAds = 5;

    // Binds the handler to the calling thread's looper when it has one, and otherwise to the main
    // looper, so posted work runs on whichever thread owns that looper.
    private void initEventHandler() {
        if (Looper.myLooper() != null) {
            mEventHandler = new EventHandler(Looper.myLooper());
            voLog.v(TAG, "Looper.myLooper()");
        } else if (Looper.getMainLooper() != null){
            mEventHandler = new EventHandler(Looper.getMainLooper());
            voLog.v(TAG, "getMainLooper()");
        } else {
            mEventHandler = null;
        }
    }

    // Sends each message code to its *Int method; unknown codes are ignored, and the message's
    // object argument is not read.
    public class EventHandler extends Handler {
        public EventHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msgInit == msg.what)
            {
                initInt();
            }
            else if (msgReqAds == msg.what)
            {
                requestAdsInt();
            }
            else if (msgDestroy == msg.what)
            {
                destroyIMAInt();
            }
            else if (msgStartPlay == msg.what)
            {
                startPlayInt();
            }
            else if (msgSkipAds == msg.what)
            {
                skipAdsInt();
            }
        }
    }

    @SuppressWarnings("unused")
    public void init(View view, Context context) {
        initEventHandler();
        mView = view;
        mContext = context;
        mSdkFactory = ImaSdkFactory.getInstance();

        if (Looper.myLooper() == Looper.getMainLooper()) {
            initInt();
        } else {
            // Off the main thread, initialization is posted and runs later, so the loader may not
            // exist yet when init returns.
            mEventHandler.sendMessage(mEventHandler.obtainMessage(msgInit, 0, 0, this));
        }
    }

    // The loader must exist before listeners are attached to it. Render settings only need to
    // exist before a manager loads, and managers arrive only after a request.
    private void initInt() {
        mAdsLoader = mSdkFactory.createAdsLoader(mContext);

        // Add listeners for when ads are loaded and for errors.
        loaderAddErrorListener();
        loaderAddAdsLoadedListener();
        // Setup player for advertising with the AdDisplayContainer
        setupVideoPlayerWithAdPlayback();

        createAdsRenderSettings();
    }

    // Receives each manager produced by a request, attaches its listeners, initializes it and
    // reports readiness to native code; the manager is started later by startPlay, not here.
    public class AdsLoadedListener
            implements AdsLoader.AdsLoadedListener {
        private AdsLoadedListener() {
        }

        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            mAdsManager = adsManagerLoadedEvent.getAdsManager();
            // A new manager has not been started yet, so the next startPlayInt call starts it.
            mAdManagerStarted = false;

            // Attach event and error event listeners.
            mAdsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                @Override
                public void onAdError(AdErrorEvent adErrorEvent) {
                    voLog.i(TAG, AdsErrTAG + " AdsManager: " + adErrorEvent.getError().
                            getMessage());
                    if (!mDestroy) {
                        nativeSendAdError(mNativeContext);
                    }
                }
            });

            mAdsManager.addAdEventListener(new AdEvent.AdEventListener() {
                public void onAdEvent(AdEvent event) {
                    voLog.i(TAG, "Fire Event:  " + event.getType().toString());
                    // Only the content pause/resume events take the lock; they release it after the switch.
                    switch (event.getType()) {
                        // A LOADED event that arrives while an ad is still marked started first
                        // closes that ad, so native code sees an end before the next metadata. An
                        // empty cue point list gets a single 0 entry, the value hasPreMidPostRoll
                        // treats as a pre-roll.
                        case LOADED:
                            if (!mDestroy) {
                                if (mAdStarted) {
                                    voLog.i(TAG, "Getting LOADED without COMPLETED");
                                    adComplete();
                                }
                                mAdHasError = false;
                                List cuepoints = mAdsManager.getAdCuePoints();
                                if (cuepoints.isEmpty()) {
                                    cuepoints.add(new Float(0));
                                }
                                nativeAdMetaIsRetrieved(mNativeContext);
                            }
                            return;
                        // Adding a return in this case or the next would leave mMutex locked,
                        // because the unlock after the switch is reached only through break.
                        case CONTENT_PAUSE_REQUESTED:
                            // This event indicates the ad has started - the video player
                            // can adjust the UI, for example display a pause button and
                            // remaining time.
                            mMutex.lock();
                            // Any resume deferred from before the start is cancelled, since
                            // content is being paused again.
                            mResumeContentAfterStart = false;
                            pauseContent();
                            break;
                        case CONTENT_RESUME_REQUESTED:
                            // This event indicates the ad has finished - the video player
                            // can adjust the UI, for example display a pause button and
                            // remaining time.
                            // If the ads manager has not been started yet,
                            // content is resumed once it starts.
                            mMutex.lock();
                            if (!mAdManagerStarted) {
                                mResumeContentAfterStart = true;
                                break;
                            }
                            // If the SDK resumes content without a COMPLETED, the open ad is
                            // force-ended with a pod end plus an ad end; if only the break is
                            // open, a plain pod end is sent. The flags are then reset for the next
                            // break.
                            if (!mDestroy) {
                                if (mAdStarted) {
                                    voLog.i(TAG, "Getting CONTENT_RESUME_REQUESTED without COMPLETED");
                                    nativeForceAdPodEnd(mNativeContext);
                                    adComplete();
                                } else if (mAdBreakStarted) {
                                    voLog.i(TAG, "Getting CONTENT_RESUME_REQUESTED without ending ad break");
                                    nativeSendAdPodEnd(mNativeContext);
                                }
                                mAdBreakStarted = false;
                                mAdHasError = false;
                                mAdSkipped = false;
                            }
                            resumeContent();
                            break;
                        // STARTED falls through so quartile events also count as a start. Example:
                        // if STARTED is missed, FIRST_QUARTILE sends the start, and the later
                        // MIDPOINT and THIRD_QUARTILE see mAdStarted true and send nothing.
                        case STARTED:
                            voLog.i(TAG, "mAdHasError: " + mAdHasError + " mAdStarted: " + mAdStarted);
                        case FIRST_QUARTILE:
                        case MIDPOINT:
                        case THIRD_QUARTILE:
                            // Play each ad once in its pod
                            if (!mAdHasError) {
                                if (!mAdStarted) {
                                    mAdBreakStarted = true;
                                    mAdStarted = true;
                                    nativeSendAdStart(mNativeContext);
                                }
                            } else {
                                voLog.i(TAG, "Ad has an error. Do not play");
                            }
                            return;
                        case COMPLETED:
                            adComplete();
                            return;
                        case ALL_ADS_COMPLETED:
                            allComplete();
                            return;
                        case SKIPPED:
                            // A skip sets mAdSkipped and forwards the skip, so a later adComplete
                            // for the same ad sends no separate ad end.
                            skipAdFromIMA();
                            return;
                        case CLICKED:
                            learnBtnOnClicked();
                            return;
                        case LOG:
                            // Only logs each key and value of the event's ad data; nothing is
                            // forwarded to native code.
                            Map testMap = event.getAdData();
                            if (testMap != null) {
                                Set testRet = testMap.entrySet();
                                for (Object aTestRet : testRet) {
                                    Map.Entry entry = (Map.Entry) aTestRet;
                                    voLog.i(TAG, "Fire event LOG: " + entry.getKey() + " : " + entry.getValue());
                                }
                            }
                            return;
                        default:
                            return;
                    }
                    // Reached only from the two content pause and resume cases, each of which
                    // locked mMutex above.
                    mMutex.unlock();
                }
            });

            //  Ads Manager loaded and can happily communicate with our Java Interface.
            //  Initialize it with the render settings.
            mAdsManager.init(mRenderSettings);
            // Readiness is reported only after the manager has its listeners and render settings.
            if (!mDestroy) {
                nativeSendServiceOpenFinished(mNativeContext);
            }
        }
    }

    // Any loader error, including a failed request, reaches native code as a failed service open
    // rather than as an ad error.
    private void loaderAddErrorListener() {
        // Add listener for errors.
        mAdsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                voLog.i(TAG, AdsErrTAG + " AdsLoader %s\t %s\t %s "
                        , adErrorEvent.getError().getErrorCode().toString()
                        , adErrorEvent.getError().getErrorType().toString()
                        , adErrorEvent.getError().getMessage());
                if (!mDestroy) {
                    nativeSendServiceOpenFailed(mNativeContext);
                }
            }
        });
    }

    private void loaderAddAdsLoadedListener() {
        // Add listener for when ads are loaded.
        mAdsLoader.addAdsLoadedListener(new AdsLoadedListener());
    }

    public void playerSetContentPosition(long position) {
        if (mDestroy) {
            return;
        }
        nativeSetContentPosition(mNativeContext, position);
    }

    // Each getter refreshes its cached value from native code while active; after destroy it
    // returns the last value read, or -1 if none was read.
    public long playerGetAdDuration() {
        if (mDestroy) {
            return mLastAdDuration;
        }
        mLastAdDuration = nativeGetAdDuration(mNativeContext);
        return mLastAdDuration;
    }

    public long playerGetAdPosition() {
        if (mDestroy) {
            return mLastAdPos;
        }
        mLastAdPos = nativeGetAdPosition(mNativeContext);
        return mLastAdPos;
    }

    public long playerGetContentDuration() {
        if (mDestroy) {
            return mLastContentDuration;
        }
        mLastContentDuration = nativeGetContentDuration(mNativeContext);
        return mLastContentDuration;
    }

    public long playerGetContentPosition() {
        if (mDestroy) {
            voLog.i(TAG, " mLastContentPos "+ mLastContentPos);
            return mLastContentPos;
        }
        mLastContentPos = nativeGetContentPosition(mNativeContext);
        return mLastContentPos;
    }

    public void playerLoadAd(String url) {
        if (mDestroy) {
            return;
        }
        nativeLoadAd(mNativeContext, url);
    }

    // Returns 0 after destroy rather than a cached value.
    public int playerGetVolume() {
        if (mDestroy) {
            return 0;
        }
        return nativeGetVolume(mNativeContext);
    }

    public void playerPlayAd() {
        if (mDestroy) {
            return;
        }
        // When the user pauses and plays again even while ads are being retrieved, ads should
        // continue to play.
        if (mResume) {
            voLog.i(TAG, "playerPlayAd calls playerResumeAd");
            playerResumeAd();
            // Cleared after the resume call, so one resume() turns exactly one playerPlayAd into a
            // resume.
            mResume = false;
        } else {
            nativePlayAd(mNativeContext);
        }
    }

    public void playerPauseAd() {
        if (mDestroy) {
            return;
        }
        // A pause that arrives before an ad has started is dropped, not kept for later.
        if (!mAdStarted) {
            voLog.i(TAG, "playerPauseAd ignored (ad is not started)");
            return;
        }
        nativePauseAd(mNativeContext);
    }

    public void playerPlayContent() {
        if (mDestroy) {
            return;
        }
        nativePlayContent(mNativeContext);
    }

    public void playerPauseContent() {
        if (mDestroy) {
            return;
        }
        nativePauseContent(mNativeContext);
    }

    public void playerStopContent() {
        if (mDestroy) {
            return;
        }
        nativeStopContent(mNativeContext);
    }

    public void playerStopAd() {
        if (mDestroy) {
            return;
        }
        nativeStopAd(mNativeContext);
    }

    public void playerResumeAd() {
        if (mDestroy) {
            return;
        }
        nativeResumeAd(mNativeContext);
    }

    public boolean isResume() {
        return mResume;
    }

    // A null or empty URL is reported as an ad error and leaves mAdTagUrl unchanged. Otherwise the
    // URL is stored, and requestAdsInt reads it, possibly later if the request is posted to the
    // handler.
    public void requestAds(final String adTagUrl) {
        if (adTagUrl == null || adTagUrl.equals("")) {
            voLog.i(TAG, AdsErrTAG + " Empty adTagUrl ");
            if (!mDestroy) {
                nativeSendAdError(mNativeContext);
            }
            return;
        }

        mAdTagUrl = adTagUrl;

        // Destroy current ads manager
        if (mAdsManager != null) {
            // The old manager is destroyed before the new request, but this field keeps pointing
            // at it until AdsLoadedListener replaces it.
            mAdsManager.destroy();
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            requestAdsInt();
        } else {
            mEventHandler.sendMessage(mEventHandler.obtainMessage(msgReqAds, 0, 0, this));
        }
    }

    // The ad container is the parent of mView, which must be a ViewGroup for the cast to succeed.
    // The result comes back asynchronously through AdsLoadedListener or through the loader error
    // listener.
    private void requestAdsInt() {
        // Signal the SDK that the previous content is done playing
        mAdsLoader.contentComplete();

        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setPlayer(mVideoPlayerWithAdPlayback.getVideoAdPlayer());
        adDisplayContainer.setAdContainer((ViewGroup) mView.getParent());
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(mAdTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);
        // Support use of ContentProgressProvider for tracking cue points of mid-pod.
        request.setContentProgressProvider(mVideoPlayerWithAdPlayback.getContentProgressProvider());

        mAdsLoader.requestAds(request);
    }

    // An empty UI element set and the single MIME type video/mp4 are applied to every manager this
    // controller initializes; if the factory returns null, managers are initialized with null
    // settings.
    private void createAdsRenderSettings() {
        mRenderSettings = mSdkFactory.createAdsRenderingSettings();
        if (mRenderSettings != null) {
            Set<UiElement> mUiElements = new HashSet<>();
            mRenderSettings.setUiElements(mUiElements);
            mRenderSettings.setMimeTypes(Arrays.asList(new String[]{"video/mp4"}));
        }
    }

    // Set up VideoPlayerWithAdPlayback which extends the VideoPlayer and utilizes
    // The AdDisplayContainer to display the ads.
    private void setupVideoPlayerWithAdPlayback() {
        // The wrapper is created once and then reused; init is repeated on each call so the
        // wrapper is bound to this controller.
        if (null == mVideoPlayerWithAdPlayback) {
            mVideoPlayerWithAdPlayback = new VOOSMPIMAPlayerWithAdPlayback();
        }
        mVideoPlayerWithAdPlayback.init(this);
        mVideoPlayerWithAdPlayback.setOnContentCompleteListener(new VOOSMPIMAPlayerWithAdPlayback.OnContentCompleteListener() {
            @Override
            public void onContentComplete() {
                // Tells the loader that content has finished, as requestAdsInt also does before
                // each new request.
                mAdsLoader.contentComplete();
            }
        });
    }

    @SuppressWarnings("unused")
    public void notifyEOS(int eos) {
        if (null != mVideoPlayerWithAdPlayback) {
            mVideoPlayerWithAdPlayback.notifyEOS(eos);
        }
    }

    // Clears both the ad and break flags, so the next progress event opens a new pod and
    // CONTENT_RESUME_REQUESTED sends no extra pod end.
    @SuppressWarnings("unused")
    public void notifyAdPodEnd() {
        mAdStarted = false;
        mAdBreakStarted = false;
    }

    // Blocks start reporting for the current ad until LOADED, CONTENT_RESUME_REQUESTED or
    // adComplete clears the flag, and passes the error on to the playback wrapper.
    @SuppressWarnings("unused")
    private void notifyError() {
        voLog.i(TAG, AdsErrTAG + " JNI notifyError ");
        mAdHasError = true;

        if (null != mVideoPlayerWithAdPlayback) {
            mVideoPlayerWithAdPlayback.notifyError();
        }
    }

    // Called while mMutex is held, both from the event listener and from startPlayInt.
    private void resumeContent() {
        if (null != mVideoPlayerWithAdPlayback) {
            mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
            voLog.i(TAG, "VOOSMPIMAPlayerController::resumeContent");
        }
    }

    private void pauseContent() {
        if (null != mVideoPlayerWithAdPlayback) {
            mVideoPlayerWithAdPlayback.pauseContentForAdPlayback();
            voLog.i(TAG, "VOOSMPIMAPlayerController::pauseContent");
        }
    }

    // Commands and queries sent into native code; each one receives mNativeContext as its handle.
    private native void nativePlayAd(long nativeCtrl);
    private native void nativePlayContent(long nativeCtrl);
    private native void nativePauseAd(long nativeCtrl);
    private native void nativePauseContent(long nativeCtrl);
    private native void nativeSetContentPosition(long nativeCtrl, long contentPos);
    private native void nativeStopContent(long nativeCtrl);
    private native void nativeStopAd(long nativeCtrl);
    private native void nativeResumeAd(long nativeCtrl);
    private native void nativeLoadAd(long nativeCtrl, String url);
    private native void nativeSkipAd(long nativeCtrl);

    // Notifications sent to native code; callers skip most of them once mDestroy is set.
    private native void nativeSendServiceOpenFinished(long nativeCtrl);
    private native void nativeSendServiceOpenFailed(long nativeCtrl);
    private native void nativeAdMetaIsRetrieved(long nativeCtrl);
    private native void nativeSendAdStart(long nativeCtrl);
    private native void nativeSendAdEnd(long nativeCtrl);
    private native void nativeSendAdPodEnd(long nativeCtrl);
    private native void nativeSendAllComplete(long nativeCtrl);
    private native void nativeForceAdPodEnd(long nativeCtrl);
    private native void nativeSendAdError(long nativeCtrl);
    private native void nativeLearnBtnOnClicked(long nativeCtrl);

    private native long nativeGetAdDuration(long nativeCtrl);
    private native long nativeGetAdPosition(long nativeCtrl);
    private native long nativeGetContentDuration(long nativeCtrl);
    private native long nativeGetContentPosition(long nativeCtrl);
    private native int nativeGetVolume(long nativeCtrl);

    private List getAdCuePoints() {
        return mAdsManager.getAdCuePoints();
    }

    // Returns -1.0 for an index outside the list; each entry is cast to Float.
    private float getCuePoint(int index) {
        List cuePoints = mAdsManager.getAdCuePoints();
        if (index >= 0 && index < cuePoints.size()) {
            return ((Float) cuePoints.get(index));
        }
        return (float) -1.0;
    }

    private boolean hasPreRoll() {
        return hasPreMidPostRoll(0);
    }

    private boolean hasMidRoll() {
        return hasPreMidPostRoll(1);
    }

    private boolean hasPostRoll() {
        return hasPreMidPostRoll(2);
    }

    // 0 - preroll, 1 - midroll, 2 - postroll
    private boolean hasPreMidPostRoll(int roll) {
        // With no manager, or with an empty cue point list, every roll type answers false.
        if (null == mAdsManager) {
            return false;
        }

        List cuepoints = mAdsManager.getAdCuePoints();
        int count = cuepoints.size();
        voLog.i(TAG, "Cue points count: " + count);

        if (0 == count) {
            return false;
        }

        // Cue point 0 means pre-roll, a last entry of -1 means post-roll, and any positive value
        // means mid-roll. Example: [0, 300, -1] gives true for all three; [300] gives only
        // mid-roll; a roll code other than 0, 1 or 2 gives false.
        if (0 == roll) { // preroll
            return (0 == ((Float) cuepoints.get(0)));
        } else if (2 == roll) { // post roll
            return (-1 == ((Float) cuepoints.get(count - 1)));
        } else if (1 == roll) {// mid roll
            for (int i = 0; i < cuepoints.size(); i++) {
                if ((Float) cuepoints.get(i) > 0) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private String getCurAdTitle() {
        Ad curAd = mAdsManager.getCurrentAd();
        if (null == curAd) {
            return null;
        }
        return curAd.getTitle();
    }

    private String getCurAdId() {
        Ad curAd = mAdsManager.getCurrentAd();
        if (null == curAd) {
            return null;
        }
        return curAd.getAdId();
    }

    private double getCurAdDuration() {
        Ad curAd = mAdsManager.getCurrentAd();
        if (null == curAd) {
            return 0;
        }
        return curAd.getDuration();
    }

    // Converts seconds to milliseconds, truncating the fraction; for example, 5.5 becomes 5500.
    // Returns 0 when no ad is current.
    private long getCurAdSkipTimeOffset() {
        Ad curAd = mAdsManager.getCurrentAd();
        if (null == curAd) {
            return 0;
        }
        return (long)(curAd.getSkipTimeOffset() * 1000.0);
    }

    private boolean isCurAdSkippable() {
        Ad curAd = mAdsManager.getCurrentAd();
        return null != curAd && curAd.isSkippable();
    }

    // Returns -1.0 when no pod info is available, which getCurrentPodInfo reports when there is no
    // manager or no current ad.
    private double getCurrentCuePoint() {
        AdPodInfo curPodInfo = getCurrentPodInfo();
        if (null == curPodInfo) {
            voLog.e(TAG, "No current pod info");
            return -1.0;
        } else {
            double offset = curPodInfo.getTimeOffset();
            voLog.i(TAG, "getCurrentCuePoint: " + offset);
            return offset;
        }
    }

    // These pod getters return 0 when no pod info is available, so callers cannot tell that case
    // apart from a 0 reported by the SDK.
    private int getCurrentPodIndex() {
        AdPodInfo curPodInfo =  getCurrentPodInfo();
        if (null == curPodInfo) {
            return 0;
        } else {
            return curPodInfo.getPodIndex();
        }
    }

    private int getAdPositionInCurPod() {
        AdPodInfo curPodInfo =  getCurrentPodInfo();
        if (null == curPodInfo) {
            return 0;
        } else {
            return curPodInfo.getAdPosition();
        }
    }

    private int getTotalAdsInCurPod() {
        AdPodInfo curPodInfo =  getCurrentPodInfo();
        if (null == curPodInfo) {
            return 0;
        } else {
            return curPodInfo.getTotalAds();
        }
    }

    private AdPodInfo getCurrentPodInfo() {
        if (null == mAdsManager) {
            return null;
        }
        Ad curAd = mAdsManager.getCurrentAd();
        if (null == curAd) {
            voLog.e(TAG, "No current Ad");
            return null;
        } else {
            return curAd.getAdPodInfo();
        }
    }

    // Clears the started and error flags and sends an ad end unless the ad was skipped; mAdSkipped
    // is then cleared so the next ad reports its own end. After destroy nothing changes.
    private void adComplete() {
        voLog.i(TAG, "adComplete");
        if (!mDestroy) {
            mAdStarted = false;
            mAdHasError = false;
            if (!mAdSkipped) {
                nativeSendAdEnd(mNativeContext);
            }
            mAdSkipped = false;
        }
    }

    private void skipAdFromIMA() {
        voLog.i(TAG, "skipAdFromIMA");
        if (!mDestroy) {
            mAdSkipped = true;
            nativeSkipAd(mNativeContext);
        }
    }

    private void allComplete() {
        voLog.i(TAG, "allComplete");
        if (!mDestroy) {
            nativeSendAllComplete(mNativeContext);
        }
    }


    private void learnBtnOnClicked() {
        voLog.i(TAG, "learnBtnOnClicked");
        if (!mDestroy) {
            nativeLearnBtnOnClicked(mNativeContext);
        }
    }

    private void pause() {
        if (null == mAdsManager) {
            return;
        }
        mAdsManager.pause();
    }

    // mResume is set before resuming the manager so that the next playerPlayAd resumes the ad
    // instead of playing a new one.
    private void resume() {
        if (null == mAdsManager) {
            return;
        }
        mResume = true;
        mAdsManager.resume();
    }

    // mDestroy is set after dispatch. An immediate teardown therefore runs before the flag is set,
    // while a posted one runs later with the flag already set; in both cases most native
    // notifications stop from this point on.
    private void destroyIMA() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            voLog.i(TAG, "destroyIMA: Immediately");
            destroyIMAInt();
        } else {
            voLog.i(TAG, "destroyIMA: send to handler");
            mEventHandler.sendMessage(mEventHandler.obtainMessage(msgDestroy, 0, 0, this));
        }
        mDestroy = true;
    }

    // Ends the playback wrapper with notifyEOS(0) before destroying the manager. The field is
    // cleared so that later pause, resume, skip and pod lookups see no manager.
    private void destroyIMAInt() {
        if (mAdsManager != null) {
            voLog.i(TAG, "destroyIMAInt");
            notifyEOS(0);
            mAdsManager.destroy();
            mAdsManager = null;
        }
    }

    private void startPlay() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            voLog.i(TAG, "startPlay: Immediately");
            startPlayInt();
        } else {
            voLog.i(TAG, "startPlay: send to handler");
            mEventHandler.sendMessage(mEventHandler.obtainMessage(msgStartPlay, 0, 0, this));
        }
    }

    private void startPlayInt() {
        // Holding mMutex keeps the start flag and the pending resume consistent with the
        // listener's handling of content pause and resume.
        mMutex.lock();
        // Starts each loaded ads manager at most once. Later calls only take and release the lock.
        if (!mAdManagerStarted) {
            mAdManagerStarted = true;
            mAdsManager.start();
            // Content resumes here when CONTENT_RESUME_REQUESTED arrived before the manager was
            // started.
            if (mResumeContentAfterStart) {
                mResumeContentAfterStart = false;
                resumeContent();
            }
        }
        mMutex.unlock();
    }

    private void skipAds() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            voLog.i(TAG, "skipAds: Immediately");
            skipAdsInt();
        } else {
            voLog.i(TAG, "skipAds: send to handler");
            mEventHandler.sendMessage(mEventHandler.obtainMessage(msgSkipAds, 0, 0, this));
        }
    }

    // Does nothing when no manager exists, for example after destroyIMAInt.
    private void skipAdsInt() {
        if (null == mAdsManager) {
            return;
        }
        mAdsManager.skip();
    }
}
