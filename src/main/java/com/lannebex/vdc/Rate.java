package com.lannebex.vdc;

/**
 * Running average of the rate samples of a playback (bitrates, frame rates) between two reports.
 */
public class Rate {
    public long sum;
    public long count;

    public void addNewRate(long rate) {
        sum += rate;
        count++;
    }

    public void clear() {
        sum = 0;
        count = 0;
    }

    /** The average of the samples, 0 without samples. */
    public long getAverage() {
        return count == 0 ? 0 : sum / count;
    }

    /** The average times 1000, so fractions of a unit are kept. */
    public long getAverageTimesThou() {
        return count == 0 ? 0 : sum * 1000 / count;
    }

    /** True when none of the rates has a sample. */
    public static boolean isEmpty(Rate[] rates) {
        for (Rate rate : rates) {
            if (rate.count > 0) {
                return false;
            }
        }
        return true;
    }
}
