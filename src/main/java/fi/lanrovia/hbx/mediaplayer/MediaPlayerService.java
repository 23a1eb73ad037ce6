/*
 * Runs media playback as a foreground service with a notification, a Wi-Fi lock and a stop
 * broadcast. onCreate watches the call state, creates the Wi-Fi lock and registers stopReceiver on
 * the application context. onStartCommand takes the lock for the play action and posts a
 * notification whose delete intent starts CleanUpIntent, which rebroadcasts the stop action so
 * that stopReceiver calls cleanUp. cleanUp runs on that stop broadcast, on a player error, on a
 * null start intent and in onDestroy. Bound clients reach the instance through VideoBinder and can
 * register a Messenger that receives a copy of each forwarded message.
 */
package fi.lanrovia.hbx.mediaplayer;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

public class MediaPlayerService extends TelviNexMediaPlayerService implements AudioManager.OnAudioFocusChangeListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	
	public static final int NOTIFICATION_ID = 1;
    // The tag we put on debug messages
    final static String TAG = "client.MediaService";

    public final IBinder binder = new VideoBinder();
    /**
     * Null until setMessenger; forwardMessage then sends nothing to the client.
     */
    public Messenger clientMessenger;
    public BroadcastReceiver stopReceiver;
    /**
     * Created in onCreate; cleanUp reads it, so cleanUp must not run before onCreate.
     */
    public WifiManager.WifiLock wifiLock;
    public TelephonyManager telephonyManager;
    public PhoneCallListener phoneStateListener;
    public Context context;

    public static void cleanUpService(MediaPlayerService aMediaService) {
        aMediaService.cleanUp();
    }
    
    /**
     * Can run several times for one session; the isHeld check and the caught
     * IllegalArgumentException keep the later calls from throwing on the lock or the receiver.
     */
    public final void cleanUp() {
    	if (wifiLock.isHeld()) {
    		wifiLock.release();
    	}
        this.stopForeground(true);
        uninitPlayer();
        // cancelAll removes every notification of this app, not only NOTIFICATION_ID.
        if (context != null) {
        	((NotificationManager)context.getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        }
        try {
        	// the receiver is registered on the application context
        	if (context != null) {
        		context.unregisterReceiver(stopReceiver);
        	}
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }

    @Override
    public void forwardMessage(Message msg) {
        super.forwardMessage(msg);
        if (clientMessenger == null) {
            return;
        }
        try {
            // The client gets its own Message, filled by copyFrom with the same what, args, obj
            // and data.
            Message clientMessage = new Message();
            clientMessage.copyFrom(msg);
            clientMessenger.send(clientMessage);
        } catch (RemoteException e) {
            // Thrown when the client's process is gone; the message is logged and dropped.
            Log.w(TAG, "Exception sending message", e);
        }
    }

    public PendingIntent getDeleteIntent() {
        Intent tIntent = new Intent(context, CleanUpIntent.class);
        tIntent.setAction("fi.lanrovia.hbx.STOP_VIDEO_INTENT");
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so only the
        // latest one stays valid.
        return PendingIntent.getService(context, 0, tIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

	@Override
	public void onAudioFocusChange(int focusChange) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

    @Override
    public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		if (phoneStateListener == null) {
			phoneStateListener = new PhoneCallListener();
		}
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Delivers call-state changes to PhoneCallListener until onDestroy switches them off with
		// LISTEN_NONE.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		WifiManager wm = (WifiManager)getSystemService(WIFI_SERVICE);
		// A WIFI_MODE_FULL lock keeps the Wi-Fi radio active while held; only the play action
		// acquires it.
		wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "TelviNexMediaPlayerLock");
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("fi.lanrovia.hbx.STOP_VIDEO_INTENT");
		stopReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				MediaPlayerService.cleanUpService(MediaPlayerService.this);
			}
		};
        // Registered on the application context, the same context cleanUp unregisters it from.
        context.registerReceiver(stopReceiver, filter);
    }

    @Override
    public void onDestroy() {
    	telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    	cleanUp();
        super.onDestroy();
    }

    @Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
    	// Any player error ends the session; returning false tells MediaPlayer the error was not
    	// handled.
    	cleanUp();
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}
	
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// A null intent arrives when the system restarts the service without a start intent;
    	// cleanUp runs instead of posting the notification.
    	if (intent == null) {
    		cleanUp();
    		return super.onStartCommand(intent, flags, startId);
    	}
        if ("fi.lanrovia.hbx.action.PLAY".equals(intent.getAction())) {
        	// The isHeld check means one acquire per session, which the single release in cleanUp
        	// matches.
        	if (!wifiLock.isHeld()) {
        		wifiLock.acquire();
        	}
        }
        NotificationCompat.Builder mBuilder =
        		new NotificationCompat.Builder(context, "fi.lanrovia.hbx.mediaplayer");
        mBuilder.setTicker("Playing video")
        .setSmallIcon(R.drawable.selector_btn_play)
        .setOngoing(true)
        .setContentTitle("Media player")
        .setContentText("Playing: VideoNameHere")
        .setAutoCancel(true);

        mBuilder.setDeleteIntent(getDeleteIntent());
        // From Android O the channel must exist before the foreground notification can use it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
        			new NotificationChannel("fi.lanrovia.hbx.mediaplayer", "Media player", NotificationManager.IMPORTANCE_LOW));
        }
        // In the foreground the notification outlasts the cancelAll of the start command below;
        // cleanUp takes it down with stopForeground.
        startForeground(NOTIFICATION_ID, mBuilder.build());

        return super.onStartCommand(intent, flags, startId);
    }

    // Allow the client to send us its messenger as a way to communicate back
    public void setMessenger(Messenger messenger) {
        clientMessenger = messenger;
    }

    /**
     * Bound clients call getService and then setMessenger to receive forwarded messages.
     */
    public class VideoBinder extends Binder {
         /** @return  the instance of this service for binding **/
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }
    
    public class PhoneCallListener extends PhoneStateListener {
    	   @Override
    	   public void onCallStateChanged(int state, String incomingNumber) {
    	      // Only the ringing state shows a toast; the other states are ignored.
    	      if(state == TelephonyManager.CALL_STATE_RINGING){
    	          Toast.makeText(context, "Incoming: "+ incomingNumber, Toast.LENGTH_LONG).show();
    	      }
    	   }
    	}
    
    /**
     * The notification's delete intent starts this IntentService, which handles the intent on a
     * worker thread and then stops itself.
     */
    public static class CleanUpIntent extends IntentService {

        public CleanUpIntent() {
            super("CleanUpIntent");
        }

        @Override
        public void onHandleIntent(Intent intent) {
            // stopReceiver of the running service cleans it up on this action
            sendBroadcast(new Intent(intent.getAction()));
        }
    }
}
