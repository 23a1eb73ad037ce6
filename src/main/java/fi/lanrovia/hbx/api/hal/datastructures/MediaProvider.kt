/*
 * Models a media provider built from a HAL representation, a link or a label/value map, and
 * compared only by datalistTerm. Whether it needs conditional authentication, and which form link
 * to use, comes from its embedded access list. That list stays empty for the link and map
 * constructors.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator

class MediaProvider : HalResource {
    val name: String
    private var datalistTermValue: String? = null
    override val datalistTerm: String
        get() = datalistTermValue ?: super.datalistTerm
    val logoUri: String?
    private val accessList: List<Access>

    fun needsConditionalAuth(): Boolean = accessList.any { it.type == Access.Type.CONDITIONAL }

    // auth form link of the first conditional access, if any
    val conditionalAuthFormLink: Link?
        get() = accessList.firstOrNull { it.type == Access.Type.CONDITIONAL }?.authFormLink

    constructor(providerItem: ReadableRepresentation) : super(providerItem) {
        name = providerItem.getValue("name") as String
        // The default argument is read before the assignment, so it is the inherited term, and a
        // missing property keeps that value.
        datalistTermValue = providerItem.getValue("datalistTerm", datalistTerm) as String
        logoUri = providerItem.getLinkByRel("xrtv:logo")?.href

        accessList = providerItem.getResourcesByRel(Access.XRTV_MEDIA_ACCESS).map {
            HalObjectInstantiator.getObjectFromReadableRepresentation(it) as Access
        }
    }

    constructor(providerItem: Link) : super(providerItem) {
        name = providerItem.title ?: "No name provider"
        logoUri = null
        accessList = listOf()
    }

    constructor(providerItem: Map<String, Any?>) {
        name = providerItem["label"] as String
        datalistTermValue = providerItem["value"] as String
        logoUri = null
        accessList = listOf()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other == null)
            return false
        if (javaClass != other.javaClass)
            return false
        val rhs = other as MediaProvider
        // Equality and the hashCode below use only datalistTerm. Two providers with different
        // names but the same term are therefore equal and hash alike.
        return datalistTerm.compareTo(rhs.datalistTerm) == 0
    }

    override fun hashCode(): Int {
        return datalistTerm.hashCode() + 31
    }

    override fun toString(): String = name

    companion object {
        val TAG: String
            get() = logTag
        private val logTag = MediaProvider::class.java.simpleName
        const val PROFILE_STRING_V2 = "http://api.hbx.fi/a/xrtv/profiles/media/provider/"
        const val PROFILE_STRING = "http://xrtv.hbx.fi/a/profiles/media/provider/"
    }
}
