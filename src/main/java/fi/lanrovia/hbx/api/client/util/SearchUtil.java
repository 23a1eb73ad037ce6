/*
 * Menu helpers for the search action item with id search: wiring it to the searchable
 * configuration and fetching its SearchView.
 */
package fi.lanrovia.hbx.api.client.util;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import fi.lanrovia.hbx.api.client.R;

public class SearchUtil {

    static public void SetupSearch(Activity activity, Menu menu) {
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.search);

        // Menus without a search item are left untouched.
        if (searchItem != null) {
            final SearchView searchView = (SearchView) searchItem.getActionView();
            // Links the view to this activity's searchable metadata so that submitted queries go
            // through the system search flow.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
            EditText et = searchView.findViewById(R.id.search_src_text);
            // The hint color comes from a resource so it matches the action bar.
            et.setHintTextColor(activity.getResources().getColor(R.color.actionbar_search_text_hint_color));
        }
    }

    static public SearchView getSearchActionView(Activity activity, Menu menu) {
        // Same lookup as getSearchView; it fails if the menu has no search item, because findItem
        // then returns null.
        return (SearchView)menu.findItem(R.id.search).getActionView();
    }

    static public SearchView getSearchView(Menu menu) {
        // The action view must be a support SearchView, or the cast throws.
        return (SearchView)menu.findItem(R.id.search).getActionView();
    }

}
