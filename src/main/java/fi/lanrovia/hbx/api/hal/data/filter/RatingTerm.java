/*
 * Rating filter with the single value "explicit", always reported under type "rating"; the type is
 * a literal here rather than a shared constant.
 */
package fi.lanrovia.hbx.api.hal.data.filter;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Filter by rating.
 *
 */
public enum RatingTerm implements Term
{
    EXPLICIT("explicit");
    
    public final String term;

    private RatingTerm(String term)
    {
        this.term = checkNotNull(term);
    }

    @Override
    public String getTerm()
    {
        return term;
    }

    @Override
    public String getType()
    {
        return "rating";
    }
}
