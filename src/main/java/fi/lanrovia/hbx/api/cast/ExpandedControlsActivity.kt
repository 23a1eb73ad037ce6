/*
 * Full-screen cast controller built on the Cast framework's expanded controller, whose options
 * menu turns the media route item into a cast button.
 */
package fi.lanrovia.hbx.api.cast

import android.view.Menu
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
import fi.lanrovia.hbx.api.client.R

class ExpandedControlsActivity : ExpandedControllerActivity() {

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.expanded_controller, menu)
        CastButtonFactory.setUpMediaRouteButton(this, menu,
                R.id.media_route_menu_item)
        return true
    }
}
