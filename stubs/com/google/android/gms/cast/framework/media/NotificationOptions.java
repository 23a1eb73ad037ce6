// Stand-in for play-services-cast-framework's NotificationOptions (not served here).
package com.google.android.gms.cast.framework.media;

public class NotificationOptions {
    private String mTargetActivityClassName;

    public String getTargetActivityClassName() {
        return mTargetActivityClassName;
    }

    public static class Builder {
        private final NotificationOptions mOptions = new NotificationOptions();

        public Builder setTargetActivityClassName(String className) {
            mOptions.mTargetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return mOptions;
        }
    }
}
