/*
 * Maps HAL resource profiles to the classes that represent them. The companion's init block fills
 * one shared table when the companion is first initialised, and it also keeps a list of every
 * registered profile. getClassType looks a link up in that table, and getClassTypes hands out the
 * profile list. Two profile families point at the same data classes, so resources from either
 * family resolve to the same types.
 */
package fi.lanrovia.hbx.api.hal

import com.theoryinpractise.halbuilder.api.Link

import fi.lanrovia.hbx.api.hal.datastructures.Access
import fi.lanrovia.hbx.api.hal.datastructures.CatchupGrant
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.DeviceResource
import fi.lanrovia.hbx.api.hal.datastructures.ImageMedia
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.MediaCategory
import fi.lanrovia.hbx.api.hal.datastructures.MediaProvider
import fi.lanrovia.hbx.api.hal.datastructures.Product
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.ScreenShotMedia
import fi.lanrovia.hbx.api.hal.datastructures.Session
import fi.lanrovia.hbx.api.hal.datastructures.StarRating
import fi.lanrovia.hbx.api.hal.datastructures.Subscription
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.provider.HbxComponent
import fi.lanrovia.hbx.api.provider.HbxMenuItem

import java.util.ArrayList
import java.util.HashMap

class ClassTypeSelector : TypeSelector() {
    /**
     * Keys on the link's profile and falls back to its href when no profile is set. For example, a
     * link with a null profile whose href equals a registered profile string gets that profile's
     * class. An unknown key returns null.
     */
    public override fun getClassType(profile: Link): Class<*>? {
        val key = if (profile.profile == null) profile.href else profile.profile
        return classByProfile[key]
    }

    override fun getClassTypes(): Array<String> {
        // toTypedArray returns a new array, so callers cannot change the shared list. The order is
        // the order in which profiles were first registered.
        return resourceProfiles.toTypedArray()
    }

    companion object {
        private val resourceProfiles = ArrayList<String>()
        /**
         * Declared as a read-only Map, but it is filled through a cast to HashMap in
         * addResourceClass.
         */
        private val classByProfile: Map<String, Class<*>> = HashMap()

        /**
         * A repeated profile overwrites its class in the map, while the list keeps a single entry
         * at its first position. For example, registering a profile for A and then for B leaves it
         * mapped to B and listed once.
         */
        private fun addResourceClass(profile: String, type: Class<*>) {
            (classByProfile as HashMap<String, Class<*>>)[profile] = type
            if (!resourceProfiles.contains(profile)) {
                (resourceProfiles as ArrayList<String?>).add(profile)
            }
        }

        /**
         * Kotlin runs companion initialisers in source order, so this block runs only after the
         * two collections above exist. Placed above their declarations, it would find them still
         * null.
         */
        init {
            // First profile family. The same media classes are registered again under the second
            // family further down.
            addResourceClass("http://xrtv.hbx.fi/a/profiles/media/channel/", ChannelMedia::class.java)
            addResourceClass("http://xrtv.hbx.fi/a/profiles/media/provider/", MediaProvider::class.java)
            addResourceClass("http://xrtv.hbx.fi/a/profiles/media/category/", MediaCategory::class.java)
            addResourceClass("http://xrtv.hbx.fi/a/profiles/media/program/", ProgramMedia::class.java)
            addResourceClass("http://xrtv.hbx.fi/a/profiles/media/recording/", RecordingProgramMedia::class.java)
            addResourceClass("http://xrtv.hbx.fi/a/profiles/media/vod/", VodMedia::class.java)

            addResourceClass("", DeviceResource::class.java)

            // Cover, poster and backdrop profiles all resolve to ImageMedia, so the table maps
            // many profiles to one class.
            addResourceClass(ImageMedia.PROFILE_STRING_COVER, ImageMedia::class.java)
            addResourceClass(ImageMedia.PROFILE_STRING_POSTER, ImageMedia::class.java)
            addResourceClass(ImageMedia.PROFILE_STRING_BACKDROP, ImageMedia::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/rating/star/", StarRating::class.java)

            // Second profile family for the same media classes, together with the newer image
            // profiles, catch-up grants and screenshots.
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/media/channel/", ChannelMedia::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/media/provider/", MediaProvider::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/media/category/", MediaCategory::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/media/program/", ProgramMedia::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/media/recording/", RecordingProgramMedia::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/media/vod/", VodMedia::class.java)
            addResourceClass(ImageMedia.PROFILE_STRING_COVER_V2, ImageMedia::class.java)
            addResourceClass(ImageMedia.PROFILE_STRING_POSTER_V2, ImageMedia::class.java)
            addResourceClass(CatchupGrant.PROFILE_STRING, CatchupGrant::class.java)
            addResourceClass(ScreenShotMedia.PROFILE_STRING_SCREENSHOT, ScreenShotMedia::class.java)

            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/bucket/group/", MediaBucket::class.java)

            // Every access kind shares the Access class, and only the profile string tells them
            // apart.
            addResourceClass(Access.PROFILE_STRING_CONDITIONAL, Access::class.java)
            addResourceClass(Access.PROFILE_STRING_GENERIC, Access::class.java)
            addResourceClass(Access.PROFILE_STRING_CATCHUP, Access::class.java)
            addResourceClass(Access.PROFILE_STRING_STARTOVER, Access::class.java)
            addResourceClass(Access.PROFILE_STRING_PAUSE_LVE_TV, Access::class.java)
            addResourceClass(Access.PROFILE_STRING_RECORD_AUTO, Access::class.java)
            addResourceClass(Access.PROFILE_STRING_SERVICE, Access::class.java)
            addResourceClass(Access.PROFILE_STRING_RECORD, Access::class.java)

            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/product/ondemand/", Product::class.java)
            // Schedule subscriptions and auto-recorded schedules both resolve to Subscription.
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/subscription/schedule/", Subscription::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/auto_recorded/schedule/", Subscription::class.java)

            // Menu nodes and widgets resolve to classes from the provider package rather than from
            // the HAL datastructures.
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/menu/node/", HbxMenuItem::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/component/widget/", HbxComponent::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/session/clip/", Session::class.java)
        }
    }
}
