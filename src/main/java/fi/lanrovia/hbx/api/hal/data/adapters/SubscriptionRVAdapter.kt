/*
 * Shows subscriptions as checkable rows and remembers which ones the user has ticked. Items arrive
 * either as built HAL resources or as readable representations turned into objects by
 * HalObjectInstantiator, and both paths append to one list in arrival order. onCreateViewHolder
 * stores each holder as its row's tag and makes the adapter the row's click listener, so onClick
 * can get the holder back from the clicked view and toggle its subscription in
 * selectedSubscriptions. onBindViewHolder reads that same set, so check marks follow the data
 * rather than the recycled views.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.breedbandhelmond.R
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.Subscription

public class SubscriptionRVAdapter public constructor(context: Context) :
    RRRecyclerViewAdapter(context), View.OnClickListener {
    private val subscriptions: MutableList<Subscription> = ArrayList()
    override fun add(halResources: List<HalResource?>) {
        for (halResource in halResources) {
            // Every entry is cast to Subscription, so a null entry or any other resource type
            // makes the cast throw.
            subscriptions.add(halResource as Subscription)
        }
    }

    override fun addFromReadableRepresentation(readableRepresentations: MutableList<ReadableRepresentation>) {
        for (rr in readableRepresentations) {
            val subscription: Subscription =
                HalObjectInstantiator.getObjectFromReadableRepresentation(
                    rr
                ) as Subscription
            subscriptions.add(subscription)
        }
    }

    public override fun getItemCount(): Int {
        return subscriptions.size
    }

    public override fun getItemId(position: Int): Long {
        // The id is the subscription's hash code, but init turns stable ids off, so RecyclerView
        // does not use it to match rows across changes.
        return subscriptions.get(position).hashCode().toLong()
    }

    public fun setOnClickListener(onClickListener: View.OnClickListener?) {}
    public fun initAdapter(
        defaultLayoutResource: Int, imageLoader: ImageFetcher?,
        channelImageLoader: ImageFetcher?
    ) {
        initAdapter(
            MediaLayoutSelector(defaultLayoutResource),
            imageLoader
        )
    }

    public override fun onBindViewHolder(holder: MediaItemViewHolder<HalResource>, position: Int) =
        onBindViewHolder(holder as SubscriptionViewHolder, position)

    public fun onBindViewHolder(holder: SubscriptionViewHolder, position: Int) {
        holder.subscription = subscriptions.get(position)
        holder.ctvName.setText(holder.subscription?.name)
        // Check state is taken from selectedSubscriptions, not from the recycled view, so a reused
        // row shows the right mark for its new subscription.
        holder.ctvName.setChecked(selectedSubscriptions.contains(holder.subscription))
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionViewHolder {
        // Every row uses the selector's default layout whatever viewType is, and that layout must
        // have a CheckedTextView with the id android.R.id.text1.
        val v: View = mInflater.inflate(mMediaLayoutSelector.getDefaultLayoutResource(), parent, false)
        val vh: SubscriptionViewHolder = SubscriptionViewHolder(v)
        v.setTag(vh)
        v.setOnClickListener(this)
        return vh
    }

    /**
     * Membership depends on Subscription's equals and hashCode, and the set accepts null, which is
     * what a holder with no bound subscription would add.
     */
    private val selectedSubscriptions: MutableSet<Subscription?> = HashSet<Subscription?>()
    public override fun onClick(v: View) {
        val vh: SubscriptionViewHolder = v.getTag() as SubscriptionViewHolder
        // Toggles the selection: a selected subscription is removed and unchecked, otherwise it is
        // added and checked, and the view changes right away without a rebind.
        if (selectedSubscriptions.contains(vh.subscription)) {
            selectedSubscriptions.remove(vh.subscription)
            vh.ctvName.setChecked(false)
        } else {
            selectedSubscriptions.add(vh.subscription)
            vh.ctvName.setChecked(true)
        }
    }

    public class SubscriptionViewHolder public constructor(v: View) :
        MediaItemViewHolder<HalResource>(v) {
        public var ctvName: CheckedTextView = v.findViewById<View>(android.R.id.text1) as CheckedTextView
        /**
         * Null when the layout has no logo view; nothing in this adapter sets its image.
         */
        public var ivLogo: ImageView? = v.findViewById<View>(R.id.logo) as ImageView?
        public var subscription: Subscription? = null
    }

    init {
        setHasStableIds(false)
    }
}
