package fi.lanrovia.hbx.mediaplayer;

import android.content.Context;
import android.net.Uri;

import java.util.List;
import java.util.Map;

/**
 * Player abstraction the app drives; implemented by InternalMediaPlayer (VideoView),
 * TelviNexServiceMediaPlayer (SDK service) and InternalAudioPlayer (radio). Events come back
 * through the nested listener interfaces.
 */
public interface LanroviaMediaPlayer {

	void initMediaPlayer(Context context);

	void setupSurfaceView();

	void destroy();

	void release(boolean clearTargetState);

	void suspend();

	void resume();

	void setVideoURI(Uri uri);

	void setVideoURI(Uri uri, Map<String, String> headers);

	void openVideo();

	void start();

	void pause();

	void stopPlayback();

	boolean isPlaying();

	int getDuration();

	int getCurrentPosition();

	void seekTo(int msec);

	boolean canSeekBackward();

	boolean canSeekForward();

	List<LanroviaTrackInfo> getTracksInfo(int trackType);

	LanroviaTrackInfo getTrackInfo(int trackIndex);

	int getTrackCount(int trackType);

	int getSelectedTrack(int trackType);

	void setSelectedTrack(int trackType, int trackIndex);

	String buildTrackName(int trackType, int trackIndex);

	void enableSubtitle(boolean enable);

	SubtitleCapability getSubtitleCapability();

	AudioTrackCapability getAudioTrackCapability();

	void scaleVideoView();

	void resizeVideo(int width, int height, int topMargin, int leftMargin);

	void preferredPeakBitRate(int bitRate);

	String toggleDebug();

	void setOnHBErrorListener(OnErrorListener listener);

	void setOnHBInfoListener(OnInfoListener listener);

	void setOnHBPreparedListener(OnPreparedListener listener);

	void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

	void setOnBHCompletionListener(OnCompletionListener listener);

	void setOnHBVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	void setOnHBSeekCompleteListener(OnSeekCompleteListener listener);

	interface OnSeekCompleteListener {
		void onSeekComplete();
	}

	interface OnCompletionListener {
		void onCompletion();
	}

	interface OnErrorListener {
		boolean onError(int what, int extra);

		void setErrorMessage(String msg);
	}

	interface OnInfoListener {
		boolean onInfo(int what, int extra);
	}

	interface OnPreparedListener {
		void onPrepared();
	}

	interface OnBufferingUpdateListener {
		void onBufferingUpdate(int percent);
	}

	interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(int width, int height);
	}
}
