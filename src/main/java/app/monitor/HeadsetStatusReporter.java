/*
 * Reacts to a headset status change by requesting the current volume level, which arrives through
 * a callback. The callback combines headset state, volume and battery level into event 419. It
 * compares these against the last values stored in public fields of the shared Heartbeat and
 * writes the new values back after each check. The event is dispatched on the first send, on any
 * change, or whenever wasBluetoothOn is set.
 */
package app.monitor;

import android.content.Context;

import com.lannebex.vdc.BatteryUtils;
import com.lannebex.vdc.EventsFactory;
import com.lannebex.vdc.HeadsetUtils;
import com.lannebex.vdc.VolumeUtils;

public class HeadsetStatusReporter implements HeadsetUtils.OnChangeHeadsetStatusListener{

	public final Heartbeat heartbeat;
	public final Context context;
	public final boolean wasBluetoothOn;

	public HeadsetStatusReporter(final Heartbeat heartbeat, final Context context, final boolean isBlueToothOn) {
		this.heartbeat = heartbeat;
		this.context = context;
		wasBluetoothOn = isBlueToothOn;
	}


	@Override
	public void onStatusChanged(final boolean connected) {

		final VolumeUtils.OnCurrentVolumeLevelListener callback = new VolumeUtils.OnCurrentVolumeLevelListener() {
			@Override
			public void onLevelChanged(final int volumeLevel, final boolean isVolumeOn) {

				final boolean isHeadsetOn = HeadsetUtils.isHeadsetOn(context);

				int connectedInt = 0;
				// connectedInt is 1 when a headset is detected, or when the reported status is
				// connected and the volume is on. Otherwise it stays 0.
				if (isHeadsetOn || (connected && isVolumeOn)) {
					connectedInt = 1;
				}

				/* Start battery status */
				final int batteryLevel = BatteryUtils.getCurrentBatteryLevel(context);

				// Heartbeat starts all three fields at -1, so the first callback after
				// construction always counts as a first send.
				final boolean isFirstSend =
						heartbeat.lastNetworkType == -1 ||
								heartbeat.lastBatteryLevel == -1 ||
								heartbeat.lastVolumeLevel  == -1;

				// lastNetworkType holds the connected flag here, not a network type.
				final boolean isChanged =
						heartbeat.lastNetworkType != connectedInt ||
								heartbeat.lastBatteryLevel != batteryLevel ||
								heartbeat.lastVolumeLevel != volumeLevel;

				// Heartbeat always passes true for wasBluetoothOn, so from there every callback
				// sends an event.
				if (wasBluetoothOn || isFirstSend || isChanged) {
					// The volume is scaled with 15 as full scale, using integer division. For
					// example, 9 gives 900/15 = 60 and 7 gives 700/15 = 46.
					EventDispatcher.getInstance().dispatch(
							EventsFactory.createEventNow(
									context, heartbeat.config,
									419,
									new long[]{volumeLevel * 100 / 15, connectedInt, batteryLevel},
									heartbeat.getSessionData()
							)
					);
				}

				// The stored values are updated even when no event was sent, so the next
				// comparison is against the latest reading.
				heartbeat.lastNetworkType = connectedInt;
				heartbeat.lastBatteryLevel = batteryLevel;
				heartbeat.lastVolumeLevel = volumeLevel;
			}
		};

		// The callback may run after this method returns, so the Heartbeat fields change
		// asynchronously.
		VolumeUtils.getCurrentVolumeLevel(context, callback);
	}



}
