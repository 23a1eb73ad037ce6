/*
 * Describes one menu component and turns its type into the matching list or promo fragment. A
 * component is built from a string resource, from a HAL representation or from a Parcel. HAL data
 * gives the lowercased name that selects the widget type, the settings copied into settingsMap,
 * and the identifier whose digits become the index. getName picks either the resource text or the
 * HAL name, using the -1 marker in mNameResource. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package fi.lanrovia.hbx.api.provider

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.hal.datastructures.asMapOfType

import fi.lanrovia.hbx.api.client.ui.widgets.ChannelListComponent
import fi.lanrovia.hbx.api.client.ui.widgets.ComponentFragmentBase
import fi.lanrovia.hbx.api.client.ui.widgets.MovieListComponent
import fi.lanrovia.hbx.api.client.ui.widgets.ProgramListFragment
import fi.lanrovia.hbx.api.client.ui.widgets.PromoViewPagerComponent
import fi.lanrovia.hbx.api.client.ui.widgets.RadioListComponent
import fi.lanrovia.hbx.api.client.ui.widgets.RecordingsListComponent
import fi.lanrovia.hbx.api.client.ui.widgets.SeriesListComponent

/**
 * Menu item.
 *
 * The index is parsed from the digits of "identifier".
 */
class HbxComponent : HbxItem, Parcelable {

    /**
     * -1 marks a component whose name text comes from the HAL representation; getName checks for
     * it.
     */
    val mNameResource : Int
    val name : String
    val identifier: String
    val imageUrl : String?
    val enabled: Boolean
    val settingsMap: HashMap<String,String>
    var type: eWidget? = null
    /**
     * The HAL constructor derives this from the identifier, the local constructor takes it as an
     * argument, and the Parcel constructor finally reads it from the parcel.
     */
    var index: Int = 0

    enum class eWidget {
        COMPONENT_PROMO,
        COMPONENT_MOVIES,
        COMPONENT_SERIES,
        COMPONENT_RECORDINGS,
        COMPONENT_TV_CHANNELS,
        COMPONENT_RADIO_CHANNELS,
        COMPONENT_PROGRAMS,
        COMPONENT_INVALID;
        companion object {
            val ALL = values()
            /**
             * Reads back the ordinal that writeToParcel wrote; an ordinal outside the declared
             * constants throws, so writing and reading must see the same constant order.
             */
            fun fromOrdinal(i: Int) = ALL[i]
        }
    }

    fun parseIndex(id : String) {
        // Keeps only the digits, e.g. "component-12" gives 12; an id without digits, or with too
        // many digits to fit an Int, gives 0.
        index = id.replace(Regex("[\\D]"),"").toIntOrNull() ?: 0
    }

    /**
     * Local component with a string resource as its name.
     */
    constructor(stringResourceId: Int, imageUrl : String?, id: eWidget, enabled: Boolean, index: Int) : super() {
        this.mNameResource = stringResourceId
        this.name = ""
        // Local components have no identifier, so the index comes from the argument instead of
        // parseIndex.
        this.identifier = ""
        this.imageUrl = imageUrl
        this.type = id
        this.enabled = enabled
        this.settingsMap = HashMap<String,String>()
        this.index = index
    }

    /**
     * From PARCEL
     */
    private constructor(parcel: Parcel) : super() {
        this.mNameResource = parcel.readInt()
        this.name = parcel.readString() ?: ""
        this.identifier = parcel.readString() ?: ""
        // The index set here is overwritten by the value read at the end of the parcel.
        parseIndex(identifier)
        this.imageUrl = parcel.readString()
        this.type = eWidget.fromOrdinal(parcel.readInt())
        this.enabled = parcel.readByte() != 0.toByte()
        // If the parcel holds a null serializable, the settings map starts empty.
        this.settingsMap = HashMap<String,String>(parcel.readSerializable()?.asMapOfType<String, String>()?.toMutableMap() ?: LinkedHashMap())
        this.index = parcel.readInt()
    }

    /**
     * From RR
     */
    constructor(menuItemRR: ReadableRepresentation) : super() {
        this.mNameResource = -1 // N/A: text in RR
        // Uses the src of the first xrtv:image resource; a missing or empty resource list gives an
        // empty URL.
        this.imageUrl = menuItemRR.getResourcesByRel("xrtv:image")?.takeIf { it.size!=0 }?.let { it[0].getValue("src") as String } ?: ""
        // Lowercased so that getEnumFromString can match it, e.g. "Movies" becomes "movies" and
        // then COMPONENT_MOVIES.
        this.name = (menuItemRR.getValue("name") as String).lowercase()
        this.settingsMap = HashMap<String,String>()
        menuItemRR.getValue("settings").asMapOfType<String,String>()?.let{
            settingsMap.putAll(it)
        }
        this.identifier = menuItemRR.getValue("identifier") as String
        parseIndex(identifier)
        type = getEnumFromString(name)
        this.enabled = true
    }



    override fun describeContents(): Int { return 0 }

    /**
     * Get String based on Resource or RR-string.
     */
    fun getName(context: Context): String {
        // -1 comes from the HAL constructor or from a parcel of such a component; any other value
        // is resolved as a string resource with the given context.
        return if (this.mNameResource == -1) {
            this.name
        } else {
            context.getString(this.mNameResource)
        }
    }

    /**
     * Build Bundle for Fragment/Presenter args
     */
    fun getSettingsBundle(): Bundle {
        val bundle = Bundle()
        settingsMap.entries.forEach {
            // Each setting becomes a string argument under its own key.
            bundle.putString(it.key, it.value)
        }
        return bundle
    }

    fun setSetting(key : String, value: String) {
        settingsMap[key] = value
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Fields are written in the same order in which the Parcel constructor reads them.
        dest.writeInt(mNameResource)
        dest.writeString(name)
        dest.writeString(identifier)
        dest.writeString(imageUrl)
        type?.let { dest.writeInt(it.ordinal) }
        dest.writeByte(if (enabled) 1 else 0)
        dest.writeSerializable(settingsMap as HashMap<String, Any>?)
        dest.writeInt(index)
    }

    // Provides Fragment based on MenuItem.type
    fun createWidget() : ComponentFragmentBase? {

        // COMPONENT_INVALID and a null type give no fragment.
        val componentFragment = when(type) {
            eWidget.COMPONENT_PROMO -> PromoViewPagerComponent()
            eWidget.COMPONENT_MOVIES -> MovieListComponent()
            eWidget.COMPONENT_SERIES -> SeriesListComponent()
            eWidget.COMPONENT_RECORDINGS -> RecordingsListComponent()
            eWidget.COMPONENT_TV_CHANNELS -> ChannelListComponent()
            eWidget.COMPONENT_RADIO_CHANNELS -> RadioListComponent()
            eWidget.COMPONENT_PROGRAMS -> ProgramListFragment()
            else -> null
        }

        // Each created fragment receives this component before it is returned.
        componentFragment?.setComponent(this)
        return componentFragment
    }

    // Static things
    companion object {

        const val PROFILE_STRING = "http://api.provider.example/a/xrtv/profiles/component/widget/"

        val TAG: String = HbxComponent::class.java.simpleName

        // Parcel impl
        @JvmField
        val CREATOR: Parcelable.Creator<HbxComponent> = object : Parcelable.Creator<HbxComponent> {
            // Android finds this creator through the static CREATOR field that @JvmField exposes,
            // and rebuilds components with the private Parcel constructor.
            override fun createFromParcel(parcel: Parcel): HbxComponent {
                return HbxComponent(parcel)
            }

            override fun newArray(size: Int): Array<HbxComponent?> {
                return arrayOfNulls(size)
            }
        }

        private fun getEnumFromString(widgetType: String): eWidget {

            // Unknown names are logged as a warning and become COMPONENT_INVALID, for which
            // createWidget returns null.
            val widget = when(widgetType) {
                "channels"  -> eWidget.COMPONENT_TV_CHANNELS
                "radio"     -> eWidget.COMPONENT_RADIO_CHANNELS
                "recordings"-> eWidget.COMPONENT_RECORDINGS
                "programs"  -> eWidget.COMPONENT_PROGRAMS
                "promo"     -> eWidget.COMPONENT_PROMO
                "series"    -> eWidget.COMPONENT_SERIES
                "movies"    -> eWidget.COMPONENT_MOVIES
                else -> {
                    Log.w(TAG, "Invalid menu item: $widgetType")
                    eWidget.COMPONENT_INVALID
                }
            }
            return widget
        }
    }
}
