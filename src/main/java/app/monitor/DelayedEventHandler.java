/*
 * Dispatches one playback event of type 251 for each handled message whose obj is a Long. It uses
 * the tracker's context, session config and state params, together with the event code and
 * timestamp fixed at construction.
 */
package app.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lannebex.vdc.EventsFactory;

public class DelayedEventHandler extends Handler {

	public final PlaybackTracker eventSource;
	public final long startTime;
	public final long eventCode;
	public final long timestamp;

	public DelayedEventHandler(final PlaybackTracker context, final long startTime, final long eventCode, final long timestamp) {
		this.eventSource = context;
		this.startTime = startTime;
		this.eventCode = eventCode;
		this.timestamp = timestamp;
	}

	@Override
	public void handleMessage(final Message msg) {

		final Object outerVolumeLevel = msg.obj;
		if (outerVolumeLevel != null &&
				outerVolumeLevel instanceof Long) {

			final long volumeLevel = (Long) outerVolumeLevel;
			// A zero level sends a null data array. Otherwise level 40 with startTime 1200 gives
			// {-1, 40, 1200}.
			final long[] data = (volumeLevel != 0) ? new long[]{-1L, volumeLevel, startTime} : null;

			final Context sourceContext = eventSource.context;
			EventDispatcher.getInstance().dispatch(EventsFactory.createEventWithOffset(sourceContext, eventSource.session.sessionConfig, 251, eventCode, data,
					eventSource.session.getStateParams(), timestamp));
		}
	}
}
