package com.lannebex.vdc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import java.util.List;

/**
 * Tracks wired and Bluetooth headset state; wired state is per instance in wiredHeadsetOn,
 * Bluetooth state is static in headsetConnected and shared by every caller.
 */
public class HeadsetUtils {
    public static final String TAG = HeadsetUtils.class.getSimpleName();

    public static HeadsetUtils instance;
    public BroadcastReceiver wiredReceiver;
    public BroadcastReceiver bluetoothReceiver;
    public boolean wiredHeadsetOn = false;
    public static boolean headsetConnected;

    /**
     * The OnChangeHeadsetStatusListener interface.
     */
    public interface OnChangeHeadsetStatusListener {

        void onStatusChanged(boolean connected);
    }


    /**
     * Asynchronous query: the listener is called later from the profile proxy callback, or at once
     * with false when the adapter is missing, off, or the Bluetooth permission is absent.
     */
    public static void isHeadsetBluetoothOn(final Context context, final OnChangeHeadsetStatusListener listener) {

        try {
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {

                int state = adapter.getState();

                if (state == BluetoothAdapter.STATE_ON) {
                    adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                        @Override
                        public void onServiceConnected(int profile, BluetoothProfile proxy) {
                            // Only the HEADSET profile was requested, so other profiles are
                            // ignored without calling the listener.
                            if (profile == BluetoothProfile.HEADSET) {
                                BluetoothHeadset headset = (BluetoothHeadset) proxy;
                                List<BluetoothDevice> devices = headset.getConnectedDevices();
                                boolean connected = false;
                                // One device reporting STATE_CONNECTED is enough; the loop breaks
                                // so the listener fires once with true.
                                for (BluetoothDevice device : devices) {
                                    if (headset.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
                                        dispatchStatus(true, listener);
                                        connected = true;
                                        break;
                                    }
                                }
                                // The proxy is closed after the scan so it is not held between
                                // queries; the false result is sent only after closing.
                                adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                                if (!connected) {
                                    dispatchStatus(false, listener);
                                }
                            }
                        }

                        @Override
                        public void onServiceDisconnected(int i) {
                            if (i == BluetoothProfile.HEADSET) {
                                dispatchStatus(false, listener);
                            }

                        }
                    }, BluetoothProfile.HEADSET);
                } else {
                    // Unlike dispatchStatus, this path and the one below set the static flag and
                    // call the listener directly, with the same effect.
                    headsetConnected = false;
                    if (listener != null) {
                        listener.onStatusChanged(false);
                    }

                }
            } else {
                headsetConnected = false;
                if (listener != null) {
                    listener.onStatusChanged(false);
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Please add permission 'android.permission.BLUETOOTH'", e);
            if (listener != null) {
                listener.onStatusChanged(false);
            }
        }
    }


    /**
     * Dispatch bluetooth status.
     *
     * @param item     the item
     * @param listener the listener
     */
    public static void dispatchStatus(final boolean item, final OnChangeHeadsetStatusListener listener) {

        // Updates the shared static flag before notifying, so a listener reading headsetConnected
        // sees the new value.
        headsetConnected = item;
        if (listener != null) {
            listener.onStatusChanged(item);
        }
    }

    /**
     * Is headset on boolean.
     *
     * @param context the context
     * @return true, if found a headset. Otherwise, returns false
     */
    public static boolean isHeadsetOn(Context context) {
        // A null receiver returns the last sticky ACTION_HEADSET_PLUG broadcast without
        // registering anything; null means no plug event has been seen yet, treated as unplugged.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        return intent != null && intent.getIntExtra("state", 0) == 1;


    }


    /**
     * Gets Instance.
     *
     * @return the instance
     */
    public static HeadsetUtils getInstance() {
        // Lazy singleton without synchronization; concurrent first calls from different threads
        // can create separate instances.
        if (instance == null) {
            instance = new HeadsetUtils();
        }
        return instance;
    }

    /**
     * Unregister the bluetooth headset receiver.
     *
     * @param context the context
     */
    public final void unregisterBluetoothReceiver(Context context) {
        // Unregistering a receiver that was never registered, or already removed, throws; the
        // exception is logged and ignored so repeated calls are harmless.
        try {
            if (context != null) {
                if (bluetoothReceiver != null) {
                    context.unregisterReceiver(bluetoothReceiver);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Unregister error. Headset Bluetooth Receiver not registered");
        }
        // Cleared even when unregistering failed, so the next broadcast is compared against
        // "disconnected".
        headsetConnected = false;

    }

    /**
     * Unregister the wired headset receiver.
     *
     * @param context the context
     */
    public final void unregisterWiredReceiver(Context context) {
        try {
            if (context != null) {
                if (wiredReceiver != null) {
                    context.unregisterReceiver(wiredReceiver);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Unregister error. Headset Receiver not registered");
        }
        this.wiredHeadsetOn = false;
    }

    /**
     * Register receiver to get headset bluetooth status changes
     *
     * @param context          the context
     * @param listener         the listener
     * @param unregisterOnEvent the unregister on event
     */
    public void getHeadsetBluetoothStatusChanges(final Context context, final OnChangeHeadsetStatusListener listener, final boolean unregisterOnEvent) {
        // Replaces any earlier bluetoothReceiver field value without unregistering it, so a second
        // call leaves the first receiver registered but unreachable here.
        final OnChangeHeadsetStatusListener internalListener = listener;

        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context1, Intent intent) {
                final String action = intent.getAction();
                // Captured before the update so that only real transitions notify the listener.
                boolean headsetPreviousStatus = headsetConnected;

                // Bluetooth for calls
                if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                    int newStatus = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                    headsetConnected = newStatus == BluetoothHeadset.STATE_CONNECTED;
                }

                if (headsetPreviousStatus != headsetConnected) {
                    final boolean newStatus = headsetConnected;
                    // Notification is delayed 3000 ms on a new thread, so the listener runs off
                    // the main thread and must not touch UI directly; the value is fixed when the
                    // broadcast arrives.
                    new Thread(new Runnable() {
                        public void run() {
                            SystemClock.sleep(3000);
                            internalListener.onStatusChanged(newStatus);
                        }
                    }).start();
                }
                // With unregisterOnEvent the receiver handles exactly one broadcast, whether or
                // not the state changed.
                if (unregisterOnEvent && context1 != null) {
                    unregisterBluetoothReceiver(context1);
                }
            }
        };

        //Bluetooth headset for calls
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(bluetoothReceiver, filter);
    }

    /**
     * Register receiver to get headset status changes
     *
     * @param context          the context
     * @param listener         the listener
     * @param unregisterOnEvent the unregister on event
     */
    public void getHeadsetStatusChanges(final Context context, final OnChangeHeadsetStatusListener listener, final boolean unregisterOnEvent) {
        // Seeds the current state from the sticky broadcast so that the replay delivered on
        // registration does not count as a change.
        this.wiredHeadsetOn = isHeadsetOn(context);
        wiredReceiver = new BroadcastReceiver() {

            public void onReceive(Context context1, Intent intent) {
                // A null intent leaves newStatus false, which reads as unplugged.
                int status = -1;
                boolean newStatus = false;

                if (intent != null) {
                     status = intent.getIntExtra("state", 0);
                     newStatus = status == 1;
                }

                if (wiredHeadsetOn!= newStatus) {
                    wiredHeadsetOn= newStatus;
                    // Called on the receiver thread (normally the main thread) with no delay,
                    // unlike the Bluetooth path; listener must not be null.
                    listener.onStatusChanged(newStatus);
                }
                if (unregisterOnEvent && context1 != null) {
                    unregisterWiredReceiver(context1);
                }
            }

        };

        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(wiredReceiver, filter);


    }

    /**
     * Unregister Wired and Bluetooth headset listeners.
     *
     * @param context the context
     */
    public void unregisterListeners(Context context) {
        unregisterWiredReceiver(context);
        unregisterBluetoothReceiver(context);
    }
}
