package fi.lanrovia.hbx.api.provider

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.SettingsPreferenceActivity
import fi.lanrovia.hbx.api.client.ui.epg.OnNowActivity
import fi.lanrovia.hbx.api.client.ui.epg.TabloidEpgActivity
import fi.lanrovia.hbx.api.hal.ui.LoginActivity
import fi.lanrovia.hbx.api.provider.HbxMenuItem.MainMenuType

/**
 * The built-in menu, shown when the service gives none.
 */
object MainMenu {
    val staticMainMenu: Array<HbxMenuItem> = arrayOf(
            HbxMenuItem(R.string.menu_channels, "", MainMenuType.MENU_EPG, true, TabloidEpgActivity::class.java.name),
            HbxMenuItem(R.string.menu_now, "", MainMenuType.MENU_CURRENT_NEXT, true, OnNowActivity::class.java.name),
            HbxMenuItem(R.string.menu_settings, "", MainMenuType.MENU_SETTINGS, true, SettingsPreferenceActivity::class.java.name),
            HbxMenuItem(R.string.menu_sign_in, "", MainMenuType.SIGN_IN, true, LoginActivity::class.java.name))
}
