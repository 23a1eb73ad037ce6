/*
 * Media profile filter terms, each a two-letter code reported under the type "profile".
 */
package fi.lanrovia.hbx.api.hal.data.filter;

/**
 * Media Profile term. Some profiles used by the api.
 */
public enum MediaProfileTerm implements Term {
    VIDEO_ON_DEMAND("vd"),
    RECORDING("rc"),
    PROGRAM("pr"),
    CHANNEL("ch"),
    CATEGORY("ct"),
    CONTENT_PAGE("pg"),
    CONTENT_PROVIDER("pv");

    public final String term;

    private MediaProfileTerm(String term) {
        this.term = term;
    }

    @Override
    public String getType() {
        // Every constant shares this type, so profiles differ only by the code that getTerm
        // returns.
        return "profile";
    }

    @Override
    public String getTerm() {
        return term;
    }
}
