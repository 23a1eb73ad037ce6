/*
 * Accepts a flow manager, a start call and SDK events, and performs no action for any of them.
 */
package com.telvinex.AppPlayerCommonFeatures;

import org.json.JSONObject;

public class AdFlowMediaTailor {
    public AdFlowMediaTailor(CAdFlowManager cAdFlowManager) {
    }

    public void startMediaTailor() {
    }

    public void onSDKEvent(JSONObject eventParam) {

    }
}
