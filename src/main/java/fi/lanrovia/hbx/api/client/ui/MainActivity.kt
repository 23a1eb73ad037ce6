/*
 * Main activity that clears the title before each intent is handled.
 */
package fi.lanrovia.hbx.api.client.ui

import android.content.Intent

class MainActivity : MainActivityBase() {
    override fun handleIntent(intent: Intent) {
        setTitle("")
        super.handleIntent(intent)
    }
}
