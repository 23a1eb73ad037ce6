package fi.lanrovia.hbx.api.mediaplayer.datastructures

/**
 * Range the player may seek within, in milliseconds. mMaxIsEnd tells that mMaxPos is the end of
 * the media rather than a limit set by the session.
 */
class SeekLimits(var mMinPos: Int, var mMaxPos: Int, var mMaxIsEnd: Boolean) {

    /**
     * Clamps a wanted position into [mMinPos, mMaxPos].
     */
    fun limit(position: Int): Int = position.coerceAtMost(mMaxPos).coerceAtLeast(mMinPos)
}
