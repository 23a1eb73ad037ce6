/*
 * Describes one navigation entry for the TV interface: a link type, title, subtitle, optional
 * drawable image and the FilterContext its target should query. It is built through the nested
 * Builder, whose defaults give a SYSTEM_INFO link with empty text, no image and the default filter
 * context. It implements Parcelable so it can be passed between Android components. writeToParcel
 * and the Parcel constructor must keep the same field order, since a Parcel is read back in the
 * order it was written.
 */
package fi.lanrovia.hbx.api.client.tv.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;

import com.google.common.base.Preconditions;

public class TVLink implements Parcelable {

    /**
     * Marks a link without an image; the Builder starts with this value.
     */
    public static final int ID_NO_IMAGE = -1;

    public enum Type {
        CHANNEL_CATEGORIES,
        CHANNEL_GRID,
        VOD_GRID,
        RECORDING_GRID,
        PROGRAMS_GRID,
        EPG_CURRENT_NEXT,
        EPG_PROGRAMS,
        SYSTEM_INFO,
        LOGOUT,
        EXPLICIT_PROVIDERS,
        PLAYBACK_RESTART,
        SELECT_SUBTITLES,
        SELECT_AUDIO
    }

    public final Type type;
    public final String title;
    public final String subtitle;
    public final @DrawableRes int imageId;
    public final FilterContext filterContext;

    /**
     * Each reference field is checked for null and throws NullPointerException; imageId is taken
     * as is.
     */
    public TVLink(Type type, String title, String subtitle, @DrawableRes int imageId, FilterContext filterContext) {
        this.type = Preconditions.checkNotNull(type);
        this.title = Preconditions.checkNotNull(title);
        this.subtitle = Preconditions.checkNotNull(subtitle);
        this.imageId = imageId;
        this.filterContext = Preconditions.checkNotNull(filterContext);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the enum and the
     * FilterContext come back through Java serialization. No null checks run on this path.
     */
    public TVLink(Parcel in) {
        type = (Type) in.readSerializable();
        title = in.readString();
        subtitle = in.readString();
        imageId = in.readInt();
        filterContext = (FilterContext) in.readSerializable();
    }


    public static class Builder {
        public Type type;
        public String title;
        public String subtitle;
        public @DrawableRes int imageId;
        public FilterContext filterContext;

        public Builder() {
            this.type = Type.SYSTEM_INFO;
            this.title = "";
            this.subtitle = "";
            this.imageId = ID_NO_IMAGE;
            this.filterContext = FilterContext.DEFAULT_CONTEXT;
        }

        public TVLink build() {
            return new TVLink(type, title, subtitle, imageId, filterContext);
        }

        public Builder filterContext(FilterContext filterContext) {
            this.filterContext = Preconditions.checkNotNull(filterContext);
            return this;
        }

        /**
         * Unchecked; pass ID_NO_IMAGE to clear a previously set image.
         */
        public Builder image(@DrawableRes int imageId) {
            this.imageId = imageId;
            return this;
        }

        public Builder subtitle(String subtitle) {
            this.subtitle = Preconditions.checkNotNull(subtitle);
            return this;
        }

        public Builder title(String title) {
            this.title = Preconditions.checkNotNull(title);
            return this;
        }

        public Builder type(Type type) {
            this.type = Preconditions.checkNotNull(type);
            return this;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public FilterContext getFilterContext() {
        return filterContext;
    }

    public @DrawableRes int getImageId() {
        return imageId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public Type getType() {
        return type;
    }

    /**
     * Any change, addition or reordering of a write here needs the same change in the Parcel
     * constructor, or reading would assign values to the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(type);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeInt(imageId);
        dest.writeSerializable(filterContext);
    }

    /**
     * Android looks up this public static field by name to recreate TVLink objects, and arrays of
     * them, from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public TVLink createFromParcel(Parcel in) {
            return new TVLink(in);
        }

        @Override
        public TVLink[] newArray(int size) {
            return new TVLink[size];
        }
    };
}
