package com.telvinex.OSMPRender;

import com.telvinex.OSMPUtils.voOSAudioFormat;

/**
 * Stand-in for the player SDK's audio renderer (a renderer; the SDK is not available): it plays
 * nothing and keeps only the DSP clock setting, which the player asks for.
 */
public class voAudioRender {

    public enum UNSTABLE_REASON {
        SEEK
    }

    public interface onAudioRenderListener {
        int onAudioRenderEvent(int what, int arg1, int arg2, Object obj);

        voOSAudioFormat onGetAudioFormat();

        Object onGetAudioParam(long id);

        long onSetAudioParam(int id, Object obj);

        int onGetFormatID();

        long onGetPos();

        long GetAudioData(byte[] data);
    }

    private boolean mDSPClock;

    public voAudioRender(onAudioRenderListener listener) {
    }

    public void init() {
    }

    public void unInit() {
    }

    public void run() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void flush() {
    }

    public void notifyReconfigAudioTrack(UNSTABLE_REASON reason) {
    }

    public void setSeekComplete() {
    }

    public void resetAudioDSPClock() {
    }

    public void hdmiDisConnect() {
    }

    public void arsetVolume(float left, float right) {
    }

    public void setEnableDSPClock(boolean enable) {
        mDSPClock = enable;
    }

    public boolean DSPClockEnable() {
        return mDSPClock;
    }

    public void setEnableTunneledMode(boolean enable) {
    }

    public void SetAudioSessionID(int id) {
    }

    public void setBluetoothStatus(boolean connected) {
    }
}
