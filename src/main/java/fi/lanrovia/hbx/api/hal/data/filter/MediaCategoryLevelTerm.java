package fi.lanrovia.hbx.api.hal.data.filter;

import com.google.common.base.Optional;

/**
 * Media category level term.  Levels defined from 0 to 4 (integers of string literals) specifying the level that is assigned for the media hierarchies. Can be used to identify the media at level 0 what is typically the content provider, which media are assigned to genre (level 1), which to general grouping level (level 2), which media are assigned for collection (level 3) and sub collection (level 4).
 */
public enum MediaCategoryLevelTerm implements Term {
    /**
     * Constant order matches level order 0 to 4, so ordinal equals the level.
     */
    CONTENT_PROVIDER("0"),
    GENRE("1"),
    GENERAL("2"),
    COLLECTION("3"),
    SUB_COLLECTION("4");

    /**
     * The level number as a string, matching fromString.
     */
    public final String term;

    private MediaCategoryLevelTerm(String term) {
        this.term = term;
    }

    @Override
    public String getType() {
        return "category-level";
    }

    @Override
    public String getTerm() {
        return term;
    }

    /**
     * Convert string to category level.
     * @param category string
     * @return optional level if valid string (0 to 4 values), otherwise {@link Optional#absent()}.
     */
    public static Optional<MediaCategoryLevelTerm> fromString(String category) {
        // Null is handled explicitly because a string switch on null would throw.
        if (category == null)
            return Optional.absent();

        switch (category) {
            case "0":
                return Optional.of(CONTENT_PROVIDER);
            case "1":
                return Optional.of(GENRE);
            case "2":
                return Optional.of(GENERAL);
            case "3":
                return Optional.of(COLLECTION);
            case "4":
                return Optional.of(SUB_COLLECTION);
            default:
                // Only the exact literals "0" to "4" match; " 1" or "01" give absent.
                return Optional.absent();    
        }
    }

    @Override
    public String toString() {
        // Prints type and level, e.g. GENRE prints "category-level:1".
        return getType() + ":" + getTerm();
    }
}
