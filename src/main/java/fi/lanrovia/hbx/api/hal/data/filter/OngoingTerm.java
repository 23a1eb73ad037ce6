/*
 * An "ongoing" term holding an instant as epoch milliseconds cut to whole seconds, built from
 * millis, a DateTime or the current time.
 */
package fi.lanrovia.hbx.api.hal.data.filter;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import org.joda.time.DateTime;

public class OngoingTerm implements Term, Serializable {

    public final String term;

    /**
     * Zeroing the millisecond field drops the fraction of a second: 1234567 becomes "1234000".
     */
    public OngoingTerm(long millis) {
        DateTime dt = new DateTime(millis);
        this.term = Long.toString(dt.withMillisOfSecond(0).getMillis());
    }

    public OngoingTerm(DateTime dateTime) {
        this.term = Long.toString(dateTime.withMillisOfSecond(0).getMillis());
    }

    public static OngoingTerm now() {
        return new OngoingTerm(DateTime.now());
    }

    /**
     * Only this factory rejects negative millis; the constructor takes them as they are.
     */
    public static OngoingTerm of(long millis) {
        Preconditions.checkArgument(millis >= 0);
        return new OngoingTerm(millis);
    }

    public static OngoingTerm of(DateTime datetime) {
        Preconditions.checkNotNull(datetime);
        return new OngoingTerm(datetime);
    }

    @Override
    public String getTerm() {
        return term;
    }

    @Override
    public String getType() {
        return "ongoing";
    }
}
