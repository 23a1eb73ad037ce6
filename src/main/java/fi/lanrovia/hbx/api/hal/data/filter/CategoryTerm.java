package fi.lanrovia.hbx.api.hal.data.filter;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Collection;

/**
 * Category term.  Category of the listing (program, video etc).
 */
public class CategoryTerm implements Term, Serializable {

    public static final Joiner spaceJoiner = Joiner.on(" ");

    public final String term;

    public CategoryTerm(String category) {
        // A null category fails here with NullPointerException.
        this.term = Preconditions.checkNotNull(category);
    }

    /**
     * Creates category term.
     * @param category category to use as term
     * @return category term
     */
    public static CategoryTerm of(String category) {
        return new CategoryTerm(category);
    }

    /**
     * Creates category term from a list of categories.
     * @param categories categories to use
     * @return category term
     */
    public static CategoryTerm of(Collection<String> categories) {
        Preconditions.checkNotNull(categories);
        if (!categories.isEmpty()) {
            // Categories are joined with single spaces, e.g. ["movie", "series"] becomes "movie
            // series".
            return new CategoryTerm(spaceJoiner.join(categories));
        }
        // An empty collection yields null rather than a term with an empty string, so callers must
        // check for null.
        return null;
    }

    /**
     * Creates category term from a list of categories.
     * @param categories categories to use
     * @return category term
     */
    public static CategoryTerm of(String[] categories) {
        Preconditions.checkNotNull(categories);
        if (categories.length > 0) {
            return new CategoryTerm(spaceJoiner.join(categories));
        }
        // An empty array gives null as well, matching the collection overload.
        return null;
    }

    @Override
    public String getType() {
        return "category";
    }

    @Override
    public String getTerm() {
        return term;
    }
}
