package fi.lanrovia.hbx.api.hal

import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.Media
import java.lang.reflect.InvocationTargetException

// For reflection based HAL object generation.
class HalObjectInstantiator {

    companion object {

        private val classTypeSelector = ClassTypeSelector()


        /**
         * Load correct POJO type based on profile link inside representation.
         *
         * @param representation [ReadableRepresentation]
         * @return [HalResource]
         */
        fun getObjectFromReadableRepresentation(representation: ReadableRepresentation): HalResource {
            // The resource link takes priority; the "profile" rel link is used only when it is
            // null.
            val profileLink = representation.getResourceLink() ?: representation.getLinkByRel("profile")
                    ?: throw IllegalStateException("Profile link was null:" + representation)
            // A profile with no registered class fails fast instead of returning a bare resource.
            val classType = classTypeSelector.getClassType(profileLink)
                    ?: throw IllegalStateException("Class not found for profile: " + profileLink.profile)

            // Found correct POJO type.
            return getObjectFromReadableRepresentation(representation, classType)
        }

        /**
         * Instantiates Java POJO based on [ReadableRepresentation] data.
         *
         * @param representation [ReadableRepresentation] carrier object holding received HAL data
         * @param type           Java class to instantiate to (must be subclass of [HalResource])
         * @return [HalResource]
         */
        fun getObjectFromReadableRepresentation(representation: ReadableRepresentation,
                                                type: Class<*>): HalResource {

            try {
                // Each HalResource subclass must expose a public constructor taking a single
                // ReadableRepresentation.
                val constructor = type.getConstructor(ReadableRepresentation::class.java)
                val out = constructor.newInstance(representation) as HalResource

                // Media needs init() after construction; other types are returned as built.
                if (out is Media) {
                    out.init()
                }

                return out
            } catch (e: NoSuchMethodException) {
                throw IllegalStateException(e.message, e)
            } catch (e: InvocationTargetException) {
                throw IllegalStateException(e.message, e)
            } catch (e: InstantiationException) {
                throw IllegalStateException(e.message, e)
            } catch (e: IllegalAccessException) {
                throw IllegalStateException(e.message, e)
            }
        }
    }
}
