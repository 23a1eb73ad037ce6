/*
 * One-shot PhoneStateListener that Heartbeat registers when the active network is not connected
 * WiFi. On its first signal-strength callback it maps the active network's subtype to a
 * NetworkSubtype code and converts the signal strength. It then dispatches event 418 with the
 * network type code given at construction. Each callback then unregisters the listener.
 */
package app.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.lannebex.vdc.EventsFactory;

public class SignalStrengthListener extends PhoneStateListener {

	public final Context context;
	public final int networkType;
	/**
	 * Cleared on the first report, so any callback arriving before unregistration takes effect
	 * sends nothing.
	 */
	public boolean reportPending = true;
	public final Heartbeat heartbeat;

	public SignalStrengthListener(Heartbeat heartbeat, Context ctx, final int networkType) {

		this.heartbeat = heartbeat;
		context = ctx;
		this.networkType = networkType;

	}


	@SuppressWarnings("PMD")
	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {

		super.onSignalStrengthsChanged(signalStrength);

		if (reportPending) {

			reportPending = false;
			int subType = Heartbeat.NetworkSubtype.UNKNOWN.code;

			final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Integer networkTypeHeartbeat = null;
			if (cm != null && cm.getActiveNetworkInfo() != null) {
				// The subtype is a TelephonyManager network type; with no match, or no active
				// network, the code stays UNKNOWN's -1.
				networkTypeHeartbeat = cm.getActiveNetworkInfo().getSubtype();
			}

			if (networkTypeHeartbeat != null) {
				int ntHeartbeat = networkTypeHeartbeat;
				Heartbeat.NetworkSubtype networkSubtype = Heartbeat.NetworkSubtype.UNKNOWN;
				for (Heartbeat.NetworkSubtype st: Heartbeat.NetworkSubtype.values()) {
					if (st.telephonyType == ntHeartbeat) {
						networkSubtype = st;
						break;
					}
				}
				subType = networkSubtype.code;
			}

			if (signalStrength.isGsm()) {
				// ASU value converted to dBm; 99 marks an unknown strength and is sent unchanged
				int valInner = signalStrength.getGsmSignalStrength();
				int val = signalStrength.getGsmSignalStrength();
				if (valInner != 99) {
					// For example, ASU 20 gives 40 - 113 = -73, which is sent as 73.
					val = valInner * 2 - 113;
				}

				EventDispatcher.getInstance().dispatch(EventsFactory.createEventNow(context, heartbeat.config, 418,
						new long[] {networkType, Math.abs(val), subType}, heartbeat.getSessionData()));
			} else {
				// CDMA strength is already in dBm and is sent as its magnitude.
				EventDispatcher.getInstance().dispatch(EventsFactory.createEventNow(context, heartbeat.config, 418,
						new long[] {networkType, Math.abs(signalStrength.getCdmaDbm()), subType}, heartbeat.getSessionData()));
			}
		}
		// Unregistration runs on every callback, whether or not a report was sent.
		final TelephonyManager tm = (TelephonyManager)    context.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(this, PhoneStateListener.LISTEN_NONE);
	}
}
