// Stand-in for play-services-cast-framework's NotificationOptions (not served here).
package com.google.android.gms.cast.framework.media;

public class NotificationOptions {
    private final String mTargetActivityClassName;

    private NotificationOptions(String targetActivityClassName) {
        mTargetActivityClassName = targetActivityClassName;
    }

    public String getTargetActivityClassName() {
        return mTargetActivityClassName;
    }

    public static class Builder {
        private String mTargetActivityClassName;

        public Builder setTargetActivityClassName(String className) {
            mTargetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions(mTargetActivityClassName);
        }
    }
}
