package com.telvinex.OSMPAdMgr;

import com.telvinex.OSMPAdMgr.VOOSMPAdType.VO_OSMP_AD_RETURN_CODE;

/**
 * This is a data wrapper class for parameters to initialize the ad SDK
 * 
 */

/**
 * Sets the required parameters for initializing the ad SDK
 **/

public class VOOSMPAdInitParam {
    /**
     * All four fields start null; which license source takes effect is decided by the code that
     * reads this object.
     */
    public String mLibPath = null;
    public String mLicPath = null;
    public String mLicText = null;
    public byte[] mLicContent = null; 

    /**
     * open for internal use. Get the path to the binary library.
     * 
     * @return the path to the library. 
     */
    public String getLibraryPath() {
        return mLibPath;
    }

    /**
     * open for internal use. Get the binary content of the license file.
     * 
     * @return the binary array. 
     */
    public byte[] getLicenseContent() {
        return mLicContent;
    }

    /**
     * open for internal use. Get the path to the license file.
     * 
     * @return the path to the license file. 
     */
    public String getLicenseLicenseFilePath() {
        return mLicPath;
    }

    /**
     * open for internal use. Get the string format of the license.
     * The string must include appid: ...
     * @return the license string. 
     */
    public String getPreAgreedLicense() {
        return mLicText;
    }

    /**
     * Set the path to the binary library.
     * 
     * @param path the path to the library.
     * @return the error code. 
     */
    public VO_OSMP_AD_RETURN_CODE setLibraryPath(String path) {
        mLibPath = path;
        return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
    }

    /**
     * Set the binary content of the license file.
     * 
     * @param content the binary content as a byte array.
     * @return the error code. 
     */
    public VO_OSMP_AD_RETURN_CODE setLicenseContent(byte[] content) {
        mLicContent = content;
        return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
    }

    /**
     * Set the path of the license file.
     * 
     * @param path the path to the license file.
     * @return the error code. 
     */
    public VO_OSMP_AD_RETURN_CODE setLicenseFilePath(String path) {
        mLicPath = path;
        return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
    }

    /**
     * Set the license by a string
     * The string must include appid: ...
     * @param license the license in the String format.
     * @return the error code. 
     */
    public VO_OSMP_AD_RETURN_CODE setPreAgreedLicense(String license) {
        mLicText = license;
        return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
    }
}
