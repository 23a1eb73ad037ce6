// Stand-in for play-services-cast-framework's SessionManager (not served here): starts a
// CastSession when a route of the receiver's cast category is selected on the MediaRouter, telling
// the listeners, and ends it when that route is unselected.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {
    private final List<SessionManagerListener<? super CastSession>> mListeners = new CopyOnWriteArrayList<>();
    private CastSession mCurrent;

    SessionManager(Context context, String receiverApplicationId) {
        MediaRouter router = MediaRouter.getInstance(context);
        MediaRouteSelector selector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(receiverApplicationId))
                .build();
        router.addCallback(selector, new MediaRouter.Callback() {
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                start(route);
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
                end();
            }
        });
        MediaRouter.RouteInfo selected = router.getSelectedRoute();
        if (!selected.isDefault() && selected.matchesSelector(selector)) {
            start(selected);
        }
    }

    private void start(MediaRouter.RouteInfo route) {
        end();
        CastSession session = new CastSession(UUID.randomUUID().toString(), new CastDevice(route.getName()));
        session.setConnected(true);
        mCurrent = session;
        for (SessionManagerListener<? super CastSession> listener : mListeners) {
            listener.onSessionStarted(session, session.getSessionId());
        }
    }

    private void end() {
        if (mCurrent != null) {
            mCurrent.setConnected(false);
            mCurrent = null;
        }
    }

    /** The connected Cast session, or null. */
    public CastSession getCurrentCastSession() {
        return mCurrent;
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (sessionClass.isAssignableFrom(CastSession.class)) {
            @SuppressWarnings("unchecked")
            SessionManagerListener<? super CastSession> castListener = (SessionManagerListener<? super CastSession>) listener;
            if (!mListeners.contains(castListener)) {
                mListeners.add(castListener);
            }
        }
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        mListeners.remove(listener);
    }
}
