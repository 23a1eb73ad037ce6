package com.telvinex.OSMPAdMgr;

/**
 * Mutable ad description. Unset numeric fields read as -1, strings as null and flags as false, so
 * callers should test for these defaults.
 */
public class VOOSMPAdInfoImpl implements VOOSMPAdInfo{

    /**Set the id attribute of the ad*/
    public String mId = null;

    /**Set the title attribute of the ad*/
    public String mTitle = null;
    
    /**Set the creativeid attribute of the ad**/
    public String mCreativeId = null;
    
    /**Set the duration of the ad*/
    public long mDuration = -1;

    /**Set the position of the ad in the ad break*/
    public int mPodPos = -1;

    /**Set whether or not the ad is skippable.*/
    public boolean mIsSkippable = false;

    /**Set the duration of the ad before it is skippable*/
    public long mSkipoffset = -1;

    /**Set the ad click through url*/
    public String mClickThroughUrl = null;

    /**Set whether or not the ad is a VPAID creative*/
    public boolean mIsVPAID = false;
    
    public VOOSMPAdInfoImpl()
    {
    }
    
    @Override
    public long getAdDuration() {
        return mDuration;
    }

    @Override
    public String getAdId() {
        return mId;
    }

    @Override
    public int getAdPodPos() {
        return mPodPos;
    }

    @Override
    public String getAdTitle() {
        return mTitle;
    }

    @Override
    public String getClickThroughUrl() {
        return mClickThroughUrl;
    }

    @Override
    public String getCreativeId() {
        return mCreativeId;
    }

    @Override
    public long getSkipoffset() {
        return mSkipoffset;
    }

    @Override
    public boolean isSkippable() {
        return mIsSkippable;
    }

    @Override
    public boolean isVPAID() {
        return mIsVPAID;
    }

    /**
     * Set the ad id.
     * @param Id
     */
    public void setAdId(String Id) {
        mId = Id;
    }

    /**
     * Set the position of the ad in the ad pod. 
     * @param position
     */
    public void setAdPodPos(int position) {
        mPodPos = position;
    }

    /**
     * Set the ad title.
     * @param title
     */
    public void setAdTitle(String title) {
        mTitle = title;
    }

    /**
     * Set the ad clickthrough url.
     * @param url
     */
    public void setClickThroughUrl(String url) {
        mClickThroughUrl = url;
    }

    /**
     * Set the creative ID.
     * @param id
     */
    public void setCreativeId(String id) {
        mCreativeId = id;
    }

    /**
     * Set the ad duration.
     * @param duration
     */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    /**
     * Set the skippable flag as well as value.
     * @param isSkippable
     * @param skipOffset
     */
    public void setSkippable(boolean isSkippable, long skipOffset) {
        // The flag and offset are set together, so the offset can be given even when the ad is not
        // skippable.
        mIsSkippable = isSkippable;
        mSkipoffset = skipOffset;
    }

    /**
     * Set the VPAID flag.
     * @param isVPAID
     */
    public void setVPAID(boolean isVPAID) {
        mIsVPAID = isVPAID;
    }

}
