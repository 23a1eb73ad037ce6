/*
 * Picks the channel list for a mode: 0 is the EPG list, narrowed to channels playable on the
 * device when the resource flag is true; 1 is catch-up, 2 is auto-recorded, and any other value
 * gives the plain filtered list.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.content.Context
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia

fun ChannelMediaHolder.getChannelList(context: Context,  mode: Int ) : List<ChannelMedia>
{
    return when (mode) {
        0 -> if(context.resources.getBoolean(R.bool.show_only_playable_channels_in_epg_list)) filteredChannelMediaListPlayableOnDevice else filteredChannelMediaList
        1 -> filteredChannelMediaListCatchup
        2 -> filteredChannelMediaListAutoRecorded
        else ->  filteredChannelMediaList
    }
}
