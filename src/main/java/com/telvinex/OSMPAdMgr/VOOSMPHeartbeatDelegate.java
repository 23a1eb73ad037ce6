/*
 * Adobe heartbeat delegate whose onError reads the error's message and details but uses neither,
 * so errors have no further effect.
 */
package com.telvinex.OSMPAdMgr;

import com.adobe.primetime.va.ErrorInfo;
import com.adobe.primetime.va.HeartbeatDelegate;

import app.util.Utils;

public class VOOSMPHeartbeatDelegate extends HeartbeatDelegate 
{
	public static final String LOG_TAG = Utils.newBuilderWithString("[HeartbeatSample]::")
			.append(VOOSMPHeartbeatDelegate.class.getSimpleName()).toString();

	@Override
	public void onError(ErrorInfo errorInfo) 
	{
		errorInfo.getMessage();
		errorInfo.getDetails();
	}
}
