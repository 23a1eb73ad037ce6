/*
 * Callback that handles an app behavior event with a string parameter and returns an OSMP return
 * code.
 */
package com.telvinex.AppBehavior;

import com.telvinex.OSMPPlayer.VOOSMPType;

public interface AppBehaviorManagerDelegate {
    public VOOSMPType.VO_OSMP_RETURN_CODE handleBehaviorEvent(AppBehaviorManager.APP_BEHAVIOR_EVENT_ID event, String param);
}
