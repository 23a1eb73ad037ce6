/*
 * Fixed usage values, each sent as a two-letter code under the term type "usage"; fromString maps
 * a code back and gives absent for null or unknown input.
 */
package fi.lanrovia.hbx.api.hal.data.filter;

import com.google.common.base.Optional;

public enum MediaUsageTerm implements Term {
    PROGRAM("pr"),
    CHANNEL("ch"),
    RECORDING("rc"),
    CATEGORY("ct"),
    VOD("vd");

    public final String code;

    MediaUsageTerm(String code) {
        this.code = code;
    }

    @Override
    public String getTerm() {
        return code;
    }

    /**
     * Matching is exact and case-sensitive: "rc" gives RECORDING, "RC" gives absent.
     */
    public static Optional<MediaUsageTerm> fromString(String s) {
        if (s == null) return Optional.absent();
        switch (s) {
            case "pr":
                return Optional.of(PROGRAM);
            case "ch":
                return Optional.of(CHANNEL);
            case "rc":
                return Optional.of(RECORDING);
            case "vd":
                return Optional.of(VOD);
            case "ct":
                return Optional.of(CATEGORY);
            default:
                return Optional.absent();
        }
    }

    @Override
    public String getType() {
        return "usage";
    }

    /**
     * Gives the type and code joined by a colon, e.g. "usage:pr" for PROGRAM.
     */
    @Override
    public String toString() {
        return getType()+":"+getTerm();
    }
}
