package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's audio codec switch (the SDK is not available). */
public interface voOSLoadAudioCodec {
    voOSType.VOOSMP_AUDIO_CODINGTYPE getCodec();

    boolean isEnable();
}
