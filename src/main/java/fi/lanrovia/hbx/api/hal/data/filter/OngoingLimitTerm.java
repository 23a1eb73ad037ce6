/*
 * An "ongoing-limit" term whose value is two non-negative whole numbers joined by a comma.
 */
package fi.lanrovia.hbx.api.hal.data.filter;

import com.google.common.base.Preconditions;

import java.io.Serializable;

public class OngoingLimitTerm implements Term, Serializable {

    public final String term;

    public OngoingLimitTerm(String term) {
        this.term = term;
    }

    /**
     * The after count comes first, so of(5, 10) gives "10,5"; a negative argument throws
     * IllegalArgumentException.
     */
    public static OngoingLimitTerm of(int before, int after) {
        Preconditions.checkArgument(before >= 0);
        Preconditions.checkArgument(after >= 0);

        return new OngoingLimitTerm(Integer.toString(after) + "," + Integer.toString(before));
    }

    @Override
    public String getTerm() {
        return term;
    }

    @Override
    public String getType() {
        return "ongoing-limit";
    }
}
