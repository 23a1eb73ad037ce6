package com.lannebex.vdc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

/**
 * The media volume, read now or followed through the platform's volume broadcast; the
 * counterpart of BatteryUtils for the volume.
 */
public class VolumeUtils {

    public static final String TAG = VolumeUtils.class.getSimpleName();
    /** The platform broadcast sent when a stream volume changes. */
    public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    public static VolumeUtils instance = null;

    public BroadcastReceiver receiver;
    public int volumeLevel = -1;

    public static VolumeUtils getInstance() {
        if (instance == null) {
            instance = new VolumeUtils();
        }
        return instance;
    }

    public static int getMusicVolume(Context ctx) {
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** Calls the listener at once with the media volume and whether sound is on. */
    public static void getCurrentVolumeLevel(Context ctx, OnCurrentVolumeLevelListener listener) {
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        int level = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        listener.onLevelChanged(level, level > 0 && !audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    public void unregisterListener(Context ctx) {
        if (ctx != null && receiver != null) {
            try {
                ctx.unregisterReceiver(receiver);
            } catch (Exception e) {
                Log.e(TAG, "Unregister error. Volume Receiver not registered");
            }
        }
        receiver = null;
        volumeLevel = -1;
    }

    /** Calls the listener each time the media volume changes. */
    public void getVolumeLevelChanges(final Context ctx, final OnChangeVolumeLevelListener listener) {
        volumeLevel = getMusicVolume(ctx);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = getMusicVolume(context);
                if (volumeLevel != level) {
                    volumeLevel = level;
                    listener.onLevelChanged(level);
                }
            }
        };
        ctx.registerReceiver(receiver, new IntentFilter(VOLUME_CHANGED_ACTION));
    }

    public interface OnChangeVolumeLevelListener {
        void onLevelChanged(int volumeLevel);
    }

    public interface OnCurrentVolumeLevelListener {
        void onLevelChanged(int volumeLevel, boolean isVolumeOn);
    }
}
