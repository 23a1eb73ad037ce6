// Stand-in for play-services-cast-framework's SessionProvider (not served here): the type of
// extra session providers an OptionsProvider may add; this app adds none.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
