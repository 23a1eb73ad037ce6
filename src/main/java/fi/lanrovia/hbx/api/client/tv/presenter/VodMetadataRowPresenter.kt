/*
 * Shows VodMedia metadata in a Leanback row through data binding. createRowViewHolder inflates the
 * vod_metadata_row binding and wraps it in a VodMetadataRowViewHolder. onBindRowViewHolder assigns
 * the item to the binding and loads the first provider's logo with Glide.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.leanback.widget.RowPresenter

import com.bumptech.glide.Glide

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.databinding.VodMetadataRowBinding
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia

class VodMetadataRowPresenter : RowPresenter() {

    public override fun createRowViewHolder(parent: ViewGroup): ViewHolder? {
        val binding: VodMetadataRowBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.vod_metadata_row, parent, false)
        return VodMetadataRowViewHolder(binding)
    }

    /**
     * Turns off RowPresenter's default select effect for this row.
     */
    public override fun isUsingDefaultSelectEffect(): Boolean {
        return false
    }

    public override fun onBindRowViewHolder(vh: ViewHolder?, item: Any?) {
        // Holders of any other type are left untouched.
        when (vh) {
            is VodMetadataRowViewHolder -> {
                // A null or non-VodMedia item binds null instead of throwing.
                val vodMedia = item as? VodMedia

                vh.binding.vodMedia = vodMedia
                // Clears the previous logo first, so a recycled holder does not keep the last
                // item's logo when the new item has no provider logo.
                vh.binding.providerLogo.setImageDrawable(null)

                vodMedia?.providers?.let {
                    // Only the first provider's logo is shown; an empty provider list shows
                    // no logo.
                    it.firstOrNull()?.logoUri?.let {
                        Glide.with(vh.binding.root.context)
                                .load(Uri.parse(it))
                                .asBitmap()
                                .into(vh.binding.providerLogo)
                    }
                }
            }
        }
    }

    /**
     * ViewHolder for the metadata row.
     */
    inner class VodMetadataRowViewHolder(val binding: VodMetadataRowBinding) : ViewHolder(binding.root)
}
