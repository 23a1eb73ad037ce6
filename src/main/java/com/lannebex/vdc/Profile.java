/*
 * Sends profile reads and writes for the current business and device to ProfileNetworkService
 * through intents. Both calls log the API call and pick the business id from the config:
 * settingsSource when config.enabled is set, otherwise deviceLabel, unless setProfile is given its
 * own label. Both then validate the arguments and return OK or ERROR based on that check alone. A
 * read carries a Messenger wrapping a Handler, and a reply that comes back through it is handed to
 * the listener as onSuccess or onError; a write is sent without a reply. setContext can replace
 * the context between calls.
 */
package com.lannebex.vdc;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import app.monitor.CachedEventSender;

import app.monitor.ConfigStore;
import app.monitor.EventLogger;
import app.monitor.MonitorValidator;

public class Profile {
    public ConfigStore config;
    public Context context;

    public Profile(Context context, ConfigStore config) {
        this.context = context;
        this.config = config;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * When validation passes, the Handler is created with the calling thread's Looper. This call
     * must therefore run on a thread that has one, and the listener callbacks run on that thread.
     */
    public Monitor.Status getProfile(final String key, final Monitor.OnProfileGetListener listener) {
        EventLogger.logApiCall(context, config, EventLogger.callerMethodName(), "key:" + key);

        String businessId = "";
        if (config.enabled)
            businessId = config.settingsSource;
        else if (config.enabled)
            businessId = config.settingsSource;
        else
            businessId = config.deviceLabel;

        String deviceId = config.status;

        // An empty business id fails at once, without calling the validator.
        Boolean res = !TextUtils.isEmpty(businessId)
                && MonitorValidator.validateProfileListener(key, listener);

        if (res) {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    // Messages whose obj is null or of another type are ignored, so neither
                    // callback fires for them. A response reaches onSuccess only when its flagged
                    // field is set.
                    if (message.obj != null && message.obj instanceof Monitor.ProfileGetResponse) {
                        Monitor.ProfileGetResponse response = (Monitor.ProfileGetResponse) message.obj;
                        if (response.flagged)
                            listener.onSuccess(response);
                        else
                            listener.onError();
                    }
                }
            };

            Messenger messenger = new Messenger(handler);

            if (CachedEventSender.canSend()) {
                // The extras are the service's whole input: event_type 8 for this read, then key,
                // business id and device id as params 1 to 3, plus the messenger for the reply.
                Intent intent = new Intent(context, ProfileNetworkService.class);
                intent.putExtra("event_type", 8);
                intent.putExtra("event_param_1", key);
                intent.putExtra("event_param_2", businessId);
                intent.putExtra("event_param_3", deviceId);
                intent.putExtra("com.lannebex.vdc.EXTRA_MESSENGER", messenger);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(intent);
            } else
                ProfileNetworkService.sendReply(messenger, null);
        } else {
            EventLogger.logWrongParams(EventLogger.callerMethodName()
                    , "key:" + key
                    , listener == null ? "listener: null" : "listener");
        }

        // OK means only that the arguments passed validation; it says nothing about whether a
        // reply will arrive.
        return res ? Monitor.Status.OK : Monitor.Status.ERROR;
    }

    public Monitor.Status setProfile(final String key,
                                     final String value,
                                     final Monitor.ProfileSetType setType,
                                     final Monitor.ProfileDataType dataType,
                                     final Monitor.ProfilePrivacyType privacyType,
                                     final String deviceLabel) {
        EventLogger.logApiCall(context
                , config
                , EventLogger.callerMethodName()
                , "key:" + key
                , "value:" + value
                , "setType:" + setType
                , "dataType:" + dataType
                , "privacyType:" + privacyType);

        boolean r;

        String businessId;
        String deviceId = config.status;

        // A non-empty deviceLabel argument overrides the business id taken from the config.
        if (TextUtils.isEmpty(deviceLabel)) {
            if (this.config.enabled)
                businessId = config.settingsSource;
            else if (this.config.enabled)
                businessId = config.settingsSource;
            else
                businessId = config.deviceLabel;
        } else {
            businessId = deviceLabel;
        }

        r = !TextUtils.isEmpty(businessId) && MonitorValidator.validateProfileSetting(key, value, setType, dataType, privacyType);

        if (r) {
            // When canSend() is false nothing is sent, yet the result below is still OK.
            if (CachedEventSender.canSend()) {
                Intent intent = new Intent(context, ProfileNetworkService.class);
                intent.putExtra("event_type", 7);
                intent.putExtra("event_param_1", key);
                intent.putExtra("event_param_2", value);
                // Enum values travel as lower-case names in params 3 to 5, followed by the
                // business id and device id in 6 and 7. event_type 7 is the write counterpart of
                // the read's 8.
                intent.putExtra("event_param_3", setType.toString().toLowerCase());
                intent.putExtra("event_param_4", dataType.toString().toLowerCase());
                intent.putExtra("event_param_5", privacyType.toString().toLowerCase());
                intent.putExtra("event_param_6", businessId);
                intent.putExtra("event_param_7", deviceId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(intent);
            }
        } else {
            EventLogger.logWrongParams(EventLogger.callerMethodName()
                    , "key:" + key
                    , "value:" + value
                    , "setType:" + setType
                    , "dataType:" + dataType
                    , "privacyType:" + privacyType);
        }

        return r ? Monitor.Status.OK : Monitor.Status.ERROR;

    }

}
