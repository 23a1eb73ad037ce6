package fi.lanrovia.hbx.api.hal.data.filter;

/**
 * Term interface to unify queries for Data API.
 *
 */
public interface Term
{
    /**
     * Get type of term.
     * 
     * @return Type to be used in request.
     */
    String getType();

    /**
     * Get term.
     * 
     * @return Term to be used in request.
     */
    String getTerm();
}
