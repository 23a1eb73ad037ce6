/*
 * Routes track queries and selections to the player's asset-selection interface, choosing the
 * video, audio or subtitle form of each call from an AssetType. setPlayer stores the player as
 * m_osmpAsset. Until then each method returns a neutral result: VO_OSMP_ERR_STATUS, -1, null or
 * false. Track selections and commitSelection are wrapped in TimeCal start and elapsed-time calls.
 */
package com.telvinex.AppPlayerCommonFeatures;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection;
import com.telvinex.OSMPPlayer.VOOSMPType;

public class APPCommonPlayerAssetHelper {
	public VOCommonPlayerAssetSelection m_osmpAsset;

	public static enum AssetStatus {
		Asset_Playing, Asset_Selected
	}

	public static enum AssetType {
		Asset_Audio, Asset_Video, Asset_Subtitle,
	}

	public VOOSMPType.VO_OSMP_RETURN_CODE clearSelection() {
		if (m_osmpAsset == null) {
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
		}
		return m_osmpAsset.clearSelection();
	}

	public VOOSMPType.VO_OSMP_RETURN_CODE commitSelection() {
		if (m_osmpAsset == null) {
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
		}

		TimeCal.printStartTime(TimeCal.API_TIME_TYPE.COMMIT_SELECTION);
		VOOSMPType.VO_OSMP_RETURN_CODE ret = m_osmpAsset.commitSelection();
		TimeCal.printUsingTime(TimeCal.API_TIME_TYPE.COMMIT_SELECTION);
		return ret;
	}

	/**
	 * Returns -1 when no player is set, so callers can tell that case from a real count of 0; a
	 * null type gives 0.
	 */
	public int getAssetCount(AssetType type) {
		if (m_osmpAsset == null) {
			return -1;
		}

		int Count = 0;
		if (type == AssetType.Asset_Video) {
			Count = m_osmpAsset.getVideoCount();
		}
		if (type == AssetType.Asset_Audio) {
			Count = m_osmpAsset.getAudioCount();
		}
		if (type == AssetType.Asset_Subtitle) {
			Count = m_osmpAsset.getSubtitleCount();
		}

		return Count;
	}

	/**
	 * status chooses the index set, either the playing one or the current selection. A null index
	 * set or a null type yields -1.
	 */
	public int getAssetIndex(AssetType type, AssetStatus status) {
		if (m_osmpAsset == null) {
			return -1;
		}

		VOCommonPlayerAssetSelection.VOOSMPAssetIndex index = null;

		if (status == AssetStatus.Asset_Playing) {
			index = m_osmpAsset.getPlayingAsset();
		}
		if (status == AssetStatus.Asset_Selected) {
			index = m_osmpAsset.getCurrentSelection();
		}

		if (index == null) {
			return -1;
		}

		int assetIndex = -1;

		if (type == AssetType.Asset_Video) {
			assetIndex = index.getVideoIndex();
		}
		if (type == AssetType.Asset_Audio) {
			assetIndex = index.getAudioIndex();
		}
		if (type == AssetType.Asset_Subtitle) {
			assetIndex = index.getSubtitleIndex();
		}

		return assetIndex;
	}

	/**
	 * assetIndex goes unchecked to the per-type property call, and a null type returns null.
	 */
	public VOCommonPlayerAssetSelection.VOOSMPAssetProperty getAssetProperty(AssetType type, int assetIndex) {
		if (m_osmpAsset == null) {
			return null;
		}

		VOCommonPlayerAssetSelection.VOOSMPAssetProperty property = null;

		if (type == AssetType.Asset_Video) {
			property = m_osmpAsset.getVideoProperty(assetIndex);
		}
		if (type == AssetType.Asset_Audio) {
			property = m_osmpAsset.getAudioProperty(assetIndex);
		}
		if (type == AssetType.Asset_Subtitle) {
			property = m_osmpAsset.getSubtitleProperty(assetIndex);
		}

		return property;
	}

	public boolean isTrackAvailable(AssetType type, int assetIndex) {
		if (m_osmpAsset == null) {
			return false;
		}

		boolean ret = false;

		if (type == AssetType.Asset_Video) {
			ret = m_osmpAsset.isVideoAvailable(assetIndex);
		}
		if (type == AssetType.Asset_Audio) {
			ret = m_osmpAsset.isAudioAvailable(assetIndex);
		}
		if (type == AssetType.Asset_Subtitle) {
			ret = m_osmpAsset.isSubtitleAvailable(assetIndex);
		}

		return ret;
	}

	/**
	 * ret starts as VO_OSMP_ERR_IMPLEMENT, which is what a null type returns because no branch
	 * runs.
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE selectAsset(AssetType type, int assetIndex) {
		if (m_osmpAsset == null) {
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
		}

		VOOSMPType.VO_OSMP_RETURN_CODE ret = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;

		if (type == AssetType.Asset_Video) {
			TimeCal.printStartTime(TimeCal.API_TIME_TYPE.SELECT_VIDEO);
			ret = m_osmpAsset.selectVideo(assetIndex);
			// Elapsed time is logged under the matching *_COMPLETE type rather than the start type
			// used just above.
			TimeCal.printUsingTime(TimeCal.API_TIME_TYPE.SELECT_VIDEO_COMPLETE);
		}
		if (type == AssetType.Asset_Audio) {
			TimeCal.printStartTime(TimeCal.API_TIME_TYPE.SELECT_AUDIO);
			ret = m_osmpAsset.selectAudio(assetIndex);
			TimeCal.printUsingTime(TimeCal.API_TIME_TYPE.SELECT_AUDIO_COMPLETE);
		}
		if (type == AssetType.Asset_Subtitle) {
			TimeCal.printStartTime(TimeCal.API_TIME_TYPE.SELECT_SUBTITLE);
			ret = m_osmpAsset.selectSubtitle(assetIndex);
			TimeCal.printUsingTime(TimeCal.API_TIME_TYPE.SELECT_SUBTITLE_COMPLETE);
		}

		return ret;
	}

	/**
	 * The type is sent as its ordinal, so the AssetType order is part of the call: Asset_Audio is
	 * 0, Asset_Video 1 and Asset_Subtitle 2, and reordering the enum changes which tracks are
	 * chosen. A null array returns VO_OSMP_ERR_IMPLEMENT.
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE selectMultiAssets(int[] indexes, AssetType type) {
		if (m_osmpAsset == null) {
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
		}

		VOOSMPType.VO_OSMP_RETURN_CODE ret = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;

		if (indexes != null) {
			ret = m_osmpAsset.selectMultiTracks(indexes, type.ordinal());
		}

		return ret;
	}

	/**
	 * Takes no arguments and returns VO_OSMP_ERR_ARGUMENT in every case.
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE setChoiceType() {
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT;
	}

	/**
	 * The assignment compiles because a VOCommonPlayer is also a VOCommonPlayerAssetSelection;
	 * passing null puts the helper back in its unbound state.
	 */
	public void setPlayer(VOCommonPlayer player) {
		m_osmpAsset = player;
	}

	public VOOSMPType.VO_OSMP_RETURN_CODE setPreferredAudioLanguage(String[] languages) {
		if (m_osmpAsset == null) {
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
		}

		return m_osmpAsset.setPreferredAudioLanguage(languages);
	}

	public VOOSMPType.VO_OSMP_RETURN_CODE setPreferredSubtitleLanguage(String[] languages) {
		if (m_osmpAsset == null) {
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
		}

		return m_osmpAsset.setPreferredSubtitleLanguage(languages);
	}

}
