/*
 * Tabloid EPG screen with its mode fixed at 1, catchup.
 */
package fi.lanrovia.hbx.api.client.ui.epg

class CatchupTabloidEpgActivity : TabloidEpgActivity() {
    override val mMode: Int = 1
}
