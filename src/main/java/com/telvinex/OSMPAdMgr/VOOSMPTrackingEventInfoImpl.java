/*
 * Holds the details of one tracking event and answers questions about it. A producer sets the
 * event type with setType, adds flag bits with setFlag and fills in positions, ids and VAST data
 * with the other setters; consumers read them back through the interface getters. Each boolean
 * predicate combines the event type with bits in mFlags, so the start and end checks depend on
 * both. For example, isPrerollStart is true only when the type is START and the TEF_SE_PERIOD,
 * TEF_SE_AD_BREAK and TEF_PREROLL bits are all set. Flags only accumulate; no method clears a bit
 * once it is set.
 */
package com.telvinex.OSMPAdMgr;

import com.telvinex.OSMPAdMgr.VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID;

public class VOOSMPTrackingEventInfoImpl implements VOOSMPTrackingEventInfo {

    public static final String TAG = "@@@VOOSMPTrackingEventInfoImpl";
    /**
     * Defaults to ID_MAX, which is neither START nor END, so every start and end predicate returns
     * false until setType is called.
     */
    public VO_OSMP_TRACKING_EVENT_ID mType = VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_ID_MAX;
    /**
     * Bitmask built from VOTrackingEventFlagsType values; at 0 every flag predicate returns false.
     */
    public int mFlags = 0;
    /**
     * The numeric fields below start at -1, the strings at null and the skip flag at false, and
     * they keep these values until their setter runs.
     */
    public long mTriggerReachedPosition = -1;
    public double mTriggerViewedPercentage = -1;
    public long mDuration = -1;
    public long mCurrPos = -1;
    public long mAdPos = -1;
    public long mContentPos = -1;
    public long mSeekTarget = -1;
    public boolean mIsAdSkipped = false;
    public String mAssetUrl = null;
    public String mAdId = null;
    public String mCreativeId = null;
    public int mVASTErrorCode = -1;
    public String mVASTTrackingUrl = null;
    public int mPartNumber = -1;
    public int mTotalParts = -1;
    public int mOpenCompleteStatus = -1;
    /**
     * Each constant except TEF_NONE is a distinct single bit, so several can be ORed into mFlags
     * and tested separately.
     */
    public enum VOTrackingEventFlagsType
    {
        TEF_NONE                    (0x0000),
        TEF_AD                      (0x0001),          /*!< Ad related event. */
        TEF_PREROLL                 (0x0002),          /*!< Pre roll related event. */
        TEF_MIDROLL                 (0x0004),          /*!< Mid roll related event. */
        TEF_POSTROLL                (0x0008),          /*!< Post roll related event. */
        TEF_SE_PERIOD               (0x0010),          /*!< Start or End event of a period (advertisement or content period). */
        TEF_SE_AD_BREAK             (0x0020),          /*!< Start or End event of advertisement break. */
        TEF_SE_VIDEO                (0x0040),          /*!< Start or End event of a video stream (advertisement or content video). */
        TEF_SE_CONTENT              (0x0080),          /*!< Start or End event of a content stream. */
        TEF_SE_CONTENT_TO_CONTENT   (0x0100),          /*!< Start event between two content parts. */
        TEF_LIVE                    (0x0200);          /*!< Stream is live */


        public int mValue = 0;
        VOTrackingEventFlagsType(int Value) {
            mValue = Value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Masks mFlags with the flag's bit. With mFlags 0x0023 (AD, PREROLL, SE_AD_BREAK), testing
     * TEF_PREROLL gives 0x0023 & 0x0002 = 0x0002, which is true. Testing TEF_NONE always gives 0,
     * which is false.
     */
    private boolean hasFlag(VOTrackingEventFlagsType flag){
        return (mFlags & flag.getValue()) != 0;
    }

    /**
     * Only the START type counts; types such as RUN or OPEN_COMPLETE never satisfy the start
     * predicates.
     */
    private boolean isStartEvent(){
        return mType == VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_START;
    }

    private boolean isEndEvent(){
        return mType == VO_OSMP_TRACKING_EVENT_ID.VO_OSMP_TRACKING_EVENT_END;
    }

    /**
     * get the ad ID
     */
    @Override
    public String getAdId() {
        return mAdId;
    }

    /**
     * get the ad position
     */
    @Override
    public long getAdPos() {
        return mAdPos;
    }

    /**
     * get the asset url
     */
    @Override
    public String getAssetUrl() {
        return mAssetUrl;
    }

    /**
     * get the content position
     */
    @Override
    public long getContentPos() {
        return mContentPos;
    }

    /**
     * get the creative ID
     */
    @Override
    public String getCreativeId() {
       return mCreativeId;
    }

    /**
     * get current position
     */
    @Override
    public long getCurrPos() {
       return mCurrPos;
    }

    /**
     * get stream length
     */
    @Override
    public long getDuration() {
        return mDuration;
    }

    /**
     * flags of the event
     */
    public int getFlags() {
       return mFlags;
    }

    @Override
    public int getOpenCompleteStatus() {
       return mOpenCompleteStatus;
    }

    @Override
    public int getPartNumber() {
        return mPartNumber;
    }

    @Override
    public long getSeekTarget() {
        return mSeekTarget;
    }

    @Override
    public int getTotalParts() {
        return mTotalParts;
    }

    @Override
    public long getTriggerReachedPosition() {
       return mTriggerReachedPosition;
    }

    @Override
    public double getTriggerViewedPercentage() {
       return mTriggerViewedPercentage;
    }

    @Override
    public VO_OSMP_TRACKING_EVENT_ID getType() {
       return mType;
    }

    /**
     * Whether the ad was skipped.
     */
    @Override
    public boolean isAdSkipped() {
        return mIsAdSkipped;
    }

    /**
     * Tests only the TEF_AD bit, regardless of type. An event with TEF_PREROLL but without TEF_AD
     * gives isPreroll true and isAd false.
     */
    @Override
    public boolean isAd() {
        return hasFlag(VOTrackingEventFlagsType.TEF_AD);
    }

    /**
     * Requires an END type plus both the TEF_SE_PERIOD and TEF_SE_AD_BREAK bits, because it builds
     * on isPeriodEnd.
     */
    @Override
    public boolean isAdBreakEnd() {
        return isPeriodEnd() && hasFlag(VOTrackingEventFlagsType.TEF_SE_AD_BREAK);
    }

    @Override
    public boolean isAdBreakStart() {
        return isPeriodStart() && hasFlag(VOTrackingEventFlagsType.TEF_SE_AD_BREAK);
    }

    @Override
    public boolean isContentEnd() {
        return isPeriodEnd() && hasFlag(VOTrackingEventFlagsType.TEF_SE_CONTENT);
    }

    @Override
    public boolean isContentStart() {
        return isPeriodStart() && hasFlag(VOTrackingEventFlagsType.TEF_SE_CONTENT);
    }

    /**
     * Unlike the other start and end checks, this ignores the event type and tests only its bit.
     */
    @Override
    public boolean isContentToContent() {
        return hasFlag(VOTrackingEventFlagsType.TEF_SE_CONTENT_TO_CONTENT);
    }

    @Override
    public boolean isLive() {
        return hasFlag(VOTrackingEventFlagsType.TEF_LIVE);
    }

    @Override
    public boolean isMidroll() {
        return hasFlag(VOTrackingEventFlagsType.TEF_MIDROLL);
    }

    /**
     * Needs END, TEF_SE_PERIOD, TEF_SE_AD_BREAK and TEF_MIDROLL. A mask of 0x0034 with type END
     * gives true; the same mask with type START gives false.
     */
    @Override
    public boolean isMidrollEnd() {
        return isAdBreakEnd() && isMidroll();
    }

    @Override
    public boolean isMidrollStart() {
        return isAdBreakStart() && isMidroll();
    }

    /**
     * The base of all end predicates: the ad break, content, video and roll end checks each call
     * this first.
     */
    @Override
    public boolean isPeriodEnd() {
        return isEndEvent() && hasFlag(VOTrackingEventFlagsType.TEF_SE_PERIOD);
    }

    /**
     * The base of all start predicates, matching isPeriodEnd but for the START type.
     */
    @Override
    public boolean isPeriodStart() {
        return isStartEvent() && hasFlag(VOTrackingEventFlagsType.TEF_SE_PERIOD);
    }

    @Override
    public boolean isPostroll() {
        return hasFlag(VOTrackingEventFlagsType.TEF_POSTROLL);
    }

    @Override
    public boolean isPostrollEnd() {
        return isAdBreakEnd() && isPostroll();
    }

    @Override
    public boolean isPostrollStart() {
        return isAdBreakStart() && isPostroll();
    }

    @Override
    public boolean isPreroll() {
        return hasFlag(VOTrackingEventFlagsType.TEF_PREROLL);
    }

    @Override
    public boolean isPrerollEnd() {
        return isAdBreakEnd() && isPreroll();
    }

    @Override
    public boolean isPrerollStart() {
        return isAdBreakStart() && isPreroll();
    }

    /**
     * Requires TEF_SE_VIDEO on top of an END period event; an ad break end without that bit
     * returns false here.
     */
    @Override
    public boolean isVideoEnd() {
        return isPeriodEnd() && hasFlag(VOTrackingEventFlagsType.TEF_SE_VIDEO);
    }

    @Override
    public boolean isVideoStart() {
        return isPeriodStart() && hasFlag(VOTrackingEventFlagsType.TEF_SE_VIDEO);
    }

    @Override
    public int getVASTErrorCode() {
        return mVASTErrorCode;
    }

    @Override
    public String getVASTTrackingUrl() {
        return mVASTTrackingUrl;
    }

    /**
     * Changing the type alone flips the start and end predicates while the flag bits stay the
     * same.
     */
    public void setType(VO_OSMP_TRACKING_EVENT_ID type) {
        this.mType = type;
    }

    /**
     * ORs the given bits into the mask instead of replacing it. setFlag(0x0002) followed by
     * setFlag(0x0020) leaves 0x0022, and repeating a bit has no effect. Any int is accepted,
     * including several bits at once.
     */
    public void setFlag(int flag) {
        this.mFlags |= flag;
    }

    public void setTriggerReachedPosition(long triggerReachedPosition) {
        this.mTriggerReachedPosition = triggerReachedPosition;
    }

    public void setTriggerViewedPercentage(double triggerViewedPercentage) {
        this.mTriggerViewedPercentage = triggerViewedPercentage;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public void setCurrPos(long currPos) {
        this.mCurrPos = currPos;
    }

    public void setAdPos(long adPos) {
        this.mAdPos = adPos;
    }

    public void setContentPos(long contentPos) {
        this.mContentPos = contentPos;
    }

    public void setSeekTarget(long seekTarget) {
        this.mSeekTarget = seekTarget;
    }

    public void setIsAdSkipped(boolean isAdSkipped) {
        this.mIsAdSkipped = isAdSkipped;
    }

    public void setAssetUrl(String assetUrl) {
        this.mAssetUrl = assetUrl;
    }

    public void setAdId(String adId) {
        this.mAdId = adId;
    }

    public void setCreativeId(String creativeId) {
        this.mCreativeId = creativeId;
    }

    public void setVASTErrorCode(int errorCode) {
        this.mVASTErrorCode = errorCode;
    }

    public void setVASTTrackingUrl(String trackingUrl) {
        this.mVASTTrackingUrl = trackingUrl;
    }

    public void setPartNumber(int partNumber) {
        this.mPartNumber = partNumber;
    }

    public void setTotalParts(int totalParts) {
        this.mTotalParts = totalParts;
    }

    public void setOpenCompleteStatus(int openCompleteStatus) {
        this.mOpenCompleteStatus = openCompleteStatus;
    }
}
