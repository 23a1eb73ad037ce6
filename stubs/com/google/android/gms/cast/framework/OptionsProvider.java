// Stand-in for play-services-cast-framework's OptionsProvider (not served here): the app class
// named by the manifest meta-data CastContext reads.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
