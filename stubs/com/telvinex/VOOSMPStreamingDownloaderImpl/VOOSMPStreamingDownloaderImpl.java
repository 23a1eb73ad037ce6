package com.telvinex.VOOSMPStreamingDownloaderImpl;

import com.telvinex.AppPlayerCommonFeatures.voLog;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DOWNLOADER_STATE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPVerificationInfo;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloader;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderInitParam;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderListener;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderOpenParam;

/**
 * Stand-in for the player SDK's stream downloader (the SDK and its native engine are not
 * available). The SDK licence stays in force here too: no licence exists, so every open is
 * refused with VO_OSMP_ERR_LICENSE_FAIL and nothing is downloaded; the downloader only keeps its
 * state and its DRM unique identifier.
 */
public class VOOSMPStreamingDownloaderImpl implements VOOSMPStreamingDownloader {
    public static final String TAG = "@@@VOOSMPStreamingDownloaderImpl";
    private VO_OSMP_DOWNLOADER_STATE mState = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_UNINITIALIZED;
    private String mDRMUniqueIdentifier = "";

    @Override
    public VO_OSMP_RETURN_CODE init(VOOSMPStreamingDownloaderListener listener, VOOSMPStreamingDownloaderInitParam initParam) {
        mState = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_INITIALIZED;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE open(String url, int drmType, String drmExtraData, VOOSMPStreamingDownloaderOpenParam openParam) {
        voLog.e(TAG, "Open refused: no valid licence.");
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE_FAIL;
    }

    /** Nothing is open, so there is nothing to start, pause, resume or stop. */
    @Override
    public VO_OSMP_RETURN_CODE start() {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
    }

    @Override
    public VO_OSMP_RETURN_CODE pause() {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
    }

    @Override
    public VO_OSMP_RETURN_CODE resume() {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
    }

    @Override
    public VO_OSMP_RETURN_CODE stop() {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
    }

    @Override
    public VO_OSMP_RETURN_CODE close() {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE destroy() {
        mState = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_UNINITIALIZED;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /** No content was ever downloaded. */
    @Override
    public VO_OSMP_RETURN_CODE deleteContent(String uri) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT;
    }

    @Override
    public VO_OSMP_RETURN_CODE addConfiguration(String config) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setHttpHeader(String name, String value) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setDRMFilePath(String path) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setDRMLibrary(String libName, String apiName) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setDRMUniqueIdentifier(String id) {
        mDRMUniqueIdentifier = id;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /** No DRM client runs here. */
    @Override
    public VO_OSMP_RETURN_CODE renewDRMLicense() {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
    }

    @Override
    public VO_OSMP_DRM_KEY_EXPIRED_STATUS getDRMKeyExpiredStatus() {
        return VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_NOT_FOUND;
    }

    @Override
    public String getDRMLicenseInfo() {
        return "";
    }

    @Override
    public String getDRMUniqueIdentifier() {
        return mDRMUniqueIdentifier;
    }

    @Override
    public VO_OSMP_DOWNLOADER_STATE getCurrentState() {
        return mState;
    }

    /** Nothing is open, so there is no progress. */
    @Override
    public VOOSMPStreamingDownloaderListener.VOOSMPStreamingDownloaderProgressInfo getDuration() {
        return null;
    }

    // ---- tracks: nothing is opened, so there are none

    @Override
    public int getVideoCount() {
        return 0;
    }

    @Override
    public int getAudioCount() {
        return 0;
    }

    @Override
    public int getSubtitleCount() {
        return 0;
    }

    @Override
    public VOOSMPAssetProperty getVideoProperty(int index) {
        return null;
    }

    @Override
    public VOOSMPAssetProperty getAudioProperty(int index) {
        return null;
    }

    @Override
    public VOOSMPAssetProperty getSubtitleProperty(int index) {
        return null;
    }

    @Override
    public boolean isVideoAvailable(int index) {
        return false;
    }

    @Override
    public boolean isAudioAvailable(int index) {
        return false;
    }

    @Override
    public boolean isSubtitleAvailable(int index) {
        return false;
    }

    @Override
    public VO_OSMP_RETURN_CODE selectVideo(int index) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
    }

    @Override
    public VO_OSMP_RETURN_CODE selectAudio(int index) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
    }

    @Override
    public VO_OSMP_RETURN_CODE selectSubtitle(int index) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
    }

    @Override
    public VO_OSMP_RETURN_CODE selectMultiTracks(int[] indexes, int type) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
    }

    @Override
    public VO_OSMP_RETURN_CODE commitSelection() {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
    }

    @Override
    public VO_OSMP_RETURN_CODE clearSelection() {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
    }

    @Override
    public VOOSMPAssetIndex getPlayingAsset() {
        return null;
    }

    @Override
    public VOOSMPAssetIndex getCurrentSelection() {
        return null;
    }

    @Override
    public VO_OSMP_RETURN_CODE setPreferredAudioLanguage(String[] languages) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setPreferredSubtitleLanguage(String[] languages) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
}
