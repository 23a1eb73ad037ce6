// Stand-in for play-services-cast-framework's CastContext (not served here): the shared Cast
// state of the application, built from the OptionsProvider the manifest names in the meta-data
// com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sInstance;

    private final Context mAppContext;
    private final CastOptions mCastOptions;
    private final SessionManager mSessionManager;

    private CastContext(Context appContext, CastOptions options) {
        mAppContext = appContext;
        mCastOptions = options;
        mSessionManager = new SessionManager(appContext, options.getReceiverApplicationId());
    }

    /**
     * @throws IllegalStateException when the manifest names no usable OptionsProvider
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mAppContext != app) {
            sInstance = new CastContext(app, loadOptions(app));
        }
        return sInstance;
    }

    private static CastOptions loadOptions(Context app) {
        String className = null;
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                className = info.metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            }
            if (className == null) {
                throw new IllegalStateException("The manifest has no meta-data " + OPTIONS_PROVIDER_CLASS_NAME_KEY);
            }
            OptionsProvider provider = (OptionsProvider) Class.forName(className).getDeclaredConstructor().newInstance();
            return provider.getCastOptions(app);
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Failed to initialize CastContext from " + className, e);
        }
    }

    public CastOptions getCastOptions() {
        return mCastOptions;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }
}
