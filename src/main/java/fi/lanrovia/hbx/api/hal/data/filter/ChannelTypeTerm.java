/*
 * Two channel type filter terms, tv and radio, both reported under the type "channel-type".
 */
package fi.lanrovia.hbx.api.hal.data.filter;

import com.google.common.base.Preconditions;

/**
 * Channel type term.
 */
public enum ChannelTypeTerm implements Term {
    TV("tv"),
    RADIO("radio");

    public final String term;

    private ChannelTypeTerm(String term) {
        this.term = Preconditions.checkNotNull(term);
    }

    @Override
    public String getType() {
        // The same for every constant; only getTerm differs.
        return "channel-type";
    }

    @Override
    public String getTerm() {
        return term;
    }
}
