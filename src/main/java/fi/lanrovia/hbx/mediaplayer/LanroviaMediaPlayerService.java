/*
 * Runs radio playback as an Android service. An ACTION_PLAY_RADIO start intent carries the stream
 * Uri, and setPlaybackUri builds or resets an InternalAudioPlayer, posts an ongoing notification
 * and hands the Uri over; once the player reports prepared, the service starts it. A Wi-Fi lock is
 * held from the first Uri until releaseResources, which also frees the player and clears
 * notifications. That cleanup runs on player errors, on a null start intent, on the notification's
 * stop broadcast and in onDestroy. A call-state listener shows a toast on incoming calls, and
 * forwardMessage relays messages to a client Messenger.
 */
package fi.lanrovia.hbx.mediaplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

public class LanroviaMediaPlayerService extends Service
				implements AudioManager.OnAudioFocusChangeListener,
			 	LanroviaMediaPlayer.OnErrorListener, LanroviaMediaPlayer.OnPreparedListener {

	public CallStateListener phoneStateListener;
	public TelephonyManager telephonyManager;

	public final static String ACTION_PLAY_RADIO = "fi.lanrovia.hbx.action.PLAY_RADIO";
	public final static String ACTION_DELETE = "fi.lanrovia.hbx.action.STOP_RADIO_INTENT";
	
	public final static int NOTIFICATION_ID = 1;

	/**
	 * Clients that bind get this empty Binder, which exposes no methods of its own.
	 */
	public final IBinder binder = new MediaBinder();
	public Context context;

	public LanroviaMediaPlayer mediaPlayer;
	
	// reference to a Messenger to communicate internally, so events can
	// be redirected to the client that wants to receive them.
	public Messenger messenger;
	public BroadcastReceiver stopReceiver;
	public WifiManager.WifiLock wifiLock;

	public class MediaBinder extends Binder {}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    context = getApplicationContext();
	    
	    if(phoneStateListener == null) {
	    	phoneStateListener = new CallStateListener();
	    }
	    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    // Registered here and removed in onDestroy with LISTEN_NONE.
	    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	    
	    WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	    wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "lanrovia_radio_lock");
	    // the lock is acquired several times per playback but released once
	    wifiLock.setReferenceCounted(false);
	    
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(ACTION_DELETE);

	    // Receives ACTION_DELETE, which the notification sends when it is tapped or swiped away,
	    // and tears playback down.
	    stopReceiver = new BroadcastReceiver() {
	      @Override
	      public void onReceive(Context context, Intent intent) {
	    	  stopFromReceiver(LanroviaMediaPlayerService.this);
	      }
	    };

	    registerReceiver(stopReceiver, filter);
	}

	public boolean isPlaying(){
		// The field is read once into a local, so the null check and the call act on the same
		// reference even if releaseResources clears the field in between.
		LanroviaMediaPlayer mp = mediaPlayer;
		if(mp != null) return mp.isPlaying();
		return false;
	}
	
	public void setPlaybackUri(Uri uri){
		// The lock is not reference counted, so this acquire and the one in
		// showPlaybackNotification are both undone by the single release in releaseResources.
		wifiLock.acquire();
		// On first use this builds the player and subscribes the service to its error and prepared
		// events; on later calls it stops and resets the existing player so that it accepts a new
		// data source.
		if(mediaPlayer == null) {
			mediaPlayer = new InternalAudioPlayer();
			mediaPlayer.initMediaPlayer(context);
			mediaPlayer.setOnHBErrorListener(this);
			mediaPlayer.setOnHBPreparedListener(this);
		} else {
			mediaPlayer.stopPlayback();
		}
		showPlaybackNotification();
		mediaPlayer.setVideoURI(uri);
	}
	
	public void startPlayback(){
		// Starts asynchronous preparation only; playback begins later, in onPrepared.
		mediaPlayer.openVideo();
	}
	
	public void stopPlayback(){
		releaseResources();
	}
	
	public void setMessenger(Messenger messenger) {
		this.messenger = messenger;
	}


	public final void showPlaybackNotification() {
		wifiLock.acquire();
		
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		
		// Uses request code 0 and flags 0. The same broadcast serves as both content and delete
		// intent, so tapping or dismissing the notification stops playback.
		PendingIntent onDeleteIntentPI = PendingIntent.getBroadcast(context,
		    0, new Intent(ACTION_DELETE), 0);
		
		notificationBuilder.setTicker("Playing ")
		    .setSmallIcon(R.drawable.selector_btn_play)
		    .setOngoing(true)
		    .setContentTitle(context.getResources().getString(R.string.app_name))
		    .setContentText("Playing: Radio")
		    .setContentIntent(onDeleteIntentPI)
		    .setDeleteIntent(onDeleteIntentPI);
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		Notification not = notificationBuilder.build();
		// mark the notification as ongoing while playing
		not.flags = not.flags | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(NOTIFICATION_ID, not);
	}

	@Override
	public boolean onError(int arg0, int arg1) {
		//Invoked when there has been an error during an asynchronous operation 
		Log.e("client.MediaService", "An error has occurred: " + arg0 + ", " + arg1);
		releaseResources();
		// Returns true after tearing everything down; the player field is now null, so a later
		// setPlaybackUri creates a fresh player.
		return true;
	}

	@Override
	public void onPrepared(){
		mediaPlayer.start();
	}
	
	public final void releaseResources(){
		// The isHeld check and the null check let this run more than once, for example from
		// onError and then again from onDestroy.
		if(wifiLock.isHeld()) wifiLock.release();
	    stopForeground(true);
	
		if(mediaPlayer != null){
			mediaPlayer.release(true);
			mediaPlayer = null;
		}
		
		Context tmpContext = context;
		if(tmpContext != null){
			((NotificationManager) tmpContext.getSystemService(NOTIFICATION_SERVICE)).cancelAll();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it restarts the service after killing it; with no
		// Uri to play, resources are only released.
		if (intent == null) {
		  releaseResources();
		} else if(ACTION_PLAY_RADIO.equals(intent.getAction())) {
			Uri playbackUri = intent.getData();
			setPlaybackUri(playbackUri);
			// Posts the notification again after setPlaybackUri already did; notify with the same
			// id replaces the earlier one.
			showPlaybackNotification();
		} 
		
		// Returns Service's default restart mode.
		return super.onStartCommand(intent, flags, startId);
	}

	//when released via STOP button elsewhere, session and notification dies
	static public void stopFromReceiver(LanroviaMediaPlayerService service) {
	    service.releaseResources();
	}
	
	/**
	 * Uses the application context stored in onCreate and acts on the ringing state only.
	 */
	public class CallStateListener extends PhoneStateListener {
	    @Override
	    public void onCallStateChanged(int state, String incomingNumber) {
	    	if(state == TelephonyManager.CALL_STATE_RINGING) {
	    		Toast.makeText(context, "Incoming: " + incomingNumber, Toast.LENGTH_LONG).show();
	    	}
	    }
	}
	
	@Override
	public void onDestroy() {
	    // Order: stop call-state updates first, then release playback, then unregister the stop
	    // receiver.
	    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		releaseResources();
	    unregisterReceiver(stopReceiver);
	    super.onDestroy();
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		
	}

	@Override
	public void setErrorMessage(String msg) {
		
	}

	

	public void forwardMessage(Message msg){
		if (messenger == null){ 
			return;
		}
		
		try {
			Message fwdMsg = new Message();
			// Sends a copy and leaves the caller's Message untouched; if the client's process is
			// gone, send throws RemoteException, and the message is logged and dropped.
			fwdMsg.copyFrom(msg);
            
            messenger.send(fwdMsg);
        } catch (RemoteException e) {
        	Log.w("client.MediaService", "Exception sending message", e);
        }
	}

	
}
