/*
 * Shows the selected period's income and expenses side by side, broken down by category:
 * non-negative amounts go in the left column and negative ones in the right. onResume opens the
 * database, restores the saved filter and period into the FilterMachine2 and TimeMachine views,
 * and then calls updateLayout. onPause writes that state back to shared preferences and closes the
 * database, so the same filter is shown on the next visit. updateLayout builds one SQL condition
 * from both views, reads the category groups and the per-category sums, and fills each column with
 * a total row followed by one row per category. The period, filter, frequency-dialog and
 * date-picker callbacks each end by calling updateLayout.
 */
package vader.moneydroidtrial;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import vader.moneydroid.FilterMachine2;
import vader.moneydroid.TimeMachine;

public class p13_income_expense extends Activity {

	LayoutInflater mFactory;

	private LinearLayout mListContainerLeft;
	private LinearLayout mListContainerRight;
	private MoneyDroidDB mDB;
	private FilterMachine2 mFM2;
	private TimeMachine mTM;
	private SharedPreferences mSP;
	private DialogHelper2 mDialogHelper2;

	private int mThemeId;
	private int mDefaultColor;
	/**
	 * Read again on every onResume. When true, sums are converted to the base currency even if the
	 * filter selects a single currency.
	 */
	private boolean mPrefIsSumInBaseCCY;
	
	/**
	 * Rebuilt on each updateLayout with one map per income category, keyed c_name, cat_id and
	 * c_color, in the order the query returned them.
	 */
	private ArrayList<HashMap<String, Object>> mListItemL;
	private ArrayList<HashMap<String, Object>> mListItemR;
	private String mBaseCCY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get Resource
		mDefaultColor = this.getResources().getColor(R.color.text_main);

		// Get Preferences
		mSP = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		// The theme id is stored as a string. "1" selects the g1 layouts and any other number
		// selects the v2 layouts, here and in updateLayout.
		String textThemeId = mSP.getString(Preferences.THEME_ID, "1");
		mThemeId = Integer.parseInt(textThemeId);

		// Initial View
		switch (mThemeId) {
		case 1:
			setContentView(R.layout.g1_p13_income_expense);
			break;
		default:
			setContentView(R.layout.v2_p13_income_expense);
			break;
		}

		// Initial View
		mFactory = LayoutInflater.from(this);
		mListContainerLeft = (LinearLayout) findViewById(R.id.llListLeft);
		mListContainerRight = (LinearLayout) findViewById(R.id.llListRight);

		// Initial DB and Filter Machine
		mDB = new MoneyDroidDB(this);
		// FilterMachine2 is a view inside the inflated layout, so this lookup must come after
		// setContentView. It is given the database before any filter is read from it.
		mFM2 = (FilterMachine2) findViewById(R.id.fm);
		mFM2.setDB(mDB);

		// Init Dialog Helper
		mDialogHelper2 = new DialogHelper2(p13_income_expense.this, mDB);
		// The frequency dialog opened from OnFreqClick returns its choice through mDHListener2.
		mDialogHelper2.setOnDialogResultListener(mDHListener2);

		// Init Time Machine
		mTM = (TimeMachine) findViewById(R.id.tm);
		
		// Initial Listener
		initListener();
	}

	/**
	 * Persists the four filter codes and the period's end time and frequency so that onResume can
	 * restore them. The commit runs before the database is closed.
	 */
	@Override
	protected void onPause() {
		// Save Preferences for Time Machine
		mSP.edit()
		.putString(Preferences.FILTER_CCY_CODE, mFM2.getCCY())
		.putString(Preferences.FILTER_ACCT_CODE, mFM2.getAcct())
		.putString(Preferences.FILTER_CAT_CODE, mFM2.getCat())
		.putString(Preferences.FILTER_MARK_CODE, mFM2.getMark())
		.putLong(Preferences.FILTER_END_TIME, mTM.getTime().toMillis(true))
		.putInt(Preferences.FILTER_FREQ, mTM.getFreq())
		.commit();
		
		// Close DB
		if (mDB != null) {
			// Any failure while closing is ignored, so super.onPause is still reached.
			try {
				mDB.close();
			} catch (Exception e) {
			}
		}
		super.onPause();
	}

	/**
	 * The database is reopened here because onPause closed it.
	 */
	@Override
	protected void onResume() {
		
		// Initial DB
		mDB.open();
		
		// Get Preferences
		mPrefIsSumInBaseCCY = mSP.getBoolean(Preferences.IS_SUM_IN_BASE_CCY,
				false);

		// Read Filter Data
		String[] ccy = FilterMachine2.decodeString(mSP.getString(Preferences.FILTER_CCY_CODE, null));
		// The account, category and mark filters are stored as encoded strings and decoded into id
		// arrays. A null string is passed on when nothing has been saved yet.
		Long[] acctId = FilterMachine2.decodeLong(mSP.getString(Preferences.FILTER_ACCT_CODE, null));
		Long[] catId = FilterMachine2.decodeLong(mSP.getString(Preferences.FILTER_CAT_CODE, null));
		Long[] markId = FilterMachine2.decodeLong(mSP.getString(Preferences.FILTER_MARK_CODE, null));

		// Update Filter State
		mTM.updateVisibility();
		mFM2.updateVisibility();

		// Init Filter
		long tmTime = mSP.getLong(Preferences.FILTER_END_TIME, mTM.getMillis());
		int tmFreq = mSP.getInt(Preferences.FILTER_FREQ, TimeMachine.DEFAULT_FREQ);
		
		// Set Filter State
		mFM2.setData(ccy, acctId, catId, markId);
		mTM.setTime(tmTime);
		mTM.setFreq(tmFreq);
		
		// Update Layout
		updateLayout();
		
		// End
		super.onResume();
	}

	/**
	 * Rebuilds both columns from scratch. It reopens the database itself when it finds it closed.
	 */
	private void updateLayout() {
		
		// Check DB is opened
		if ( !mDB.isOpen()) {
			mDB.open();
		}

		// Initial some properties
		mListItemL = new ArrayList<HashMap<String, Object>>();
		mListItemR = new ArrayList<HashMap<String, Object>>();
		// For example, a filter condition A and a period condition B give the left column "A AND B
		// AND _amount>=0". Zero amounts therefore count as income.
		String filterGlobal = mFM2.getFilter() + " AND " + mTM.getFilter();
		String filterLeft = filterGlobal + " AND " + "_amount" + ">=0";
		String filterRight = filterGlobal + " AND " + "_amount" + "<0";
		mBaseCCY = mDB.getBaseCCY();
		// Raw amounts are summed only when the filter narrows the data to one currency and
		// base-currency sums are off. In every other case the base currency is passed along so
		// that mixed currencies are converted.
		boolean isOneCCY = (mFM2.isFilterOneCCY() && !mPrefIsSumInBaseCCY) ? true : false;

		// Query Category with CAT_GROUP mode
		Cursor c_Cat;
		int i, iCatCount;
		
		
		// Fill Left income in list
		if (isOneCCY) {
			c_Cat = mDB.getSumByCatGroup(filterLeft, "sum_amount" + " DESC");
		} else {
			c_Cat = mDB.getSumByCatGroup(filterLeft, "sum_amount" + " DESC", mBaseCCY);
		}
		// A null cursor yields -1, so the loop body never runs.
		iCatCount = (c_Cat != null) ? c_Cat.getCount() : -1;
		for (i = 0; i < iCatCount; i++) {
			HashMap<String, Object> map;
			map = new HashMap<String, Object>();
			int color = c_Cat.getInt(c_Cat.getColumnIndexOrThrow("c_color"));
			map.put("c_name", c_Cat.getString(c_Cat.getColumnIndexOrThrow("c_name")));
			map.put("cat_id", c_Cat.getLong(c_Cat.getColumnIndexOrThrow("cat_id")));
			map.put("c_color", color);
			mListItemL.add(map);
			c_Cat.moveToNext();
		}
		if (c_Cat != null)
			c_Cat.close();
		
		// Fill Right expenditure in list
		if (isOneCCY) {
			// Expense sums are negative, so ascending order puts the largest expense first: -50
			// comes before -10.
			c_Cat = mDB.getSumByCatGroup(filterRight, "sum_amount" + " ASC");
		} else {
			c_Cat = mDB.getSumByCatGroup(filterRight, "sum_amount" + " ASC", mBaseCCY);
		}
		iCatCount = (c_Cat != null) ? c_Cat.getCount() : -1;
		for (i = 0; i < iCatCount; i++) {
			HashMap<String, Object> map;
			map = new HashMap<String, Object>();
			int color = c_Cat.getInt(c_Cat.getColumnIndexOrThrow("c_color"));
			map.put("c_name", c_Cat.getString(c_Cat.getColumnIndexOrThrow("c_name")));
			map.put("cat_id", c_Cat.getLong(c_Cat.getColumnIndexOrThrow("cat_id")));
			map.put("c_color", color);
			mListItemR.add(map);
			c_Cat.moveToNext();
		}
		if (c_Cat != null)
			c_Cat.close();
		
		
		// Query Sum Income and Expenditure
		RelativeLayout layout;
		switch (mThemeId) {
		case 1:
			layout = (RelativeLayout) mFactory
					.inflate(R.layout.g1_item_income_expense, null);
			break;
		default:
			layout = (RelativeLayout) mFactory
					.inflate(R.layout.v2_item_income_expense, null);
			break;
		}
		// The left column is cleared, and its first row is always the total income row.
		mListContainerLeft.removeAllViews();
		mListContainerLeft.addView(layout);
		TextView tvName = (TextView) layout.findViewById(R.id.tvText);
		TextView tvRatio = (TextView) layout.findViewById(R.id.tvPercent);
		TextView tvAmount = (TextView) layout.findViewById(R.id.tvAmount);
		ImageView imageHBar = (ImageView) layout.findViewById(R.id.ivBar);
		// Stored amounts are divided by 100, so 12345 becomes 123.45. The same divisor is used for
		// every sum, so the ratios stay consistent.
		double sumLeft = (isOneCCY) ? mDB.getSum(filterLeft)/100.0 : mDB.getSum(filterLeft, mBaseCCY)/100.0;
		tvName.setText(this.getResources().getText(R.string.acct_income_item_total_income));
		tvRatio.setText("100%");
		MoneyDroidUtil.setNumText(this, tvAmount, sumLeft, mThemeId );
		// Multiplying by opaque white keeps the bar image, and adding the colour tints it. The
		// total row uses the main text colour.
		imageHBar.setColorFilter(new LightingColorFilter(0xFFFFFFFF,
				mDefaultColor));
		
		ArrayList<HashMap<String, Object>> listItems = mListItemL;
		int iCount = listItems.size();
		for (i = 0; i < iCount; i++) {
			switch (mThemeId) {
			case 1:
				layout = (RelativeLayout) mFactory
						.inflate(R.layout.g1_item_income_expense, null);
				break;
			default:
				layout = (RelativeLayout) mFactory
						.inflate(R.layout.v2_item_income_expense, null);
				break;
			}
			mListContainerLeft.addView(layout);
			tvName = (TextView) layout.findViewById(R.id.tvText);
			tvAmount = (TextView) layout.findViewById(R.id.tvAmount);
			tvRatio = (TextView) layout.findViewById(R.id.tvPercent);
			imageHBar = (ImageView) layout.findViewById(R.id.ivBar);
			String name = (String) listItems.get(i).get("c_name");
			Long catId = (Long) listItems.get(i).get("cat_id");
			int color = (Integer) listItems.get(i).get("c_color");

			// Each category row runs its own sum query by adding a cat_id condition to the
			// column's filter.
			String queryString = filterLeft + " AND "
			+ "cat_id" + "=" + catId.longValue();
			double amount = (isOneCCY) ? mDB.getSum(queryString)/100.0 : mDB.getSum(queryString, mBaseCCY)/100.0;
			// A category's share of the column total, for example 30 / 120 = 0.25.
			double ratio = amount / sumLeft;
			tvName.setText(name);
			MoneyDroidUtil.setNumText(this, tvAmount, (amount), mThemeId );
			tvRatio.setText(MoneyDroidUtil.getRatioText(ratio));
			// The category colour is passed through colorModifier before it tints the bar.
			color = MoneyDroidUtil.colorModifier(color);
			imageHBar
					.setColorFilter(new LightingColorFilter(0xFFFFFFFF, color));
		}
		
		switch (mThemeId) {
		case 1:
			layout = (RelativeLayout) mFactory
					.inflate(R.layout.g1_item_income_expense, null);
			break;
		default:
			layout = (RelativeLayout) mFactory
					.inflate(R.layout.v2_item_income_expense, null);
			break;
		}
		// The expense column is rebuilt the same way: a total row first, then one row per
		// category.
		mListContainerRight.removeAllViews();
		mListContainerRight.addView(layout);
		tvName = (TextView) layout.findViewById(R.id.tvText);
		tvRatio = (TextView) layout.findViewById(R.id.tvPercent);
		tvAmount = (TextView) layout.findViewById(R.id.tvAmount);
		imageHBar = (ImageView) layout.findViewById(R.id.ivBar);
		double sumRight = (isOneCCY) ? mDB.getSum(filterRight)/100.0 : mDB.getSum(filterRight, mBaseCCY)/100.0;
		tvName.setText(this.getResources().getText(R.string.acct_income_item_total_expenditure));
		tvRatio.setText("100%");
		MoneyDroidUtil.setNumText(this, tvAmount, (sumRight), mThemeId );
		imageHBar.setColorFilter(new LightingColorFilter(0xFFFFFFFF, mDefaultColor));
		
		listItems = mListItemR;
		iCount = listItems.size();
		for (i = 0; i < iCount; i++) {
			switch (mThemeId) {
			case 1:
				layout = (RelativeLayout) mFactory
						.inflate(R.layout.g1_item_income_expense, null);
				break;
			default:
				layout = (RelativeLayout) mFactory
						.inflate(R.layout.v2_item_income_expense, null);
				break;
			}
			mListContainerRight.addView(layout);
			tvName = (TextView) layout.findViewById(R.id.tvText);
			tvAmount = (TextView) layout.findViewById(R.id.tvAmount);
			tvRatio = (TextView) layout.findViewById(R.id.tvPercent);
			imageHBar = (ImageView) layout.findViewById(R.id.ivBar);

			String name = (String) listItems.get(i).get(
					"c_name");
			Long catId = (Long) listItems.get(i).get("cat_id");
			int color = (Integer) listItems.get(i).get("c_color");

			String queryString = filterRight + " AND "
					+ "cat_id" + "=" + catId.longValue();
			double amount = (isOneCCY) ? mDB.getSum(queryString)/100.0 : mDB.getSum(queryString, mBaseCCY)/100.0;
			// Both values are negative, so the ratio is positive: -30 / -120 = 0.25.
			double ratio = amount / sumRight;

			tvName.setText(name);
			MoneyDroidUtil.setNumText(this, tvAmount, (amount), mThemeId );
			tvRatio.setText(MoneyDroidUtil.getRatioText(ratio));
			color = MoneyDroidUtil.colorModifier(color);
			imageHBar.setColorFilter(new LightingColorFilter(0xFFFFFFFF, color));
		}
		
		// Update Time Machine
		double net = sumLeft + sumRight;
		mTM.setAmountText(MoneyDroidUtil.getNumText(net), MoneyDroidUtil.getNumColor(this, net, mThemeId ));
		// With base-currency sums on, the label is always the base currency. Otherwise
		// FilterMachine2 supplies the label, with the base currency as an argument.
		if (mPrefIsSumInBaseCCY) {
			mTM.setCCYText(mBaseCCY);
		} else {
			mTM.setCCYText(mFM2.getCCYText(mBaseCCY));		
		}
	}
	
 // Initial Listener for filter machine & button
 	private void initListener() {

 		mTM.setOnPeriodChangedListener(new TimeMachine.OnPeriodChangedListener() {
 			public void OnPeriodChanged(TimeMachine tm, Time st, Time et,
 					int freq) {
 				updateLayout();
 			}

 		});

 		mTM.setOnTimeClickListener(new TimeMachine.OnTimeClickListener() {
 			@Override
 			public void OnTimeClick() {
 				// Handled by case 10 in onCreateDialog, built anew so it shows the current date.
 				removeDialog(10);
 				showDialog(10);
 			}

 		});

 		mTM.setOnFreqClickListener(new TimeMachine.OnFreqClickListener() {

 			@Override
 			public void OnFreqClick() {
 				Dialog d;
 				// The current frequency is passed in as a one-element array to preselect it. The
 				// user's choice comes back through mDHListener2 rather than from this call.
 				d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_FREQ,
 						new Long[] {(long) mTM.getFreq()}, null, 0, false);
 				d.show();
 			}

 		});

 		mFM2.setOnFilterResetListener(new FilterMachine2.OnFilterResetListener() {

 			@Override
 			public void OnFilterReset(FilterMachine2 fm) {
 				// A filter reset also resets the period before the screen is redrawn.
 				mTM.reset();
 				updateLayout();
 			}
 		});

 		mFM2.setOnFilterChangedListener(new FilterMachine2.OnFilterChangedListener() {
 			@Override
 			public void OnFilterChanged(FilterMachine2 fm) {
 				updateLayout();
 			}
 		});

 	}

 	/* ------------------------------------------------
 	 * Handling Dialog Stuffs
 	 * ------------------------------------------------ */

 	// Time Machine Date Picker Listener
 	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

 		@Override
 		public void onDateSet(DatePicker view, int year, int monthOfYear,
 				int dayOfMonth) {
 			Time t = mTM.getTime();
 			// Only the date is replaced and the time of day is kept. Time's month and DatePicker's
 			// monthOfYear both count from zero, so the value is passed through unchanged.
 			t.set(t.second, t.minute, t.hour, dayOfMonth, monthOfYear, year);
 			mTM.setTime(t);
 			updateLayout();
 		}
 	};

 	// Handling Dialog Result From mDialogHelper2
 	private DialogHelper2.onDialogResultListener mDHListener2 = new DialogHelper2.onDialogResultListener() {

 		@Override
 		public void onDialogResult(Dialog dialog, int type, String[] text,
 				Long[] id, boolean checkAll) {

 			switch (type) {
 			case DialogHelper2.DIALOG_FREQ:
 				// When no id comes back, the default frequency is used. Any other dialog type just
 				// triggers the redraw below.
 				if (id != null) {
 					mTM.setFreq(id[0].intValue());
 				} else {
 					mTM.setFreq(TimeMachine.DEFAULT_FREQ);
 				}
 				break;
 			default:
 				break;
 			}

 			updateLayout();
 		}
 	};

 	// Handle Dialog Onclick
 	protected Dialog onCreateDialog(int id) {

 		Dialog dialog;
 		Time t;

 		switch (id) {
 		case 10:
 			// The picker opens on the TimeMachine's current date.
 			t = mTM.getTime();
 			dialog = new DatePickerDialog(this, mDateSetListener, t.year,
 					t.month, t.monthDay);
 			break;
 		default:
 			dialog = super.onCreateDialog(id);
 			break;
 		}

 		return dialog;

 	}

	/**
	 * Each time the options menu is prepared, the overlay menu activity is started and given this
	 * activity's intent as a URI string.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		Intent i = new Intent(this, p19_overlay_menu.class);
		i.putExtra("INTENT_URI", this.getIntent().toUri(0));
		startActivity(i);
		return super.onPrepareOptionsMenu(menu);
	}
}
