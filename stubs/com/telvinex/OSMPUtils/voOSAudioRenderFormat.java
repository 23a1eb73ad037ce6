package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's audio render format (the SDK is not available). */
public interface voOSAudioRenderFormat {
    int getSampleRate();

    int getChannels();

    int getSampleBits();

    int getBufferSize();
}
