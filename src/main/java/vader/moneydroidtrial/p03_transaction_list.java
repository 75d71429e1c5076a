/*
 * Shows the transactions that match the current filters as a list of cards in time order, with
 * their total, and lets one card at a time be expanded to edit it, change its mark or view its
 * photo. mTM supplies a time filter and mFM2 an account, category, currency and mark filter.
 * updateLayout joins both with mFilterAmount into one WHERE clause, queries mDB, hands the cursor
 * to the inner adapter and writes the sum back into mTM. onPause saves the filter state to
 * SharedPreferences and closes the cursor and database, and onResume reopens and restores them
 * before calling updateLayout. mHitId and mHitPos, which mark the expanded row, are shared by the
 * activity and the adapter: listeners change them and then rebind the list.
 */
package vader.moneydroidtrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;

import vader.moneydroid.FilterMachine2;
import vader.moneydroid.TimeMachine;

public class p03_transaction_list extends Activity {
	/**
	 * The values and WHERE fragment for a mass mark change are stored when a mark choice is picked
	 * in the dialog, and they are read later by the OK button of showConfirmMODialog, so they must
	 * live between those two callbacks.
	 */
	private ContentValues mArgsMO;
	private Cursor mCursor;
	private LayoutInflater mFactory;

	/**
	 * The _id of the expanded row, or -1 for none; bindView compares each row's _id with it, and
	 * it is set by the editor result, by a card click, or by updateLayout falling back to the last
	 * row.
	 */
	private long mHitId = -1;
	/**
	 * The cursor position of the expanded row, or -1 when unknown; updateLayout searches for
	 * mHitId to fill it and uses it to scroll the list.
	 */
	private int mHitPos = -1;
	/**
	 * The pixel offset from the top of the list passed to setSelectionFromTop together with
	 * mHitPos; it is set back to 0 whenever the last row is chosen as the hit.
	 */
	private int mHitViewFromTop = 0;
	/**
	 * The theme number read from preferences: 1 selects the g1_ layouts and drawables, and any
	 * other value selects the v2_ ones.
	 */
	private int mThemeId;

	private ListView mList;
	private MoneyDroidDB mDB;
	private SharedPreferences mSP;
	private String mQueryMO;

	private TimeMachine mTM;
	private TransactionListAdapter mAdapter;
	private FilterMachine2 mFM2;
	private DialogHelper2 mDialogHelper2;

	/**
	 * Used as the last AND term of the query, the SQL literal 1 is true for every row, so the
	 * amount filter drops nothing.
	 */
	private String mFilterAmount = "1"; // positive and negative
	private DateFormat mDateFormat, mDateFormatFull;
	private CharSequence mTimeFormat;

	private boolean mPrefCCYVisibility;
	private boolean mPrefMarkVisibility;
	private boolean mPrefIsSumInBaseCCY;

	private String mPhotoFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These patterns go to android.text.format.DateFormat.format for the expanded card's time
		// of day and follow the device's 24-hour setting.
		mTimeFormat = android.text.format.DateFormat.is24HourFormat(this) ? "k:mm" : "h:mm aa";
		mDateFormat = DateFormat.getDateInstance(DateFormat.LONG);
		mDateFormatFull = DateFormat.getDateInstance(DateFormat.FULL);
		mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The theme is stored as a string; parseInt throws NumberFormatException if the stored
		// text is not a whole number.
		String textThemeId = mSP.getString(Preferences.THEME_ID, "1");
		mThemeId = Integer.parseInt(textThemeId);

		// The layout must be set before any findViewById below, because the fm, tm and list ids
		// come from the chosen layout.
		switch (mThemeId) {
		case 1:
			setContentView(R.layout.g1_p03_transaction_list);
			break;
		default:
			setContentView(R.layout.v2_p03_transaction_list);
			break;
		}

		mFactory = LayoutInflater.from(this);
		mDB = new MoneyDroidDB(this);
		mFM2 = (FilterMachine2) findViewById(R.id.fm);
		mFM2.setDB(mDB);
		mDialogHelper2 = new DialogHelper2(this, mDB);
		mDialogHelper2.setOnDialogResultListener(mDHListener2);
		mTM = (TimeMachine) findViewById(R.id.tm);

		// The adapter starts with no cursor; updateLayout gives it one through changeCursor on
		// each resume and each filter change.
		mAdapter = new TransactionListAdapter(this, null);
		mList = (ListView) findViewById(android.R.id.list);
		mList.setVerticalScrollBarEnabled(true);

		// setEmptyView needs mList to be found already, and initListener needs mTM and mFM2.
		setEmptyView();
		initListener();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		// The filter state is saved here and read back in onResume; commit writes it synchronously
		// before the activity pauses.
		mSP.edit().putString(Preferences.FILTER_CCY_CODE, mFM2.getCCY())
				.putString(Preferences.FILTER_ACCT_CODE, mFM2.getAcct())
				.putString(Preferences.FILTER_CAT_CODE, mFM2.getCat())
				.putString(Preferences.FILTER_MARK_CODE, mFM2.getMark())
				.putLong(Preferences.FILTER_END_TIME, mTM.getTime().toMillis(true))
				.putInt(Preferences.FILTER_FREQ, mTM.getFreq()).commit();

		// The cursor is closed and set to null before the database closes; onResume opens the
		// database again and updateLayout builds a new cursor.
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}

		// Any exception thrown by close is ignored, so onPause still reaches super.onPause.
		if (mDB != null) {
			try {
				mDB.close();
			} catch (Exception e) {
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Reopens the database closed in onPause, before any query below runs.
		mDB.open();
		// Display preferences are read again on every resume, so a changed value applies the next
		// time the list is shown.
		mPrefCCYVisibility = mSP.getBoolean(Preferences.CCY_VISIBILITY, true);
		mPrefMarkVisibility = mSP.getBoolean(Preferences.MARK_VISIBILITY, false);
		mPrefIsSumInBaseCCY = mSP.getBoolean(Preferences.IS_SUM_IN_BASE_CCY, false);

		// Decodes the codes written by onPause; on the first run the keys are absent and null is
		// passed to the decoders.
		String[] ccy = FilterMachine2.decodeString(mSP.getString(Preferences.FILTER_CCY_CODE, null));
		Long[] acctId = FilterMachine2.decodeLong(mSP.getString(Preferences.FILTER_ACCT_CODE, null));
		Long[] catId = FilterMachine2.decodeLong(mSP.getString(Preferences.FILTER_CAT_CODE, null));
		Long[] markId = FilterMachine2.decodeLong(mSP.getString(Preferences.FILTER_MARK_CODE, null));

		mTM.updateVisibility();
		mFM2.updatePref();
		// With mark visibility on, the filter's reset button opens the mark mass-operation dialog;
		// with it off, the listener is cleared.
		if (mPrefMarkVisibility) {
			mFM2.setOnResetClickListener(new FilterMachine2.OnResetClickListener() {
				@Override
				public void OnResetClick() {
					Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_MARK_MASS_OPERATION, null, null, 0, false);
					d.show();
				}
			});
		} else {
			mFM2.setOnResetClickListener(null);
		}

		// When nothing is saved, the time stays at mTM's current value and the frequency at
		// TimeMachine.DEFAULT_FREQ.
		long tmTime = mSP.getLong(Preferences.FILTER_END_TIME, mTM.getMillis());
		int tmFreq = mSP.getInt(Preferences.FILTER_FREQ, TimeMachine.DEFAULT_FREQ);

		// Restores the filter and period before updateLayout, so the first query uses the saved
		// state.
		mFM2.setData(ccy, acctId, catId, markId);
		mTM.setTime(tmTime);
		mTM.setFreq(tmFreq);

		updateLayout();
		super.onResume();
	}

	/**
	 * Rebuilds the list from the current filters: it queries, locates the hit row, replaces the
	 * cursor and footer, scrolls, and recomputes the total.
	 */
	private void updateLayout() {
		// With a time fragment T and a filter fragment F, the clause becomes "T AND F AND 1".
		String queryFilter = mTM.getFilter() + " AND " + mFM2.getFilter() + " AND " + mFilterAmount;

		// Listeners can call this outside onResume, so the database is opened here if it is
		// closed.
		if (!mDB.isOpen()) {
			mDB.open();
		}

		mCursor = mDB.selectTransaction(queryFilter, "_time");

		// Scans every row for mHitId and records its position, then rewinds to the first row. If
		// the id is not found, mHitPos keeps the value it already had.
		if (mCursor != null) {
			mCursor.moveToFirst();
			for (int i = 0; i < mCursor.getCount(); i++) {
				long id = mCursor.getLong(mCursor.getColumnIndex("_id"));
				if (id == mHitId) {
					mHitPos = mCursor.getPosition();
					break;
				}
				mCursor.moveToNext();
			}
			mCursor.moveToFirst();
		}

		// changeCursor closes the previous cursor, so cursors from earlier queries are released
		// here.
		mAdapter.changeCursor(mCursor);

		// The footer is rebuilt and added before setAdapter, which older Android versions require
		// for footer views.
		resetFooter();
		mList.setAdapter(mAdapter);

		// When there is no hit, the last data row is expanded; for example, with 5 rows mHitPos
		// becomes 4 and mHitId becomes that row's id. getCount here counts cursor rows only, not
		// the footer.
		if (mHitPos < 0) {
			mHitViewFromTop = 0;
			mHitPos = mAdapter.getCount() - 1;
			mHitId = mAdapter.getItemId(mHitPos);
			mList.setSelectionFromTop(mHitPos, mHitViewFromTop);
		} else {
			mList.setSelectionFromTop(mHitPos, mHitViewFromTop);
		}

		// A single-currency filter without the base-currency preference sums in that currency.
		// Otherwise the sum is taken in the base currency. Amounts are stored in hundredths, so a
		// sum of 12345 shows as 123.45.
		String baseCCY = mDB.getBaseCCY();
		double amount;
		if (!mPrefIsSumInBaseCCY && mFM2.isFilterOneCCY()) {
			amount = (double) mDB.getSum(queryFilter) / 100.0;
			mTM.setCCYText(mFM2.getCCYText(baseCCY));
		} else {
			amount = (double) mDB.getSum(queryFilter, baseCCY) / 100.0;
			mTM.setCCYText(baseCCY);
		}

		mTM.setAmountText(MoneyDroidUtil.getNumText(amount), MoneyDroidUtil.getNumColor(this, amount, mThemeId));
	}

	/**
	 * The empty view from the layout shows add text and, when clicked, opens the editor in the
	 * same way as the footer.
	 */
	private void setEmptyView() {
		ViewGroup emptyView;
		TextView textAdd, subTextAdd;
		emptyView = (ViewGroup) this.findViewById(android.R.id.empty);
		textAdd = (TextView) emptyView.findViewById(R.id.tvText);
		subTextAdd = (TextView) emptyView.findViewById(R.id.tvSubText);
		emptyView.setOnClickListener(mAddOnClickListener);
		textAdd.setText(R.string.list_text_empty);
		subTextAdd.setText(R.string.tran_list_sub_add);
		mList.setEmptyView(emptyView);
	}

	/**
	 * The current footer is kept so resetFooter can remove it before adding a new one; otherwise
	 * each updateLayout would add another footer.
	 */
	ViewGroup mFooter;

	private void resetFooter() {
		if (mFooter != null) {
			mList.removeFooterView(mFooter);
		}
		TextView textAdd, subTextAdd;
		switch (mThemeId) {
		case 1:
			mFooter = (ViewGroup) mFactory.inflate(R.layout.g1_item_add, null);
			break;
		default:
			mFooter = (ViewGroup) mFactory.inflate(R.layout.v2_item_add, null);
			break;
		}

		textAdd = (TextView) mFooter.findViewById(R.id.tvText);
		subTextAdd = (TextView) mFooter.findViewById(R.id.tvSubText);
		mFooter.setOnClickListener(mAddOnClickListener);
		textAdd.setText(R.string.tran_list_text_add);
		subTextAdd.setText(R.string.tran_list_sub_add);
		mList.addFooterView(mFooter);
	}

	/**
	 * Shared by the empty view and the footer; request code 0 with no _id extra opens the editor
	 * for a new transaction.
	 */
	private View.OnClickListener mAddOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent iEditor = new Intent(v.getContext(), p02_transaction_editor.class);
			startActivityForResult(iEditor, 0);
		}
	};

	/**
	 * Request 0 is an add and request 1 is an edit, and the returned _id becomes the expanded row.
	 * onActivityResult runs before onResume, so the updateLayout in onResume finds that id's
	 * position and scrolls to it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && (requestCode == 0 || requestCode == 1)) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					mHitId = extras.getLong("_id", -1);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initListener() {
		mTM.setOnPeriodChangedListener(new TimeMachine.OnPeriodChangedListener() {
			@Override
			public void OnPeriodChanged(TimeMachine tm, Time st, Time et, int freq) {
				// The old position belongs to the previous period, so it is cleared; mHitId stays,
				// and if that row is outside the new period the last row is expanded.
				mHitPos = -1;
				updateLayout();
			}
		});

		mTM.setOnTimeClickListener(new TimeMachine.OnTimeClickListener() {
			@Override
			public void OnTimeClick() {
				// built anew, so the picker shows the current date
				removeDialog(10);
				// showDialog(10) leads to onCreateDialog(10), which builds the date picker.
				showDialog(10);
			}
		});

		mTM.setOnFreqClickListener(new TimeMachine.OnFreqClickListener() {
			@Override
			public void OnFreqClick() {
				// The current frequency is passed as the preselected id; the choice comes back
				// through mDHListener2 as DIALOG_FREQ.
				Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_FREQ,
						new Long[] { new Long(mTM.getFreq()) }, null, 0, false);
				d.show();
			}
		});

		mFM2.setOnFilterChangedListener(new FilterMachine2.OnFilterChangedListener() {
			@Override
			public void OnFilterChanged(FilterMachine2 fm) {
				updateLayout();
			}
		});

		mFM2.setOnFilterResetListener(new FilterMachine2.OnFilterResetListener() {
			@Override
			public void OnFilterReset(FilterMachine2 fm) {
				// A filter reset also resets the period before the list is rebuilt.
				mTM.reset();
				updateLayout();
			}
		});
	}

	/**
	 * Receives the results of both dialogs built by mDialogHelper2: frequency and mark mass
	 * operation.
	 */
	private DialogHelper2.onDialogResultListener mDHListener2 = new DialogHelper2.onDialogResultListener() {
		@Override
		public void onDialogResult(Dialog dialog, int type, String[] text, Long[] id, boolean checkAll) {
			switch (type) {
			case DialogHelper2.DIALOG_FREQ: // frequency
				// A null id, meaning nothing was chosen, falls back to the default frequency.
				if (id != null) {
					mTM.setFreq(id[0].intValue());
				} else {
					mTM.setFreq(TimeMachine.DEFAULT_FREQ);
				}
				updateLayout();
				break;

			case DialogHelper2.DIALOG_MARK_MASS_OPERATION: // mark
				mArgsMO = new ContentValues();
				// The mass-change query reuses the time and filter parts without the amount term.
				// Each case below adds a condition on the source mark and stores the target mark.
				// For case 0, rows with _ext=0 get _ext=1 once OK is pressed, and nothing changes
				// before that.
				mQueryMO = mTM.getFilter() + " AND " + mFM2.getFilter();
				if (id != null) {
					switch (id[0].intValue()) {
					case 0: // u to c
						mArgsMO.put("_ext", 1);
						String qLocal = "_ext=0";
						mQueryMO += " AND " + qLocal;
						showConfirmMODialog(getResources().getText(R.string.dialog_title_u_to_c));
						break;
					case 1: // c to r
						mArgsMO.put("_ext", 2);
						qLocal = "_ext=1";
						mQueryMO += " AND " + qLocal;
						showConfirmMODialog(getResources().getText(R.string.dialog_title_c_to_r));
						break;
					case 2: // c to u
						mArgsMO.put("_ext", 0);
						qLocal = "_ext=1";
						mQueryMO += " AND " + qLocal;
						showConfirmMODialog(getResources().getText(R.string.dialog_title_c_to_u));
						break;
					case 3: // r to c
						mArgsMO.put("_ext", 1);
						qLocal = "_ext=2";
						mQueryMO += " AND " + qLocal;
						showConfirmMODialog(getResources().getText(R.string.dialog_title_r_to_c));
						break;
					// Choice -1 resets the filters instead of changing marks.
					case -1: // reset
						mFM2.resetToDefault();
						updateLayout();
						break;
					}
				}
				break;
			}
		}
	};

	/**
	 * Asks for confirmation with the given title as the message. OK applies mArgsMO to the rows
	 * matching mQueryMO; Cancel changes nothing, and the next mark choice overwrites the stored
	 * values.
	 */
	private void showConfirmMODialog(CharSequence title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(title);
		builder.setPositiveButton(getResources().getText(R.string._button_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Runs the update with the query and values stored when the mark choice was made,
				// on the rows that the list's join finds, since the currency filter names a_ccy.
				mDB.update("transcations", "_id IN (SELECT _id FROM transcations LEFT OUTER JOIN accounts"
						+ " ON acct_id=a_id WHERE " + mQueryMO + ")", mArgsMO);
				// Rebuilds the list so the new marks and the sum appear.
				updateLayout();
			}
		});
		builder.setNegativeButton(getResources().getText(R.string._button_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog;
		switch (dialogId) {
		case 10: // date picker
			Time t = mTM.getTime();
			dialog = new DatePickerDialog(this, mDateSetListener, t.year, t.month, t.monthDay);
			break;

		default:
			dialog = super.onCreateDialog(dialogId);
			break;
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Time t = mTM.getTime();
			// Keeps the time of day and replaces only the date: a time of 14:30:05 stays 14:30:05
			// on the picked day.
			t.set(t.second, t.minute, t.hour, dayOfMonth, monthOfYear, year);
			mTM.setTime(t);
			updateLayout();
		}
	};

	/**
	 * Draws each row as either a collapsed card or, for mHitId, an expanded card, with a date
	 * header above the first row of each day, and reads the activity's fields and preferences
	 * directly.
	 */
	private class TransactionListAdapter extends CursorAdapter {
		private Context mContext;

		final int mScreenWidth;
		final float mDeviceScale;
		/**
		 * One animation set is shared by every photo view and is built once in initAnimation.
		 */
		private AnimationSet mAnimationSet;

		public TransactionListAdapter(Context context, Cursor c) {
			// Passes autoRequery as true to the three-argument constructor.
			this(context, c, true);
		}

		public TransactionListAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			mContext = context;
			mDeviceScale = mContext.getResources().getDisplayMetrics().density;
			mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
			initAnimation();
		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {
			View ret;
			switch (mThemeId) {
			case 1:
				ret = mFactory.inflate(R.layout.g1_transaction_card, parent, false);
				break;

			default:
				ret = mFactory.inflate(R.layout.v2_transaction_card, parent, false);
				break;
			}
			return ret;
		}

		/**
		 * Mark codes 1, 2 and 3 become C, R and O; 0 and any other value become U.
		 */
		private String getMarkString(int id) {
			String s;
			switch (id) {
			case 1:
				s = "C";
				break;
			case 2:
				s = "R";
				break;
			case 3:
				s = "O";
				break;
			default:
				s = "U";
				break;
			}
			return s;
		}

		@Override
		public void bindView(View view, Context context, Cursor c) {
			long id = c.getLong(c.getColumnIndexOrThrow("_id"));
			long time = c.getLong(c.getColumnIndexOrThrow("_time"));
			String cat = c.getString(c.getColumnIndexOrThrow("c_name"));
			int color = c.getInt(c.getColumnIndexOrThrow("c_color"));
			color = MoneyDroidUtil.colorModifier(color);
			int markId = c.getInt(c.getColumnIndexOrThrow("_ext"));
			String ccy = c.getString(c.getColumnIndexOrThrow("a_ccy"));
			String acct = c.getString(c.getColumnIndexOrThrow("a_name"));
			String name = c.getString(c.getColumnIndexOrThrow("_name"));
			String comment = c.getString(c.getColumnIndexOrThrow("_comment"));
			String photoFilePath = c.getString(c.getColumnIndexOrThrow("_photo_file_path"));
			// Amounts are stored in hundredths, so 1999 becomes 19.99.
			double amount = (double) c.getLong(c.getColumnIndexOrThrow("_amount")) / 100.0;

			// a date header is shown when this row starts a new day
			Time t = new Time();
			boolean isNewDate = false;
			if (c.isFirst()) {
				isNewDate = true;
			} else {
				// Steps back to read the previous row's time. If this row's time is at or past the
				// daily interval end that mTM computes for the previous row, a header is shown.
				c.moveToPrevious();
				long preTimeMillis = c.getLong(c.getColumnIndexOrThrow("_time"));
				t.set(preTimeMillis);
				Time preDateEnd = mTM.getIntervalEnd(t, TimeMachine.FREQ_DAILY);
				if (time >= preDateEnd.toMillis(true)) {
					isNewDate = true;
				}
				// Moves back to the bound row, so that getPosition and any later reads refer to
				// this row.
				c.moveToNext();
			}

			if (isNewDate) {
				RelativeLayout bgCardDate = (RelativeLayout) view.findViewById(R.id.bgCardDate);
				bgCardDate.setVisibility(View.VISIBLE);
				TextView textTime = (TextView) bgCardDate.findViewById(R.id.textTime);
				textTime.setText(mDateFormatFull.format(new Date(time)));
				t.set(time);
				// Time.weekDay counts 0 as Sunday, so 1 to 5 are Monday to Friday and get one
				// background, while Saturday and Sunday get the red one.
				if (t.weekDay >= 1 && t.weekDay <= 5) {
					textTime.setBackgroundResource(R.drawable.v2_ic_bg_main_reverse);
				} else {
					textTime.setBackgroundResource(R.drawable.v2_ic_bg_main_red);
				}
			} else {
				RelativeLayout bgCardDate = (RelativeLayout) view.findViewById(R.id.bgCardDate);
				bgCardDate.setVisibility(View.GONE);
			}

			// transaction card
			if (mHitId != id) {
				RelativeLayout bgCard = (RelativeLayout) view.findViewById(R.id.bgCard);
				bgCard.setVisibility(View.VISIBLE);
				RelativeLayout bgCardExp = (RelativeLayout) view.findViewById(R.id.bgCardExp);
				bgCardExp.setVisibility(View.GONE);

				TextView textTime = (TextView) bgCard.findViewById(R.id.textTime);
				TextView textCat = (TextView) bgCard.findViewById(R.id.textCat);
				TextView textMark = (TextView) bgCard.findViewById(R.id.textMark);
				TextView textCCY = (TextView) bgCard.findViewById(R.id.textCCY);
				TextView textName = (TextView) bgCard.findViewById(R.id.textName);
				TextView textAmount = (TextView) bgCard.findViewById(R.id.textAmount);
				ImageView imageHBar = (ImageView) bgCard.findViewById(R.id.imageHBar);

				if (mPrefCCYVisibility) {
					textCCY.setVisibility(View.VISIBLE);
					textCCY.setText(ccy);
				} else {
					// INVISIBLE keeps the currency's space in the layout, so the other fields stay
					// in place; GONE below removes the mark's space.
					textCCY.setVisibility(View.INVISIBLE);
				}

				if (mPrefMarkVisibility) {
					textMark.setVisibility(View.VISIBLE);
					textMark.setText(getMarkString(markId));
				} else {
					textMark.setVisibility(View.GONE);
				}

				// LightingColorFilter multiplies by white, which leaves the pixels unchanged, and
				// then adds the category colour, tinting the bar.
				imageHBar.setColorFilter(new LightingColorFilter(0xffffffff, color));
				textTime.setText(mDateFormat.format(new Date(time)));
				textCat.setText(cat);
				textName.setText(name);
				MoneyDroidUtil.setNumText(context, textAmount, amount, mThemeId);

				// The position tag is read by mExpCardOnClickListener to know which row was
				// clicked.
				bgCard.setTag(new Integer(c.getPosition()));
				bgCard.setOnClickListener(mExpCardOnClickListener);
			}
			// Expand transaction card
			else {
				// Refreshes the expanded row's position each time it is bound, so it stays correct
				// after requery or scrolling.
				mHitPos = c.getPosition();

				RelativeLayout bgCard = (RelativeLayout) view.findViewById(R.id.bgCard);
				bgCard.setVisibility(View.GONE);
				RelativeLayout bgCardExp = (RelativeLayout) view.findViewById(R.id.bgCardExp);
				bgCardExp.setVisibility(View.VISIBLE);

				TextView textDate = (TextView) bgCardExp.findViewById(R.id.textDate);
				TextView textTime = (TextView) bgCardExp.findViewById(R.id.textTime);

				ImageView imageHBar = (ImageView) bgCardExp.findViewById(R.id.imageHBar);
				ImageView imageHBar2 = (ImageView) bgCardExp.findViewById(R.id.imageHBar2);
				TextView textAcct = (TextView) bgCardExp.findViewById(R.id.textAcct);
				TextView textCCY = (TextView) bgCardExp.findViewById(R.id.textCCY);
				TextView textCat = (TextView) bgCardExp.findViewById(R.id.textCat);
				TextView textMark = (TextView) bgCardExp.findViewById(R.id.textMark);

				TextView textName = (TextView) bgCardExp.findViewById(R.id.textName);
				TextView textAmount = (TextView) bgCardExp.findViewById(R.id.textAmount);
				TextView textComment = (TextView) bgCardExp.findViewById(R.id.textComment);
				ImageView imagePhoto = (ImageView) bgCardExp.findViewById(R.id.imagePhoto);

				ImageButton buttonClose = (ImageButton) bgCardExp.findViewById(R.id.btAction);
				ImageButton buttonMark = (ImageButton) bgCardExp.findViewById(R.id.btMark);
				LinearLayout llMark = (LinearLayout) bgCardExp.findViewById(R.id.llMark);
				ImageButton buttonEdit = (ImageButton) bgCardExp.findViewById(R.id.btEdit);

				if (mPrefCCYVisibility) {
					textCCY.setVisibility(View.VISIBLE);
					textCCY.setText(ccy);
				} else {
					textCCY.setVisibility(View.INVISIBLE);
				}

				// The mark chooser starts hidden on every bind and is opened by buttonMark.
				llMark.setVisibility(View.GONE);
				if (mPrefMarkVisibility) {
					textMark.setVisibility(View.VISIBLE);
					buttonMark.setVisibility(View.VISIBLE);
					textMark.setText(getMarkString(markId));
					updateMarkIcon(buttonMark, markId);
					// Each mark button carries the chooser layout as its tag, so its listener can
					// show or hide it without a lookup.
					buttonMark.setTag(llMark);
					buttonMark.setOnClickListener(mMarkCardOnClickListener);
					ImageButton buttonMarkU = (ImageButton) llMark.findViewById(R.id.btMarkU);
					ImageButton buttonMarkC = (ImageButton) llMark.findViewById(R.id.btMarkC);
					ImageButton buttonMarkR = (ImageButton) llMark.findViewById(R.id.btMarkR);
					// Highlights the current mark; code 3 matches no case and leaves the
					// backgrounds as they are.
					switch (markId) {
					case 0:
						buttonMarkU.setBackgroundResource(R.drawable.g1_text_bg_focused);
						buttonMarkC.setBackgroundResource(R.drawable.g1_text_bg);
						buttonMarkR.setBackgroundResource(R.drawable.g1_text_bg);
						break;

					case 1:
						buttonMarkU.setBackgroundResource(R.drawable.g1_text_bg);
						buttonMarkC.setBackgroundResource(R.drawable.g1_text_bg_focused);
						buttonMarkR.setBackgroundResource(R.drawable.g1_text_bg);
						break;

					case 2:
						buttonMarkU.setBackgroundResource(R.drawable.g1_text_bg);
						buttonMarkC.setBackgroundResource(R.drawable.g1_text_bg);
						buttonMarkR.setBackgroundResource(R.drawable.g1_text_bg_focused);
						break;
					}
					buttonMarkU.setTag(llMark);
					buttonMarkC.setTag(llMark);
					buttonMarkR.setTag(llMark);

					buttonMarkU.setOnClickListener(mMarkUOnClickListener);
					buttonMarkR.setOnClickListener(mMarkROnClickListener);
					buttonMarkC.setOnClickListener(mMarkCOnClickListener);
				} else {
					textMark.setVisibility(View.GONE);
					buttonMark.setVisibility(View.GONE);
				}

				imageHBar.setColorFilter(new LightingColorFilter(0xffffffff, color));
				imageHBar2.setColorFilter(new LightingColorFilter(0xffffffff, color));
				textDate.setText(mDateFormat.format(new Date(time)));
				textTime.setText(android.text.format.DateFormat.format(mTimeFormat, time));
				textAcct.setText(acct);
				textCat.setText(cat);
				textName.setText(name);
				MoneyDroidUtil.setNumText(context, textAmount, amount, mThemeId);
				textComment.setText(comment);

				// List views are recycled, so the image is cleared first; otherwise a photo from
				// another row could remain.
				imagePhoto.setImageBitmap(null);
				if (photoFilePath != null && !photoFilePath.equals("")) {
					File photoFile = new File(photoFilePath);
					if (photoFile.exists() && !photoFile.isDirectory()) {
						try {
							BitmapFactory.Options options = new BitmapFactory.Options();
							// The sample size from MoneyDroidUtil shrinks the decoded bitmap to
							// fit the image view.
							options.inSampleSize = MoneyDroidUtil.getFitSampleSize(photoFilePath, imagePhoto, 100,
									16);
							options.inPurgeable = true;
							InputStream is = new FileInputStream(photoFilePath);

							Bitmap bmImage = BitmapFactory.decodeStream(is, null, options);
							is.close();
							// Draws the decoded image into a new bitmap with rounded corners of
							// radius 12, then recycles the decoded one, which is no longer needed.
							Bitmap bm = MoneyDroidUtil.drawRoundRectBitmap(options.outWidth, options.outHeight, 12.0f,
									bmImage);
							bmImage.recycle();

							imagePhoto.setImageBitmap(bm);
							// Stored on the activity for startPhotoPreview; whichever expanded
							// card was bound last sets the path.
							mPhotoFilePath = photoFilePath;
							imagePhoto.setVisibility(View.VISIBLE);
							imagePhoto.setOnClickListener(mImagePhotoOnClickListener);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// The edit button and a click on the card body both open the editor for mHitId.
				buttonClose.setOnClickListener(mCloseCardOnClickListener);
				buttonEdit.setOnClickListener(mEditCardOnClickListener);
				bgCardExp.setOnClickListener(mEditCardOnClickListener);
			}
		}

		/**
		 * Expands the clicked card: it records its position and id, scrolls to it, and rebinds so
		 * bindView draws it expanded.
		 */
		private View.OnClickListener mExpCardOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = ((Integer) v.getTag()).intValue();
				mHitPos = pos;
				mHitId = mAdapter.getItemId(pos);
				mList.setSelection(mHitPos);
				mAdapter.notifyDataSetChanged();
			}
		};

		private View.OnClickListener mMarkCardOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout ll = (LinearLayout) v.getTag();
				ll.setVisibility(View.VISIBLE);
			}
		};

		/**
		 * The U, R and C listeners set _ext on the expanded row only, to 0, 2 or 1. Each hides the
		 * chooser and requeries so bindView reads the new mark.
		 */
		private View.OnClickListener mMarkUOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentValues args = new ContentValues();
				args.put("_ext", 0);
				mDB.update("transcations", mHitId, args);
				LinearLayout ll = (LinearLayout) v.getTag();
				ll.setVisibility(View.GONE);
				mAdapter.getCursor().requery();
				mAdapter.notifyDataSetChanged();
			}
		};

		private View.OnClickListener mMarkROnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentValues args = new ContentValues();
				args.put("_ext", 2);
				mDB.update("transcations", mHitId, args);
				LinearLayout ll = (LinearLayout) v.getTag();
				ll.setVisibility(View.GONE);
				mAdapter.getCursor().requery();
				mAdapter.notifyDataSetChanged();
			}
		};

		private View.OnClickListener mMarkCOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentValues args = new ContentValues();
				args.put("_ext", 1);
				mDB.update("transcations", mHitId, args);
				LinearLayout ll = (LinearLayout) v.getTag();
				ll.setVisibility(View.GONE);
				mAdapter.getCursor().requery();
				mAdapter.notifyDataSetChanged();
			}
		};

		/**
		 * Request code 1 marks an edit; onActivityResult takes the returned _id as the new hit.
		 */
		private View.OnClickListener mEditCardOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, p02_transaction_editor.class);
				intent.putExtra("_id", mHitId);
				startActivityForResult(intent, 1);
			}
		};

		/**
		 * With both hit fields at -1, no row matches in bindView, so every card shows collapsed
		 * until the next updateLayout picks a default.
		 */
		private View.OnClickListener mCloseCardOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHitPos = -1;
				mHitId = -1;
				mAdapter.notifyDataSetChanged();
			}
		};

		private View.OnClickListener mImagePhotoOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The zoom animation plays first, and its end listener opens the preview.
				v.startAnimation(mAnimationSet);
			}
		};

		/**
		 * Picks the mark icon by theme and mark code: 1, 2 and 3 get the c, r and v icons, and
		 * anything else gets u.
		 */
		private void updateMarkIcon(ImageButton ib, int mid) {
			switch (mThemeId) {
			case 1:
				switch (mid) {
				case 1:
					ib.setImageResource(R.drawable.g1_btn_markc);
					break;

				case 2:
					ib.setImageResource(R.drawable.g1_btn_markr);
					break;

				case 3:
					ib.setImageResource(R.drawable.g1_btn_markv);
					break;

				default:
					ib.setImageResource(R.drawable.g1_btn_marku);
					break;
				}
				break;

			default:
				switch (mid) {
				case 1:
					ib.setImageResource(R.drawable.v2_btn_markc);
					break;

				case 2:
					ib.setImageResource(R.drawable.v2_btn_markr);
					break;

				case 3:
					ib.setImageResource(R.drawable.v2_btn_markv);
					break;

				default:
					ib.setImageResource(R.drawable.v2_btn_marku);
					break;
				}
				break;
			}
		}

		private void initAnimation() {
			mAnimationSet = new AnimationSet(true);
			// Scales 16 times around the view's centre while shifting 3 pixels left and 3 pixels
			// down, all over 500 ms.
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 16.0f, 1.0f, 16.0f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.ABSOLUTE, -3.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 3.0f);
			mAnimationSet.addAnimation(translateAnimation);
			mAnimationSet.addAnimation(scaleAnimation);
			mAnimationSet.setDuration(500);
			mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					startPhotoPreview();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
		}

		private void startPhotoPreview() {
			Intent iPhotoView = new Intent(mContext, p16_photo_view.class);
			// Opens the photo viewer with the path stored in mPhotoFilePath.
			iPhotoView.putExtra("PHOTO_FILE_PATH", mPhotoFilePath);
			startActivity(iPhotoView);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Opening the options menu starts an overlay activity that receives this activity's intent
		// as a URI; the real menu is left to super.
		Intent i = new Intent(this, p19_overlay_menu.class);
		i.putExtra("INTENT_URI", this.getIntent().toUri(0));
		startActivity(i);
		return super.onPrepareOptionsMenu(menu);
	}
}
