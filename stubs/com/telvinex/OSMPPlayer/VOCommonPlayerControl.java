package com.telvinex.OSMPPlayer;

import android.view.View;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PREFERENCE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/** Stand-in for the player SDK's playback-control view of the player (the SDK is not available). */
public interface VOCommonPlayerControl {
    VO_OSMP_RETURN_CODE close();

    VO_OSMP_RETURN_CODE destroy();

    VO_OSMP_RETURN_CODE enableAudioFocusManagement(boolean enable);

    VO_OSMP_RETURN_CODE pause();

    VO_OSMP_RETURN_CODE resume(Object view);

    VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener);

    long setPosition(long position);

    VO_OSMP_RETURN_CODE setPreference(VO_OSMP_PREFERENCE preference);

    VO_OSMP_RETURN_CODE setSurfaceChangeFinished();

    VO_OSMP_RETURN_CODE setTimeListener(Object listener);

    VO_OSMP_RETURN_CODE setView(View view);

    VO_OSMP_RETURN_CODE stop();

    VO_OSMP_RETURN_CODE suspend(boolean keepAudio);
}
