// Stand-in for play-services-cast-framework's CastButtonFactory (not served here). There is no
// route chooser dialog here: the menu item stays as the menu resource declares it.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    /**
     * @throws IllegalArgumentException when menu has no item menuResourceId
     */
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId);
        }
        return item;
    }
}
