/*
 * Provider filter that holds one or more provider names, joined by single spaces into one term
 * string under type "provider".
 */
package fi.lanrovia.hbx.api.hal.data.filter;

import com.google.common.base.Joiner;

import java.io.Serializable;
import java.util.Collection;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Filter by provider.
 *
 */
public class ProviderTerm implements Term, Serializable
{
    public static final String TYPE = "provider";
    
    public static final Joiner joiner = Joiner.on(" ");
    
    public final String term;
    
    public ProviderTerm(final String term)
    {
        this.term = checkNotNull(term);
    }
    
    /**
     * Joins the array in order, so {"a", "b"} becomes "a b"; a null array throws, an empty one
     * returns null, and a null element makes the Guava joiner throw.
     */
    public static ProviderTerm of(final String[] terms)
    {
        checkNotNull(terms);
        
        if (terms.length > 0)
        {
            return new ProviderTerm(joiner.join(terms));
        }
        else
        {
            return null;
        }
    }
    
    public static ProviderTerm of(final Collection<String> terms)
    {
        checkNotNull(terms);
        
        if (!terms.isEmpty())
        {
            return new ProviderTerm(joiner.join(terms));
        }
        else
        {
            return null;
        }
    }

    /**
     * Gives a term whose string is empty, unlike of(), which returns null when there are no
     * providers.
     */
    public static ProviderTerm emptyTerm()
    {
        return new ProviderTerm("");
    }

    @Override
    public String getTerm()
    {
        return term;
    }

    @Override
    public String getType()
    {
        return TYPE;
    }
}
