/*
 * Answers every volume level change by calling MonitorAgent.reportHeadsetStatus with the session's
 * context and false. The new level is not passed on.
 */
package app.monitor;

import com.lannebex.vdc.MonitorAgent;
import com.lannebex.vdc.VolumeUtils;

public class VolumeChangeListener implements VolumeUtils.OnChangeVolumeLevelListener {

	public final PlaybackMonitor session;

	public VolumeChangeListener(PlaybackMonitor monitor) {
		this.session = monitor;
	}

	@Override
	public void onLevelChanged(int volumeLevel) {
		MonitorAgent.getInstance().reportHeadsetStatus(this.session.context, false);
	}
}
