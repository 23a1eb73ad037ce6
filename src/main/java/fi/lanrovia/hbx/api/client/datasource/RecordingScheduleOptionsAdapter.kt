/*
 * Binds a list of recording target options to rows that each have a location checkbox and a group
 * of radio options. Ticking the checkbox sets the option's selection to RECORD or SUBSCRIBE and
 * shows the radio group; clearing it sets DO_NOT_RECORD and hides the group. With exactly one
 * item, binding switches the row to show only the radio options and checks the button that matches
 * the current selection. The rows' data binding carries the option object, so clicks change the
 * RecordingTargetOption instances held in items directly.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.databinding.RecordingOptionListItemBinding
import fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption
import fi.lanrovia.view.ServerCheckBox
import fi.lanrovia.view.ServerRadioButton

internal class RecordingScheduleOptionsAdapter(context: Context, private val items: List<RecordingTargetOption>)
    : RecyclerView.Adapter<RecordingScheduleOptionsAdapter.ViewHolder>(), View.OnClickListener {

    private val inflater: LayoutInflater

    override fun getItemCount(): Int = items.size
    /**
     * Ids are list positions, so they are stable only while items keeps its order.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val binding = DataBindingUtil.findBinding<RecordingOptionListItemBinding>(holder.itemView)
        binding?.recordingTargetOption = items[position]

        // With a single recording location only the radio options are shown, checked after the current selection.
        if (items.size == 1 && binding != null) {
            binding.showOnlyRadioOptions = true
            // REMOVE_RECORDING shares the do-not-record button with DO_NOT_RECORD; a null
            // selection reaches the else branch and returns with no button checked.
            val selected: RadioButton = when (binding.recordingTargetOption?.selection) {
                RecordingTargetOption.Selection.RECORD -> binding.root.findViewById<ServerRadioButton>(R.id.rb_this_episode)
                RecordingTargetOption.Selection.SUBSCRIBE -> binding.root.findViewById<ServerRadioButton>(R.id.rb_all_episodes)
                RecordingTargetOption.Selection.DO_NOT_RECORD -> binding.root.findViewById<ServerRadioButton>(R.id.rb_do_not_record)
                RecordingTargetOption.Selection.REMOVE_RECORDING -> binding.root.findViewById<ServerRadioButton>(R.id.rb_do_not_record)
                else -> return
            }
            selected.isChecked = true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = RecordingOptionListItemBinding.inflate(inflater, parent, false)

        // The radio group gets this listener too, but onClick acts only on the checkbox id.
        binding.root.findViewById<RadioGroup>(R.id.rg_recording_options).setOnClickListener(this)
        binding.root.findViewById<ServerCheckBox>(R.id.cb_recording_location).setOnClickListener(this)
        return ViewHolder(binding.root)
    }

    /**
     * Click event handler for the checkboxes. Each time user clicks the checkbox, the current checked state
     * is used to mark the use intent for the binding object's associated RecordingTarget instance.
     *
     * @param v The clicked view
     */
    override fun onClick(v: View) {
        // This compares against the fi.lanrovia.breedbandhelmond R id, while the lookups use
        // fi.lanrovia.hbx.api.client R.
        if (v.id == fi.lanrovia.breedbandhelmond.R.id.cb_recording_location) {
            // Looks up the row's binding starting from the clicked checkbox, moving up to the
            // bound root if needed.
            val binding = DataBindingUtil.findBinding<RecordingOptionListItemBinding>(v)
            if (binding != null) {
                val rowView = binding.root
                val radioButtonsGroup: RadioGroup? = rowView.findViewById(R.id.rg_recording_options)
                if (radioButtonsGroup != null) {
                    // findViewById on the checkbox itself returns that checkbox when its id
                    // matches.
                    val isChecked = v.findViewById<ServerCheckBox>(R.id.cb_recording_location).isChecked
                    val visibility: Int
                    if (isChecked) {
                        binding.recordingTargetOption?.run {
                            // A favorite recording becomes a single RECORD when ticked; any other
                            // option becomes SUBSCRIBE.
                            selection = if (binding.recordingTargetOption?.isFavoriteRecording == true)
                                RecordingTargetOption.Selection.RECORD
                            else
                                RecordingTargetOption.Selection.SUBSCRIBE
                        }
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                        binding.recordingTargetOption?.selection =
                                RecordingTargetOption.Selection.DO_NOT_RECORD
                    }
                    radioButtonsGroup.visibility = visibility
                }
                // Redraws the row so the visibility change shows at once.
                rowView.invalidate()
            }
        }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    init {
        inflater = LayoutInflater.from(context)
    }
}
