/*
 * Sends every headset status change to MonitorAgent.reportHeadsetStatus with the session's
 * context. It always passes false, whatever status arrives.
 */
package app.monitor;

import com.lannebex.vdc.HeadsetUtils;
import com.lannebex.vdc.MonitorAgent;

public class HeadsetStatusListener implements HeadsetUtils.OnChangeHeadsetStatusListener {

	public final PlaybackMonitor session;

	public HeadsetStatusListener(PlaybackMonitor monitor) {
		this.session = monitor;
	}

	@Override
	public void onStatusChanged(boolean b) {
		MonitorAgent.getInstance().reportHeadsetStatus(this.session.context, false);
	}
}
