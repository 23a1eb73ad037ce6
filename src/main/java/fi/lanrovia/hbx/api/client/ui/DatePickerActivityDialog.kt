/*
 * Shows a calendar limited to the days that have programme guide data and returns the chosen day
 * to the caller. onCreate reads the start date from the intent and sets the calendar's bounds
 * through onProgramsUpdated, then listens for day changes. While the window is attached, the
 * channel media holder calls back on program-set changes, and those callbacks rerun the same
 * bounds calculation. Picking a different day returns its millis under ARG_ITEM_SELECTED_DATE with
 * RESULT_OK and closes the dialog; the cancel button closes it without setting a result.
 */
package fi.lanrovia.hbx.api.client.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.CalendarView
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import fi.lanrovia.breedbandhelmond.R
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.StringService

import org.joda.time.DateTime
import org.koin.android.ext.android.getKoin

import kotlin.LazyThreadSafetyMode

/**
 * This activity show calendarview from which one selects date.
 */
class DatePickerActivityDialog : AppCompatActivity(), View.OnClickListener, CalendarView.OnDateChangeListener,
    ChannelMediaHolder.ProgramSetChangedListener {

    interface DatePickerCallbacks {
        fun onDateSelected()
    }

    /**
     * Koin resolves this on first access only; NONE mode does no locking, so that first access
     * must not happen on two threads at once.
     */
    private val channelMediaHolder: Lazy<ChannelMediaHolder> = lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<ChannelMediaHolder>()
    }

    private lateinit var cancelButton: ImageView
    /**
     * The day the calendar opened on; only a pick that lands on a different day ends the dialog.
     */
    private lateinit var selectedDate: DateTime
    private lateinit var datePicker: CalendarView

    fun getChannelMediaHolder(): ChannelMediaHolder = channelMediaHolder.value

    companion object {
        val TAG: String = DatePickerActivityDialog::class.java.simpleName
        const val ARG_ITEM_SELECTED_DATE = "date_time"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touching outside the dialog window closes it with no result, the same as cancel.
        setFinishOnTouchOutside(true)
        setContentView(fi.lanrovia.hbx.api.client.R.layout.activity_date_picker)
        setTitle(StringService.getText(this, fi.lanrovia.hbx.api.client.R.string.navigationinfo_select_date))

        val window = getWindow()
        window.attributes.gravity = Gravity.CENTER

        val intent = getIntent()
        // Default date is today's date.
        val dateTimeMs = intent.getLongExtra(ARG_ITEM_SELECTED_DATE, DateTime.now().withTimeAtStartOfDay().millis)
        selectedDate = DateTime(dateTimeMs)

        cancelButton = findViewById(R.id.bt_cancel)
        datePicker = findViewById(fi.lanrovia.hbx.api.client.R.id.datePicker)

        // Must run after datePicker is found, because it writes the calendar's minDate and
        // maxDate; it runs before setDate so the start date is placed within the current bounds.
        onProgramsUpdated()

        // No animation; the last argument centres the calendar on the date.
        datePicker.setDate(selectedDate.withTimeAtStartOfDay().millis, false, true)
        datePicker.setOnDateChangeListener(this)
        cancelButton.setOnClickListener(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the unregister in onDetachedFromWindow, so the holder keeps no listener once
        // the window is gone.
        getChannelMediaHolder().registerProgramSetChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        getChannelMediaHolder().unregisterProgramSetChangedListener(this)
    }

    override fun onProgramsDeleted() = onProgramsUpdated()

    override fun onProgramsUpdated() {
        var maxAvailEpg = getChannelMediaHolder().getMaxAvailEpg()!!
        // A positive num_max_epg_days replaces the holder's value: for example, 7 puts the maximum
        // at today's midnight plus 7 days.
        val numDays: Int = resources.getInteger(fi.lanrovia.hbx.api.client.R.integer.num_max_epg_days)
        if (numDays > 0)
            maxAvailEpg = DateTime().withTimeAtStartOfDay().plusDays(numDays)
        datePicker.maxDate = maxAvailEpg.millis

        var minAvailEpg = getChannelMediaHolder().getMinAvailEpg()!!
        // Same rule for the past: for example, num_retv_days 3 puts the minimum at midnight three
        // days ago, and 0 or less keeps the holder's value.
        val numPastDays: Int = resources.getInteger(fi.lanrovia.hbx.api.client.R.integer.num_retv_days)
        if (numPastDays > 0)
            minAvailEpg = DateTime.now().withTimeAtStartOfDay().minusDays(numPastDays)
        datePicker.minDate = minAvailEpg.millis
    }

    override fun onSelectedDayChange(view: CalendarView, year: Int, month: Int, dayOfMonth: Int) {
        // date received is zero-based month
        val date = DateTime().withDate(year, month + 1, dayOfMonth)
        // Comparing at start of day ignores the time part, so reselecting the opening day does
        // nothing.
        if (selectedDate.withTimeAtStartOfDay() != date.withTimeAtStartOfDay()) {
            selectedDate = date

            val intent = Intent()
            intent.putExtra(DatePickerActivityDialog.ARG_ITEM_SELECTED_DATE, selectedDate.millis)

            setResult(Activity.RESULT_OK, intent)
            // Numbers are not zero-padded: day 5 of month 3 shows as 5.3. followed by the year.
            Toast.makeText(this,
                "${selectedDate.dayOfMonth}." +
                        "${selectedDate.monthOfYear}." +
                        "${selectedDate.year}",
                Toast.LENGTH_LONG
            ).show()
            finish()
        }
    }

    override fun onClick(v: View) {
        Log.i(TAG, "asd")
        // Only the cancel button registers this listener, so other ids fall through to nothing.
        when (v.id) {
            R.id.bt_cancel -> {
                finish()
            }
            else -> {
            }
        }
    }
}
