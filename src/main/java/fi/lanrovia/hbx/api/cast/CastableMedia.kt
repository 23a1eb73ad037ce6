package fi.lanrovia.hbx.api.cast

/**
 * Specify features for resources that can be cast
 */
interface CastableMedia {
    /**
     * Get link used for casting, not applicable for all resources
     */
    fun getCastHref(): String?

    /**
     * Check if cast playback is available for given resource
     */
    val isCastAvailable: Boolean

    /**
     * Whether casting the resource requires a session
     */
    fun requiresSession() : Boolean
}
