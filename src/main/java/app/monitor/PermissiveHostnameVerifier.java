package app.monitor;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

// HostnameVerifier that applies the platform's default hostname check
public class PermissiveHostnameVerifier implements HostnameVerifier {
    // Captured when the class is loaded, before an instance can be installed as the default
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String string, SSLSession ssls) {
        return PLATFORM_VERIFIER.verify(string, ssls);
    }
}
