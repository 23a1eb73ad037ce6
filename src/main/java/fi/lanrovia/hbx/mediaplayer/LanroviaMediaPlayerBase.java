/*
 * Gives every Lanrovia player one shared store for its listeners. Each of the seven callback
 * fields starts as a shared no-op listener, the setters replace them, and subclasses such as
 * InternalAudioPlayer read the fields when the platform player reports an event. Because the
 * fields begin non-null, an event that arrives before any setter runs lands in a do-nothing
 * listener. A setter passed null still stores null, so callers of the fields must be ready for it.
 * Resizing and peak bit rate are left as empty defaults, and the player serial comes from
 * Security.
 */
package fi.lanrovia.hbx.mediaplayer;

import android.content.Context;
import android.util.Log;

import fi.lanrovia.hbx.mediaplayer.util.Security;

public abstract class LanroviaMediaPlayerBase implements LanroviaMediaPlayer {


	/**
	 * Static, so one instance is shared by every player; it holds no state, so one object can
	 * serve all of them.
	 */
	public static LanroviaMediaPlayer.OnSeekCompleteListener dummyOnSeekCompleteListener = new LanroviaMediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete() {

		}
	};

	public static LanroviaMediaPlayer.OnCompletionListener dummyOnCompletionListener = new LanroviaMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion() {

		}
	};

	/**
	 * Returns false to mean the error was not handled.
	 */
	public static LanroviaMediaPlayer.OnErrorListener dummyOnErrorListener = new LanroviaMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(int what, int extra) {
			return false;
		}

		@Override
		public void setErrorMessage(String msg) {

		}
	};

	public static LanroviaMediaPlayer.OnInfoListener dummyOnInfoListener = new LanroviaMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(int what, int extra) {
			return false;
		}
	};

	public static LanroviaMediaPlayer.OnPreparedListener dummyOnPreparedListener = new LanroviaMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared() {

		}
	};

	public static LanroviaMediaPlayer.OnBufferingUpdateListener dummyOnBufferingUpdateListener = new LanroviaMediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(int percent) {

		}
	};

	public static LanroviaMediaPlayer.OnVideoSizeChangedListener dummyOnVideoSizeChangedListener = new LanroviaMediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(int w, int h) {

		}
	};

	/**
	 * Each field starts at its matching no-op default and is overwritten by the setter below;
	 * subclasses call through these fields when events arrive.
	 */
	public LanroviaMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = dummyOnSeekCompleteListener;
	public LanroviaMediaPlayer.OnCompletionListener mOnCompletionListener = dummyOnCompletionListener;
	public LanroviaMediaPlayer.OnErrorListener mOnErrorListener = dummyOnErrorListener;
	public LanroviaMediaPlayer.OnInfoListener mOnInfoListener = dummyOnInfoListener;
	public LanroviaMediaPlayer.OnPreparedListener mOnPreparedListener = dummyOnPreparedListener;
	public LanroviaMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = dummyOnBufferingUpdateListener;
	public LanroviaMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = dummyOnVideoSizeChangedListener;



    @Override
    public void resizeVideo(int width, int height, int topMargin, int leftMargin) {
        // Only logs a warning, so a subclass that can resize must override this.
        Log.w("LanroviaMediaPlayerBase", "Resizevideo not implemented");
    }

    @Override
    public void setOnHBErrorListener(OnErrorListener onErrorListener) {
        // Stores the listener as given, null included; a later call replaces it, so only one
        // listener per event is kept.
        mOnErrorListener = onErrorListener;
    }

    @Override
    public void setOnHBInfoListener(OnInfoListener onInfoListener) {
        mOnInfoListener = onInfoListener;
    }

    @Override
    public void setOnHBPreparedListener(OnPreparedListener onPreparedListener) {
        mOnPreparedListener = onPreparedListener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
        mOnBufferingUpdateListener = onBufferingUpdateListener;
    }

    @Override
    public void setOnBHCompletionListener(OnCompletionListener onCompletionListenerListener) {
        mOnCompletionListener = onCompletionListenerListener;
    }

    @Override
    public void setOnHBVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener) {
        mOnVideoSizeChangedListener = onVideoSizeChangedListener;
    }

    @Override
    public void setOnHBSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener) {
        mOnSeekCompleteListener = onSeekCompleteListener;
    }

    /**
     * Just ignore, not needed by InternalAudioPlayer
     */
    @Override
    public void preferredPeakBitRate(int bufferSizeKB) {

    }

    public String getPlayerSerial(Context context) {
        // Delegates to Security with the caller's Context; nothing is cached here.
        return Security.getSerial(context);
    }
}
