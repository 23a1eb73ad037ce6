/*
 * Base ad player that subclasses can override: configureUI, playPause, toggleAudio, load, start,
 * resume, suspend, stop, adjustUIOffset and destroyHelper only log here. The shared field
 * mViewPlayer holds the player view, and null means there is no view, so hide, unhide,
 * printViewSize and isLandscape return early. destroy, hide and unhide post their view changes to
 * the UI thread of the Activity that is passed as the context.
 */
package com.telvinex.OSMPAdMgr;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telvinex.AppPlayerCommonFeatures.voLog;

public class VOOSMPAdViewPlayer
{
	public static final String mTag = "@@@VOOSMPAdViewPlayer";
	
	public View mViewPlayer = null;
	
	public Context mContext = null;
	public ViewGroup mViewContainer = null;
	
	/**
	 * The context must be an Activity, because destroy, hide and unhide cast it in order to call
	 * runOnUiThread.
	 */
	public VOOSMPAdViewPlayer(Context context, ViewGroup container)
	{
		mContext = context;
		mViewContainer = container;
	}
	
	public void configureUI(String uiFile)
	{
		voLog.i(mTag, "Base configureUI");
	}
	
	public void playPause()
	{
		voLog.i(mTag, "Base playPause");
	}
	
	public void toggleAudio()
	{
		voLog.i(mTag, "Base toggleAudio");
	}
	
	public void load(String clickUrl, boolean bBackButton, String clickThruButtonText, boolean bShowClickThruButton)
	{
		voLog.i(mTag, "Base load");
	}
	
	public void start()
	{
		voLog.i(mTag, "Base start");
	}
	
	public void resume()
	{
		voLog.i(mTag, "Base suspend");
	}
	
	public void suspend()
	{
		voLog.i(mTag, "Base suspend");
	}
	
	public void stop()
	{
		voLog.i(mTag, "Base stop");
	}
	
	public void adjustUIOffset()
	{
		voLog.i(mTag, "Base adjustUIOffset");
		
	}
	
	/**
	 * Steps run on the UI thread in this order: hide the view, detach it from the container, call
	 * destroyHelper for subclass cleanup, then clear the field so later calls see no view.
	 */
	public void destroy()
	{
		((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
				if(mViewPlayer != null)
				{
					voLog.i(mTag, "destroy: mViewPlayer");
					mViewPlayer.setVisibility(View.INVISIBLE);
					mViewContainer.removeView(mViewPlayer);
					destroyHelper();
					mViewPlayer = null;
				}
			}
		});
	}
	
	public void destroyHelper()
	{
		voLog.i(mTag, "Base destroyHelper");
	}
	
	public void hide()
	{
		// The null check runs on the calling thread, and the posted task checks mViewPlayer again
		// later, since a destroy queued first can leave it null by then.
		if(mViewPlayer == null)
			return;
		((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
				if(mViewPlayer != null)
					mViewPlayer.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	public void unhide()
	{
		if(mViewPlayer == null)
			return;
		((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
				if(mViewPlayer != null)
					mViewPlayer.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void printViewSize()
	{
		if(mViewPlayer == null)
		{
			voLog.i(mTag, "printViewSize: mViewPlayer is null");
			return;
		}
		// When the view is set, it is expected to still sit inside a parent view here.
		final View parentView = (View) mViewPlayer.getParent();
		voLog.i(mTag, "parentView: " + parentView.getWidth() + "x" + parentView.getHeight());
		if(isLandscape())
			voLog.i(mTag, "printViewSize: landscape");
		else
			voLog.i(mTag, "printViewSize: portrait");
	}
	
	public boolean isLandscape()
	{
		if(mViewPlayer == null)
			return false;
		// A 1280x720 view gives true, and a square view gives false.
		return mViewPlayer.getWidth() > mViewPlayer.getHeight() ? true : false;
	}
}
