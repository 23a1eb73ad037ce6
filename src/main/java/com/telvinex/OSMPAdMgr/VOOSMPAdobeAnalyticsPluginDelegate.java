/*
 * Receives error callbacks from the Adobe Analytics plugin, where onError reads the message and
 * the details from the reported ErrorInfo.
 */
package com.telvinex.OSMPAdMgr;

import com.adobe.primetime.va.ErrorInfo;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPluginDelegate;

public class VOOSMPAdobeAnalyticsPluginDelegate extends AdobeAnalyticsPluginDelegate{
		
	public static final String LOG_TAG = "[HeartbeatSample]::" + VOOSMPAdobeAnalyticsPluginDelegate.class.getSimpleName();
	
	public VOOSMPAdobeAnalyticsPluginDelegate()
	{
	}
	
	@Override
    public void onError(ErrorInfo errorInfo)
    {
		String s = errorInfo.getMessage();
		String detail = errorInfo.getDetails();
    }
}
