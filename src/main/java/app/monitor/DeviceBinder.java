/*
 * Sends a bind-device request to a background network service and records what the reply says.
 * bindDevice rejects a null guid or token, then resets the agent's bind status. It wraps a
 * BindHandler in a Messenger and starts ProfileNetworkService with the guid, the token, the bind
 * URL and that messenger as intent extras. The service's reply reaches handleMessage, which checks
 * statusCode and then saves certificate, iuid, key and consentLevel to the store file in that
 * order, stopping at the first missing field or failed write. The outcome is kept in the static
 * bindStatus and passed to MonitorAgent as 1 or -1. The context field must be assigned before
 * bindDevice runs, because the call uses it to build the intent and read preferences.
 */
package app.monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Base64;
import android.util.Log;

import com.lannebex.vdc.AESCryptoUtils;
import com.lannebex.vdc.DynamicConfiguration;
import com.lannebex.vdc.MonitorAgent;
import com.lannebex.vdc.ProfileNetworkService;
import com.lannebex.vdc.StoreFile;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class DeviceBinder {

    /**
     * Static, so every DeviceBinder and every reply handler share one value; the handler writes it
     * and its finally block reads it back.
     */
    public static BindStatus bindStatus;
    /**
     * The constructor does not assign this, so callers must set it before bindDevice, which passes
     * it to new Intent, PrefsStore.getInstance and startService.
     */
    public Context context;

    /**
     * Because bindStatus is static, building a new DeviceBinder resets the status seen by any
     * other instance as well.
     */
    public DeviceBinder(MonitorAgent agent) {
        bindStatus = BindStatus.NOT_REGISTERED;
    }

    /**
     * Below code is included for bind device api integration
     */

    public static class BindHandler extends Handler {
        /**
         * A weak reference means a reply still in flight does not keep the DeviceBinder alive; if
         * it has been collected when the reply arrives, handleMessage records a failure.
         */
        public final WeakReference<DeviceBinder> mOwner;

        public BindHandler(DeviceBinder owner) {
            mOwner = new WeakReference<>(owner);
        }
    }

    /**
     * Below method is used to call bind device api
     *
     * @param guid     :guid
     * @param jwtToken :JWT token
     * @return true if the bind request was sent, false if guid or jwtToken is null
     */
    public final boolean bindDevice(String guid, String jwtToken) {
        // Only null is rejected here; empty strings still start the request. The rejection sets
        // the agent status to -1 without starting the service.
        if (jwtToken == null || guid == null) {
            Log.e("n", "guid or jwtToken is null");
            MonitorAgent.getInstance().setBindDeviceStatus(-1);
            return false;
        }
        // Resetting before the request goes out means a result left from an earlier bind is not
        // taken as the outcome of this one.
        MonitorAgent.getInstance().resetBindDeviceStatus();
        // BindHandler calls Handler's no-argument constructor, which binds to the current thread's
        // Looper. bindDevice must therefore run on a thread that has one, such as the main thread,
        // and replies are handled on that thread.
        Messenger profileMessenger = new Messenger(new DeviceBinder.BindHandler(this) {
            @Override
            public void handleMessage(final Message msg) {
                try {
                    // Resolving the weak reference tells whether the DeviceBinder still exists; a
                    // null result is treated as a failed bind.
                    DeviceBinder owner = mOwner.get();
                    if (owner == null) {
                        Log.e("n", "bindDevice response not recieved");
                        bindStatus = BindStatus.BIND_DEVICE_FAILED;
                    } else {
                        // A reply with no payload counts as a failed bind.
                        if (msg.obj == null) {
                            bindStatus = BindStatus.BIND_DEVICE_FAILED;
                            Log.e("n", "Error in response of bindDevice");
                        } else {
                            if (msg.obj != null) {
                                if (msg.obj instanceof JSONObject) {
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = (JSONObject) msg.obj;
                                        if (jsonObject == null) {
                                            bindStatus = BindStatus.BIND_DEVICE_FAILED;
                                            Log.e("n", "Error in response of bindDevice");
                                        } else {
                                            // The bind succeeds only when statusCode is present
                                            // and equals "SUCCESS" exactly, with matching case;
                                            // any other value logs statusMessage when the reply
                                            // has one.
                                            if (jsonObject.has("statusCode")) {
                                                String status = jsonObject.getString("statusCode");
                                                if (status == null) {
                                                    bindStatus = BindStatus.BIND_DEVICE_FAILED;
                                                    Log.e("n", "Error in response of bindDevice");
                                                } else if (!status.equals("SUCCESS")) {
                                                    bindStatus = BindStatus.BIND_DEVICE_FAILED;
                                                    // statusMessage is appended straight after the fixed
                                                    // text, with no separator between them.
                                                    Log.e("n", "Error in response of bindDevice" + (jsonObject.has("statusMessage") ? jsonObject.getString("statusMessage") : ""));
                                                } else {
                                                    // The fields are stored in a fixed chain of
                                                    // certificate, iuid, key and consentLevel. Each must
                                                    // be present, non-empty and written successfully
                                                    // before the next is tried. Fields written before a
                                                    // later step fails stay in the store file.
                                                    if (jsonObject.has("certificate")) {
                                                        String certificate = jsonObject.getString("certificate");
                                                        if (certificate != null && !certificate.isEmpty()) {
                                                            // A single StoreFile on MonitorAgent.storeFilePath
                                                            // receives every write for this reply.
                                                            StoreFile sf = new StoreFile(MonitorAgent.storeFilePath);
                                                            StoreFile.StoreFileErrorCode ret = StoreFile.StoreFileErrorCode.Success;
                                                            // ret is overwritten by each write, so each check
                                                            // below tests only the most recent write.
                                                            ret = sf.writeField("certificate", certificate);

                                                            if (ret != StoreFile.StoreFileErrorCode.Success) {
                                                                bindStatus = BindStatus.BIND_DEVICE_FAILED;
                                                                Log.e("n", "Error in storing certificate in store file" + ret);
                                                            } else {
                                                                if (jsonObject.has("iuid")) {
                                                                    String iuid = jsonObject.getString("iuid");
                                                                    if (iuid != null && !iuid.isEmpty()) {
                                                                        ret = sf.writeField("iuid", iuid);

                                                                        if (ret != StoreFile.StoreFileErrorCode.Success) {
                                                                            bindStatus = BindStatus.BIND_DEVICE_FAILED;
                                                                            Log.e("n", "Error in storing certificate in store file" + ret);
                                                                        } else {
                                                                            if (jsonObject.has("key")) {
                                                                                String pk = jsonObject.getString("key");
                                                                                if (pk != null && !pk.isEmpty()) {
                                                                                    ret = sf.writeField("key", pk);

                                                                                    if (ret != StoreFile.StoreFileErrorCode.Success) {
                                                                                        bindStatus = BindStatus.BIND_DEVICE_FAILED;
                                                                                        Log.e("n", "Error in storing privacy key in store file" + ret);
                                                                                    } else {
                                                                                        // With the legacy flag set, the key field written
                                                                                        // just above is overwritten. The new value is the
                                                                                        // local AES key's bytes from getBytes(),
                                                                                        // Base64-encoded with NO_WRAP so no line breaks are
                                                                                        // added.
                                                                                        if(DynamicConfiguration.legacyVrtServerFlag) {
                                                                                            ret = sf.writeField("key", Base64.encodeToString(AESCryptoUtils.getKey().getBytes(), Base64.NO_WRAP));
                                                                                            if (ret != StoreFile.StoreFileErrorCode.Success) {
                                                                                                bindStatus = BindStatus.BIND_DEVICE_FAILED;
                                                                                                Log.e("n", "Error in storing spk in store file" + ret);
                                                                                            }
                                                                                        }
                                                                                        // This check covers the legacy rewrite. When the
                                                                                        // flag is off, ret still holds Success from the key
                                                                                        // write, so the chain goes on to consentLevel.
                                                                                        if (ret == StoreFile.StoreFileErrorCode.Success) {
                                                                                            if (jsonObject.has("consentLevel")) {
                                                                                                String consentLevel = jsonObject.getString("consentLevel");
                                                                                                if (consentLevel != null && !consentLevel.isEmpty()) {
                                                                                                    ret = sf.writeField("consentLevel", consentLevel);

                                                                                                    if (ret != StoreFile.StoreFileErrorCode.Success) {
                                                                                                        bindStatus = BindStatus.BIND_DEVICE_FAILED;
                                                                                                        Log.e("n", "Error in storing certificate in store file" + ret);
                                                                                                    } else {
                                                                                                        // This is the only assignment of the success state,
                                                                                                        // reached only after all four fields are written.
                                                                                                        bindStatus = BindStatus.BIND_DIVCE_SUCCESS;
                                                                                                    }
                                                                                                } else {
                                                                                                    bindStatus = BindStatus.BIND_DEVICE_FAILED;
                                                                                                    Log.e("n", "consetLevel field not available in bindDevice response");
                                                                                                }
                                                                                            } else {
                                                                                                bindStatus = BindStatus.BIND_DEVICE_FAILED;
                                                                                                Log.e("n", "consetLevel field not available in bindDevice response");
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                } else {
                                                                                    bindStatus = BindStatus.BIND_DEVICE_FAILED;
                                                                                    Log.e("n", "privacy key field not available in bindDevice response");
                                                                                }
                                                                            } else {
                                                                                bindStatus = BindStatus.BIND_DEVICE_FAILED;
                                                                                Log.e("n", "privacy key field not available in bindDevice response");
                                                                            }
                                                                        }
                                                                    } else {
                                                                        bindStatus = BindStatus.BIND_DEVICE_FAILED;
                                                                        Log.e("n", "iuid field not available in bindDevice response");
                                                                    }
                                                                } else {
                                                                    bindStatus = BindStatus.BIND_DEVICE_FAILED;
                                                                    Log.e("n", "iuid field not available in bindDevice response");
                                                                }
                                                            }
                                                        } else {
                                                            bindStatus = BindStatus.BIND_DEVICE_FAILED;
                                                            Log.e("n", "certifcate not available in bindDevice response");
                                                        }
                                                    } else {
                                                        bindStatus = BindStatus.BIND_DEVICE_FAILED;
                                                        Log.e("n", "certifcate not available in bindDevice response");
                                                    }
                                                }
                                            } else {
                                                bindStatus = BindStatus.BIND_DEVICE_FAILED;
                                                Log.e("n", "Error in response of bindDevice");
                                            }
                                        }

                                    } catch (Exception e) {
                                        // A JSONException from getString, or any other exception
                                        // thrown while reading or storing fields, marks the bind
                                        // as failed.
                                        bindStatus = BindStatus.BIND_DEVICE_FAILED;
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception exception) {
                    // Exceptions outside the inner try are only logged, and bindStatus keeps
                    // whatever value it already had.
                    Log.e("n", exception.getMessage());
                } finally {
                    // The finally block runs on every path through handleMessage. It maps
                    // BIND_DIVCE_SUCCESS to 1 and every other status to -1, the same -1 used when
                    // bindDevice rejects null arguments.
                    if(bindStatus== BindStatus.BIND_DIVCE_SUCCESS){
                        MonitorAgent.getInstance().setBindDeviceStatus(1);
                    } else {
                        MonitorAgent.getInstance().setBindDeviceStatus(-1);
                    }
                }
            }
        });
        // The service takes its whole request from these extras and answers through the messenger
        // stored under EXTRA_MESSENGER.
        Intent intentProfile = new Intent(context, ProfileNetworkService.class);
        intentProfile.putExtra("event_type", 12);
        intentProfile.putExtra("event_param_1", guid);
        intentProfile.putExtra("event_param_2", jwtToken);
        // The bind API address; the "bind_api_url" preference points it at another server.
        String url  = PrefsStore.getInstance(context).prefs.getString("bind_api_url", "https://bindapi.example/acceptance/gpks/1.0/guid/");
        intentProfile.putExtra("event_param_3", url);
        intentProfile.putExtra("com.lannebex.vdc.EXTRA_MESSENGER", profileMessenger);
        intentProfile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startService returns at once, so true means only that the request was sent. The bind
        // result arrives later through the handler as bindStatus and setBindDeviceStatus.
        context.startService(intentProfile);
        return true;
    }

    /**
     * Each constant carries an explicit code rather than relying on its ordinal, and the codes
     * jump from 5 to 8. This class itself assigns only NOT_REGISTERED, BIND_DEVICE_FAILED and
     * BIND_DIVCE_SUCCESS.
     */
    public enum BindStatus {
        NOT_REGISTERED(0), REGISTRATION_FAILURE(1),
        REGISTRATION_IN_PROGRESS(2), REGISTRATION_SUCCESS(3), BIND_DEVICE_INIT_IN_PROGRESS(4),
        BIND_DEVICE_FAILED(5), BIND_DIVCE_SUCCESS(8);
        /**
         * Each constant's fixed number, set once through the private constructor below.
         */
        public final int code;

        private BindStatus(int c) {
            code = c;
        }
    }
}
