/*
 * Search filter that rewrites free text so that each space-separated word becomes a prefix pattern
 * ending in an asterisk.
 */
package fi.lanrovia.hbx.api.hal.data.filter;

import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.io.Serializable;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Filter by simple search for terms.
 *
 */
public class SearchTerm implements Term, Serializable
{
    public final String term;
    
    public SearchTerm(final String term)
    {
        checkNotNull(term);
        
        Splitter subSplitter = Splitter.on("* ");
        Splitter splitter = Splitter.on(" ");
        
        // trim trailing asterisks, a single one is appended after joining
        CharMatcher cm = CharMatcher.is('*');
        // Trailing asterisks are removed first, so the input "cat dog**" becomes "cat dog" and
        // then "cat* dog*" rather than "cat* dog***"; an empty string comes out as just "*".
        final String cleaned = cm.trimTrailingFrom(term);

        Iterable<String> words = splitter.split(cleaned);
        this.term =  Joiner.on("* ").join(words) + "*";
    }
    
    public static Term of(final String term)
    {
        return new SearchTerm(term);
    }

    @Override
    public String getTerm()
    {
        return term;
    }

    @Override
    public String getType()
    {
        return "search";
    }
}
