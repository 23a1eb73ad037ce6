/*
 * Receives error reports from the Adobe heartbeat plugin, which the tracking controller wires in
 * at setup; onError reads the message and details of each report.
 */
package com.telvinex.OSMPAdMgr;

import com.adobe.primetime.va.ErrorInfo;
import com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPluginDelegate;

import app.util.Utils;

public class VOOSMPAdobeHeartbeatPluginDelegate extends AdobeHeartbeatPluginDelegate {
    public static final String LOG_TAG =  Utils.newBuilderWithString("[HeartbeatSample]::").append(VOOSMPAdobeHeartbeatPluginDelegate.class.getSimpleName()).toString();

    @Override
    public void onError(ErrorInfo errInfo) {
        String msg = errInfo.getMessage();
        String details = errInfo.getDetails();
    }
}
