package com.telvinex.OSMPAdMgr;

import com.telvinex.OSMPAdMgr.VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID;

/** Stand-in for the player SDK's ad tracking event information (the SDK's ad manager is not available). */
public interface VOOSMPTrackingEventInfo {
    String getAdId();

    long getAdPos();

    String getAssetUrl();

    long getContentPos();

    String getCreativeId();

    long getCurrPos();

    long getDuration();

    int getOpenCompleteStatus();

    int getPartNumber();

    long getSeekTarget();

    int getTotalParts();

    long getTriggerReachedPosition();

    double getTriggerViewedPercentage();

    VO_OSMP_TRACKING_EVENT_ID getType();

    boolean isAdSkipped();

    boolean isAd();

    boolean isAdBreakEnd();

    boolean isAdBreakStart();

    boolean isContentEnd();

    boolean isContentStart();

    boolean isContentToContent();

    boolean isLive();

    boolean isMidroll();

    boolean isMidrollEnd();

    boolean isMidrollStart();

    boolean isPeriodEnd();

    boolean isPeriodStart();

    boolean isPostroll();

    boolean isPostrollEnd();

    boolean isPostrollStart();

    boolean isPreroll();

    boolean isPrerollEnd();

    boolean isPrerollStart();

    boolean isVideoEnd();

    boolean isVideoStart();

    int getVASTErrorCode();

    String getVASTTrackingUrl();
}
