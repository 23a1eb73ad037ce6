package app.monitor;

import android.content.Context;
import android.os.SystemClock;

/*
 * Retry logic with escalating backoff.
 */
public final class RetryPolicy {

    public final Context context;

    public final ConfigStore config;

    public final String tag;

    public final long holdoffMs;

    public final long maxHoldoffMs;

    public int maxRetries;

    public RetryPolicy(Context context,
                ConfigStore config,
                String tag,
                long holdoffMs,
                long maxHoldoffMs,
                int maxRetries) {
        this.context = context;
        this.config = config;
        this.tag = tag;
        this.holdoffMs = holdoffMs;
        this.maxHoldoffMs = maxHoldoffMs;
        this.maxRetries = maxRetries;
    }

    /**
     * Runs the callback until it stops asking to retry or the attempt cap is hit, and returns the
     * last result, including a failed one.
     */
    public Object executeWithRetry(RetryAttempt callback) {
        int attempts = 0;
        Object result = null;
        boolean success = false;

        while (!success) {
            result = callback.attempt();
            success = true;

            // Increment attempt; a non-positive maxRetries means unlimited retries, otherwise
            // the callback decides whether another attempt is made until maxRetries is reached
            attempts++;
            // Stops when maxRetries is positive and reached, or when the callback declines another
            // try; with maxRetries of zero or less only the callback ends the loop.
            success = ((maxRetries > 0) && (attempts >= maxRetries)) || !callback.shouldRetry(attempts, result);

            // If we retry, sleep before we try again
            if (!success) {
                // The backoff grows linearly and is capped: with holdoff 500 and cap 2000, the
                // waits are 500, 1000, 1500, 2000, 2000 ms.
                long holdoff = holdoffMs * attempts;
                long maxHoldoff = maxHoldoffMs;
                if (holdoff > maxHoldoff) {
                    holdoff = maxHoldoff;
                }

                EventLogger.logComms(context,
                        config,
                        tag
                                + " HOLDOFF: "
                                + holdoff
                                + " ms");
                // This blocks the calling thread, so it must not be called on the main thread.
                SystemClock.sleep(holdoff);

                EventLogger.logComms(context,
                        config,
                        tag
                                + " RETRIED: "
                                + attempts);
            }
        }

        return result;
    }

    /*
     * Retry attempt callback. Allows for the retry logic to be flexible in regards to retrying error
     * conditions vs success state.
     */
    public interface RetryAttempt {
        Object attempt();

        /**
         * attempt is the 1-based count of tries already made.
         */
        boolean shouldRetry(int attempt, Object result);
    }
}
