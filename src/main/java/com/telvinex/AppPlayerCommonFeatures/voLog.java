package com.telvinex.AppPlayerCommonFeatures;

import android.util.Log;

/**
 * All static calls go through s_logDelegate, which enableLog swaps at runtime.
 */
public class voLog {

    public interface LogDelegate {
        public abstract void d(String tag, String msg, Object... args);

        public abstract void e(String tag, String msg, Object... args);

        public abstract void i(String tag, String msg, Object... args);

        public abstract void v(String tag, String msg, Object... args);

        public abstract void w(String tag, String msg, Object... args);
    }

    public static class voLogEnabled implements LogDelegate {

        private voLogEnabled() {
            // Right now, there's no initialization.
        }

        @Override
        public void d(String tag, String msg, Object... args) {
            // Debug messages are formatted but not written out.
            refreshMessage(msg, args);
        }

        @Override
        public void e(String tag, String msg, Object... args) {
            msg = refreshMessage(msg, args);
            Log.e(tag, msg);
        }

        @Override
        public void i(String tag, String msg, Object... args) {
            msg = refreshMessage(msg, args);
            Log.i(tag, msg);
        }

        @Override
        public void v(String tag, String msg, Object... args) {
            // Verbose messages are formatted but not written out.
            refreshMessage(msg, args);
        }

        @Override
        public void w(String tag, String msg, Object... args) {
            msg = refreshMessage(msg, args);
            Log.w(tag, msg);
        }

        /**
         * Formats msg with args and falls back to the raw text if formatting throws, so a bad
         * format string never breaks the caller. A null msg becomes "No Message.".
         */
        private String refreshMessage(String msg, Object... args) {

            if (null == msg) {
                msg = "No Message.";
            }

            String messageContent;

            try {
                messageContent = String.format(msg, args);
                return messageContent;
            } catch (Exception e) {
            }

            return msg;
        }
    }

    /**
     * Every method is a no-op, so messages are not even formatted while logging is disabled.
     */
    public static class voLogDisabled implements LogDelegate {

        private voLogDisabled() {
            // Right now, there's no initialization.
        }

        @Override
        public void d(String tag, String msg, Object... args) {
            // Nothing to do in this class.
        }

        @Override
        public void e(String tag, String msg, Object... args) {
            // Nothing to do in this class.
        }

        @Override
        public void i(String tag, String msg, Object... args) {
            // Nothing to do in this class.
        }

        @Override
        public void v(String tag, String msg, Object... args) {
            // Nothing to do in this class.
        }

        @Override
        public void w(String tag, String msg, Object... args) {
            // Nothing to do in this class.
        }
    }

    public static void enableLog(boolean enabled) {
        // Creates a new delegate on every call; the nested constructors are private, so this is
        // the only way to switch logging.
        s_logDelegate = enabled ? new voLogEnabled() : new voLogDisabled();
    }

    /** Whether messages are written, so callers can skip building them. */
    public static boolean enablePrintLog() {
        return s_logDelegate instanceof voLogEnabled;
    }

    /** Writes no native log: the SDK's native log library is not loaded here. */
    public static void initLogLib(String libraryPath) {
    }

    public static void d(String tag, String msg, Object... args) {
        s_logDelegate.d(tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        s_logDelegate.e(tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        s_logDelegate.i(tag, msg, args);
    }

    public static void v(String tag, String msg, Object... args) {
        s_logDelegate.v(tag, msg, args);
    }

    /** Info without a tag of the caller's own. */
    public static void i2(String msg, Object... args) {
        s_logDelegate.i("@@@voLog", msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        s_logDelegate.w(tag, msg, args);
    }

    /**
     * Logging starts enabled, so messages are written before enableLog is ever called.
     */
    public static voLog.LogDelegate s_logDelegate = new voLogEnabled();
}
