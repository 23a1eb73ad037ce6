/*
 * Builds one main-menu entry either from local arguments (a string resource, image link, menu type
 * and target activity class name) or from a HAL representation of a menu node sent by the server.
 * The HAL constructor walks the node's "xrtv:component" resources. Components whose profile link
 * the ClassTypeSelector cannot map decide the menu type, identifier, target activity and settings.
 * All other components are instantiated through HalObjectInstantiator and, when they are
 * HbxComponent objects, kept as widgets. settingsBundle later packs settings, name, identifier and
 * widgets into a Bundle for the activity that the menu item starts.
 */
package fi.lanrovia.hbx.api.provider

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.common.base.Strings
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.ui.ComponentActivity
import fi.lanrovia.hbx.api.client.ui.HomeActivity
import fi.lanrovia.hbx.api.client.ui.RadioActivity
import fi.lanrovia.hbx.api.client.ui.RecordingsListActivity
import fi.lanrovia.hbx.api.client.ui.SettingsPreferenceActivity
import fi.lanrovia.hbx.api.client.ui.SubscriptionActivity
import fi.lanrovia.hbx.api.client.ui.VideoActivity
import fi.lanrovia.hbx.api.client.ui.VoiceControlActivity
import fi.lanrovia.hbx.api.client.ui.epg.CatchupActivity
import fi.lanrovia.hbx.api.client.ui.epg.OnNowActivity
import fi.lanrovia.hbx.api.client.ui.epg.ReTVActivity
import fi.lanrovia.hbx.api.client.ui.epg.TabloidEpgActivity
import fi.lanrovia.hbx.api.client.ui.vod.MovieActivity
import fi.lanrovia.hbx.api.client.ui.vod.SeriesActivity
import fi.lanrovia.hbx.api.hal.ClassTypeSelector
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.datastructures.asMapOfType
import fi.lanrovia.hbx.api.hal.ui.LoginActivity
import fi.lanrovia.hbx.api.provider.HbxMenuItem.MainMenuType.*

class HbxMenuItem : HbxItem {
    // Holds -1 for items built from HAL, which makes getName return the server-sent menuName
    // instead of a localized string.
    private val nameResource: Int
    private val menuName: String
    var type: MainMenuType? = null
    private val name: String
    val imageLink: String
    val enabled: Boolean

    /**
     * Identifier of the menu item; the name is used when no identifier is given.
     */
    var identifier: String? = null

    /**
     * Class name component that should be started when selecting this menu item.
     */
    val linkActivity: String?

    /**
     * Key-value settings passed to the started activity
     */
    private var settings: Map<String, String>?
    private val widgets: ArrayList<HbxComponent>

    // Requires a positive string resource, and a non-empty target class for enabled items; a
    // disabled item may have an empty target.
    constructor(stringResource: Int, link: String, id: MainMenuType, enabled: Boolean, targetActivityString: String) : super() {
        if (stringResource <= 0) {
            throw IllegalStateException("Menu item must have a valid string resource")
        }
        if (enabled && Strings.isNullOrEmpty(targetActivityString)) {
            throw IllegalStateException("Target activity string must point to an existing activity class")
        }
        this.nameResource = stringResource
        this.menuName = ""
        this.name = ""
        this.identifier = ""
        this.imageLink = link
        this.type = id
        this.enabled = enabled
        this.linkActivity = targetActivityString
        this.settings = HashMap()
        this.widgets = ArrayList()
    }

    // Reads "menu" and "name" as strings, so the representation is expected to carry both values.
    constructor(menuItemRR: ReadableRepresentation) : super() {
        this.nameResource = -1
        this.menuName = menuItemRR.getValue("menu") as String

        // Only the first image resource's "src" is used; with no image resources the link is an
        // empty string.
        var links: List<ReadableRepresentation>? = menuItemRR.getResourcesByRel("xrtv:image")
        this.imageLink = if ((links != null) && (links.isNotEmpty())) {
            links[0].getValue("src") as String
        } else {
            ""
        }

        this.name = menuItemRR.getValue("name") as String
        this.widgets = ArrayList()
        this.settings = HashMap()
        // Stays empty unless a component without a known class type resolves an activity, so
        // linkActivity can be an empty string.
        var activity = ""
        var rcsByRelResources = menuItemRR.getResourcesByRel("xrtv:component")
        if (rcsByRelResources.size > 0) {
            for (componentRR: ReadableRepresentation in rcsByRelResources) {
                // Prefers the component's own resource link and falls back to its "profile" link;
                // a component with neither aborts construction with an exception.
                val link = componentRR.getResourceLink() ?: componentRR.getLinkByRel("profile")
                if (link == null) {
                    throw IllegalStateException("Profile link was null: $componentRR")
                }
                // A null class type means the component describes this item's target rather than a
                // widget; if several such components appear, the last one's type, identifier,
                // activity and settings win.
                val componentType = classTypeSelector.getClassType(link)
                if (null == componentType) {
                    this.type = enumFromString(componentRR.getValue("name") as String)
                    // Falls back to the menu item's own name when the component has no identifier.
                    this.identifier = componentRR.getValue("identifier", name) as String
                    if (this.identifier != null) {
                        // Home components for movies or series open the generic component screen
                        // instead, e.g. name "home" with identifier "series" gives the
                        // ComponentActivity class name, while identifier "start" gives the
                        // HomeActivity class name.
                        activity = if (MENU_HOME === this.type && listOf("movies", "series", "sarjat").contains(this.identifier)) {
                            this.activityClassName(MENU_COMPONENT)
                        } else {
                            this.activityClassName(this.type)
                        }
                    }
                    // A missing or non-map "settings" value leaves an empty map.
                    this.settings = (componentRR.getValue("settings") as? Map<*, *>)
                            ?.asMapOfType<String, String>()
                            ?: emptyMap()
                } else {
                    // Instantiated objects that are not HbxComponent are silently dropped.
                    val iRreturn = HalObjectInstantiator.getObjectFromReadableRepresentation(componentRR)
                    if (iRreturn is HbxComponent) {
                        this.widgets.add(iRreturn)
                    }
                }
            }
        } else {
            // A node without components becomes an invalid item with no activity, identified by
            // its name.
            this.type = MainMenuType.MENU_INVALID
            this.settings = HashMap()
            this.identifier = name
        }
        this.linkActivity = activity
        // Items built from HAL are always enabled, regardless of whether an activity was resolved.
        this.enabled = true
    }

    /**
     * Resolves the activity class from menu item type contents.
     *
     * @param type Type of the menu item, must match the enumeration type.
     * @return String fully qualified class name, or an empty string when no activity exists
     */
    private fun activityClassName(type: MainMenuType?): String {
        // Types with no screen return the empty string; info, services, user and programs also log
        // a warning, while sign out and invalid do not.
        var className = ""
        if (null != type) {
            when (type) {
                MENU_COMPONENT -> className = ComponentActivity::class.java.name
                MENU_CURRENT_NEXT -> className = OnNowActivity::class.java.name
                MENU_EPG, MENU_PROGRAM -> className = TabloidEpgActivity::class.java.name
                MENU_FAVORITE, MENU_MOVIES, MENU_MOVIES_BY_CATEGORY, MENU_CUSTOMER -> className = MovieActivity::class.java.name
                MENU_HOME -> className = HomeActivity::class.java.name
                MENU_RECORDINGS -> className = RecordingsListActivity::class.java.name
                MENU_RADIO -> className = RadioActivity::class.java.name
                MENU_RETV -> className = ReTVActivity::class.java.name
                MENU_SERIES -> className = SeriesActivity::class.java.name
                MENU_INFO, MENU_SERVICES, USER, MENU_PROGRAMS -> Log.w(
                        TAG,
                        "No activity implemented for: $type"
                )

                MENU_SETTINGS -> className = SettingsPreferenceActivity::class.java.name
                MENU_CATCHUP -> className = CatchupActivity::class.java.name
                MENU_TV -> className = VideoActivity::class.java.name
                SIGN_IN -> className = LoginActivity::class.java.name
                MENU_VOICE_COMMAND -> className = VoiceControlActivity::class.java.name
                SUBSCRIPTIONS -> className = SubscriptionActivity::class.java.name
                SIGN_OUT, MENU_INVALID -> {}
            }
        }
        return className
    }

    fun getName(context: Context): String = if (nameResource == -1) menuName else context.getString(nameResource)

    val settingsBundle: Bundle
        get() {
            // A new Bundle is built on each read, so changes to it do not reach this item.
            val b = Bundle()
            settings?.let {
                // Settings are copied first, so a setting whose key equals one of the ARG_ keys is
                // overwritten by the values put below.
                for ((key, value) in it) {
                    b.putString(key, value)
                }
            }
            // Only HAL items with a non-empty menu name get ARG_ACTIVITY_NAME; items built from a
            // string resource leave it out.
            if (!Strings.isNullOrEmpty(menuName)) {
                b.putString(ARG_ACTIVITY_NAME, menuName)
            }
            // The identifier is always put, even when it is null or empty.
            b.putString(ARG_ACTIVITY_IDENTIFIER, identifier)
            b.putParcelableArrayList(ARG_ACTIVITY_COMPONENTS, widgets)
            return b
        }

    enum class MainMenuType {
        MENU_CUSTOMER, MENU_FAVORITE, MENU_MOVIES, MENU_MOVIES_BY_CATEGORY, MENU_RECORDINGS, MENU_RADIO, MENU_SERVICES, MENU_TV, MENU_HOME, MENU_COMPONENT, MENU_EPG, MENU_CATCHUP, MENU_INFO, MENU_PROGRAM, MENU_RETV, MENU_SETTINGS, SIGN_IN, MENU_SERIES, MENU_VOICE_COMMAND, MENU_CURRENT_NEXT, USER, SIGN_OUT, SUBSCRIPTIONS, MENU_INVALID, MENU_PROGRAMS
    }

    companion object {
        val TAG: String = HbxMenuItem::class.java.simpleName
         const val ARG_ACTIVITY_COMPONENTS: String = "activity_widgets"
         const val ARG_ACTIVITY_IDENTIFIER: String = "activity_identifier"
         const val ARG_ACTIVITY_NAME: String = "activity_name"

         const val ARG_SETTINGS_BUNDLE_KEY: String = "activity_settings_array"
        private val classTypeSelector = ClassTypeSelector()
         const val PROFILE_STRING: String = "http://api.provider.example/a/xrtv/profiles/menu/node/"
        /**
         * Matches node names exactly and case-sensitively, e.g. "tabloidepg" gives MENU_EPG and
         * "currentNextEpg" gives MENU_CURRENT_NEXT.
         */
        private fun enumFromString(s: String): MainMenuType {
            return when (s) {
                "movies" -> MENU_MOVIES
                "livetv" -> MENU_TV
                "movies_by_category" -> MENU_MOVIES_BY_CATEGORY
                "recordings" -> MENU_RECORDINGS
                "radio" -> MENU_RADIO
                "services" -> MENU_SERVICES
                "favorite" -> MENU_FAVORITE
                "customer" -> MENU_CUSTOMER
                "home" -> MENU_HOME
                "catchup" -> MENU_CATCHUP
                "settings" -> MENU_SETTINGS
                "component" -> MENU_COMPONENT
                "program" -> MENU_PROGRAM
                "programs" -> MENU_PROGRAMS
                "tabloidepg" -> MENU_EPG
                "retv" -> MENU_RETV
                "info" -> MENU_INFO
                "series" -> MENU_SERIES
                "currentNextEpg" -> MENU_CURRENT_NEXT
                "subscriptions" -> SUBSCRIPTIONS
                "sign_in" -> SIGN_IN
                "sign_out" -> SIGN_OUT
                "voice_command" -> MENU_VOICE_COMMAND
                "user" -> USER
                else -> {
                    // Unknown names are not an error: they are logged and become MENU_INVALID,
                    // which then resolves to no activity.
                    Log.w(TAG, "Invalid menu item: $s")
                    MENU_INVALID
                }
            }
        }
    }
}
