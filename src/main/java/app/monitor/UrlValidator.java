package app.monitor;

import android.text.TextUtils;

import java.net.URI;

/**
 * Checks a server address given at login. An empty value is not checked; a value without a scheme
 * is taken as an http address, so "host" and "host:port" pass like "https://host/path".
 */
public final class UrlValidator {

    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        try {
            URI uri = new URI(NetworkUtils.hasScheme(url) ? url : "http://" + url);
            String scheme = uri.getScheme().toLowerCase();
            return uri.getHost() != null && (scheme.equals("http") || scheme.equals("https"));
        } catch (Exception e) {
            return false;
        }
    }
}
