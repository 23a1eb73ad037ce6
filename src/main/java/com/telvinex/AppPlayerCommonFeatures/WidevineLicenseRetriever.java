/*
 * Fetches a DRM license by POSTing the raw request bytes to a set URL and returning the response
 * body as one-line Base64, or null on cancel or failure. acquireLicense checks the cancel flag and
 * delegates to postHTTPData, which records an error code, HTTP status and message in public fields
 * that the getters report afterwards. setLicenseAcquireURL must come first: with the URL still
 * null, parsing fails and null is returned.
 */
package com.telvinex.AppPlayerCommonFeatures;

import android.util.Base64;

import com.telvinex.OSMPPlayer.VOOSMPLicenseRetriever;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class WidevineLicenseRetriever implements VOOSMPLicenseRetriever {

    public String mLicenseUrl;
    /**
     * Never reset here, so after setCancel(true) every later call returns null until
     * setCancel(false).
     */
    public boolean mCancel = false;

    public int mHTTPStatusCode = 0;
    /**
     * Not cleared between calls, so an earlier failure's code stays until overwritten.
     */
    public int mErrorCode = 0;
    public String mErrorMsg = null;

    @Override
    public String acquireLicense(String sessionID, byte[] licenseRequest) {
        if (mCancel) {
            return null;
        }
        return postHTTPData(mLicenseUrl, licenseRequest);
    }

    private String postHTTPData(String licenseUrl, byte[] drmData) {
        URL url = null;
        try {
            url = new URL(licenseUrl);
        } catch (MalformedURLException e) {
            // Returns before any connection exists, so the finally block below never inspects a
            // status.
            mErrorCode = 268435456;
            e.printStackTrace();
            return null;
        }
        HttpURLConnection connection = null;
        try {
            //create connection and write data in output stream
            if (url.getProtocol().toLowerCase().equals("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            connection.setRequestMethod("POST");
            // allow the I/O
            connection.setDoOutput(true);
            connection.setDoInput(true);

            OutputStream out = new BufferedOutputStream(
                    connection.getOutputStream());
            try{
                out.write(drmData);
            }
            finally {
                out.close();
            }

            // Checked again after the body is sent, so a cancel during the upload skips reading
            // the response.
            if (mCancel) {
                return null;
            }

            //acquire Widevine DRM license
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream keyResponse = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until -1; a 2500-byte body takes reads of 1024, 1024 and
            // 452.
            byte[] buf = new byte[1024];
            int readCount = 0;
            try{
                while (true) {
                    readCount = in.read(buf, 0, buf.length);
                    if (readCount == -1)
                        break;
                    keyResponse.write(buf, 0, readCount);
                }
            }catch (IOException e) {
                mErrorCode = 268435456;
                return null;
            }
            finally {
                in.close();
            }
            return Base64
                    .encodeToString(keyResponse.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            mErrorCode = 268435456;
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                try {
                    // Runs on every path that opened a connection; 404 sets 3, 503 sets 2, and
                    // only then is mErrorMsg set. A failing status read is ignored so disconnect
                    // still runs.
                    mHTTPStatusCode = connection.getResponseCode();
                    if (mHTTPStatusCode >= 400) {
                        mErrorCode = 3;
                        if (mHTTPStatusCode >= 500) {
                            mErrorCode = 2;
                        }
                        mErrorMsg = connection.getResponseMessage();
                    }
                } catch (IOException e) {
                }
                connection.disconnect();
            }
        }
    }

    @Override
    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String getErrorMessage() {
        return mErrorMsg;
    }

    @Override
    public int getHTTPStatusCode() {
        return mHTTPStatusCode;
    }

    @Override
    public void setCancel(boolean cancel) {
        mCancel = cancel;
    }

    public void setLicenseAcquireURL(String licenseURL) {
        mLicenseUrl = licenseURL;
    }
}
