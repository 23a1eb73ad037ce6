/*
 * Lets a VideoView act as the LanroviaMediaPlayer by forwarding platform MediaPlayer callbacks to
 * whichever Lanrovia listeners are set. The constructors register this view for the prepared and
 * error callbacks and install startOnPreparedListener, so playback starts on its own once
 * preparation ends. onPrepared keeps the MediaPlayer and registers the remaining callbacks; the
 * track queries and subtitle selection read that player, so they need onPrepared to have run
 * first. Sizing runs two ways: onVideoSizeChanged calls scaleVideoView to fit a 16:9 box to the
 * real screen, while resizeVideo sets an explicit size and position that onMeasure then prefers.
 */
package fi.lanrovia.hbx.mediaplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoView that relays MediaPlayer callbacks to the LanroviaMediaPlayer listeners and lays itself
 * out at a fixed 16:9 ratio.
 */
public class InternalMediaPlayer extends VideoView implements LanroviaMediaPlayer,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {
	public static final String TAG = InternalMediaPlayer.class.getSimpleName();

	/**
	 * Set only in onVideoSizeChanged and read by scaleVideoView when it fits the box to the
	 * screen.
	 */
	public float aspectRatio;
	/**
	 * True only after a size callback with nonzero width and height; while false, scaleVideoView
	 * leaves the view at MATCH_PARENT.
	 */
	public boolean videoSizeKnown = false;
	public OnBufferingUpdateListener bufferingUpdateListener;
	public OnErrorListener errorListener;
	public OnInfoListener infoListener;
	public Context context;
	/**
	 * Null until onPrepared stores the prepared player; every track query dereferences it.
	 */
	public MediaPlayer mediaPlayer;
	public OnPreparedListener preparedListener;
	public OnSeekCompleteListener seekCompleteListener;
	/**
	 * Zero until resizeVideo runs; onMeasure uses the explicit size only when both fields are
	 * nonzero.
	 */
	public int videoHeight = 0;
	public int videoWidth = 0;

	public InternalMediaPlayer(Context context) {
		super(context);
		// Registering this view with VideoView is what makes onPrepared receive the underlying
		// MediaPlayer.
		this.setOnPreparedListener(this);
		this.setOnErrorListener(this);
		// Instance field initializers run right after super returns, so startOnPreparedListener is
		// already non-null here; replacing it through setOnHBPreparedListener turns off the
		// automatic start.
		this.setOnHBPreparedListener(startOnPreparedListener);
		this.context = context;
	}

	public InternalMediaPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnPreparedListener(this);
		this.setOnErrorListener(this);
		this.setOnHBPreparedListener(startOnPreparedListener);
		this.context = context;
	}

	public InternalMediaPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnPreparedListener(this);
		this.setOnErrorListener(this);
		this.setOnHBPreparedListener(startOnPreparedListener);
		this.context = context;
	}

	/**
	 * Type 0 acts as a wildcard in getTracksInfo(int), so this returns every track.
	 */
	private List<LanroviaTrackInfo> getTracksInfo() {
		return getTracksInfo(0);
	}

	public String buildTrackName(int t, int i) {
		return "Not available";
	}

	public void destroy() {
	}

	public void enableSubtitle(boolean en) {

	}

	public AudioTrackCapability getAudioTrackCapability() {
		return null;
	}

	/**
	 * Below Lollipop the platform call is not used and -1 is returned; otherwise the id is passed
	 * as the track type to MediaPlayer.getSelectedTrack.
	 */
	public int getSelectedTrack(int id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return mediaPlayer.getSelectedTrack(id);
		return -1;
	}

	public SubtitleCapability getSubtitleCapability() {
        return new SubtitleCapabilityImpl(getTracksInfo(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE));
	}

    public int getTrackCount(int type) {
        return getTracksInfo(type).size();
    }

    /**
     * Linear scan over all tracks; ids are indexes into the player's track array, and null is
     * returned when none matches.
     */
    public LanroviaTrackInfo getTrackInfo(int id) {
        for (LanroviaTrackInfo info: getTracksInfo()) {
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }

    /**
     * Builds a fresh list on each call and uses the array index as the id, so it can later go
     * straight to selectTrack. Example: tracks [video, audio, subtitle] queried with the subtitle
     * type give one entry with id 2.
     */
    public List<LanroviaTrackInfo> getTracksInfo(int type) {
        ArrayList<LanroviaTrackInfo> subTracks = new ArrayList<>();
        MediaPlayer.TrackInfo[] infos = mediaPlayer.getTrackInfo();
        // A null array from the player yields an empty list.
        if (infos == null) {
            return subTracks;
        }
        for (int i = 0; i < infos.length; i++) {
            MediaPlayer.TrackInfo info = infos[i];
            if ((info.getTrackType() == type) || (type == 0)) {
                subTracks.add(new LanroviaTrackInfo(info.getTrackType(), i, info.getLanguage()));
            }
        }
        return subTracks;
    }

	public void initMediaPlayer(Context ctx) {
	}

	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		if (bufferingUpdateListener != null) {
			bufferingUpdateListener.onBufferingUpdate(percent);
		}
	}

	/**
	 * The listener's answer goes back to the platform as whether the error was handled; with no
	 * listener, false is returned.
	 */
	public boolean onError(MediaPlayer mp, int i, int extra) {
		if (errorListener != null) {
			return errorListener.onError(i, extra);
		}
		return false;
	}

	public boolean onInfo(MediaPlayer mp, int i, int extra) {
		if (infoListener != null) {
			return infoListener.onInfo(i, extra);
		}
		return false;
	}

	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (videoWidth != 0 && videoHeight != 0) {
			setMeasuredDimension(videoWidth, videoHeight);
		} else {
			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		}
	}
	/**
	 * The player exists only from here on, so the other callbacks are registered now; the partial
	 * wake lock keeps the CPU running during playback.
	 */
	public void onPrepared(MediaPlayer mp) {
		mediaPlayer = mp;
		mp.setWakeMode(getContext(), PowerManager.PARTIAL_WAKE_LOCK);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);

		// Called without a null check, so preparedListener must be set; by default it starts
		// playback.
		preparedListener.onPrepared();
	}

	public void onSeekComplete(MediaPlayer mp) {
		if (seekCompleteListener != null) {
			seekCompleteListener.onSeekComplete();
		}
	}

	/**
	 * A zero width or height is logged and clears videoSizeKnown, so the following scaleVideoView
	 * fills the parent.
	 */
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (width == 0 || height == 0) {
			videoSizeKnown = false;
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
		} else {
			videoSizeKnown = true;
		}

		// fixed 16:9 ratio, the reported size is not used
		aspectRatio = 16.0f / 9.0f;
		scaleVideoView();
	}

	public void openVideo() {
	}

	public void preferredPeakBitRate(int bit) {
	}

	public void release(boolean releasetargetstate) {
		this.stopPlayback();
	}

	/**
	 * Removing CENTER_IN_PARENT lets the x and y margins place the view; the layout params must be
	 * RelativeLayout params or the cast fails.
	 */
	public void resizeVideo(int x, int y, int width, int height) {
		videoHeight = height;
		videoWidth = width;
		this.getHolder().setFixedSize(width, height);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();
		params.removeRule(RelativeLayout.CENTER_IN_PARENT);
		params.leftMargin = x;
		params.topMargin = y;
		this.setLayoutParams(params);
		this.requestLayout();
		this.invalidate();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void scaleVideoView() {
		int height;
		Point size = new Point();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// getRealSize includes system decoration areas and needs API 17, hence the TargetApi.
		wm.getDefaultDisplay().getRealSize(size);
		int swidth = size.x;
		int sheight = size.y;
		float screenAspect = (float) swidth / (float) sheight;
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) this.getLayoutParams();
		// Equal sides count as portrait, which keeps a top margin of the action bar height instead
		// of centering vertically.
		if (swidth > sheight) { // landscape
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			height = 0;
		} else {
			params.removeRule(RelativeLayout.CENTER_VERTICAL);
			height = context.getResources().getDimensionPixelSize(R.dimen.actionbar_default_height);
		}
		params.topMargin = height;
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.height = RelativeLayout.LayoutParams.MATCH_PARENT;

		if (videoSizeKnown) {
			if (aspectRatio >= screenAspect) {
				params.width = swidth;
				params.height = (int)((float)params.width / aspectRatio);
			} else if (aspectRatio < screenAspect) {
				params.height = sheight;
				params.width = (int) (aspectRatio * (float) params.height);
			}
		}
		this.setLayoutParams(params);
	}

	public void setOnBHCompletionListener(OnCompletionListener listener) {
	}

	public void setOnBufferingUpdateListener(LanroviaMediaPlayer.OnBufferingUpdateListener listener) {
		bufferingUpdateListener = listener;
	}

	public void setOnHBErrorListener(LanroviaMediaPlayer.OnErrorListener listener) {
		this.errorListener = listener;
	}

	public void setOnHBInfoListener(LanroviaMediaPlayer.OnInfoListener listener) {
		this.infoListener = listener;
	}

	public void setOnHBPreparedListener(LanroviaMediaPlayer.OnPreparedListener listener) {
		this.preparedListener = listener;
	}

	public void setOnHBSeekCompleteListener(LanroviaMediaPlayer.OnSeekCompleteListener listener) {
		this.seekCompleteListener = listener;
	}

	public void setOnHBVideoSizeChangedListener(LanroviaMediaPlayer.OnVideoSizeChangedListener listener) {
	}

	public void setSelectedTrack(int id, int track) {
	}

	public void setVideoURI(Uri videoURI) {
		super.setVideoURI(videoURI);
	}

	public void setupSurfaceView() {
	}

	public String toggleDebug() {
		return "";
	}

	/**
	 * Takes a snapshot of the tracks when it is built; later track changes in the player are not
	 * picked up.
	 */
	public class SubtitleCapabilityImpl implements SubtitleCapability {
		public final List<LocalizedAsset> subtitleTracks = new ArrayList<>();

        /**
         * Each subtitle track is listed under its language, with its index from getTracksInfo as id.
         */
        public SubtitleCapabilityImpl(List<LanroviaTrackInfo> subTracks) {
			for (LanroviaTrackInfo info : subTracks) {
				String language = info.getLanguage();
				// The language serves as both the name and the language code; the id stays the
				// player's track index.
				subtitleTracks.add(new LocalizedAsset(LocalizedAsset.TYPE_TEXT, language, language, info.getId()));
			}

		}

		public List<LocalizedAsset> getAvailableSubtitleTracks() {
			return subtitleTracks;
		}

		public LocalizedAsset getCurrentSubtitleTrack() {
			return null;
		}

		public void setCurrentSubtitleTrack(LocalizedAsset track) {
			try {
				// The asset id is the index into the player's track array, as getTracksInfo
				// assigned it.
				mediaPlayer.selectTrack(track.getId());
			} catch (IllegalStateException e) {
				// player not ready for track changes; request is ignored
			}
		}

	}

	/**
	 * Default prepared listener: starts playback as soon as the player reports it is prepared.
	 */
	public final OnPreparedListener startOnPreparedListener = new OnPreparedListener() {
		public void onPrepared() {
			start();
		}
	};
}
