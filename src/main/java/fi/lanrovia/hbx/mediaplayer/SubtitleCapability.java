/*
 * Contract for listing subtitle tracks as LocalizedAsset values, reading the current one and
 * switching tracks.
 */
package fi.lanrovia.hbx.mediaplayer;

import java.util.List;

public interface SubtitleCapability {
	public static final int SUBTITLES_DISABLED = -1;

	public List<LocalizedAsset> getAvailableSubtitleTracks();

	public abstract LocalizedAsset getCurrentSubtitleTrack();

	public abstract void setCurrentSubtitleTrack(LocalizedAsset asset);
}
