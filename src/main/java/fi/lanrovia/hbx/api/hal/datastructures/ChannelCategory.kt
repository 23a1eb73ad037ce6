/*
 * Media category that also holds a list of channel media and can be built from a HAL
 * representation or from a name alone.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

class ChannelCategory : MediaCategory {
    /**
     * Neither constructor fills this list, so it stays empty until a caller assigns it.
     */
    var channelMediaList: List<ChannelMedia> = emptyList()

    constructor(channelCategoryItem: ReadableRepresentation) : super(channelCategoryItem)

    constructor(name: String) : super(name)
}
