/*
 * Fills a recording bucket row with the bucket's name and a pluralized item count. The constructor
 * maps the views into a slot array, clears their binding tags and invalidates everything for a
 * first full bind. Setting the bucket or the context stores it, sets a dirty bit and requests a
 * rebind. executeBindings takes the bits under lock and updates the count text on 0xd (bucket,
 * context, invalidate) and the title on 0x9 (bucket, invalidate). The bucket index is stored but
 * raises no bit.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.lanrovia.breedbandhelmond.R;

public class RecordingBucketItemBindingImpl extends RecordingBucketItemBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The logo and aired views have no expressions and are found by id into slots 3 and 4.
        sViewsWithIds.put(R.id.logo, 3);
        sViewsWithIds.put(fi.lanrovia.hbx.api.client.R.id.program_poster_aired, 4);
    }

    public RecordingBucketItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots, indices 0 through 4, matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private RecordingBucketItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root, so mediaItem is the row's root view; title and description sit in
        // slots 1 and 2.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.mediaItem.setTag(null);
        this.programPosterDescription.setTag(null);
        this.programPosterTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 lies inside both 0xd and 0x9, so a full invalidate rebuilds count and title.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 1, 2 and 4 select bucket, bucket index and context; any other id returns false, and
        // a wrong value type throws ClassCastException.
        if (1 == variableId) {
            setBucket((fi.lanrovia.hbx.api.hal.datastructures.MediaBucket) variable);
        }
        else if (2 == variableId) {
            setBucketIndex((java.lang.Integer) variable);
        }
        else if (4 == variableId) {
            setContext((android.content.Context) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBucket(@Nullable fi.lanrovia.hbx.api.hal.datastructures.MediaBucket Bucket) {
        this.mBucket = Bucket;
        synchronized(this) {
            // Bit 0x1 is in both masks, so a new bucket updates count and title.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setBucketIndex(@Nullable java.lang.Integer BucketIndex) {
        // Stored only; no bit is set and nothing in executeBindings reads it.
        this.mBucketIndex = BucketIndex;
    }
    @Override
    public void setContext(@Nullable android.content.Context Context) {
        this.mContext = Context;
        synchronized(this) {
            // Bit 0x4 is only in the count mask 0xd, since the context only supplies the resources
            // for the plural string.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        fi.lanrovia.hbx.api.hal.datastructures.MediaBucket bucket = mBucket;
        android.content.Context context = mContext;
        int amountInt = 0;
        java.lang.String contextGetResourcesGetQuantityStringRPluralsGeneralItemCountAmountIntAmountInt = null;
        java.lang.String bucketName = null;

        // Example: after only setContext the flags are 0x4; 0x4 & 0xd is nonzero so the count text
        // is rebuilt, and 0x4 & 0x9 is zero so the title is left as it was.
        if ((dirtyFlags & 0xdL) != 0) {

                // With a null bucket amountInt stays 0, so a present context still yields the
                // count text for 0.
                if (bucket != null) {
                    // read bucket.count
                    amountInt = bucket.getCount();
                }


                // read context.getResources()
                android.content.res.Resources contextGetResources = null;
                if (context != null) {
                    contextGetResources = context.getResources();
                }


                // read context.getResources().getQuantityString(R.plurals.general_item_count, amountInt, amountInt)
                if (contextGetResources != null) {
                    // amountInt is passed twice, first to choose the plural form and then as the
                    // format argument; a count of 3 picks the form for 3 and fills in 3. Without a
                    // context the text stays null.
                    contextGetResourcesGetQuantityStringRPluralsGeneralItemCountAmountIntAmountInt = contextGetResources.getQuantityString(fi.lanrovia.hbx.api.client.R.plurals.general_item_count, amountInt, amountInt);
                }
                // The name is read only when the bucket or invalidate bit is set; a null bucket
                // leaves the title null.
                if ((dirtyFlags & 0x9L) != 0 && bucket != null) {
                    // read bucket.name
                    bucketName = bucket.getName();
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programPosterDescription, contextGetResourcesGetQuantityStringRPluralsGeneralItemCountAmountIntAmountInt);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programPosterTitle, bucketName);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): bucket
        flag 1 (0x2L): bucketIndex
        flag 2 (0x4L): context
        flag 3 (0x8L): null
    flag mapping end*/
}
