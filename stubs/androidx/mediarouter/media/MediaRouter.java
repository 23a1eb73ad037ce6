// Stand-in for androidx.mediarouter:mediarouter's MediaRouter (not served here). No network
// discovery: the router knows the device's own default route ("Phone") and one stand-in cast
// route, which supports every Cast control category (com.google.android.gms.cast.CATEGORY_CAST...);
// selecting it is what starts a Cast session (see the Cast framework stand-in's SessionManager).
// Route ids are "provider:route"; callbacks are posted to the main thread, after selectRoute returns.
package androidx.mediarouter.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;
    public static final int UNSELECT_REASON_UNKNOWN = 0;

    static final String CAST_CATEGORY_PREFIX = "com.google.android.gms.cast.CATEGORY_CAST";
    private static final String CATEGORY_LIVE_AUDIO = "android.media.intent.category.LIVE_AUDIO";
    private static final String CATEGORY_LIVE_VIDEO = "android.media.intent.category.LIVE_VIDEO";

    private static MediaRouter sInstance;

    private final Context mAppContext;
    private final List<RouteInfo> mRoutes = new ArrayList<>();
    private final RouteInfo mDefaultRoute;
    private RouteInfo mSelectedRoute;
    private final List<CallbackRecord> mCallbacks = new CopyOnWriteArrayList<>();
    private final Handler mCallbackHandler = new Handler(Looper.getMainLooper());

    private MediaRouter(Context appContext) {
        mAppContext = appContext;
        mDefaultRoute = new RouteInfo("system:DEFAULT_ROUTE", "Phone", true,
                CATEGORY_LIVE_AUDIO, CATEGORY_LIVE_VIDEO);
        mRoutes.add(mDefaultRoute);
        mRoutes.add(new RouteInfo("cast:CastDevice1", "Cast device", false, CAST_CATEGORY_PREFIX));
        mSelectedRoute = mDefaultRoute;
    }

    /** One router per application (a new application starts with the default route selected). */
    public static synchronized MediaRouter getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mAppContext != app) {
            sInstance = new MediaRouter(app);
        }
        return sInstance;
    }

    public List<RouteInfo> getRoutes() {
        return Collections.unmodifiableList(new ArrayList<>(mRoutes));
    }

    public RouteInfo getDefaultRoute() {
        return mDefaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return mSelectedRoute;
    }

    /** Unselects the current route and selects route, telling the callbacks both changes. */
    public void selectRoute(RouteInfo route) {
        if (route == null) {
            throw new IllegalArgumentException("route must not be null");
        }
        if (route == mSelectedRoute) {
            return;
        }
        RouteInfo old = mSelectedRoute;
        mSelectedRoute = route;
        mCallbackHandler.post(() -> {
            for (CallbackRecord record : mCallbacks) {
                if (old.matchesSelector(record.selector)) {
                    record.callback.onRouteUnselected(this, old, UNSELECT_REASON_UNKNOWN);
                }
            }
            for (CallbackRecord record : mCallbacks) {
                if (route.matchesSelector(record.selector)) {
                    record.callback.onRouteSelected(this, route);
                }
            }
        });
    }

    public void addCallback(MediaRouteSelector selector, Callback callback) {
        addCallback(selector, callback, 0);
    }

    /** Adds callback, or replaces its selector when it was added before; no flag changes what it is told. */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (selector == null || callback == null) {
            throw new IllegalArgumentException("selector and callback must not be null");
        }
        removeCallback(callback);
        mCallbacks.add(new CallbackRecord(callback, selector));
    }

    public void removeCallback(Callback callback) {
        for (CallbackRecord record : mCallbacks) {
            if (record.callback == callback) {
                mCallbacks.remove(record);
            }
        }
    }

    private static final class CallbackRecord {
        final Callback callback;
        final MediaRouteSelector selector;

        CallbackRecord(Callback callback, MediaRouteSelector selector) {
            this.callback = callback;
            this.selector = selector;
        }
    }

    public static final class RouteInfo {
        private final String mId;
        private final String mName;
        private final boolean mDefault;
        private final String[] mCategories;

        RouteInfo(String id, String name, boolean isDefault, String... categories) {
            mId = id;
            mName = name;
            mDefault = isDefault;
            mCategories = categories;
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        /** Stand-in routes carry no description. */
        public String getDescription() {
            return null;
        }

        public boolean isDefault() {
            return mDefault;
        }

        /** Whether the route supports a category of selector; the cast route's stands for every receiver id. */
        public boolean matchesSelector(MediaRouteSelector selector) {
            for (String category : selector.getControlCategories()) {
                for (String own : mCategories) {
                    if (own.equals(category) || (own.equals(CAST_CATEGORY_PREFIX) && category.startsWith(own))) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /** The routes' provider; this router has no providers that come and go. */
    public static final class ProviderInfo {
        private ProviderInfo() {
        }
    }

    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route, int reason) {
            onRouteUnselected(router, route);
        }

        public void onRoutePresentationDisplayChanged(MediaRouter router, RouteInfo route) {
        }

        public void onProviderAdded(MediaRouter router, ProviderInfo provider) {
        }

        public void onProviderChanged(MediaRouter router, ProviderInfo provider) {
        }
    }
}
