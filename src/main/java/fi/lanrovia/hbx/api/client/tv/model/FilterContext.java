/*
 * Describes the filters for a content query as a value object: title, profile, provider and
 * category arrays, favorite and purchase flags, an optional date window, a channel list and type,
 * a sort order and a free-text query. Instances are made through the nested Builder. The Builder
 * starts either from fixed defaults or, through buildUpon, from an existing context, and its
 * chained setters change it before build copies its fields into a new FilterContext.
 * settingsBundle fills providers, categories, order and a date window from string values stored in
 * an Android Bundle. The class is Serializable so a context can travel inside a TVLink parcel.
 */
package fi.lanrovia.hbx.api.client.tv.model;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import fi.lanrovia.hbx.api.provider.HbxItem;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Defines a filter context for a query.
 */
public class FilterContext implements Serializable {

    public static final String TAG = FilterContext.class.getSimpleName();

    /**
     * Built from the Builder defaults: empty title, VOD profile, empty provider and category
     * arrays, both flags false, no dates, null order, no channels, ChannelType.ANY and null query.
     * TVLink.Builder uses it as its starting context.
     */
    public static final FilterContext DEFAULT_CONTEXT = FilterContext.builder().build();

    public enum Profile {
        VOD,
        RECORDING,
        PROGRAM
    }

    public enum ChannelType {
        ANY,
        CATCHUP,
        RETV
    }

    public final String title;
    public final Profile profile;
    public final String[] providers;
    public final String[] categories;
    public final boolean favoritesOnly;
    public final boolean purchasedOnly;
    public final Optional<DateTime> afterDate;
    public final Optional<DateTime> beforeDate;
    public final List<String> channels;
    public final ChannelType channelType;
    public final String order;
    public final String query;

    /**
     * Stores the fields as given with two exceptions. Null dates become absent Optionals, and
     * channels is copied into an ImmutableList, which throws NullPointerException if the list or
     * any element is null.
     */
    public FilterContext(
            String title,
            Profile profile,
            String[] providers,
            String[] categories,
            boolean favoritesOnly,
            boolean purchasedOnly,
            @Nullable DateTime after,
            @Nullable DateTime before,
            List<String> channels,
            ChannelType channelType,
            String order,
            @Nullable String query) {
        this.title = title;
        this.profile = profile;
        this.providers = providers;
        this.categories = categories;
        this.favoritesOnly = favoritesOnly;
        this.purchasedOnly = purchasedOnly;
        this.afterDate = Optional.fromNullable(after);
        this.beforeDate = Optional.fromNullable(before);
        this.channels = ImmutableList.copyOf(channels);
        this.channelType = channelType;
        this.order = order;
        this.query = query;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns a Builder prefilled with this context's values, so callers can change a few fields
     * and build a new context from the rest.
     */
    public Builder buildUpon() {
        return new Builder(this);
    }

    public Optional<DateTime> getAfterDate() {
        return afterDate;
    }

    public Optional<DateTime> getBeforeDate() {
        return beforeDate;
    }

    public String[] getCategories() {
        return categories;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public List<String> getChannels() {
        return channels;
    }

    public String getOrder() {
        return order;
    }

    public Profile getProfile() {
        return profile;
    }

    public String[] getProviders() {
        return providers;
    }

    @Nullable
    public String getQuery() {
        return query;
    }

    public String getTitle() {
        return title;
    }

    /**
     * True only for a non-null array with at least one element; the default empty array gives
     * false.
     */
    public boolean hasCategories() {
        return categories != null && categories.length > 0;
    }

    /**
     * False for both null, which is the Builder default, and an empty string.
     */
    public boolean hasOrder() {
        return !Strings.isNullOrEmpty(order);
    }

    public boolean hasProviders() {
        return providers != null && providers.length > 0;
    }

    public boolean isFavoritesOnly() {
        return favoritesOnly;
    }

    public boolean isPurchasedOnly() {
        return purchasedOnly;
    }

    /**
     * Mutable staging area for a FilterContext. Its public fields may also be set directly, which
     * skips the null checks that the setter methods apply.
     */
    public static class Builder {

        public String title;
        public Profile profile;
        public String[] providers;
        public String[] categories;
        public boolean favoritesOnly;
        public boolean purchasedOnly;
        public DateTime afterDate;
        public DateTime beforeDate;
        public List<String> channels;
        public String order;
        public ChannelType channelType;
        public String query;

        public Builder() {
            this.title = "";
            this.profile = Profile.VOD;
            this.providers = new String[0];
            this.categories = new String[0];
            this.favoritesOnly = false;
            this.purchasedOnly = false;
            this.afterDate = null;
            this.beforeDate = null;
            this.order = null;
            this.channels = ImmutableList.of();
            this.channelType = ChannelType.ANY;
            this.query = null;
        }

        /**
         * Reads each field back through the getters. orNull turns absent dates back into null, so
         * building again gives the same absent Optionals.
         */
        public Builder(FilterContext context) {
            this.title = context.getTitle();
            this.profile = context.getProfile();
            this.providers = context.getProviders();
            this.categories = context.getCategories();
            this.order = context.getOrder();
            this.favoritesOnly = context.isFavoritesOnly();
            this.purchasedOnly = context.isPurchasedOnly();
            this.afterDate = context.getAfterDate().orNull();
            this.beforeDate = context.getBeforeDate().orNull();
            this.channels = context.getChannels();
            this.channelType = context.getChannelType();
            this.query = context.getQuery();
        }

        /**
         * Accepts null, which clears the lower bound; the value is stored without being compared
         * to beforeDate.
         */
        public Builder after(DateTime when) {
            this.afterDate = when;
            return this;
        }

        /**
         * Same as after, for the upper bound; null clears it.
         */
        public Builder before(DateTime when) {
            this.beforeDate = when;
            return this;
        }

        /**
         * Each call creates a new context from the current fields, so one Builder can produce
         * several contexts.
         */
        public FilterContext build() {
            return new FilterContext(
                    title, profile, providers, categories, favoritesOnly, purchasedOnly,
                    afterDate, beforeDate, channels, channelType, order, query);
        }

        /**
         * A null bundle leaves the Builder unchanged. Each key is applied only when present, so
         * missing keys keep the values already set. Providers, categories and order are applied
         * before the date window is parsed, and a parse failure does not undo them.
         */
        public Builder settingsBundle(Bundle bundle) {
            if (bundle != null) {
                if (bundle.containsKey("selectedProviders")) {

                    String providers = bundle.getString("selectedProviders");
                    // The stored string and the pv- prefix go to the HbxItem helper, and the array
                    // it returns replaces the current providers.
                    this.providers = HbxItem.Companion.collectionStringToArrayWithOptionalPrefix(providers, "pv-");
                }

                if (bundle.containsKey("selectedCategories")) {
                    String categories = bundle.getString("selectedCategories");
                    // Same conversion as for providers, with the ct- prefix.
                    this.categories = HbxItem.Companion.collectionStringToArrayWithOptionalPrefix(categories, "ct-");
                }

                if (bundle.containsKey("order")) {
                    String order = bundle.getString("order");
                    // Stored unchecked, so a key mapped to null or to an empty string makes
                    // hasOrder false.
                    this.order = order;
                }

                // Both keys must exist; with only one of them, the date window stays as it was.
                if (bundle.containsKey("interval") &&
                        bundle.containsKey("offset")) {
                    try {
                        // Get and parse values
                        int offset = Integer.parseInt(bundle.getString("offset", "0"));
                        // The defaults apply only when a key maps to null. An interval of -1 then
                        // fails the check below and no window is set.
                        int interval = Integer.parseInt(bundle.getString("interval", "-1"));

                        // Zero or negative intervals are ignored, leaving afterDate and beforeDate
                        // untouched.
                        if (interval > 0) {
                            // Read once so both bounds share the same base time.
                            DateTime now = DateTime.now();

                            DateTime from = now.plusHours(offset);
                            // The window is interval hours long, starting at "from". For example,
                            // offset 2 and interval 3 give a window from now+2h to now+5h, and
                            // offset -168 and interval 168 the past week.
                            DateTime to = from.plusHours(interval);

                            // Both bounds are set together, and only after both numbers have
                            // parsed.
                            after(from).before(to);
                        }
                    } catch (NumberFormatException e) {
                        // An unparsable value in either key, such as 3.5 or an empty string, lands
                        // here and leaves both bounds unchanged.
                        Log.w(TAG, "Could not parse offset and/or interval values from settings bundle", e);
                    }
                }
            }
            return this;
        }

        /**
         * Null throws NullPointerException at once, here and in each setter below that uses
         * checkNotNull.
         */
        public Builder categories(String[] categories) {
            this.categories = Preconditions.checkNotNull(categories);
            return this;
        }

        public Builder channelType(ChannelType channelType) {
            this.channelType = Preconditions.checkNotNull(channelType);
            return this;
        }

        public Builder channels(Collection<String> channels) {
            Preconditions.checkNotNull(channels);
            // Copies into an ImmutableList, so later changes to the caller's collection do not
            // reach the builder; null elements throw NullPointerException.
            this.channels = ImmutableList.copyOf(channels);
            return this;
        }

        /**
         * Varargs form of the same copy; calling it with no arguments gives an empty channel list.
         */
        public Builder channels(String... channels) {
            Preconditions.checkNotNull(channels);
            this.channels = ImmutableList.copyOf(channels);
            return this;
        }

        public Builder favoritesOnly(boolean favoritesOnly) {
            this.favoritesOnly = favoritesOnly;
            return this;
        }

        public Builder providers(String[] providers) {
            this.providers = Preconditions.checkNotNull(providers);
            return this;
        }

        public Builder purchasedOnly(boolean purchasedOnly) {
            this.purchasedOnly = purchasedOnly;
            return this;
        }

        /**
         * Unlike the other string setters, this accepts null, which getQuery then returns.
         */
        public Builder query(@Nullable String query) {
            this.query = query;
            return this;
        }

        public Builder title(String title) {
            this.title = Preconditions.checkNotNull(title);
            return this;
        }

        public Builder type(Profile profile) {
            this.profile = Preconditions.checkNotNull(profile);
            return this;
        }
    }
}
