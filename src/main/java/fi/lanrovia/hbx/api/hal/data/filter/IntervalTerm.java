package fi.lanrovia.hbx.api.hal.data.filter;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Interval term.  Start time interval in milliseconds, written as "from/to".
 */
public class IntervalTerm implements Term, Serializable {

    public final String term;

    /**
     * The string is stored as given with no format check.
     */
    public IntervalTerm(String term) {
        this.term = term;
    }

    /**
     * Create interval term.
     * @param from Start time in milliseconds, must be equal or greater than 0.
     * @param to End time in milliseconds, must be equal or greater than from-value.
     * @return interval term
     */
    public static IntervalTerm of(long from, long to) {
        Preconditions.checkArgument(from >= 0);
        Preconditions.checkArgument(to >= from);
        // Written as "from/to" in milliseconds, e.g. of(1000, 5000) gives "1000/5000".
        return new IntervalTerm(from + "/" + to);
    }

    /**
     * Creates an interval term.
     * @param from start time
     * @param to end time
     * @return interval term
     */
    public static IntervalTerm of(DateTime from, DateTime to) {
        Preconditions.checkNotNull(from);
        Preconditions.checkNotNull(to);
        // Unlike the long overload, this does not check that from is non-negative or that to is
        // not before from.
        return new IntervalTerm(from.getMillis() + "/" + to.getMillis());
    }

    @Override
    public String getType() {
        return "start-interval";
    }

    @Override
    public String getTerm() {
        return term;
    }
}
