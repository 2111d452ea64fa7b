/*
 * Stacks a DatePicker over a 24-hour TimePicker in a vertical LinearLayout and reports a change in
 * either one to a single DateWatcher as a Calendar. Both pickers send their change callbacks to
 * this class. It rebuilds the Calendar from its own getters, so the watcher gets the date and the
 * time together. getMonth() turns the picker's 0-based month into 1 to 12.
 */
package DateTimePicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/*
 * A date picker above a 24-hour time picker, for the date-time dialog
 */
public class DateTimePicker extends LinearLayout implements DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener
{
	public interface DateWatcher {
		void onDateChanged(Calendar c);
	}

	private DatePicker datePicker;
	private TimePicker timePicker;
	private DateWatcher watcher;

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		datePicker = new DatePicker(context);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		addView(datePicker);
		addView(timePicker);
		reset();
		// Registered after reset(), so the constructor's own setHour and setMinute calls don't
		// reach onTimeChanged; no watcher can have been set at that point anyway.
		timePicker.setOnTimeChangedListener(this);
	}

	/** Goes back to the current date and time. */
	public void reset() {
		Calendar now = Calendar.getInstance();
		datePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setHour(now.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(now.get(Calendar.MINUTE));
	}

	public void setDateChangedListener(DateWatcher watcher) {
		this.watcher = watcher;
	}

	public int getYear() {
		return datePicker.getYear();
	}

	/** The month from 1 to 12. */
	public int getMonth() {
		return datePicker.getMonth() + 1;
	}

	public int getDay() {
		return datePicker.getDayOfMonth();
	}

	public int getHour() {
		return timePicker.getHour();
	}

	public int getMinute() {
		return timePicker.getMinute();
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		notifyWatcher();
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		notifyWatcher();
	}

	private void notifyWatcher() {
		if (watcher != null) {
			Calendar c = Calendar.getInstance();
			// getMonth() - 1 undoes the +1 in getMonth(), so March (picker month 2, getMonth 3) is
			// set as Calendar month 2; seconds and milliseconds keep the values of the moment the
			// Calendar was made.
			c.set(getYear(), getMonth() - 1, getDay(), getHour(), getMinute());
			watcher.onDateChanged(c);
		}
	}
}
