package com.telvinex.OSMPUtils;

/**
 * Stand-in for the player SDK's decoder manager (a decoder; the SDK is not available): it decodes
 * nothing and acts on no setting it is given.
 */
public class voUnifyDecoderManager {

    public enum VARSKEY {
        VARSKEY_CONTEXT,
        VARSKEY_VIEW_CONTROL,
        VARSKEY_RENDER_TYPE,
        VARSKEY_ADAPTIVE_PLAYBACK,
        VARSKEY_ENABLE_SEI_POST_PROCESS_VIDEO,
        VARSKEY_LANNEBEX,
        VARSKEY_DISABLE_FORCE_OPENGL
    }

    public interface onUnifyDecoderListener {
        void onUnifyDecoderEvent(int what, int arg1, int arg2, Object obj);

        int onUnifyDecoderSetParam(long id, Object obj);
    }

    public void setListener(onUnifyDecoderListener listener) {
    }

    public int setParam(VARSKEY key, Object value) {
        return 0;
    }

    /** core 0x230000 audio, 0x240000 video; 0 (no error) is returned. */
    public int setCodeType(int core, int codeType) {
        return 0;
    }

    public int setSmoothBAWhiteListFile(String fileName) {
        return 0;
    }

    public void enableCardBoardVideo(boolean enable) {
    }

    public void enableCubemapVideo(boolean enable) {
    }

    public void enableSphericalVideo(boolean enable) {
    }
}
