// Stand-in for play-services-cast-framework's CastMediaOptions (not served here).
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    private final NotificationOptions mNotificationOptions;
    private final String mExpandedControllerActivityClassName;

    private CastMediaOptions(NotificationOptions notificationOptions, String expandedControllerActivityClassName) {
        mNotificationOptions = notificationOptions;
        mExpandedControllerActivityClassName = expandedControllerActivityClassName;
    }

    public NotificationOptions getNotificationOptions() {
        return mNotificationOptions;
    }

    public String getExpandedControllerActivityClassName() {
        return mExpandedControllerActivityClassName;
    }

    public static class Builder {
        private NotificationOptions mNotificationOptions;
        private String mExpandedControllerActivityClassName;

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            mNotificationOptions = notificationOptions;
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String className) {
            mExpandedControllerActivityClassName = className;
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions(mNotificationOptions, mExpandedControllerActivityClassName);
        }
    }
}
