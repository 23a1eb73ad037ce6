/*
 * Shows dates as selectable RecyclerView rows. The current day is labelled with a localized
 * "today" text, and other days with weekday name and date. Each row view holds its ViewHolder as
 * tag and this adapter as click listener. A click reports the row's date to the registered
 * listener, records the row as selected, and rebinds every row so that only this row shows as
 * selected.
 */
package fi.lanrovia.hbx.api.hal.data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.data.StringService;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class DateTimeAdapter extends RecyclerView.Adapter<DateTimeAdapter.ViewHolder>
    implements View.OnClickListener {
  public interface OnDateClickListener {
    void onDateClick(DateTime itemData);
  }
  public Context context;

  public List dates;
  public OnDateClickListener dateClickListener;
  public int layoutId;

  /**
   * Starts at 0, so the first row shows as selected until a click.
   */
  public int selectedPosition;

  public DateTime today;
  public DateTimeFormatter dateFormatter;
  public DateTimeFormatter dayOfWeekFormatter;

  public DateTimeAdapter(Context context, @NonNull List dates, DateTimeFormatter formatter, int itemLayoutId) {
    this.context = context;
    this.dateFormatter = formatter;
    this.dates = dates;
    layoutId = itemLayoutId;
    // Set to midnight once, at construction, so an adapter kept past midnight still treats the
    // earlier day as today.
    today = new DateTime().withTimeAtStartOfDay();
    dayOfWeekFormatter = new DateTimeFormatterBuilder()
        .appendDayOfWeekText()
        .toFormatter();

    // Replaces the formatter passed in, so dates print as day of month and short month, such as 5
    // Mar.
    dateFormatter = new DateTimeFormatterBuilder()
        .appendDayOfMonth(1)
        .appendLiteral(' ')
        .appendMonthOfYearShortText()
        .toFormatter();
  }

  @Override
  public int getItemCount() {
    return dates.size();
  }

  @Override
  public int getItemViewType(int position) {
    return super.getItemViewType(position);
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;
    public DateTime date;

    public ViewHolder(View itemView) {
      super(itemView);
      textView = (TextView) itemView;
    }
  }

  @Override
  public void onBindViewHolder(DateTimeAdapter.ViewHolder holder, int position) {
    holder.date = (DateTime) dates.get(position);
    // Both sides are at start of day, so any time on the current day matches.
    if (holder.date.withTimeAtStartOfDay().compareTo(today) == 0) {
      holder.textView.setText(StringService.Companion.getText(context, R.string.generic_today));
    } else {
      // Weekday and date go on two lines, e.g. Monday over 5 Mar.
      holder.textView.setText(dayOfWeekFormatter.print(holder.date) + "\r\n" + dateFormatter.print(holder.date));
    }

    holder.textView.setSelected(position == selectedPosition);
  }

  @Override
  public void onClick(View view) {
    // dateClickListener must be set through setOnDateClickListener before any click, since it is
    // not checked for null.
    dateClickListener.onDateClick(((ViewHolder) view.getTag()).date);

    selectedPosition = ((ViewHolder) view.getTag()).getAdapterPosition();
    view.setSelected(true);

    notifyDataSetChanged();
  }

  @Override
  public DateTimeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    View view = inflater.inflate(layoutId, parent, false);

    ViewHolder holder = new ViewHolder(view);
    view.setOnClickListener(this);
    view.setTag(holder);

    return holder;
  }

  public void setDateList(@NotNull List dateList) {
    dates = dateList;
    notifyDataSetChanged();
  }
  public void setOnDateClickListener(OnDateClickListener listener) {
    dateClickListener = listener;
  }

}
