/*
 * Wraps a HAL access resource and reads its display name, access type, conditional auth-form link
 * and optional start and end times once, in the init block. The type comes from the name of the
 * resource link provided by HalResource. getReadableType turns the type into a fixed English label
 * when the resource's own name is blank. The companion holds profile strings and the access rel
 * name as values that only Access can reassign.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import android.content.Context
import android.util.Log
import com.google.common.base.Preconditions
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import org.joda.time.DateTime

class Access(halResource: ReadableRepresentation) : HalResource(halResource) {
    val name: String
    val type: Type
    val authFormLink: Link?
    val start: DateTime?
    val end: DateTime?

    /**
     * Different types of access
     */
    enum class Type {
        // UNKNOWN is chosen in init for any resource link name that matches no case.
        CONDITIONAL,
        GENERIC,
        VOD,
        RECORD_NPVR,
        RECORD_LPVR,
        RECORD_AUTO,
        OPEN_CHANNEL,
        CATCHUP,
        START_OVER,
        PAUSE_LIVE_TV,
        PACKAGE,
        UNKNOWN
    }

    fun getReadableType(context: Context): String {
        Preconditions.checkNotNull(context)
        // init replaces a missing or non-string name with a placeholder, so the type label is used
        // only when the resource has a name property that is blank, such as "  ".
        if (name.isNotBlank()) {
            return name
        }
        return when (type) {
            Type.OPEN_CHANNEL -> "Open Channel"
            Type.GENERIC -> "Open generic access"
            Type.START_OVER -> "Start over"
            Type.CATCHUP -> "Catchup"
            Type.PACKAGE -> "Package access"
            Type.PAUSE_LIVE_TV -> "Pause live tv"
            Type.RECORD_NPVR -> "Record NPVR"
            Type.RECORD_LPVR -> "Record LPVR"
            Type.RECORD_AUTO -> "Record auto"
            Type.VOD -> "Video On Demand"
            Type.CONDITIONAL -> "Conditional access"
            Type.UNKNOWN -> "Unknown"
        }
    }

    companion object {
        var PROFILE_STRING_CONDITIONAL: String =
            "http://api.media-platform.example/a/xrtv/profiles/access/conditional/"
            private set

        var PROFILE_STRING_GENERIC: String = "http://api.media-platform.example/a/xrtv/profiles/access/generic/"
            private set
        var PROFILE_STRING_CATCHUP: String =
            "http://api.media-platform.example/a/xrtv/profiles/access/record/catchup/"
            private set
        var PROFILE_STRING_STARTOVER: String =
            "http://api.media-platform.example/a/xrtv/profiles/access/record/startover/"
            private set
        var PROFILE_STRING_PAUSE_LVE_TV: String =
            "http://api.media-platform.example/a/xrtv/profiles/access/record/pauselivetv/"
            private set
        var PROFILE_STRING_RECORD_AUTO: String =
            "http://api.media-platform.example/a/xrtv/profiles/access/record/auto/"
            private set
        var PROFILE_STRING_SERVICE: String = "http://api.media-platform.example/a/xrtv/profiles/access/service/"
            private set
        var PROFILE_STRING_RECORD: String = "http://api.media-platform.example/a/xrtv/profiles/access/record/"
            private set
        var XRTV_MEDIA_ACCESS: String = "xrtv:access"
            private set
        val TAG: String = Access::class.java.simpleName
    }

    init {
        // A missing or non-string name logs a warning and falls back to a fixed placeholder, so
        // name is never null.
        name = halResource.properties["name"] as? String ?: run {
            Log.w(TAG, "No name found for Access")
            "No name access"
        }

        // Null when the resource has no link with this rel.
        authFormLink = halResource.getLinkByRel("xrtv:conditional-auth-form")
        // requireNotNull throws IllegalArgumentException when there is no resource link, so
        // construction fails instead of producing an untyped access. A link named "catchup" picks
        // CATCHUP. Any unmatched name logs a warning and gives UNKNOWN.
        type =
            when (requireNotNull(resourceLink) { "Resource link was null" }.name) {
                "startover" -> {
                    Type.START_OVER
                }
                "catchup" -> {
                    Type.CATCHUP
                }
                "lpvr" -> {
                    Type.RECORD_LPVR
                }
                "pause" -> {
                    Type.PAUSE_LIVE_TV
                }
                "open-md-ch" -> {
                    Type.OPEN_CHANNEL
                }
                "npvr" -> {
                    Type.RECORD_NPVR
                }
                "auto" -> {
                    Type.RECORD_AUTO
                }
                "gn-listed-md-pv" -> {
                    Type.GENERIC
                }
                "cn-listed-md-pv" -> {
                    Type.CONDITIONAL
                }
                "vod" -> {
                    Type.VOD
                }
                "package" -> {
                    Type.PACKAGE
                }
                else -> {
                    Log.w(TAG, "Unknown resource name  " + resourceLink!!.name + " for " + name)
                    Type.UNKNOWN
                }
            }

        // start and end arrive as strings of epoch milliseconds. For example, "0" becomes the Unix
        // epoch in Joda's default time zone. A missing value leaves the field null, and a
        // non-numeric string makes toLong throw NumberFormatException.
        val t = halResource.getValue("start", null) as String?

        if (t != null) {
            val value = t.toLong()
            start = DateTime(value)
        } else {
            start = null
        }

        // Same parsing rule as start.
        val v = halResource.getValue("end", null) as String?

        if (v != null) {
            val value = v.toLong()
            end = DateTime(value)
        } else {
            end = null
        }

    }
}
