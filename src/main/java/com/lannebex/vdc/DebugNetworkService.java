/*
 * Sends one log line to a server as an HTTP GET on the IntentService worker thread. onHandleIntent
 * reads the token, message, addresses, timeout and timestamp from intent extras. It builds the
 * base URL from the log server address or, failing that, from the monitor address plus log/, then
 * appends the encoded token as a path segment and a timestamped message query. Nothing is sent
 * when neither address is given, and only the reply's status code is checked.
 */
package com.lannebex.vdc;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.monitor.ConfigStore;
import app.monitor.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Runs in the background and free the foreground UI thread from network interaction.
 */
public final class DebugNetworkService extends IntentService {
	public static final String TAG = DebugNetworkService.class.getSimpleName();

	/**
	 * The only event type handled; any other value, including the -1 default for a missing extra,
	 * is logged and ignored.
	 */
	public static final int FLAG_DEBUG_TO_SERVER = 9;
	public static final String EVENT_TYPE = "event_type";
	public static final String EVENT_PARAM_1 = "event_param_1";
	public static final String EVENT_PARAM_2 = "event_param_2";
	public static final String EVENT_PARAM_3 = "event_param_3";
	public static final String EVENT_PARAM_4 = "event_param_4";
	public static final String EVENT_PARAM_5 = "event_param_5";
	public static final String EVENT_PARAM_6 = "event_param_6";
	public static final String[] ignoredAttributes = new String[] {"consumptionMethod", "genericAttributes"};

	public DebugNetworkService() {
		super(DebugNetworkService.class.getSimpleName());
	}

	public final ConfigStore getAgentConfig() {
		return MonitorAgent.getInstance().settings;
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
		case FLAG_DEBUG_TO_SERVER:
			final String token = intent.getStringExtra(EVENT_PARAM_1);
			final String log = intent.getStringExtra(EVENT_PARAM_2);
			String logServerAddress = intent.getStringExtra(EVENT_PARAM_3);
			final String monitorAddress = intent.getStringExtra(EVENT_PARAM_4);
			final int timeout = intent.getIntExtra(EVENT_PARAM_5, 60000);
			// 0, the default, means the message is stamped with the current time instead.
			final Long timestamp = intent.getLongExtra(EVENT_PARAM_6, 0);

			StringBuilder url = new StringBuilder();
			boolean readyToSend = false;

			if (!TextUtils.isEmpty(logServerAddress)) {
				// Add any available schema
				if (!NetworkUtils.hasScheme(logServerAddress)) {
					// An address without a scheme gets the configured login scheme, or http when
					// none is set.
					logServerAddress = (getAgentConfig().hasLoginScheme()) ? (getAgentConfig().loginScheme + "://") + logServerAddress : "http://" + logServerAddress;
				}

				url.append(logServerAddress);

				// The address is non-empty here, so reading its last character cannot fail; a
				// slash is added only when missing.
				if (!logServerAddress.substring(logServerAddress.length() - 1).equals("/")) {
					url.append("/");
				}
				readyToSend = true;
			} else if (!TextUtils.isEmpty(monitorAddress)) {
				if (!NetworkUtils.hasScheme(monitorAddress)) {
					url.append((getAgentConfig().hasLoginScheme()) ? (getAgentConfig().loginScheme + "://") + monitorAddress : "http://" + monitorAddress);
				} else {
					url.append(monitorAddress);
				}
				// Exactly one slash ends up before log/, whether or not the address already ended
				// in one.
				url.append((monitorAddress.substring(monitorAddress.length() - 1).equals("/")) ? "log/" : "/log/");
				readyToSend = true;
			}

			if (readyToSend) {
				if (!TextUtils.isEmpty(token)) {
					try {
						// The token becomes the final path segment; without it the URL ends in the
						// trailing slash or log/.
						url.append(MonitorUtils.urlEncode(token));
					} catch (UnsupportedEncodingException e) {
						Log.e(TAG, "Error while encoding param 'device_id'", e);
					}
				}

				if (!TextUtils.isEmpty(log)) {
					try {
						// The message is the date, a space, then the log text, all URL-encoded;
						// the kk pattern gives hours 1 to 24.
						url.append("?message=")
						.append(MonitorUtils.urlEncode(new SimpleDateFormat("yyyy-MM-dd:kk:mm:ss.SSS z", Locale.ENGLISH).format((timestamp != null && timestamp > 0) ? new Date(timestamp) : new Date(System.currentTimeMillis())) + " " + log));
					} catch (UnsupportedEncodingException e) {
						Log.e(TAG, "Error while encoding param 'message'", e);
					}
				}
				url.toString();

				final NetworkUtils.HttpResult result = NetworkUtils.httpGet(url.toString(), timeout, "application/json");
				// A status of -2 is not reported; any other status besides 200 is only logged.
				if (result.statusCode != -2 && result.statusCode != HttpURLConnection.HTTP_OK) {
					Log.e(TAG, "Bad HTTP answer: statusCode=" + result.statusCode);
				}


			}
			break;

		default:
			Log.e(TAG, "Unsupported event type " + eventType);
			break;
		}
	}
}
