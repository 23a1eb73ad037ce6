package fi.lanrovia.hbx.api.client.datasource

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import fi.lanrovia.breedbandhelmond.R
import fi.lanrovia.hbx.api.client.databinding.RecordingRemoveOptionListItemBinding
import fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption
import fi.lanrovia.view.ServerCheckBox

internal class RecordingRemoveOptionsAdapter(context: Context, private val items: List<RecordingTargetOption>)
	: RecyclerView.Adapter<RecordingRemoveOptionsAdapter.ViewHolder>(), View.OnClickListener
{
	private val layoutInflater: LayoutInflater

	override fun getItemCount(): Int = items.size
	override fun getItemId(position: Int): Long = position.toLong()

	override fun onBindViewHolder(holder: ViewHolder, position: Int)
	{
		val binding = DataBindingUtil.findBinding<RecordingRemoveOptionListItemBinding>(holder.itemView)
		binding?.recordingTargetOption = items[position]
	}

	/**
	 * Click event handler for the checkboxes. Each time user clicks the checkbox, the current checked state
	 * is used to mark the user's intent for the binding object's associated RecordingTarget instance.
	 *
	 * @param v The clicked view
	 */
	override fun onClick(v: View)
	{
		// This id comes from the fi.lanrovia.breedbandhelmond R class, while onCreateViewHolder looks
		// the checkbox up with the fi.lanrovia.hbx.api.client R class.
		if (v.id == R.id.cb_recording_location) {
			// The click view is the checkbox, so the binding is looked up from that view, not from
			// a stored holder.
			val binding = DataBindingUtil.findBinding<RecordingRemoveOptionListItemBinding>(v)
			if (binding != null) {
				val root = binding.getRoot()
				val recordingTargetOption = binding.recordingTargetOption
				if (recordingTargetOption != null) {
					recordingTargetOption.selection =
							binding.recordingTargetOption?.run {
								// Removal is only picked when the box is checked and the item is
								// already recorded. Otherwise the option falls back to its
								// existing state: subscribe, then record, then do not record.
								if (v is CheckBox && v.isChecked && isRecorded)
									RecordingTargetOption.Selection.REMOVE_RECORDING
								else if (isContinuousRecording) {
									RecordingTargetOption.Selection.SUBSCRIBE
								}
								else if (isFavoriteRecording)
									RecordingTargetOption.Selection.RECORD
								else
									RecordingTargetOption.Selection.DO_NOT_RECORD
							}
							?: RecordingTargetOption.Selection.DO_NOT_RECORD
				}
			}
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
	{
		val binding = RecordingRemoveOptionListItemBinding.inflate(layoutInflater, parent, false)

		// One adapter instance handles the clicks of every row. Each row's own binding is found
		// again in onClick.
		binding.getRoot().findViewById<ServerCheckBox>(fi.lanrovia.hbx.api.client.R.id.cb_recording_location).setOnClickListener(this)
		return ViewHolder(binding.getRoot())
	}

	internal class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

	companion object
	{
		val TAG = RecordingRemoveOptionsAdapter::class.java.simpleName
	}

	init
	{
		layoutInflater = LayoutInflater.from(context)
	}
}
