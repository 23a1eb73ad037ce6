/*
 * Leanback ListRow that also carries the ChannelMedia it stands for, so handlers holding the row
 * can get the channel back through getChannel; each constructor passes its remaining arguments to
 * the matching ListRow constructor.
 */
package fi.lanrovia.hbx.api.client.tv.view.epg;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;

public class ChannelListRow extends ListRow {
    public ChannelMedia channel;

    public ChannelListRow(ChannelMedia channel, long id, HeaderItem header, ObjectAdapter adapter) {
        super(id, header, adapter);
        this.channel = channel;
    }

    public ChannelListRow(ChannelMedia channel, HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
        this.channel = channel;
    }

    public ChannelListRow(ChannelMedia channel, ObjectAdapter adapter) {
        super(adapter);
        this.channel = channel;
    }

    public ChannelMedia getChannel() {
        return this.channel;
    }
}
