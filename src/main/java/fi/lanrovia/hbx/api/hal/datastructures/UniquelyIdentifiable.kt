/*
 * Implemented by objects that report their identity as a single Long value.
 */
package fi.lanrovia.hbx.api.hal.datastructures

interface UniquelyIdentifiable {
    fun uniqueIdentifier(): Long
}
