/*
 * Record-subscription filter whose only value is "favorite", always sent under type
 * "record-subscription"; the enum has no of() lookup.
 */
package fi.lanrovia.hbx.api.hal.data.filter;

/**
 * Filter by record subscription.
 *
 */
public enum RecordSubscriptionTerm implements Term
{
    FAVORITE("favorite");

    public final String term;

    private RecordSubscriptionTerm(final String term)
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
        return "record-subscription";
    }
}
