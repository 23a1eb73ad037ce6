package com.telvinex.OSMPOutputControl;

import android.media.AudioManager;

/**
 * Stand-in for the player SDK's audio-focus controller (the SDK is not available): playback asks
 * for audio focus and its end gives it back; a focus gain or loss reaches the listener as
 * parameter 0x11013 or 0x11014.
 */
public class voOSAudioOutputControllerBase implements AudioManager.OnAudioFocusChangeListener {

    public interface audioOutputControllerListener {
        int SetParam(long id, Object value);
    }

    private final AudioManager mAudioManager;
    private audioOutputControllerListener mListener;

    private voOSAudioOutputControllerBase(AudioManager audioManager, audioOutputControllerListener listener) {
        mAudioManager = audioManager;
        mListener = listener;
    }

    public static voOSAudioOutputControllerBase createController(AudioManager audioManager, audioOutputControllerListener listener) {
        return new voOSAudioOutputControllerBase(audioManager, listener);
    }

    public void startPlayback() {
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void endPlayback() {
        mAudioManager.abandonAudioFocus(this);
    }

    public void destroy() {
        endPlayback();
        mListener = null;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (mListener != null) {
            mListener.SetParam(focusChange == AudioManager.AUDIOFOCUS_GAIN ? 0x11013 : 0x11014, null);
        }
    }
}
