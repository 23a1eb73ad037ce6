/*
 * Lists the predefined channel lists a query can select, each reporting the type "channel-list"
 * with its own term string.
 */
package fi.lanrovia.hbx.api.hal.data.filter;

import com.google.common.base.Preconditions;

/**
 * Lets user select a predefined set of channel lists for query.
 */
public enum ChannelListTerm implements Term {
    PERSONAL("personal"),
    AUTORECORDED("autorecorded"),
    AUTORECORDABLE("autorecordable"),
    LISTED("listed");

    public final String term;
    /**
     * Every constant returns this from getType, so the type string is defined in one place.
     */
    public static final String TYPE = "channel-list";

    private ChannelListTerm(String term) {
        this.term = Preconditions.checkNotNull(term);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String getTerm() {
        return term;
    }
}
