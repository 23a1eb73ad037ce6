/*
 * Grouping filter terms, series or title, reported under the shared type "group".
 */
package fi.lanrovia.hbx.api.hal.data.filter;

/**
 * Grouping term.
 */
public enum GroupingTerm implements Term {
    SERIES("series"),
    TITLE("title");

    public final String term;
    public static final String TYPE = "group";

    private GroupingTerm(String term) {
        this.term = term;
    }

    @Override
    public String getTerm() {
        return term;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        // Joins type and term with a colon, so SERIES gives "group:series".
        return getType() + ":" + getTerm();
    }
}
