/*
 * Fixed access filter terms: each constant reports the type "access" and its own lowercase string
 * as the term, for example "vod" for VOD.
 */
package fi.lanrovia.hbx.api.hal.data.filter;

/**
 * Some access terms used by api.
 */
public enum AccessTerm implements Term {
    OPEN("open"),
    SERVICE("service"),
    VOD("vod");

    public final String term;

    private AccessTerm(String term) {
        this.term = term;
    }

    @Override
    public String getType() {
        return "access";
    }

    @Override
    public String getTerm() {
        return term;
    }
}
