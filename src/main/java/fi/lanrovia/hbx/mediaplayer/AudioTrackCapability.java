package fi.lanrovia.hbx.mediaplayer;

import java.util.List;

public interface AudioTrackCapability {
	public List<LocalizedAsset> getAvailableAudioTracks();

	public LocalizedAsset getCurrentAudioTrack();

	public void setCurrentAudioTrack(LocalizedAsset asset);
}
