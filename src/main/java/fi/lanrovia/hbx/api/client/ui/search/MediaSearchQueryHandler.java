/*
 * Callback contract for starting a media search from a plain query string.
 */
package fi.lanrovia.hbx.api.client.ui.search;

public interface MediaSearchQueryHandler {
    void doSearchQuery(String query);
}
