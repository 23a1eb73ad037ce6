/*
 * Binds a MediaBucket to a poster row: its name goes to the title view, and a plural item count
 * built from the context's resources goes to the description view. Setters OR a dirty bit and
 * request a rebind. executeBindings takes and clears the bits under the lock, then writes only the
 * text views whose inputs changed. The logo, its container and the aired view are looked up but
 * never written.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket;

public class ProgramBucketItemBindingImpl extends ProgramBucketItemBinding {

    /**
     * Slots 3 to 5 come from view ids; slots 0 to 2 are the root and the two bound text views,
     * whose tags the constructor resets.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.logo_container, 3);
        sViewsWithIds.put(fi.lanrovia.breedbandhelmond.R.id.logo, 4);
        sViewsWithIds.put(R.id.program_poster_aired, 5);
    }

    public ProgramBucketItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private ProgramBucketItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order must match the superclass constructor: logo from slot 4, container
        // from 3, root from 0, aired from 5, description from 2, title from 1.
        super(bindingComponent, root, 0
            , (ImageView) bindings[4]
            , (RelativeLayout) bindings[3]
            , (RelativeLayout) bindings[0]
            , (TextView) bindings[5]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        this.mediaItem.setTag(null);
        this.programPosterDescription.setTag(null);
        this.programPosterTitle.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass writes both texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 1, 2 and 4 route to the setters; any other id returns false.
        if (1 == variableId) {
            setBucket((MediaBucket) variable);
        }
        else if (2 == variableId) {
            setBucketIndex((java.lang.Integer) variable);
        }
        else if (4 == variableId) {
            setContext((Context) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBucket(@Nullable MediaBucket Bucket) {
        this.mBucket = Bucket;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setBucketIndex(@Nullable java.lang.Integer BucketIndex) {
        this.mBucketIndex = BucketIndex;
    }
    @Override
    public void setContext(@Nullable Context Context) {
        this.mContext = Context;
        synchronized(this) {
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
            // Taking and clearing the flags together under the lock means a setter that runs
            // mid-pass leaves its bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String bucketNameString = null;
        java.lang.String programPosterDescriptionContextResourcesGetQuantityStringCountIntCountIntString = null;
        MediaBucket bucket = mBucket;
        Context context = mContext;
        Resources contextResources = null;
        // Stays 0 when the bucket is null, so the count text then uses the plural form for zero.
        int count = 0;

        // 0xd covers bucket, context and invalidateAll. For example, setBucket alone gives 0x1,
        // which meets both 0xd and 0x9, so the count and the name are both refreshed. setContext
        // alone gives 0x4, which meets only 0xd, so only the count is refreshed.
        if ((dirtyFlags & 0xdL) != 0) {



                if (bucket != null) {
                    // read bucket.count
                    count = bucket.getCount();
                }

                // Without a context there are no resources, so the description becomes null.
                // Otherwise getQuantityString picks the plural form for count and also passes
                // count as the format argument; count 3 selects the form for 3 and fills 3 into
                // it.
                if (context != null) {
                    // read context.getResources()
                    contextResources = context.getResources();
                }


                // read context.getResources().getQuantityString(R.plurals.general_item_count, bucket.count, new Object[]{bucket.count})
                programPosterDescriptionContextResourcesGetQuantityStringCountIntCountIntString = ((contextResources) == (null)) ? (null) : (contextResources.getQuantityString(R.plurals.general_item_count, count, new java.lang.Object[]{java.lang.Integer.valueOf(count)}));

                // The name depends only on the bucket and invalidateAll bits; a null bucket leaves
                // it null.
                if ((dirtyFlags & 0x9L) != 0 && bucket != null) {
                    // read bucket.name
                    bucketNameString = bucket.getName();
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // The description view receives the count text, or null when there is no context.
            TextViewBindingAdapter.setText(this.programPosterDescription, programPosterDescriptionContextResourcesGetQuantityStringCountIntCountIntString);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            TextViewBindingAdapter.setText(this.programPosterTitle, bucketNameString);
        }
    }
    /**
     * The mapping below uses bits 0, 2 and 3; the constructor replaces this all-ones start value
     * with 0x8.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): bucket
        flag 2 (0x4L): context
        flag 3 (0x8L): invalidateAll
    flag mapping end*/
}
