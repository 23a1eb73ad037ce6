/*
 * Checks HTTPS host names by logging each hostname and then deferring to the platform's default
 * verifier.
 */
package fi.lanrovia.hbx.api.hal;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NullHostNameVerifier implements HostnameVerifier {

  /**
   * Read once when the class loads, so a later change to HttpsURLConnection's default is not
   * picked up.
   */
  private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

  @Override
  public boolean verify(String hostname, SSLSession session) {
    Log.i("RestUtilImpl", "Checking certificate for " + hostname);
    return PLATFORM_VERIFIER.verify(hostname, session);
  }
}
