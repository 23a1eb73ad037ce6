/*
 * Formats Joda dates, times, durations and periods into display strings, taking locale, plural
 * rules and the 12/24-hour preference from the Android context. Relative day names come from
 * StringService; the rest is built with Joda formatter builders or Android plural resources.
 */
package fi.lanrovia.hbx.api.client.util

import android.content.Context
import android.text.format.DateFormat
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.StringService
import java.text.DecimalFormat
import net.danlew.android.joda.DateUtils
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Interval
import org.joda.time.Period
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.DateTimeFormatterBuilder
import org.joda.time.format.PeriodFormatter
import org.joda.time.format.PeriodFormatterBuilder

object DateFormatHelper {
	fun getDateString(context: Context?, dateTime: DateTime): String {
		var endTime: String
		// Each interval spans one day from local midnight; Interval.contains excludes the end, so
		// an instant exactly at tomorrow's midnight counts as tomorrow, not today.
		val yesterday = Interval(DateTime.now().withTimeAtStartOfDay().minusDays(1), Days.ONE)
		val today = Interval(DateTime.now().withTimeAtStartOfDay(), Days.ONE)
		val tomorrow = Interval(DateTime.now().withTimeAtStartOfDay().plusDays(1), Days.ONE)

		if (yesterday.contains(dateTime.getMillis())) {
			endTime = StringService.getText(context, R.string.time_yesterday)
		} else if (today.contains(dateTime.getMillis())) {
			endTime = StringService.getText(context, R.string.time_today)
		} else if (tomorrow.contains(dateTime.getMillis())) {
			endTime = StringService.getText(context, R.string.time_tomorrow)
		} else {
			// Numeric date with abbreviated weekday, without year
			endTime = DateUtils.formatDateTime(context, dateTime, 163866)
		}

		return endTime
	}

	fun msDurationFormatter(duration: Int): String {
		// Minutes are not wrapped into hours and leftover milliseconds are dropped: 3,725,400 ms
		// gives 3725 s, then 62 min and 5 s, printed as "62:05".
		var seconds: Int = duration / 1000
		val minutes: Int = seconds / 60
		val formattedMinutes: String = DecimalFormat("00").format(minutes)
		seconds %= 60
		val formattedSeconds: String = DecimalFormat("00").format(seconds)
		return "$formattedMinutes:$formattedSeconds"
	}

	@JvmStatic
	val dateFormat: DateTimeFormatter
		get() = DateTimeFormat.shortDate()

	@JvmStatic
	fun getDateTimeFormatter(context: Context): DateTimeFormatter {
		// Short weekday, unpadded day of month, short month and four-digit year, separated by
		// spaces, in the configuration's locale.
		val dateTimeFormatter = DateTimeFormatterBuilder()
			.appendDayOfWeekShortText()
			.appendLiteral(' ')
			.appendDayOfMonth(1)
			.appendLiteral(' ')
			.appendMonthOfYearShortText()
			.appendLiteral(' ')
			.appendYear(4, 4)
			.toFormatter()

		return dateTimeFormatter.withLocale(context.resources.configuration.locale)
	}

	@JvmStatic
	fun getDateTimeFormatterShort(context: Context): DateTimeFormatter {
		val dateTimeFormatter = DateTimeFormatterBuilder()
			.appendDayOfWeekShortText()
			.appendLiteral(' ')
			.appendDayOfMonth(1)
			.appendLiteral(' ')
			.appendMonthOfYearShortText()
			.toFormatter()

		return dateTimeFormatter.withLocale(context.resources.configuration.locale)
	}

	@JvmStatic
	fun getPeriodString(context: Context, period: Period): String {
		val b = StringBuilder()

		// Hours appear only when positive, minutes always, even at zero; Period fields are not
		// normalised, so 90 minutes stored as minutes stays 90 rather than 1 and 30.
		if (period.hours > 0) {
			b.append(context.resources.getQuantityString(R.plurals.android_hours, period.hours, period.hours))
			b.append(" ")
		}

		b.append(context.resources.getQuantityString(R.plurals.android_minutes, period.minutes, period.minutes));
		return b.toString()
	}

	@JvmStatic
	fun getTimeFormat(context: Context?): DateTimeFormatter {
		// 12-hour output pads the hour and adds the half-day marker, as in 09:05 PM; 24-hour
		// output does not pad, as in 9:05.
		val timeString = if (!DateFormat.is24HourFormat(context)) {
			// 12 hour format
			DateTimeFormat.forPattern("hh:mm aa")
		} else {
			// 24 hour format
			DateTimeFormat.forPattern("H:mm")
		}

		return timeString
	}

	fun getPeriodDayString(context: Context, period: Period): String {
		val b = StringBuilder()

		if (period.days > 0) {
			b.append(context.resources.getQuantityString(R.plurals.android_days, period.days, period.days))
			b.append(" ")
		}

		if (period.hours > 0) {
			b.append(context.resources.getQuantityString(R.plurals.android_hours, period.hours, period.hours))
		}

		// Trimming drops the trailing space left when hours are zero; with zero days and zero
		// hours the result is empty.
		return b.toString().trim { it <= ' ' }
	}

	fun getPeriodShortStringFormatter(context: Context): PeriodFormatter {
		// Prints hours then minutes with the literal suffixes, so 1 hour 30 minutes becomes "1 h
		// 30 min".
		val daysString = PeriodFormatterBuilder()
			.appendHours()
			.appendSuffix(" h ")
			.appendMinutes()
			.appendSuffix(" min")
			.toFormatter()

		return daysString.withLocale(context.resources.configuration.locale)
	}
}
