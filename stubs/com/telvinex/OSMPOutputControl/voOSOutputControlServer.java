package com.telvinex.OSMPOutputControl;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the player SDK's output-control watcher (external displays; a device part; the
 * SDK is not available): no external display appears here, so nothing is reported.
 */
public class voOSOutputControlServer {

    public interface onOutputControlListener {
        int onSetParam(long id, Object obj);
    }

    public voOSOutputControlServer(Context context, Handler handler) {
    }

    public void setOutputControlListener(onOutputControlListener listener) {
    }

    public void startDisplayListener() {
    }

    public void stopDisplayListener() {
    }

    public void closeMiracast() {
    }
}
