// Stand-in for play-services-cast-framework's CastMediaOptions (not served here). The stand-in
// shows no media notification, so the notification options are taken and not kept.
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    private String mExpandedControllerActivityClassName;

    public String getExpandedControllerActivityClassName() {
        return mExpandedControllerActivityClassName;
    }

    public static class Builder {
        private final CastMediaOptions mOptions = new CastMediaOptions();

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String className) {
            mOptions.mExpandedControllerActivityClassName = className;
            return this;
        }

        public CastMediaOptions build() {
            return mOptions;
        }
    }
}
