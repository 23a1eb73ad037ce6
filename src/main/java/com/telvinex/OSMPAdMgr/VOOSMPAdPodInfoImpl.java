/*
 * Holds an ad pod's ad count, set at construction and returned by getNumAd.
 */
package com.telvinex.OSMPAdMgr;

public class VOOSMPAdPodInfoImpl implements VOOSMPAdPodInfo
{
	public int mNumAd = 0;

	public VOOSMPAdPodInfoImpl(int num)
	{
		mNumAd = num;
	}

	@Override
	public int getNumAd()
	{
		return mNumAd;
	}

}
