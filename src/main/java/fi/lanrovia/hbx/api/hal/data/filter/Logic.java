package fi.lanrovia.hbx.api.hal.data.filter;

import com.google.common.base.Optional;

/**
 * Logic operation used with filters.
 */
public enum Logic {
    SHOULD ("should"), MUST("must"), MUST_NOT("must-not");

    /**
     * Not final, so the value can be reassigned at runtime.
     */
    public String value;

    private Logic(String value) {
        this.value = value;
    }

    public String getLogic() {
        return value;
    }

    /**
     * Create optional logic enum from string.
     * @param logic logic string
     * @return optional enum if valid string, otherwise {@link Optional#absent()}
     */
    public static Optional<Logic> fromString(String logic) {
        // A null argument throws NullPointerException from the string switch instead of returning
        // absent.
        switch (logic) {
            case "should":
                return Optional.of(Logic.SHOULD);
            case "must":
                return Optional.of(Logic.MUST);
            case "must-not":
                return Optional.of(Logic.MUST_NOT);
            default:
                // Matching is case sensitive, so "MUST" is absent.
                return Optional.absent();
        }
    }


    @Override
    public String toString() {
        // Prints the api string, e.g. MUST_NOT prints "must-not".
        return getLogic();
    }
}
