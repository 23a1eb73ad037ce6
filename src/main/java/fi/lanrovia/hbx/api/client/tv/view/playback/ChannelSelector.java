/*
 * Lets listeners register for and unregister from channel selections, and lets callers move focus
 * to a given channel.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback;

import androidx.annotation.NonNull;

import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;

public interface ChannelSelector {
    boolean addChannelSelectionListener(@NonNull Listener listener);
    boolean removeChannelSelectionListener(@NonNull Listener listener);

    void setFocusedChannel(ChannelMedia channel);

    public interface Listener {
        void onChannelSelected(ChannelMedia channel);
    }
}
