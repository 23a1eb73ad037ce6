/*
 * Fixed set of sort orders for Data API queries, each holding the lowercase string sent in the
 * request under the shared type "order"; of() turns a request string back into a constant.
 */
package fi.lanrovia.hbx.api.hal.data.filter;

/**
 * Order terms.
 *
 */
public enum OrderTerm implements Term
{
    LATEST("latest"),

    POPULARITY("popularity"),

    TITLE("title"),

    OLDEST("oldest"),

    SERIES("series"),
    MOST_RECORDED("most-recorded");

    public static final String TYPE = "order";
    
    public final String term;
    
    private OrderTerm(final String term)
    {
        this.term = term;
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
    
    /**
     * Matching ignores case, so "Most-Recorded" gives MOST_RECORDED; null or any unlisted string
     * gives null rather than throwing, so callers must check the result.
     */
    public static OrderTerm of(final String term)
    {
        if (term == null)
        {
            return null;
        }
        
        switch (term.toLowerCase())
        {
            case "latest":
                return LATEST;
            case "popularity":
                return POPULARITY;
            case "title":
                return TITLE;
            case "oldest":
                return OLDEST;
            case "series":
                return SERIES;
            case "most-recorded":
                return MOST_RECORDED;
            default:
                return null;
        }
    }
}
