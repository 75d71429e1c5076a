/*
 * Shows a reporting period as a compound view, lets the user step it with arrow buttons or
 * horizontal flings, and turns the period into range strings on a _time column in milliseconds.
 * mTimeEnd is the anchor: labels and fixed-frequency filters are built from it alone and aligned
 * to calendar boundaries. mTimeStart is kept one period before it, except for custom periods, and
 * is used for custom filters and listener callbacks. The day periods begin on is read from shared
 * preferences on each call. Only the arrow buttons, and flings that click them, notify the period
 * listener; the public setters just refresh the text.
 */
package vader.moneydroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import vader.moneydroidtrial.MoneyDroidUtil;
import vader.moneydroidtrial.Preferences;
import vader.moneydroidtrial.R;

public class TimeMachine extends FrameLayout {

	/**
	 * Receives fresh Time copies of start and end plus the current frequency code, after the arrow
	 * buttons move the period.
	 */
	public interface OnPeriodChangedListener {
		public void OnPeriodChanged(TimeMachine timeMachine, Time start,
				Time end, int freq);
	}

	public interface OnTimeClickListener {
		public void OnTimeClick();
	}

	public interface OnFreqClickListener {
		public void OnFreqClick();
	}

	private ImageButton mButtonLeft;
	private ImageButton mButtonRight;
	private TextView mTextTime;
	private TextView mTextFreq;
	private TextView mTextAmount;
	private TextView mTextCCY;

	private OnPeriodChangedListener mOnPeriodChangedListener;
	private OnTimeClickListener mOnTimeClickListener;
	private OnFreqClickListener mOnFreqClickListener;

	public void setOnPeriodChangedListener(OnPeriodChangedListener l) {
		this.mOnPeriodChangedListener = l;
	}

	public void setOnTimeClickListener(OnTimeClickListener l) {
		this.mOnTimeClickListener = l;
	}

	public void setOnFreqClickListener(OnFreqClickListener l) {
		this.mOnFreqClickListener = l;
	}

	public static final String FREQ = "FREQ";

	/**
	 * getFreqText uses these codes as indexes into mFreqString, so their order must match the
	 * entries of the time_machine_interval array.
	 */
	public static final int FREQ_DAILY = 0;
	public static final int FREQ_WEEKLY = 1;
	public static final int FREQ_MONTHLY = 2;
	public static final int FREQ_QUARTERLY = 3;
	public static final int FREQ_YEARLY = 4;
	public static final int FREQ_CUSTOM = 5;

	public static final int DEFAULT_FREQ = FREQ_MONTHLY;

	/**
	 * mTimeEnd drives the labels and the fixed-frequency filters; mTimeStart is read only for
	 * custom filters and listener notifications.
	 */
	private Calendar mTimeEnd;
	private Calendar mTimeStart;

	private String mFreqString[];
	private int mFreq;

	private SharedPreferences mSP;
	private View mContentView;
	private int mThemeId;

	public TimeMachine(Context context) {
		this(context, null);
	}

	public TimeMachine(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimeMachine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mSP = PreferenceManager.getDefaultSharedPreferences(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The theme is stored as a numeric string; "1" picks the g1 layout and any other number
		// the v2 layout, while a non-numeric value makes parseInt throw.
		String textThemeId = mSP.getString(vader.moneydroidtrial.Preferences.THEME_ID, "1");
		mThemeId = Integer.parseInt(textThemeId);
		switch (mThemeId) {
		case 1:
			mContentView = inflater
				.inflate(R.layout.g1_time_machine, this, true);
			break;
		default:
			mContentView = inflater
				.inflate(R.layout.v2_time_machine, this, true);			
		}
		
		// Both layouts must define these ids, since the lookups run after whichever layout was
		// inflated.
		mButtonLeft = (ImageButton) findViewById(R.id.btLeft);
		mButtonRight = (ImageButton) findViewById(R.id.btRight);
		mTextTime = (TextView) findViewById(R.id.tvTime);
		mTextFreq = (TextView) findViewById(R.id.tvFreq);
		mTextAmount = (TextView) findViewById(R.id.tvNum);
		mTextCCY = (TextView) findViewById(R.id.tvCCY);

		int color = context.getResources().getColor(R.color.text_main);
		ImageView imageHBar = (ImageView) findViewById(R.id.ivSeparator);
		// A multiply of white leaves the source pixels as they are, and the text_main color is
		// added to each channel, tinting the separator.
		imageHBar.setColorFilter(new LightingColorFilter(0xFFFFFFFF, color));

		mFreqString = context.getResources().getStringArray(
				R.array.time_machine_interval);

		// No updatePeriod runs here, so the time and frequency views keep their layout text until
		// reset or a setter refreshes them.
		mFreq = FREQ_MONTHLY;
		mTimeEnd = Calendar.getInstance();

		mTimeStart = Calendar.getInstance();
		mTimeStart.setTime(mTimeEnd.getTime());
		addTime(mTimeStart, mFreq, -1);

		updateVisibility();

		initListener();
	}

	/**
	 * Re-reads the preference on each call so callers can apply a changed setting; GONE frees the
	 * space, unlike setAmountTextVisibility, which uses INVISIBLE.
	 */
	public void updateVisibility() {
		boolean isCCYVisible = mSP.getBoolean(Preferences.CCY_VISIBILITY, true);
		if (isCCYVisible)
			mTextCCY.setVisibility(View.VISIBLE);
		else
			mTextCCY.setVisibility(View.GONE);
	}

	private void initListener() {
		mTextTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Click listeners are optional, so a tap with none set is ignored.
				if (mOnTimeClickListener == null)
					return;
				mOnTimeClickListener
						.OnTimeClick();
			}

		});

		mTextFreq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnFreqClickListener == null)
					return;
				mOnFreqClickListener
						.OnFreqClick();

			}

		});

		// Left steps back one period of the current frequency and right steps forward; the labels
		// refresh before the listener is told.
		mButtonLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addTime(-1);
				notifyPeriodChanged();
			}
		});

		mButtonRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addTime(1);
				notifyPeriodChanged();
			}
		});

		// mGestureDetector is a field initializer, so it already exists when the constructor body
		// reaches this point.
		mContentView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				return mGestureDetector.onTouchEvent(e);
			}
		});
	}

	public void setAmountText(String text, int color) {
		mTextAmount.setText(text);
		mTextAmount.setTextColor(color);
	}

	public void setAmountTextVisibility(boolean isVisible) {
		if (isVisible)
			mTextAmount.setVisibility(View.VISIBLE);
		else
			mTextAmount.setVisibility(View.INVISIBLE);
	}

	public void setCCYText(String text) {
		mTextCCY.setText(text);
	}

	/**
	 * Returns to a monthly period ending now; the listener is not notified.
	 */
	public void reset() {
		mFreq = FREQ_MONTHLY;
		Time et = new Time();
		et.setToNow();
		mTimeEnd.setTimeInMillis(et.toMillis(true));
		mTimeStart.setTime(mTimeEnd.getTime());
		addTime(mTimeStart, mFreq, -1);
		updatePeriod();
	}

	public void updatePeriod() {
		mTextTime.setText(getTimeText());
		mTextFreq.setText(getFreqText());
	}

	private void notifyPeriodChanged() {
		if (this.mOnPeriodChangedListener != null) {
			// New Time objects are built so a listener changing them leaves the calendars
			// untouched.
			Time st = new Time();
			Time et = new Time();
			st.set(mTimeStart.getTimeInMillis());
			et.set(mTimeEnd.getTimeInMillis());
			mOnPeriodChangedListener.OnPeriodChanged(this, st,
					et, mFreq);
		}
	}

	/**
	 * Round-trips through Calendar so that overflow such as a December plus one month becomes
	 * January of the next year; t is changed in place.
	 */
	public static void addTime(Time t, int freq, int offset) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t.toMillis(true));
		addTime(c, freq, offset);
		t.set(c.getTimeInMillis());
	}

	/**
	 * Calendar.add carries into larger fields. Quarterly with offset -1 moves back three months.
	 * FREQ_CUSTOM and unknown codes leave c unchanged.
	 */
	public static void addTime(Calendar c, int freq, int offset) {
		switch (freq) {
		case FREQ_DAILY:
			c.add(Calendar.DATE, offset);
			break;
		case FREQ_WEEKLY:
			c.add(Calendar.WEEK_OF_YEAR, offset);
			break;
		case FREQ_MONTHLY:
			c.add(Calendar.MONTH, offset);
			break;
		case FREQ_QUARTERLY:
			c.add(Calendar.MONTH, 3 * offset);
			break;
		case FREQ_YEARLY:
			c.add(Calendar.YEAR, offset);
			break;
		}

	}

	/**
	 * Moves only the end; the start, the frequency and the listener are left alone.
	 */
	public void addTime(int freq, int offset) {
		addTime(mTimeEnd, freq, offset);
		updatePeriod();
	}

	/**
	 * The start follows the end, one period before it, so the listener gets one period. A custom
	 * period does not move.
	 */
	public void addTime(int offset) {
		addTime(mTimeEnd, mFreq, offset);
		if (mFreq != FREQ_CUSTOM) {
			mTimeStart.setTime(mTimeEnd.getTime());
			addTime(mTimeStart, mFreq, -1);
		}
		updatePeriod();
	}

	public void setTime(Time t) {
		setEndTime(t);
	}

	public void setTime(long millis) {
		Time t = new Time();
		t.set(millis);
		setEndTime(t);
	}

	/**
	 * Leaves the start as it was, so for fixed frequencies it may no longer be one period back
	 * until setFreq, setPeriod or addTime(int) recomputes it.
	 */
	public void setEndTime(Time t) {
		mTimeEnd.setTimeInMillis(t.toMillis(true));
		updatePeriod();
	}

	public void setStartTime(Time t) {
		mTimeStart.setTimeInMillis(t.toMillis(true));
		updatePeriod();
	}

	/**
	 * For FREQ_CUSTOM, addTime changes nothing, so the start ends up equal to the end.
	 */
	public void setFreq(int freq) {
		mFreq = freq;
		mTimeStart.setTime(mTimeEnd.getTime());
		addTime(mTimeStart, mFreq, -1);
		updatePeriod();
	}

	public int getFreq() {
		return mFreq;
	}

	public String[] getFreqArray() {
		return mFreqString;
	}

	public void setPeriod(Time et, int freq) {
		mFreq = freq;
		mTimeEnd.setTimeInMillis(et.toMillis(true));
		mTimeStart.setTime(mTimeEnd.getTime());
		addTime(mTimeStart, mFreq, -1);
		updatePeriod();
	}

	/**
	 * Sets the end before the start, and each setter refreshes the labels.
	 */
	public void setPeriod(Time st, Time et) {
		mFreq = FREQ_CUSTOM;
		setEndTime(et);
		setStartTime(st);
	}

	public String getFilter() {
		// Fixed frequencies take their window from the end alone, aligned to period boundaries,
		// not from mTimeStart.
		if (mFreq != FREQ_CUSTOM)
			return getFilter(mTimeEnd, mFreq);
		return getFilter(mTimeStart, mTimeEnd, mFreq);
	}

	public String getFilter(Calendar c, int freq) {
		Time t = new Time();
		t.set(c.getTimeInMillis());
		return getFilter(t, freq);
	}

	public String getFilter(Calendar sc, Calendar ec, int freq) {
		Time st = new Time();
		st.set(sc.getTimeInMillis());
		Time et = new Time();
		et.set(ec.getTimeInMillis());
		return getFilter(st, et, freq);
	}
	
	/**
	 * Returns the exclusive upper bound of the aligned period that contains et, using the same
	 * rules as getFilterToDate.
	 */
	public Time getIntervalEnd(Time et, int freq) {
		Time end = new Time(et);
		int ms = Integer.parseInt(
						mSP.getString(Preferences.INTERVAL_MONTHLY_START,
								"1"));
		switch (freq) {
		case TimeMachine.FREQ_DAILY:
			end.set(et.monthDay + 1, et.month, et.year);
			end.normalize(true);
			break;
		case TimeMachine.FREQ_WEEKLY:
			int wd = et.weekDay;
			// weekDay runs from 0 for Sunday to 6, so offset reaches the next Monday: Sunday gives
			// 1, Wednesday 5, and Monday 7, a week ahead. Weeks therefore run Monday to Monday.
			int offset = (7 - wd) % 7 + 1;
			end.set(et.monthDay + offset, et.month, et.year);
			end.normalize(true);

			break;
		case TimeMachine.FREQ_MONTHLY:
			// ms is the day periods start on. With ms 25, March 27 ends on April 25 and March 10
			// ends on March 25.
			if (et.monthDay >= ms)
				end.set(ms, et.month + 1, et.year);
			else
				end.set(ms, et.month, et.year);
			end.normalize(true);

			break;
		case TimeMachine.FREQ_QUARTERLY:
			// Quarters begin in months 0, 3, 6 and 9 on day ms; a date in a quarter's first month
			// before ms still belongs to the previous quarter.
			int qtr = et.month / 3;
			if (et.month % 3 == 0 && et.monthDay < ms)
				end.set(ms, qtr * 3, et.year);
			else
				end.set(ms, qtr * 3 + 3, et.year);
			end.normalize(true);

			break;
		case TimeMachine.FREQ_YEARLY:
			if (et.month == 0 && et.monthDay < ms)
				end.set(ms, 0, et.year);
			else
				end.set(ms, 0, et.year + 1);
			end.normalize(true);

			break;
		}
		return end;		
		
	}

	/**
	 * Builds a half-open range, start inclusive and end exclusive, with both ends at local
	 * midnight.
	 */
	public String getFilter(Time et, int freq) {
		Time start = new Time(et);
		Time end = new Time(et);
		int ms = Integer.parseInt(
				mSP.getString(Preferences.INTERVAL_MONTHLY_START,
						"1"));
		switch (freq) {
		case FREQ_DAILY:
			start.set(et.monthDay, et.month, et.year);
			end.set(et.monthDay + 1, et.month, et.year);
			end.normalize(true);
			break;
		case FREQ_WEEKLY:
			int wd = et.weekDay;
			int offset = (7 - wd) % 7 + 1;
			// The start is exactly seven days before the Monday end, so it is the Monday on or
			// before et.
			start.set(et.monthDay + offset - 7, et.month, et.year);
			start.normalize(true);
			end.set(et.monthDay + offset, et.month, et.year);
			end.normalize(true);
			break;
		case FREQ_MONTHLY:
			if (et.monthDay >= ms) {
				start.set(ms, et.month, et.year);
				end.set(ms, et.month + 1, et.year);
			} else {
				// Month -1 in January normalizes to December of the previous year.
				start.set(ms, et.month - 1, et.year);
				end.set(ms, et.month, et.year);
			}
			start.normalize(true);
			end.normalize(true);
			break;
		case FREQ_QUARTERLY:
			int qtr = et.month / 3;
			if (et.month % 3 == 0 && et.monthDay < ms) {
				// qtr * 3 - 3 can be -3, which normalizes to October of the previous year.
				start.set(ms, qtr * 3 - 3, et.year);
				end.set(ms, qtr * 3, et.year);
			} else {
				start.set(ms, qtr * 3, et.year);
				end.set(ms, qtr * 3 + 3, et.year);
			}
			start.normalize(true);
			end.normalize(true);
			break;
		case FREQ_YEARLY:
			if (et.month == 0 && et.monthDay < ms) {
				start.set(ms, 0, et.year - 1);
				end.set(ms, 0, et.year);
			} else {
				start.set(ms, 0, et.year);
				end.set(ms, 0, et.year + 1);
			}
			start.normalize(true);
			end.normalize(true);
			break;
		}
		// For a code with no case, start and end both stay equal to et, so the range matches
		// nothing.
		return "_time>=" + start.toMillis(true) + " AND _time<"
				+ end.toMillis(true);
	}

	public String getFilter(Time st, Time et, int freq) {
		String s;
		// A custom range covers whole days, including et's day: March 3 to March 5 gives midnight
		// March 3 up to midnight March 6.
		if (freq == FREQ_CUSTOM) {
			Time start = new Time(st);
			Time end = new Time(et);
			start.set(st.monthDay, st.month, st.year);
			end.set(et.monthDay + 1, et.month, et.year);
			end.normalize(true);
			s = "_time>=" + start.toMillis(true) + " AND _time<"
					+ end.toMillis(true);
		} else {
			s = getFilter(et, freq);
		}
		return s;
	}

	public String getFreqText() {
		return getFreqText(mFreq);
	}

	public String getFreqText(int freq) {
		// An out-of-range code throws ArrayIndexOutOfBoundsException.
		return mFreqString[freq];
	}

	public String getFilterToDate() {
		return getFilterToDate(mTimeEnd, mFreq);
	}

	public String getFilterToDate(Calendar c, int freq) {
		Time t = new Time();
		t.set(c.getTimeInMillis());
		return getFilterToDate(t, freq);
	}

	/**
	 * Gives only an upper bound, so it matches everything before the end of the current period.
	 */
	public String getFilterToDate(Time et, int freq) {
		Time end = new Time(et);
		int ms = Integer.parseInt(
				mSP.getString(Preferences.INTERVAL_MONTHLY_START, "1"));
		switch (freq) {
		case FREQ_DAILY:
			end.set(et.monthDay + 1, et.month, et.year);
			end.normalize(true);
			break;
		case FREQ_WEEKLY:
			int wd = et.weekDay;
			int offset = (7 - wd) % 7 + 1;
			end.set(et.monthDay + offset, et.month, et.year);
			end.normalize(true);
			break;
		case FREQ_MONTHLY:
			if (et.monthDay >= ms)
				end.set(ms, et.month + 1, et.year);
			else
				end.set(ms, et.month, et.year);
			end.normalize(true);
			break;
		case FREQ_QUARTERLY:
			int qtr = et.month / 3;
			if (et.month % 3 == 0 && et.monthDay < ms)
				end.set(ms, qtr * 3, et.year);
			else
				end.set(ms, qtr * 3 + 3, et.year);
			end.normalize(true);
			break;
		case FREQ_YEARLY:
			if (et.month == 0 && et.monthDay < ms)
				end.set(ms, 0, et.year);
			else
				end.set(ms, 0, et.year + 1);
			end.normalize(true);
			break;
		}
		return "_time<" + end.toMillis(true);
	}

	public Time getTime() {
		return getEndTime();
	}

	public long getMillis() {
		return mTimeEnd.getTimeInMillis();
	}

	public Time getEndTime() {
		Time t = new Time();
		t.set(mTimeEnd.getTimeInMillis());
		return t;
	}

	public String getTimeText() {
		return getTimeText(mFreq);
	}

	public String getTimeText(int freq) {
		return getTimeText(mTimeEnd, freq);
	}

	public String getTimeText(Calendar c, int freq) {
		Time t = new Time();
		t.set(c.getTimeInMillis());
		return getTimeText(t, freq);
	}

	public String getTimeText(Time t, int freq) {
		String ret;
		int ms = Integer.parseInt(
				mSP.getString(Preferences.INTERVAL_MONTHLY_START, "1"));
		Time formatTime = new Time();
		switch (freq) {
		case FREQ_DAILY:
			DateFormat dateFormatDaily = DateFormat
					.getDateInstance(DateFormat.MEDIUM);
			ret = dateFormatDaily.format(new Date(t.toMillis(true)));
			break;
		case FREQ_WEEKLY:
			int wd = t.weekDay;
			int offset = (7 - wd) % 7 + 1;
			// For week 1 the year comes from the week's end, and for weeks 51 and up from its
			// Monday start. A week that spans New Year takes the year of its ISO number.
			if (t.getWeekNumber() == 1) {
				Time end = new Time();
				end.set(t.monthDay + offset, t.month, t.year);
				end.normalize(true);
				ret = android.text.format.DateFormat.format(DATE_FORMAT_YEARLY,
						end.toMillis(true)).toString();
			} else if (t.getWeekNumber() >= 51) {
				Time start = new Time();
				start.set(t.monthDay + offset - 7, t.month, t.year);
				start.normalize(true);
				ret = android.text.format.DateFormat.format(DATE_FORMAT_YEARLY,
						start.toMillis(true)).toString();
			} else {
				ret = android.text.format.DateFormat.format(DATE_FORMAT_YEARLY,
						t.toMillis(true)).toString();
			}
			ret += "-" + "W" + MoneyDroidUtil.pad(t.getWeekNumber());
			break;
		case FREQ_MONTHLY:
			// Strip the day field and its separator from the localized medium pattern
			SimpleDateFormat dateFormatMonthly = (SimpleDateFormat) DateFormat
					.getDateInstance(DateFormat.MEDIUM);
			String pattern = dateFormatMonthly.toLocalizedPattern();
			// Both indexes are taken before editing. The first edit only removes text after
			// endOfD, so startOfD stays valid. "MMM d, yyyy" becomes "MMM yyyy", and "dd.MM.yyyy"
			// becomes "MM.yyyy".
			int startOfD = pattern.indexOf("d");
			int endOfD = pattern.lastIndexOf("d");
			if (endOfD > 0 && endOfD + 1 < pattern.length()) {
				char separator = pattern.charAt(endOfD + 1);
				if (!Character.isLetterOrDigit(separator)) {
					if (pattern.length() > endOfD + 2)
						pattern = pattern.substring(0, endOfD + 1)
								+ pattern.substring(endOfD + 2,
										pattern.length());
					else
						pattern = pattern.substring(0, endOfD + 1);
				}
			}

			if (startOfD > 0) {
				char separator = pattern.charAt(startOfD - 1);
				if (!Character.isLetterOrDigit(separator)) {
					if (startOfD > 1)
						pattern = pattern.substring(0, startOfD - 1)
								+ pattern.substring(startOfD,
										pattern.length());
					else
						pattern = pattern.substring(startOfD,
								pattern.length());
				}
			}

			pattern = pattern.replace("d", "");
			pattern = pattern.trim();
			dateFormatMonthly.applyLocalizedPattern(pattern);
			// The label names the month the period starts in: with ms 25, March 10 shows February.
			if (t.monthDay >= ms)
				formatTime.set(ms, t.month, t.year);
			else
				formatTime.set(ms, t.month - 1, t.year);
			formatTime.normalize(true);
			ret = dateFormatMonthly.format(new Date(formatTime
					.toMillis(true)));
			break;
		case FREQ_QUARTERLY:
			int qtr = t.month / 3;
			if (t.month % 3 == 0 && t.monthDay < ms)
				formatTime.set(ms, qtr * 3 - 3, t.year);
			else
				formatTime.set(ms, qtr * 3, t.year);
			formatTime.normalize(true);
			ret = android.text.format.DateFormat.format(DATE_FORMAT_YEARLY,
					formatTime.toMillis(true)).toString();
			// The quarter and year come from the normalized start, so January before ms shows the
			// previous year's Q4.
			ret += "-Q" + (formatTime.month / 3 + 1);
			break;
		case FREQ_YEARLY:
			if (t.month == 0 && t.monthDay < ms)
				formatTime.set(ms, 0, t.year - 1);
			else
				formatTime.set(ms, 0, t.year);
			formatTime.normalize(true);
			ret = android.text.format.DateFormat.format(DATE_FORMAT_YEARLY,
					formatTime.toMillis(true)).toString();
			break;
		// FREQ_CUSTOM lands here, so a custom period gets a null label.
		default:
			ret = null;
		}
		return ret;
	}

	private static final CharSequence DATE_FORMAT_YEARLY = "yyyy";

	GestureDetector mGestureDetector = new GestureDetector(
			new MyGestureDetector());

	/**
	 * Only the sign of sx is used: a right-to-left fling clicks the right button and moves
	 * forward. Vertical values and coordinates have no effect.
	 */
	private void swipe(int x0, int y0, int sx, int sy) {
		if (sx > 0) {
			mButtonRight.performClick();
		} else if (sx < 0) {
			mButtonLeft.performClick();
		}
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		private static final int SWIPE_MIN_DISTANCE = 20;
		private static final int SWIPE_THRESHOLD_VELOCITY = 5;
		private int x0 = -1;
		private int y0 = -1;

		@Override
		public boolean onDown(MotionEvent e) {
			// onDown must return true for the detector to keep following the gesture and report
			// onFling.
			x0 = (int) e.getX();
			y0 = (int) e.getY();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			float dx = e2.getX() - e1.getX();
			float dy = e2.getY() - e1.getY();
			float vx = Math.abs(velocityX);
			float vy = Math.abs(velocityY);
			// Horizontal tests run first, so a diagonal fling that passes both tests counts as
			// horizontal: dx -30 with speed 100 steps forward.
			if (-dx > SWIPE_MIN_DISTANCE && vx > SWIPE_THRESHOLD_VELOCITY) {
				swipe(x0, y0, 1 /* right to left */, 0);
			} else if (dx > SWIPE_MIN_DISTANCE
					&& vx > SWIPE_THRESHOLD_VELOCITY) {
				swipe(x0, y0, -1 /* left to right */, 0);
			} else if (-dy > SWIPE_MIN_DISTANCE
					&& vy > SWIPE_THRESHOLD_VELOCITY) {
				swipe(x0, y0, 0, 1);
			} else if (dy > SWIPE_MIN_DISTANCE
					&& vy > SWIPE_THRESHOLD_VELOCITY) {
				swipe(x0, y0, 0, -1);
			}

			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

}
