package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/** Stand-in for the player SDK's track (asset) selection view of the player (the SDK is not available). */
public interface VOCommonPlayerAssetSelection {

    /** The video, audio and subtitle track indexes of a selection; -1 for none. */
    interface VOOSMPAssetIndex {
        int getAudioIndex();

        int getSubtitleIndex();

        int getVideoIndex();
    }

    /** Key/value properties of one track. */
    interface VOOSMPAssetProperty {
        int getPropertyCount();

        Object getValue(int index);
    }

    VO_OSMP_RETURN_CODE clearSelection();

    VO_OSMP_RETURN_CODE commitSelection();

    int getAudioCount();

    VOOSMPAssetProperty getAudioProperty(int index);

    VOOSMPAssetIndex getCurrentSelection();

    VOOSMPAssetIndex getPlayingAsset();

    int getSubtitleCount();

    VOOSMPAssetProperty getSubtitleProperty(int index);

    int getVideoCount();

    VOOSMPAssetProperty getVideoProperty(int index);

    boolean isAudioAvailable(int index);

    boolean isSubtitleAvailable(int index);

    boolean isVideoAvailable(int index);

    VO_OSMP_RETURN_CODE selectAudio(int index);

    VO_OSMP_RETURN_CODE selectMultiTracks(int[] indexes, int type);

    VO_OSMP_RETURN_CODE selectSubtitle(int index);

    VO_OSMP_RETURN_CODE selectVideo(int index);

    VO_OSMP_RETURN_CODE setPreferredAudioLanguage(String[] languages);

    VO_OSMP_RETURN_CODE setPreferredSubtitleLanguage(String[] languages);
}
