package fi.lanrovia.hbx.api.hal.data.filter;

import androidx.annotation.NonNull;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;

import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;

import java.util.Collection;

import javax.annotation.Nullable;

/**
 * Channel id list term.  Channel identifiers joined with spaces.
 */
@SuppressWarnings("WeakerAccess")
public class ChannelTerm implements Term {

    public static final String TYPE = "channel";
    public static final Joiner spaceJoiner = Joiner.on(" ");
    public final String term;

    public static final Function channelTermFunction = new Function<ChannelMedia, String>() {
        @Nullable
        @Override
        public String apply(@Nullable ChannelMedia input) {
            // A null channel becomes an empty string, so joining [a, null] gives "a " with a
            // trailing space.
            return (input == null) ? "" : input.getChannelTerm();
        }
    };

    public ChannelTerm(Collection<String> channels) {
        // A null element makes Guava's Joiner throw NullPointerException.
        this.term = spaceJoiner.join(channels);
    }

    public ChannelTerm(String[] channels) {
        this.term = spaceJoiner.join(channels);
    }

    /**
     * Creates channel list term from channels.
     * @param channels channel list
     * @return channel term
     */
    public static ChannelTerm ofChannels(@NonNull Collection<ChannelMedia> channels) {
        // Empty input is rejected with IllegalArgumentException; the public constructors do not
        // check for empty.
        Preconditions.checkArgument(!channels.isEmpty());
        // Collections2.transform is a lazy view, but the join in the constructor reads it at once,
        // so later changes to the source collection do not change the term.
        return new ChannelTerm(Collections2.transform(channels, channelTermFunction));
    }

    /**
     * Creates channel list term from channels.
     * @param channels channel list
     * @return channel term
     */
    public static ChannelTerm ofChannels(@NonNull ChannelMedia... channels) {
        Preconditions.checkArgument(channels.length > 0);
        // The varargs array is copied first; ImmutableList.copyOf rejects null elements.
        return new ChannelTerm(Collections2.transform(ImmutableList.copyOf(channels), channelTermFunction));
    }

    /**
     * Creates channel list term from channel id list.
     * @param channelIds channel id list
     * @return channel term
     */
    public static ChannelTerm ofIds(@NonNull Collection<String> channelIds) {
        Preconditions.checkArgument(!channelIds.isEmpty());
        return new ChannelTerm(channelIds);
    }

    /**
     * Creates channel list term from channel id list.
     * @param channelIds channel id list
     * @return channel term
     */
    public static ChannelTerm ofIds(@NonNull String... channelIds) {
        // Ids are joined as given, e.g. "a", "b" gives "a b".
        Preconditions.checkArgument(channelIds.length > 0);
        return new ChannelTerm(channelIds);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String getTerm() {
        return term;
    }
}
