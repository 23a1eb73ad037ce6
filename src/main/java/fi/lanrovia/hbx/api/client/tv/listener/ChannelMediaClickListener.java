/*
 * Starts PlaybackActivity in channel video mode, passing the clicked channel's id as the stream
 * id.
 */
package fi.lanrovia.hbx.api.client.tv.listener;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.Presenter;

import fi.lanrovia.hbx.api.client.tv.view.playback.PlaybackActivity;
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController;

public class ChannelMediaClickListener extends AbstractClickListener {
    public ChannelMediaClickListener(Fragment fragment) {
        super(fragment);
    }

    public void onClick(@NonNull ChannelMedia media, @NonNull Presenter.ViewHolder itemViewHolder) {
        Intent intent = new Intent(getFragment().getActivity(), PlaybackActivity.class);

        intent.putExtra("video_mode", LanroviaPlaybackController.VideoMode.CHANNEL);
        intent.putExtra("stream_id", media.getChannelId());
        // Unlike the other listeners here, this one starts the activity with the new-task flag and
        // no scene transition bundle.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getFragment().startActivity(intent);
    }

    @Override
    public void onClick(@NonNull Object item, @NonNull Presenter.ViewHolder itemViewHolder) {
        // Throws ClassCastException if this listener receives items that are not ChannelMedia.
        onClick((ChannelMedia) item, itemViewHolder);
    }
}
