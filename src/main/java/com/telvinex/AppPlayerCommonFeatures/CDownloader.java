/*
 * Deletes downloaded content, reads DRM license info and renews licenses. Each operation opens the
 * source through the base class's open in mode 2, runs the downloader operation, then closes.
 * Every operation needs m_downloader to be non-null; otherwise delete and renewLicense return
 * VO_OSMP_ERR_IMPLEMENT and getLicenseInfo returns null. For renewal, the close happens later,
 * inside the DRM listener, when a key-ready or DRM-fail event arrives.
 */
package com.telvinex.AppPlayerCommonFeatures;

import android.content.Context;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.AppPlayerCommonFeatures.voLog;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderListener.VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID;

public class CDownloader extends CDownloaderBase {
    static final public String TAG = "@@@CDownloader";
    /**
     * Mode values for open(); the methods below pass the literal 2, matching
     * OPEN_FOR_DELETE_RENEW_LICENSE.
     */
    static final public int OPEN_FOR_DOWNLOAD = 0;
    static final public int OPEN_FOR_DELETE_RENEW_LICENSE = 2;

    public CDownloader(Context context) {
        super(context);
    }

    @Override
    public VO_OSMP_RETURN_CODE delete(final String source, String localPath) {
        if(m_downloader != null) {
            voLog.i(TAG, "delete, source is %s", source);
            VO_OSMP_RETURN_CODE ret = open(source ,2 /*OPEN_FOR_DELETE_RENEW_LICENSE*/, localPath);
            if(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != ret) {
                return ret;
            }
            ret = m_downloader.deleteContent(source);
            // On a failed delete the downloader is still closed, but the close result is dropped
            // so the delete error is what the caller sees.
            if(ret != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                m_downloader.close();
                return ret;
            }
            return m_downloader.close();
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    @Override
    public String getLicenseInfo(String source, String localPath) {
        if(m_downloader == null) {
            return null;
        }

        voLog.i(TAG, "get license info, source is %s", source);

        VO_OSMP_RETURN_CODE ret = open(source, 2 /*OPEN_FOR_DELETE_RENEW_LICENSE*/, localPath);
        if(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != ret) {
            // Errors come back as the return code's string, in the same String slot as real
            // license info.
            return ret.toString();
        }

        String info = m_downloader.getDRMLicenseInfo();

        // The info is read before closing; a failed close returns the close error's string instead
        // of the info already read.
        ret = m_downloader.close();
        if(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != ret) {
            return ret.toString();
        }
        return info;
    }

    @Override
    public VO_OSMP_RETURN_CODE renewLicense(final String source, final String localPath) {
        if(m_downloader != null) {
            voLog.i(TAG, "renew license, source is %s", source);
            // getLicenseInfo opens and closes on its own, so it must run before the open below or
            // it would close that session.
            voLog.i(TAG, "license info before renew: " + getLicenseInfo(source, localPath));
            VO_OSMP_RETURN_CODE ret = open(source, 2 /*OPEN_FOR_DELETE_RENEW_LICENSE*/, localPath);
            if(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != ret) {
                return ret;
            }

            // The listener is built only when none exists, so it keeps the source and localPath of
            // the call that created it.
            if(null == m_drmListener) {
                m_drmListener = new DRMEventListener(){
                    @Override
                    public void onDRMEvent(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID event,
                                           int param1, int param2, Object obj)
                    {
                        switch (event) {
                            case VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_FAIL:
                            case VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_KEY_READY:
                                voLog.i(TAG, "renew license result: " + event.toString());
                                m_downloader.close();
                                // Runs after close because getLicenseInfo opens the source again.
                                voLog.i(TAG, "license info after renew: " + getLicenseInfo(source, localPath));
                                break;
                            default:
                                break;
                        }
                    }
                };
            }
            m_downloader.renewDRMLicense();
            // Success here means only that renewal was started; the outcome is reported through
            // the listener.
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }

        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

}
