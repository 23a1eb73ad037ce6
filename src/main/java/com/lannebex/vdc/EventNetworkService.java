/*
 * Uploads stored events to the monitor server one at a time on the IntentService worker thread.
 * For a send-events request it loads events from EventDatabase and posts each one to a sigevent
 * URL built from the event's fields, with its properties as a JSON body. It retries with a growing
 * holdoff until the server answers success or the holdoff budget runs out. An accepted event is
 * logged and deleted from the database, but once any event times out every later one stays stored.
 * The sending-in-progress flag in PrefsStore is cleared when the batch ends and again when the
 * service is destroyed.
 */
package com.lannebex.vdc;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.monitor.ConfigStore;
import app.monitor.EventDatabase;
import app.monitor.EventLogger;
import app.monitor.NetworkUtils;
import app.monitor.JsonMaps;
import app.monitor.PrefsStore;
import app.monitor.XmlResponseParser;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Runs in the background and free the foreground UI thread from network interaction.
 */
public final class EventNetworkService extends IntentService {
	public static final String TAG = EventNetworkService.class.getSimpleName();

	/**
	 * The only value of the event_type extra this service acts on; others, including the -1
	 * default, are logged.
	 */
	public static final int FLAG_SEND_EVENTS = 2;
	public static final String EVENT_TYPE = "event_type";

	public EventNetworkService() {
		super(EventNetworkService.class.getSimpleName());
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	public void onHandleIntent(Intent intent) {
		final int eventType = intent.getIntExtra(EVENT_TYPE, -1);

		switch (eventType) {
		case FLAG_SEND_EVENTS:
			final Context context = getBaseContext();
			final ConfigStore config = MonitorAgent.getInstance().settings;

			// Starts empty so that a database that is not initialized leaves nothing to send.
			List<SendEvent> events = new ArrayList<>();
			try {
				events = EventDatabase.get().loadEvents(context, config);
				for (SendEvent item : events) {
					Log.i(TAG + " retrieve : ", String.valueOf(item.eventId));
				}
			} catch (IllegalStateException ex) {
				Log.e(TAG, "Call MonitorAgent.init() method before use library", ex);
			}

			// Send retrieved events to the server
			if (!events.isEmpty()) {
				// This flag spans the whole batch: once it is set, later events skip the loop with
				// isFinishedFlag false and are not deleted.
				boolean fatalErrorFlag = false;

				for (SendEvent e : events) {
					boolean isFinishedFlag = false;
					int retryCounter = 0;
					while (!isFinishedFlag && !fatalErrorFlag) {
						final long timestamp = e.timestamp;
						// Assumed done until one of the failure paths below clears it.
						isFinishedFlag = true;

						final String urlResult = makeUrlString(e, config);
						String body;
						try {
							if (e.properties == null) {
								// Missing properties become an empty map, so the body is still
								// JSON of an empty object.
								e.properties = new Hashtable<>();
							}
							body = JsonMaps.toJson(e.properties).toString();
						} catch (Exception ex) {
							Log.e(TAG, "Error in sendEvent method. mapToJson error", ex);
							body = "";
						}
						// delay_communication serves as the request timeout and, further down, as
						// a cap on the total holdoff.
						final NetworkUtils.HttpResult result = NetworkUtils.httpPost(urlResult, config.getInteger("delay_communication"), body, "application/x-www-form-urlencoded");
						if (result.statusCode != -2) {
							if (result.statusCode == HttpURLConnection.HTTP_OK) {
								// Only a parsed status of exactly success counts as accepted; an
								// empty or other status is retried.
								final XmlResponseParser.SendResponse response = XmlResponseParser.parseSendResponse(result.body);
								// Mark event as finished if it was accepted by the server
								if (TextUtils.isEmpty(response.status) || !"success".equals(response.status)) {
									isFinishedFlag = false;
								} else {
									// Log message
									final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd:kk:mm:ss.SSS z", Locale.ENGLISH);

									StringBuilder eventString = new StringBuilder("Event sent: ").append(e.name)
											.append(" [timestamp: ").append(timestamp)
											.append(", date: ").append(sdf.format(new Date(e.timestamp)))
											.append(", severity: ").append(e.flags)
											.append(",id:").append(e.eventId)
											.append(", f:").append(severityToText(e.flags))
											.append("] [").append(EventLogger.buildEventKey(e))
											.append("][").append(EventLogger.buildSecondaryEventKey(e))
											.append("]");
									EventLogger.logComms(context, config, eventString.toString(),new String[]{new StringBuilder("d:[").append(EventLogger.buildEventKey(e)).append("]").toString(),new StringBuilder("r:[").append(EventLogger.buildSecondaryEventKey(e)).append("]").toString()});
								}
							} else {
								Log.e(TAG, "Bad HTTP answer: statusCode=" + result.statusCode);
								isFinishedFlag = false;
							}
						} else {
							// A status of -2 is retried like other failures but is not logged as a
							// bad answer.
							isFinishedFlag = false;
						}
						if (!isFinishedFlag) {
							++retryCounter;
							final long holdoff = config.getLong("holdoff");
							final long holdoffLimit = config.getLong("holdoff_limit");
							// The total holdoff grows linearly. With holdoff 1000, holdoff_limit
							// 5000 and a larger delay_communication, failures 1 to 4 each sleep
							// 1000 ms; the fifth failure gives 5000, which is not below the limit,
							// so the batch stops after five attempts.
							final long holdoffTotal = retryCounter * config.getLong("holdoff");
							final long holdoffCommunication = config.getLong("delay_communication");
							if (holdoffTotal < holdoffLimit && holdoffTotal < holdoffCommunication) {
								EventLogger.logComms(context, config, "EVENT HOLDOFF: " + holdoffTotal + " ms");
								SystemClock.sleep(holdoff);
								EventLogger.logComms(context, config, "EVENT RETRIED: " + retryCounter + ": name=" + e.name);
							} else {
								EventLogger.logComms(context, config, "EVENT TIMEOUT: " + holdoffTotal + " ms");
								fatalErrorFlag = true;
							}
						}
					}
					if (isFinishedFlag) {
						try {
							// Remove successfully sent event from the database
							final EventDatabase eventDatabase = EventDatabase.get();
							final SQLiteDatabase database = eventDatabase.acquire();
							// Rows are matched on the pair of timestamp and event_id of the event
							// just sent.
							database.delete("events",
									"timestamp=? AND event_id=?",
									new String[] { String.valueOf(e.timestamp), String.valueOf(e.eventId)});
							eventDatabase.release();
						} catch (IllegalStateException ex) {
							Log.e(TAG, "Call MonitorAgent.init() method before use library", ex);
						}
					}
				}
			}

			final PrefsStore prefsStore = PrefsStore.getInstance(context);
			// Cleared even when loading failed or the batch stopped early.
			prefsStore.setSendingInProgress(false);
			break;

		default:
			Log.e(TAG, "Unsupported event type " + eventType);
			break;
		}
	}

	public static String formatDataValue(long dValue) {
		final String valueStr = Long.toHexString(dValue);
		// Pads the hex to 8 digits, so 255 becomes 000000ff; longer hex keeps only its last 8
		// digits, so -1 becomes ffffffff.
		return ("00000000" + valueStr).substring(valueStr.length());
	}

	/**
	 * Same 8-digit hex formatting as formatDataValue, used for the result fields.
	 */
	public static String formatResultValue(long rValue) {
		final String valueStr = Long.toHexString(rValue);
		return ("00000000" + valueStr).substring(valueStr.length());
	}

	@Override
	public void onDestroy() {
		// Clearing the flag here also covers the service being destroyed before a batch finishes.
		PrefsStore.getInstance(getApplicationContext()).setSendingInProgress(false);
		super.onDestroy();
	}

	/**
	 * Matches only these exact values; anything else, such as flags with extra low bits set, gives
	 * UNKNOWN.
	 */
	private static String severityToText(long i) {
		String text = "UNKNOWN";
		if (0 == i) text = "EMERGENCY";
		if (65536 == i) text = "ALERT";
		if (131072 == i) text = "CRITICAL";
		if (196608 == i) text = "ERROR";
		if (262144 == i) text = "WARNING";
		if (327680 == i) text = "NOTICE";
		if (393216 == i) text = "INFO";
		if (458752 == i) text = "DEBUG";
		if (524288 == i) text = "CLEARANCE";
		return text;
	}

	private String makeUrlString(SendEvent e, ConfigStore config) {
		final StringBuilder b = new StringBuilder();

		// Base URL (events handler)
		String serverIp = config.getValue("monitor_server_ip");
		// A server address without a scheme gets the login scheme, or http when none is
		// configured.
		if (!NetworkUtils.hasScheme(serverIp)) {
			serverIp = (config.hasLoginScheme()) ? (config.loginScheme + "://") + serverIp : "http://" + serverIp;
		}
		b.append(serverIp);
		if (!serverIp.endsWith("/")) b.append("/");
		// df is the hex of flags, with flagsAddition added only when it is positive.
		b.append("mirimon/cgi-bin/sigevent.pl")
		.append("?a=").append("se")
		.append("&m=").append(config.majorVersion)
		.append("&di=").append(e.eventId)
		.append("&df=").append(Long.toHexString((0 < e.flagsAddition) ? e.flags + e.flagsAddition : e.flags))
		.append("&dt=").append(e.dt)
		.append("&dms=").append(e.dms);

		// Add data
		b.append("&d0=").append(formatDataValue(e.d0))
		.append("&d1=").append(formatDataValue(e.d1))
		.append("&d2=").append(formatDataValue(e.d2))
		.append("&d3=").append(formatDataValue(e.d3));

		// Add results
		b.append("&r0=").append(formatResultValue(e.r0))
		.append("&r1=").append(formatResultValue(e.r1))
		.append("&r2=").append(formatResultValue(e.r2))
		.append("&r3=").append(formatResultValue(e.r3));

		// dlt is the event's age in milliseconds, clamped to 0 when its timestamp lies in the
		// future.
		long delta = System.currentTimeMillis() - e.timestamp;
		if (delta < 0) delta = 0;
		b.append("&dlt=").append(delta);

		return b.toString();
	}
}
