/*
 * Declares two lookups: the known class-type strings, and the class for a profile link, or null.
 */
package fi.lanrovia.hbx.api.hal

import com.theoryinpractise.halbuilder.api.Link

/**
 * Methods required from TypeSelector.
 */
abstract class TypeSelector {
    internal abstract fun getClassTypes(): Array<String>
    internal abstract fun getClassType(profile: Link): Class<*>?
}
