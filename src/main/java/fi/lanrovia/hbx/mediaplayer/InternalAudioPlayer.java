package fi.lanrovia.hbx.mediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MediaPlayer-based audio player. It forwards platform callbacks to the Lanrovia listeners and leaves
 * video and track features as stubs.
 */
public class InternalAudioPlayer extends LanroviaMediaPlayerBase implements
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnInfoListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener  {
	
	public final static String TAG = InternalAudioPlayer.class.getSimpleName();

	public MediaPlayer mediaPlayer;
	public Context context;
	public Uri videoUri;
	public Map headers;

	public InternalAudioPlayer() {}
	
	@Override
	public void initMediaPlayer(Context context) {
		this.context = context;
		// Call this before any other method; until then mediaPlayer is null and every call throws.
		mediaPlayer = new MediaPlayer();
	    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    
	    mediaPlayer.setOnBufferingUpdateListener(this);
	    mediaPlayer.setOnErrorListener(this);
	    mediaPlayer.setOnInfoListener(this);
	    mediaPlayer.setOnCompletionListener(this);
	    mediaPlayer.setOnPreparedListener(this);
	}
	
	
	/****************************************************************************************
	 * 	Listeners
	 ****************************************************************************************/
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if(mOnBufferingUpdateListener != null){
			mOnBufferingUpdateListener.onBufferingUpdate(percent);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(mOnCompletionListener != null){
			mOnCompletionListener.onCompletion();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if(mOnErrorListener != null) {
			mOnErrorListener.onError(what, extra);
		}
		// Returning false makes MediaPlayer also call onCompletion after an error.
		return false;  // error is not marked as handled here
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if(mOnInfoListener != null){
			mOnInfoListener.onInfo(what, extra);
		}
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if(mOnPreparedListener != null){
			mOnPreparedListener.onPrepared();
		}
	}
	
	
	/****************************************************************************************
	 * 	Media Player calls
	 ****************************************************************************************/
	@Override
	public void openVideo() {
		// prepareAsync in the wrong state throws, and the exception is ignored here, so no error
		// callback follows.
		try {
			mediaPlayer.prepareAsync();
		} catch (IllegalStateException e) {
		}
	}

	@Override
	public void stopPlayback() {
		// Stops and then resets the player to the idle state, so a new data source can be set.
		mediaPlayer.stop();
		mediaPlayer.reset();
	}


	@Override
	public void setVideoURI(Uri uri) {
		this.videoUri = uri;
		try {
			// Bad input leads to a MEDIA_ERROR_UNKNOWN callback with extra 1, which the service
			// handles by releasing everything.
			mediaPlayer.setDataSource(context, uri);
		} catch (IOException e) {
			e.printStackTrace();
			if(mOnErrorListener != null){
				mOnErrorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 1);
			}
		}
		
	}


	@Override
	public void setVideoURI(Uri uri, Map headers) {
		this.videoUri = uri;
		this.headers = headers;
		try {
			mediaPlayer.setDataSource(context, uri, headers);
		} catch (IOException e) {
			e.printStackTrace();
			if(mOnErrorListener != null){
				mOnErrorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 1);
			}
		}
	}


	@Override
	public void pause() {
		mediaPlayer.pause();
	}
	
	
	@Override
	public void resume() {
		try {
			// Reopens the last URI and headers synchronously, so this blocks on network I/O. If
			// the IOException is caught, start still runs.
			mediaPlayer.setDataSource(context, videoUri, headers);
			mediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.start();
	}


	/**
	 * The argument is ignored. After this call mediaPlayer is null, and any further use throws
	 * until initMediaPlayer is called again.
	 */
	@Override
	public void release(boolean clearTargetState) {
		mediaPlayer.release();
		mediaPlayer = null;
	}


	@Override
	public boolean isPlaying(){
		return mediaPlayer.isPlaying();
	}
	
	
	@Override
	public void suspend() {
		mediaPlayer.reset();
	}

	
	
	
	/**
	 * This is just to comply with LanroviaMediaPlayer interface
	 */
	public AudioTrackCapability getAudioTrackCapability() {
		return null;
	}


	public List<LanroviaTrackInfo> getTracksInfo(int trackType) {
		return new ArrayList<LanroviaTrackInfo>();
	}

	public int getTrackCount(int trackType) {
		return 0;
	}
	
	@Override
	public SubtitleCapability getSubtitleCapability() {
		return null;
	}


	/**
	 * This is just to comply with LanroviaMediaPlayer interface
	 */
	public int getDuration() {return 0;}


	/**
	 * Always 0: a live stream has no position or duration here, and seeking is a no-op.
	 */
	public int getCurrentPosition() {
		return 0;
	}


	public void seekTo(int msec) {}

	
	/**
	 * This is just to comply with LanroviaMediaPlayer interface
	 */
	public String buildTrackName(int trackIndex, int trackRenderer) { return null;}

	
	
	
	/**
	 * This is just to comply with LanroviaMediaPlayer interface
	 */
	public int getSelectedTrack(int trackType) {return 0;};


	/**
	 * This is just to comply with LanroviaMediaPlayer interface
	 */
	public String toggleDebug() {return "";}

	
	/**
	 * This is just to comply with LanroviaMediaPlayer interface
	 */
	public LanroviaTrackInfo getTrackInfo(int trackIndex) {return null;}


	/**
	 * This is just to comply with LanroviaMediaPlayer interface
	 */
	public void setSelectedTrack(int trackType, int trackIndex) {}


	/**
	 * This is just to comply with LanroviaMediaPlayer interface
	 */
	@Override
	public void enableSubtitle(boolean enable) {}


	/**
	 * This is just to comply with LanroviaMediaPlayer interface
	 */
	@Override
	public boolean canSeekBackward() {
		return false;
	}


	/**
	 * This is just to comply with LanroviaMediaPlayer interface
	 */
	@Override
	public boolean canSeekForward() {
		return false;
	}


	/**
	 * This is just to comply with LanroviaMediaPlayer interface
	 */
	@Override
	public void setupSurfaceView() {
		
	}
	
	
	/**
	 * This is just to comply with LanroviaMediaPlayer interface
	 */
	@Override
	public void scaleVideoView() {
		
	}


	@Override
	public void start() {
		mediaPlayer.start();
	}

	@Override
	public void preferredPeakBitRate(int bufferSizeKB) {
		// noop
	}


	@Override
	public void destroy() {
		// noop
	}
}
