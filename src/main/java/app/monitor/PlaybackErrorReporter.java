/*
 * Reports one playback error as event 396 for its PlaybackErrorHandler. The payload holds the
 * event code, 1, the handler's pendingError and the error type value, and the stream type sets the
 * additional flags. Nothing is sent during settling, but pendingError is reset to 0 either way.
 */
package app.monitor;

import com.lannebex.vdc.EventsFactory;
import com.lannebex.vdc.Monitor;
import com.lannebex.vdc.SendEvent;

public class PlaybackErrorReporter implements Runnable {

	public final int eventCode;
	public final Monitor.StreamType streamType;
	public final Monitor.PlaybackErrorType errorType;
	public final long timeMs;
	public final PlaybackErrorHandler owner;

	@Override
	public void run() {
		int pendingError = owner.pendingError;
		if (!owner.session.playbackState.settling) {
			long errorValue = 0L;
			// A null error type is sent as 0.
			if (this.errorType != null) {
				errorValue = this.errorType.getValue();
			}
			SendEvent event = EventsFactory.createEventNowWithOffset(owner.context, owner.session.sessionConfig, 396, new long[]{this.eventCode, 1L, pendingError, errorValue}, owner.session.getStateParams(), this.timeMs);
			// the stream type is carried in the additional flags
			switch (this.streamType.ordinal()) {
			// streamType must not be null. Ordinals above 2 keep the flagsAddition value the
			// factory set.
			case 0:
				event.flagsAddition = 128L;
				break;
			case 1:
				event.flagsAddition = 129L;
				break;
			case 2:
				event.flagsAddition = 130L;
				break;
			}
			EventDispatcher.getInstance().dispatch(event);
		}
		this.owner.pendingError = 0;
	}

	public PlaybackErrorReporter(PlaybackErrorHandler errorHandler,int eventCode, Monitor.StreamType streamType, Monitor.PlaybackErrorType errorType, long timeMs) {
		this.owner = errorHandler;
		this.eventCode = eventCode;
		this.streamType = streamType;
		this.errorType = errorType;
		this.timeMs = timeMs;
	}
}
