/*
 * Watches headset plug broadcasts from the moment it is built and tells a UI listener when
 * earphones are unplugged. The receiver compares each broadcast's "state" extra with the last
 * state kept in the static plugged field, so it acts only on a change. The first broadcast only
 * sets that starting state. Call uninit to unregister the receiver.
 */
package com.telvinex.AppPlayerCommonFeatures;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class APPEarphoneManager 
{
    public Context                          mContext                 = null;
    public UIPlayer.APPUIEventListener      mEventListener              = null;
    /**
     * Static, so shared by every instance; -1 means no broadcast has been seen yet.
     */
    public static int                       plugged                     = -1;

    // this is just used to monitor the earphone plug in/out
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            if (action.equals(AudioManager.ACTION_HEADSET_PLUG)) 
            {
                // The first broadcast only records the baseline, so the current state at
                // registration raises no event.
                if (plugged == -1) 
                {
                    plugged = intent.getIntExtra("state", -1);
                }
                else 
                {
                    int state = intent.getIntExtra("state", -1);
                    
                    if (state == plugged)
                    {
                        return;
                    }
                    else
                    {
                        plugged = state;
                    }
                                    
                    voLog.i("APPEarphoneListener", "Receive AudioManager.ACTION_HEADSET_PLUG");
                    
                    // Only a change to 0 fires: plugged 1 then 0 notifies, while 0 then 1 just
                    // updates the state.
                    if (mEventListener != null && plugged == 0)
                    {
                        mEventListener.onEvent(UIPlayer.APP_UI_EVENT_ID.APP_UI_EVENT_EARPHONE_UNPLUGGED, 0, 0, null);
                    }
                }
                
                return;
            }
        }
    };

    public APPEarphoneManager(Context context)
    {
        mContext = context;
        IntentFilter filter =  new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        mContext.registerReceiver(mBroadcastReceiver, filter);
    }
    
    public void setUIListener(UIPlayer.APPUIEventListener listener)
    {
        mEventListener = listener;
    }
    
    public void uninit()
    {
        // Call once, since mContext is nulled just below.
        mContext.unregisterReceiver(mBroadcastReceiver);
        mContext        = null;
        mEventListener  = null;
    }
}
