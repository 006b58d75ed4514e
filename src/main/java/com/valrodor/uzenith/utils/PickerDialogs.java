/*
 * Builds bottom-anchored BaseDialog pickers made of WheelViews: a year/month/day date picker, a
 * day/hour/minute date-time picker, an hour/minute reminder picker and a single-list string
 * picker. Each method fills its wheels through one of two private adapters,
 * StringRangeWheelAdapter, which maps a wheel index to minValue plus index, or DateWheelAdapter,
 * which maps it to startDate plus that many days. OK dismisses the dialog and then reports the
 * choice to the listener; cancel only dismisses. daysInMonth takes a zero-based month, the same
 * numbering as Calendar.MONTH and the month wheel's index.
 */
package com.valrodor.uzenith.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.common.view.wheel.AbstractWheelAdapter;
import com.valrodor.uzenith.common.view.wheel.StringWheelAdapter;
import com.valrodor.uzenith.common.view.wheel.WheelView;
import com.valrodor.uzenith.module.BaseDialog;

import java.util.Calendar;
import java.util.TimeZone;

public class PickerDialogs {

	public static interface OnItemSelectedListener {

		void onItemSelected(int position);

	}

	public static interface OnDateTimeSelectedListener {

		void onDateTimeSelected(Calendar calendar, int year, int month,
								int dayOfMonth, int hourOfDay, int minute);

	}

	public static interface OnDateSelectedListener {

		void onDateSelected(Calendar calendar, int year, int month,
							int dayOfMonth);

	}

	public static void showDatePicker(final Activity activity,
									  final Calendar selectedDate, final OnDateSelectedListener listener) {
		// Nothing is shown and the listener is never called when there is no live activity.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final BaseDialog dialog = new BaseDialog(activity, R.style.PopupDialogTheme);
		dialog.setContentView(R.layout.layout_time_picker);
		dialog.setWidth(LayoutParams.MATCH_PARENT);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setGravity(Gravity.BOTTOM);
		dialog.setPosition(0, 0);
		dialog.setWindowAnimation(R.style.Animation_Bottom);

		final Button cancel = (Button) ViewHelper.findDialogView(dialog,
				R.id.time_picker_cancel);
		final Button ok = (Button) ViewHelper.findDialogView(dialog,
				R.id.time_picker_ok);
		final WheelView year = (WheelView) ViewHelper.findDialogView(dialog,
				R.id.time_picker1);
		final WheelView month = (WheelView) ViewHelper.findDialogView(dialog,
				R.id.time_picker2);
		final WheelView day = (WheelView) ViewHelper.findDialogView(dialog,
				R.id.time_picker3);

		final Calendar now = DateTimeUtils.getGmt8Calendar();
		Calendar defDate = selectedDate;
		if (defDate == null) {
			defDate = now;
		}
		final Calendar minDate = DateTimeUtils.getGmt8Calendar();
		final Calendar maxDate = DateTimeUtils.getGmt8Calendar();
		// The year wheel spans from 50 years before to 50 years after the current year: if that
		// year is Y, it lists Y-50 through Y+50, 101 items.
		minDate.add(Calendar.YEAR, -50);
		maxDate.add(Calendar.YEAR, 50);

		StringRangeWheelAdapter yearAdapter = new StringRangeWheelAdapter(
				activity, minDate.get(Calendar.YEAR),
				maxDate.get(Calendar.YEAR), null,
				UZenithApplication.sGlobalContext.getString(R.string.label_year));
		yearAdapter.setTextColor(UZenithApplication.sGlobalContext
				.getResources().getColor(R.color.text1));
		yearAdapter.setTextSize(16);
		yearAdapter.setItemResource(1);
		year.setViewAdapter(yearAdapter);
		// The year wheel's index is the year minus the first year on the wheel.
		year.setCurrentItem(defDate.get(Calendar.YEAR)
				- minDate.get(Calendar.YEAR));

		StringRangeWheelAdapter monthAdapter = new StringRangeWheelAdapter(
				activity, 1, 12, "%02d", UZenithApplication.sGlobalContext
				.getString(R.string.label_month));
		monthAdapter.setTextColor(UZenithApplication.sGlobalContext
				.getResources().getColor(R.color.text1));
		monthAdapter.setTextSize(16);
		monthAdapter.setItemResource(1);
		month.setViewAdapter(monthAdapter);
		// Calendar.MONTH is zero-based, so it is directly the index of the matching item on the 1
		// to 12 month wheel.
		month.setCurrentItem(defDate.get(Calendar.MONTH));

		// The day wheel starts with as many days as the default date's month has.
		final StringRangeWheelAdapter dayAdapter = new StringRangeWheelAdapter(
				activity, 1, daysInMonth(defDate.get(Calendar.YEAR),
				defDate.get(Calendar.MONTH)), "%02d",
				UZenithApplication.sGlobalContext
						.getString(R.string.sunday_s));
		dayAdapter.setTextColor(UZenithApplication.sGlobalContext.getResources()
				.getColor(R.color.text1));
		dayAdapter.setTextSize(16);
		dayAdapter.setItemResource(1);
		day.setViewAdapter(dayAdapter);
		// Day n of the month sits at index n - 1.
		day.setCurrentItem(defDate.get(Calendar.DAY_OF_MONTH) - 1);

		WheelView.OnWheelChangedListener wheelChangeListener = new WheelView.OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Changing the year or the month recomputes the day count, e.g. moving from
				// January (index 0) to February (index 1) in a non-leap year gives 28, so a
				// selected 31st (index 30) is clamped to index 27. Changes of the day wheel itself
				// match neither branch.
				if (wheel == year) {
					int wyear = minDate.get(Calendar.YEAR)
							+ year.getCurrentItem();
					int wmonth = month.getCurrentItem();
					int wday = daysInMonth(wyear, wmonth);
					dayAdapter.setMaxValue(wday);
					if (day.getCurrentItem() > wday - 1) {
						day.setCurrentItem(wday - 1);
					}
					// The adapter is set again because setMaxValue only changes the count the
					// adapter reports.
					day.setViewAdapter(dayAdapter);
				} else if (wheel == month) {
					int wyear = minDate.get(Calendar.YEAR)
							+ year.getCurrentItem();
					int wmonth = month.getCurrentItem();
					int wday = daysInMonth(wyear, wmonth);
					dayAdapter.setMaxValue(wday);
					if (day.getCurrentItem() > wday - 1) {
						day.setCurrentItem(wday - 1);
					}
					day.setViewAdapter(dayAdapter);
				}
			}
		};
		year.addChangingListener(wheelChangeListener);
		month.addChangingListener(wheelChangeListener);
		day.addChangingListener(wheelChangeListener);

		// Cancel only dismisses; the listener is not called.
		cancel.setOnClickListener(new OnThrottledClickListener() {

			@Override
			public void onThrottledClick(View v) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		ok.setOnClickListener(new OnThrottledClickListener() {

			@Override
			public void onThrottledClick(View v) {
				try {
					// A failed dismiss is only logged, so the selection is still reported below.
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (listener != null) {
					StringRangeWheelAdapter adapter = null;
					// Values are read back through each adapter, so the month here is 1 to 12 and
					// has to be lowered by one for Calendar.MONTH; the listener receives the
					// 1-based month.
					adapter = (StringRangeWheelAdapter) year.getViewAdapter();
					int selectedYear = adapter
							.getValue(year.getCurrentItem());
					adapter = (StringRangeWheelAdapter) month.getViewAdapter();
					int selectedMonth = adapter.getValue(month
							.getCurrentItem());
					adapter = (StringRangeWheelAdapter) day.getViewAdapter();
					int selectedDay = adapter.getValue(day.getCurrentItem());
					Calendar selectedCalendar = Calendar.getInstance();
					selectedCalendar.setTimeZone(TimeZone
							.getTimeZone(DateTimeUtils.timeZoneId));
					selectedCalendar.set(Calendar.YEAR, selectedYear);
					selectedCalendar.set(Calendar.MONTH, selectedMonth - 1);
					selectedCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);
					// The returned date is midnight in DateTimeUtils.timeZoneId.
					selectedCalendar.set(Calendar.HOUR_OF_DAY, 0);
					selectedCalendar.set(Calendar.MINUTE, 0);
					selectedCalendar.set(Calendar.SECOND, 0);
					selectedCalendar.set(Calendar.MILLISECOND, 0);
					listener.onDateSelected(selectedCalendar, selectedYear,
							selectedMonth, selectedDay);
				}
			}
		});
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showDateTimePicker(final Activity activity,
										  final String title, final Calendar selectedDate,
										  final OnDateTimeSelectedListener listener) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final BaseDialog dialog = new BaseDialog(activity, R.style.PopupDialogTheme);
		dialog.setContentView(R.layout.layout_time_picker);
		dialog.setWidth(LayoutParams.MATCH_PARENT);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setGravity(Gravity.BOTTOM);
		dialog.setPosition(0, 0);
		dialog.setWindowAnimation(R.style.Animation_Bottom);

		final Button cancel = (Button) ViewHelper.findDialogView(dialog,
				R.id.time_picker_cancel);
		final Button ok = (Button) ViewHelper.findDialogView(dialog,
				R.id.time_picker_ok);
		final WheelView date = (WheelView) ViewHelper.findDialogView(dialog,
				R.id.time_picker1);
		final WheelView hour = (WheelView) ViewHelper.findDialogView(dialog,
				R.id.time_picker2);
		final WheelView minute = (WheelView) ViewHelper.findDialogView(dialog,
				R.id.time_picker3);
		if (!TextUtils.isEmpty(title)) {
			TextView tv = (TextView) ViewHelper.findDialogView(dialog,
					R.id.time_picker_title);
			tv.setText(title);
		}

		// The date wheel spans from one year before now to one year after.
		final Calendar now = DateTimeUtils.getGmt8Calendar();
		final Calendar minDate = DateTimeUtils.getGmt8Calendar();
		final Calendar maxDate = DateTimeUtils.getGmt8Calendar();
		minDate.add(Calendar.YEAR, -1);
		maxDate.add(Calendar.YEAR, 1);
		Calendar defDate = selectedDate;
		if (defDate == null) {
			defDate = now;
		}

		// 日期
		DateWheelAdapter dateAdapter = new DateWheelAdapter(activity, minDate,
				maxDate);
		date.setViewAdapter(dateAdapter);
		// Item i of the date wheel is minDate plus i days, so the default date's day offset from
		// minDate is its index.
		int diff = DateTimeUtils.daysBetween(minDate, defDate);
		date.setCurrentItem(diff);

		// 小时
		StringRangeWheelAdapter hourAdapter = new StringRangeWheelAdapter(
				activity, 0, 23, "%02d", UZenithApplication.sGlobalContext
				.getString(R.string.label_hour));
		hourAdapter.setTextColor(UZenithApplication.sGlobalContext
				.getResources().getColor(R.color.text1));
		hourAdapter.setTextSize(16);
		hourAdapter.setItemResource(1);
		hour.setViewAdapter(hourAdapter);
		// The hour and minute wheels start at 0, so the current field value is also the index.
		hour.setCurrentItem(defDate.get(Calendar.HOUR_OF_DAY));

		// 分钟
		StringRangeWheelAdapter minuteAdapter = new StringRangeWheelAdapter(
				activity, 0, 59, "%02d", UZenithApplication.sGlobalContext
				.getString(R.string.label_minute));
		minuteAdapter.setTextColor(UZenithApplication.sGlobalContext
				.getResources().getColor(R.color.text1));
		minuteAdapter.setTextSize(16);
		minuteAdapter.setItemResource(1);
		minute.setViewAdapter(minuteAdapter);
		minute.setCurrentItem(defDate.get(Calendar.MINUTE));

		cancel.setOnClickListener(new OnThrottledClickListener() {

			@Override
			public void onThrottledClick(View v) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		ok.setOnClickListener(new OnThrottledClickListener() {

			@Override
			public void onThrottledClick(View v) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (listener != null) {
					// The chosen day comes from the date adapter, and its hour and minute are then
					// overwritten with the wheel values, with seconds and milliseconds cleared.
					Calendar selectedCalendar = ((DateWheelAdapter) date
							.getViewAdapter()).getDateAt(date.getCurrentItem());
					int h = ((StringRangeWheelAdapter) hour.getViewAdapter())
							.getValue(hour.getCurrentItem());
					int m = ((StringRangeWheelAdapter) minute.getViewAdapter())
							.getValue(minute.getCurrentItem());
					selectedCalendar.set(Calendar.HOUR_OF_DAY, h);
					selectedCalendar.set(Calendar.MINUTE, m);
					selectedCalendar.set(Calendar.SECOND, 0);
					selectedCalendar.set(Calendar.MILLISECOND, 0);
					// MONTH is raised by one so the listener receives 1 to 12, as in
					// showDatePicker.
					listener.onDateTimeSelected(selectedCalendar,
							selectedCalendar.get(Calendar.YEAR),
							selectedCalendar.get(Calendar.MONTH) + 1,
							selectedCalendar.get(Calendar.DAY_OF_MONTH), h, m);
				}
			}
		});
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showRemindPicker(Activity activity,
										Calendar selectedDate, final OnDateTimeSelectedListener listener) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final BaseDialog dialog = new BaseDialog(activity, R.style.PopupDialogTheme);
		dialog.setContentView(R.layout.layout_remind_picker);
		dialog.setWidth(LayoutParams.MATCH_PARENT);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setGravity(Gravity.BOTTOM);
		dialog.setPosition(0, 0);
		dialog.setWindowAnimation(R.style.Animation_Bottom);

		final Button cancel = (Button) ViewHelper.findDialogView(dialog,
				R.id.remind_picker_cancel);
		final Button ok = (Button) ViewHelper.findDialogView(dialog,
				R.id.remind_picker_ok);
		final WheelView hour = (WheelView) ViewHelper.findDialogView(dialog,
				R.id.remind_picker1);
		final WheelView minute = (WheelView) ViewHelper.findDialogView(dialog,
				R.id.remind_picker2);

		// Only hour and minute are taken from selectedDate; the year, month and day stay as
		// DateTimeUtils.getGmt8Calendar returned them, and with no selectedDate its seconds stay
		// until OK clears them.
		final Calendar remind = DateTimeUtils.getGmt8Calendar();
		if (selectedDate != null) {
			remind.set(Calendar.HOUR_OF_DAY, selectedDate
					.get(Calendar.HOUR_OF_DAY));
			remind.set(Calendar.MINUTE, selectedDate.get(Calendar.MINUTE));
			remind.set(Calendar.SECOND, 0);
			remind.set(Calendar.MILLISECOND, 0);
		}

		// 小时
		StringRangeWheelAdapter hourAdapter = new StringRangeWheelAdapter(
				activity, 0, 23, "%02d", UZenithApplication.sGlobalContext
				.getString(R.string.label_hour));
		hourAdapter.setTextColor(UZenithApplication.sGlobalContext
				.getResources().getColor(R.color.text1));
		hourAdapter.setTextSize(16);
		hourAdapter.setItemResource(1);
		hour.setViewAdapter(hourAdapter);
		hour.setCurrentItem(remind.get(Calendar.HOUR_OF_DAY));

		// 分钟
		StringRangeWheelAdapter minuteAdapter = new StringRangeWheelAdapter(
				activity, 0, 59, "%02d", UZenithApplication.sGlobalContext
				.getString(R.string.label_minute));
		minuteAdapter.setTextColor(UZenithApplication.sGlobalContext
				.getResources().getColor(R.color.text1));
		minuteAdapter.setTextSize(16);
		minuteAdapter.setItemResource(1);
		minute.setViewAdapter(minuteAdapter);
		minute.setCurrentItem(remind.get(Calendar.MINUTE));

		cancel.setOnClickListener(new OnThrottledClickListener() {

			@Override
			public void onThrottledClick(View v) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		ok.setOnClickListener(new OnThrottledClickListener() {

			@Override
			public void onThrottledClick(View v) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (listener != null) {
					int h = ((StringRangeWheelAdapter) hour.getViewAdapter())
							.getValue(hour.getCurrentItem());
					int m = ((StringRangeWheelAdapter) minute.getViewAdapter())
							.getValue(minute.getCurrentItem());
					// The same remind instance captured above is changed here and handed to the
					// listener.
					remind.set(Calendar.HOUR_OF_DAY, h);
					remind.set(Calendar.MINUTE, m);
					remind.set(Calendar.SECOND, 0);
					remind.set(Calendar.MILLISECOND, 0);
					listener.onDateTimeSelected(remind,
							remind.get(Calendar.YEAR),
							remind.get(Calendar.MONTH) + 1,
							remind.get(Calendar.DAY_OF_MONTH), h, m);
				}
			}
		});
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showStringPicker(Activity activity, String[] items,
										int defaultIndex, int visibleItems,
										final OnItemSelectedListener listener) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final BaseDialog dialog = new BaseDialog(activity, R.style.PopupDialogTheme);
		dialog.setContentView(R.layout.layout_string_picker);
		dialog.setWidth(LayoutParams.MATCH_PARENT);
		// Two fifths of the screen height, with the division done first: a 1920 px screen gives
		// 1920 / 5 = 384, times 2 = 768; 1001 px gives 200 * 2 = 400.
		dialog.setHeight(2 * (DeviceUtils2
				.getScreenHeight(UZenithApplication.sGlobalContext) / 5));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setGravity(Gravity.BOTTOM);
		dialog.setPosition(0, 0);
		dialog.setWindowAnimation(R.style.Animation_Bottom);

		final Button cancel = (Button) ViewHelper.findDialogView(dialog,
				R.id.string_picker_cancel);
		final Button ok = (Button) ViewHelper.findDialogView(dialog,
				R.id.string_picker_ok);
		final WheelView wheel = (WheelView) ViewHelper.findDialogView(dialog,
				R.id.string_picker_text);
		StringWheelAdapter<?> adapter = new StringWheelAdapter<String>(
				activity, items);
		adapter.setTextSize(18);
		adapter.setTextColor(UZenithApplication.sGlobalContext.getResources()
				.getColor(R.color.text1));
		adapter.setItemResource(1);
		wheel.setViewAdapter(adapter);
		wheel.setVisibleItems(visibleItems);
		// defaultIndex is passed to the wheel as is.
		wheel.setCurrentItem(defaultIndex);

		cancel.setOnClickListener(new OnThrottledClickListener() {

			@Override
			public void onThrottledClick(View v) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		ok.setOnClickListener(new OnThrottledClickListener() {

			@Override
			public void onThrottledClick(View v) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (listener != null) {
					// The listener receives the wheel index, not the string; the caller maps it
					// back into items.
					int index = wheel.getCurrentItem();
					listener.onItemSelected(index);
				}
			}
		});
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Month is zero-based (0 = January) and February follows the Gregorian leap rule, so 2000
	 * gives 29 and 1900 gives 28. A month outside 0 to 11 throws IllegalArgumentException.
	 */
	public static int daysInMonth(int year, int month) {
		int day;
		switch (month) {
			case 0: // January
			case 2: // March
			case 4: // May
			case 6: // July
			case 7: // August
			case 9: // October
			case 11: // December
				day = 31;
				break;
			case 3: // April
			case 5: // June
			case 8: // September
			case 10: // November
				day = 30;
				break;
			case 1: // February
				day = ((year % 4 == 0) && (year % 100 != 0))
						|| (year % 400 == 0) ? 29 : 28;
				break;
			default:
				throw new IllegalArgumentException("Didn't find this month");
		}
		return day;
	}

	/**
	 * Wheel items for the integers from minValue to maxValue inclusive: item i shows minValue + i,
	 * run through format when one is given and followed by suffix. With min 1, max 12 and format
	 * "%02d" there are 12 items and index 2 shows "03" plus the suffix.
	 */
	private static class StringRangeWheelAdapter extends AbstractWheelAdapter {
		private String format;
		private int minValue;
		private int maxValue;
		private String suffix;

		public StringRangeWheelAdapter(Context context, int minValue,
									   int maxValue, String format, String suffix) {
			super(context);
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.format = format;
			this.suffix = suffix;
		}

		@Override
		public CharSequence getItem(int index) {
			// An out-of-range index gives no text.
			if (index >= 0 && index < getItemsCount()) {
				int value = minValue + index;
				String string = null;
				if (format != null) {
					string = String.format(format, value);
				} else {
					string = Integer.toString(value);
				}
				if (!TextUtils.isEmpty(suffix)) {
					string = string + suffix;
				}
				return string;
			}
			return null;
		}

		@Override
		public int getItemsCount() {
			return maxValue - minValue + 1;
		}

		public int getValue(int index) {
			if (index >= 0 && index < getItemsCount()) {
				return minValue + index;
			}
			// An out-of-range index falls back to minValue instead of failing.
			return minValue;
		}

		/**
		 * Only changes the reported count; the date picker sets the adapter on the wheel again
		 * afterwards.
		 */
		public void setMaxValue(int maxValue) {
			this.maxValue = maxValue;
		}
	}

	/**
	 * One wheel item for each calendar day from startDate to endDate inclusive, hence the + 1 in
	 * getItemsCount.
	 */
	private static class DateWheelAdapter extends AbstractWheelAdapter {
		private Calendar startDate;
		private Calendar endDate;
		private Calendar today;

		public DateWheelAdapter(Context context, Calendar startDate,
								Calendar endDate) {
			super(context);
			// today is captured once, at construction, in DateTimeUtils.timeZoneId. Only the day
			// matching it is labelled as today.
			today = Calendar.getInstance();
			this.startDate = startDate;
			this.endDate = endDate;
			today.setTimeZone(TimeZone.getTimeZone(DateTimeUtils.timeZoneId));
			setTextSize(16);
			setTextColor(context.getResources().getColor(R.color.text1));
			setItemResource(1);
		}

		@Override
		public CharSequence getItem(int index) {
			if (index >= 0 && index < getItemsCount()) {
				// Items are compared with the captured today by year, month and day; any other day
				// shows "MM-dd", two spaces and the short weekday name.
				Calendar curDate = getDateAt(index);
				int year = curDate.get(Calendar.YEAR);
				int month = curDate.get(Calendar.MONTH) + 1;
				int day = curDate.get(Calendar.DAY_OF_MONTH);

				if (year == today.get(Calendar.YEAR)
						&& month == today.get(Calendar.MONTH) + 1
						&& day == today.get(Calendar.DAY_OF_MONTH)) {
					// 为今天
					return UZenithApplication.sGlobalContext
							.getString(R.string.label_today);
				}

				String weekday = DateTimeUtils
						.getShortWeekdayName(curDate.get(Calendar.DAY_OF_WEEK));
				StringBuilder sb = new StringBuilder();
				sb.append(String.format("%02d", month));
				sb.append("-").append(String.format("%02d", day));
				sb.append("  ").append(weekday);
				return sb.toString();
			}
			return null;
		}

		@Override
		public int getItemsCount() {
			// Both ends are counted, so a start and end on the same day give 1 item.
			return DateTimeUtils.daysBetween(startDate, endDate) + 1;
		}

		public Calendar getDateAt(int index) {
			if (index >= 0 && index < getItemsCount()) {
				// A new Calendar in DateTimeUtils.timeZoneId is set to startDate's instant and
				// then moved forward by index days, so index 0 is startDate's day and the time of
				// day is carried over from startDate.
				Calendar date = Calendar.getInstance();
				date.setTimeZone(TimeZone.getTimeZone(DateTimeUtils.timeZoneId));
				date.setTimeInMillis(startDate.getTimeInMillis());
				date.add(Calendar.DAY_OF_MONTH, index);
				return date;
			}
			return startDate;
		}
	}

}
