/*
 * Declares two accessors for an implementing fragment: its media query filter and its query link.
 */
package fi.lanrovia.hbx.api.client.datasource;

import com.theoryinpractise.halbuilder.api.Link;

import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter;

public interface SearchableRRFragment {
    MediaQueryFilter getFilter();

    Link getQueryLink();
}
