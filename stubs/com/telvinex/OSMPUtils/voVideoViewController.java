package com.telvinex.OSMPUtils;

import android.content.Context;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;

import com.telvinex.OSMPPlayer.VOOSMPSphericalVideoView;

/**
 * Stand-in for the player SDK's video view controller (a renderer; the SDK is not available): it
 * draws nothing and acts on no setting it is given.
 */
public class voVideoViewController {

    public interface onViewChangeListener {
        int onSetParam(long id, Object obj);
    }

    public voVideoViewController withContext(Context context) {
        return this;
    }

    public voVideoViewController withSurfaceView(View view, SurfaceHolder holder) {
        return this;
    }

    public voVideoViewController withEnforceSWVideoScaling(boolean enforce) {
        return this;
    }

    public void setViewChangeListener(onViewChangeListener listener) {
    }

    public void SetParam(long id, Object value) {
    }

    public void setVideoSize(int width, int height) {
    }

    public void setViewSize(int width, int height) {
    }

    public void setVideoDestBox(voOSRect rect, int flag) {
    }

    public void setZoomMode(int mode) {
    }

    public void setSecure(boolean secure) {
    }

    public void setCardBoardEnable(boolean enable) {
    }

    public void setCubemapEnable(boolean enable) {
    }

    public void setSphericalEnable(boolean enable) {
    }

    public int setSphericalVideoView(float scale, float offsetX, float offsetY) {
        return 0;
    }

    public int setSphericalVideoView(VOOSMPSphericalVideoView view) {
        return 0;
    }

    public void handleExternalMessage(Message msg) {
    }

    public void reset() {
    }

    public void stop() {
    }

    public void destroy() {
    }
}
