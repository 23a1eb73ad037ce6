package com.telvinex.OSMPPlayer;

/** Stand-in for the player SDK's DRM licence-retriever callback (the SDK is not available). */
public interface VOOSMPLicenseRetriever {
    String acquireLicense(String sessionID, byte[] licenseRequest);

    int getErrorCode();

    String getErrorMessage();

    int getHTTPStatusCode();

    void setCancel(boolean cancel);
}
