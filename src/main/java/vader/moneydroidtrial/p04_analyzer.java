/*
 * Charts filtered transaction sums as a line, bar, box or pie graph, with a fading overlay of
 * arrow buttons to move the highlighted point and change the zoom. onResume restores the saved
 * filter and period from shared preferences into the filter widget (mFM2) and the time widget
 * (mTM), then calls updateLayout. Period changes, filter changes, dialog choices, swipes and zoom
 * buttons also call updateLayout. updateLayout queries the database through getSum or grouped
 * cursors, fills the shared data fields, and refreshGraph hands those fields to the view for the
 * current type. Zoom levels above 1 are computed on a ProgressThread, and its message to handler
 * triggers refreshGraph on the main thread. onPause writes the filter and period back to
 * preferences and closes the database.
 */
package vader.moneydroidtrial;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import vader.moneydroid.FilterMachine2;
import vader.moneydroid.TimeMachine;

public class p04_analyzer extends Activity {
	/**
	 * Intent extra read in onCreate to choose the starting graph type; when the extra is missing,
	 * LINE (0) is used.
	 */
	public static final String GRAPH_TYPE_INDEX = "GRAPH_TYPE_INDEX";
	static final int PROGRESS_DIALOG = 0;
	/**
	 * Built with the no-argument constructor while the activity object is created, so it handles
	 * messages on the main thread. ProgressThread posts to it. It redraws only when the bundle
	 * flag isDone is true, but it dismisses the progress dialog in both cases.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			boolean isDone = msg.getData().getBoolean("isDone");
			if(isDone){
				refreshGraph();
			}
			dismissDialog(PROGRESS_DIALOG);
		}
	};
	/**
	 * Number of periods plotted at each zoom level. mDataZoom indexes this array, so the starting
	 * index 1 plots 10 periods and index 3 plots 40.
	 */
	public static final int[] ZOOM_SIZE = new int[] { 5, 10, 20, 40 };
	ProgressDialog progressDialog;
	ProgressThread progressThread;
	private SharedPreferences mSP;
	private MoneyDroidDB mDB;
	/**
	 * Pie slices built by updatePieGraphData, one per row of the grouped cursor.
	 */
	private AnalysisPieGraphView.PieItem[] mDataArray;
	/**
	 * When true, sums are converted to the base currency even if the filter selects a single
	 * currency.
	 */
	private boolean mPrefIsSumInBaseCCY;
	/**
	 * Where the selected period sits among the plotted points: 1 is middle, 2 is last, and any
	 * other value is first (see updateInitPos).
	 */
	private int mPrefInitialPosition;

	/**
	 * Graph type codes. They also index GRAPH_TYPE_LABEL and match the id returned by the
	 * graph-type dialog.
	 */
	public static final class GRAPH_TYPE {
		public static final int LINE = 0;
		public static final int BAR = 1;
		public static final int BOX = 2;
		public static final int PIE = 3;
	}

	/**
	 * Subtypes without CHANGE_OF are plotted as running totals; CHANGE_OF subtypes are plotted as
	 * the sum within each period.
	 */
	public static final class GRAPH_LINE_SUB {
		public static final int BALANCE = 0;
		public static final int INCOME = 1;
		public static final int EXPENSE = 2;
		public static final int CHANGE_OF_BALANCE = 3;
		public static final int CHANGE_OF_INCOME = 4;
		public static final int CHANGE_OF_EXPENSE = 5;
	}

	public static final class GRAPH_BAR_SUB {
		public static final int BALANCE = 0;
		public static final int INCOME = 1;
		public static final int EXPENSE = 2;
		public static final int CHANGE_OF_BALANCE = 3;
		public static final int CHANGE_OF_INCOME = 4;
		public static final int CHANGE_OF_EXPENSE = 5;
	}

	/**
	 * Box graphs have no CHANGE_OF subtypes because updateBoxGraphData always accumulates.
	 */
	public static final class GRAPH_BOX_SUB {
		public static final int BALANCE = 0;
		public static final int INCOME = 1;
		public static final int EXPENSE = 2;
	}

	/**
	 * Plain pie subtypes sum everything up to the end of the period; CHANGE_OF subtypes sum only
	 * within the current period. The suffix picks the grouping column.
	 */
	public static final class GRAPH_PIE_SUB {
		public static final int INCOME_BY_CCY = 0;
		public static final int INCOME_BY_ACCT = 1;
		public static final int INCOME_BY_CAT = 2;
		public static final int EXPENSE_BY_CCY = 3;
		public static final int EXPENSE_BY_ACCT = 4;
		public static final int EXPENSE_BY_CAT = 5;
		public static final int CHANGE_OF_INCOME_BY_CCY = 6;
		public static final int CHANGE_OF_INCOME_BY_ACCT = 7;
		public static final int CHANGE_OF_INCOME_BY_CAT = 8;
		public static final int CHANGE_OF_EXPENSE_BY_CCY = 9;
		public static final int CHANGE_OF_EXPENSE_BY_ACCT = 10;
		public static final int CHANGE_OF_EXPENSE_BY_CAT = 11;
	}

	/**
	 * Holds a code from the GRAPH_*_SUB class that matches mGraphType, and is used directly as an
	 * index into that type's label array.
	 */
	private int mGraphType;
	private int mGraphSubType;
	/**
	 * Label arrays are filled by loadResource from string-array resources. Each *_NO array holds
	 * the identity indexes 0..n-1.
	 */
	private String[] GRAPH_TYPE_LABEL;
	private int[] GRAPH_TYPE_NO;
	private String[] GRAPH_LINE_SUB_LABEL;
	private int[] GRAPH_LINE_SUB_NO;
	private String[] GRAPH_BAR_SUB_LABEL;
	private int[] GRAPH_BAR_SUB_NO;
	private String[] GRAPH_BOX_SUB_LABEL;
	private int[] GRAPH_BOX_SUB_NO;
	private String[] GRAPH_PIE_SUB_LABEL;
	private String[] GRAPH_PIE_SUB_LABEL2;
	private int[] GRAPH_PIE_SUB_NO;
	private TimeMachine mTM;
	private FilterMachine2 mFM2;
	private DialogHelper2 mDialogHelper2;
	/**
	 * The graph view currently attached to mGraphContainer, reassigned by refreshGraph. The left
	 * and right buttons move its hit index.
	 */
	private GraphView mThisGraphView;
	private AnalysisLineGraphView mLineGraphView;
	private AnalysisPieGraphView mPieGraphView;
	private AnalysisBarGraphView mBarGraphView;
	private ViewGroup mOverlay;
	private ImageButton mButtonLeft;
	private ImageButton mButtonRight;
	private ImageButton mButtonUp;
	private ImageButton mButtonDown;
	private ViewGroup mTable;
	private TextView mTextName;
	private TextView mTextValue;
	private TextView mTextGraphType;
	private TextView mTextGraphSub;
	private ImageView mImageHBar;
	private LinearLayout mGraphContainer;
	private int mThemeId;
	private AnimationSet mControllerAnimation;
	/**
	 * Index into ZOOM_SIZE, kept within 0..3 by Zoom. The starting value 1 plots 10 periods.
	 */
	private int mDataZoom = 1;
	/**
	 * Position of the selected period within the data arrays, or -1 when no x labels exist.
	 */
	private int mInitPos;
	private String mCCY;
	private String mBaseCCY;
	private String[] mDataName;
	/**
	 * mDataX holds the year label of each point; mDataX2 holds the sub-period label, or null for
	 * yearly frequency.
	 */
	private String[] mDataX;
	private String[] mDataX2;
	private double[] mDataY;
	/**
	 * Sum up to the end of the period before the first plotted point. It seeds the running totals
	 * and is passed to the box view as its starting value.
	 */
	private double mDataInitY;
	/**
	 * Amount shown in the time widget: the value of the selected point, or the pie total.
	 */
	private double mTMAmount;
	/**
	 * True while a long press has hidden the filter and time widgets. updateLayout keeps them
	 * hidden while it is set.
	 */
	private boolean mIsZoom = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get Theme ID
		mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The theme preference is stored as a string. "1" selects the g1 layout and any other
		// number selects v2; parseInt needs a numeric string.
		String textThemeId = mSP.getString(Preferences.THEME_ID, "1");
		mThemeId = Integer.parseInt(textThemeId);

		// Load Layout
		switch (mThemeId) {
		case 1:
			setContentView(R.layout.g1_p04_analyzer);
			break;
		default:
			setContentView(R.layout.v2_p04_analyzer);
			break;
		}
		// Must run before updateGraphType further down, which indexes the label arrays it fills.
		loadResource();
		mGraphContainer = (LinearLayout) findViewById(R.id.llGraphBG);
		ViewGroup layoutRoot;
		// In the type bar, the left text shows the graph type and the right text shows the
		// subtype; initListener makes both open selection dialogs.
		layoutRoot = (ViewGroup) findViewById(R.id.type);
		mTextGraphType = ((TextView) layoutRoot.findViewById(R.id.tvTextLeft));
		mTextGraphSub = ((TextView) layoutRoot.findViewById(R.id.tvTextRight));
		mOverlay = (ViewGroup) findViewById(R.id.overlay);
		mButtonLeft = (ImageButton) mOverlay.findViewById(R.id.btLeft);
		mButtonRight = (ImageButton) mOverlay.findViewById(R.id.btRight);
		mButtonUp = (ImageButton) mOverlay.findViewById(R.id.btUp);
		mButtonDown = (ImageButton) mOverlay.findViewById(R.id.btDown);
		mTable = (ViewGroup) findViewById(R.id.table);
		mTextName = (TextView) mTable.findViewById(R.id.name);
		mTextValue = (TextView) mTable.findViewById(R.id.value);
		mImageHBar = (ImageView) mTable.findViewById(R.id.hbar);

		// Setup Database
		mDB = new MoneyDroidDB(this);

		// Setup Filter
		mFM2 = (FilterMachine2) findViewById(R.id.fm);
		// The filter widget shares this database object, which is opened in onResume, not here.
		mFM2.setDB(mDB);

		// Setup Dialog Helper
		mDialogHelper2 = new DialogHelper2(this, mDB);
		mDialogHelper2.setOnDialogResultListener(mDHListener2);

		// Setup Time Machine
		mTM = (TimeMachine) findViewById(R.id.tm);

		// Setup Graph View
		mGraphType = getIntent().getIntExtra(GRAPH_TYPE_INDEX, 0);
		// Pie starts on CHANGE_OF_EXPENSE_BY_CAT (11) and other types start on subtype 0, matching
		// the reset done in mDHListener2.
		if (mGraphType == GRAPH_TYPE.PIE) {
			mGraphSubType = GRAPH_PIE_SUB.CHANGE_OF_EXPENSE_BY_CAT;
		} else {
			mGraphSubType = 0;
		}
		updateGraphType();
		// The three graph views are created once and reused; refreshGraph only swaps which one is
		// attached.
		mLineGraphView = new AnalysisLineGraphView(this);
		mPieGraphView = new AnalysisPieGraphView(this);
		mBarGraphView = new AnalysisBarGraphView(this);

		// initListener registers on the widgets and graph views above, so it must come after they
		// exist.
		initListener();
		initAnimation();
	}

	@Override
	protected void onPause() {
		// Saves the filter codes, the period end time in millis and the frequency so onResume can
		// restore them. commit writes them before the database is closed.
		mSP.edit()
				.putString(Preferences.FILTER_CCY_CODE, mFM2.getCCY())
				.putString(Preferences.FILTER_ACCT_CODE, mFM2.getAcct())
				.putString(Preferences.FILTER_CAT_CODE, mFM2.getCat())
				.putString(Preferences.FILTER_MARK_CODE, mFM2.getMark())
				.putLong(Preferences.FILTER_END_TIME,
						mTM.getTime().toMillis(true))
				.putInt(Preferences.FILTER_FREQ, mTM.getFreq()).commit();
		// Close errors are swallowed so super.onPause still runs.
		if (mDB != null)
			try {
				mDB.close();
			} catch (Exception e) {
			}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Open Database
		mDB.open();

		// Get Preferences
		mPrefIsSumInBaseCCY = mSP.getBoolean(Preferences.IS_SUM_IN_BASE_CCY,
				false);
		// The initial-position preference is stored as a string and defaults to "2" (last point).
		mPrefInitialPosition = Integer.parseInt(mSP.getString(
				Preferences.ANALYZER_INITIAL_POSITION, "2"));
		// Saved filter codes are decoded back into arrays; when nothing has been saved, the key
		// yields null.
		final String[] ccy = FilterMachine2.decodeString(mSP.getString(
				Preferences.FILTER_CCY_CODE, null));
		final Long[] acctId = FilterMachine2.decodeLong(mSP.getString(
				Preferences.FILTER_ACCT_CODE, null));
		final Long[] catId = FilterMachine2.decodeLong(mSP.getString(
				Preferences.FILTER_CAT_CODE, null));
		final Long[] markId = FilterMachine2.decodeLong(mSP.getString(
				Preferences.FILTER_MARK_CODE, null));
		mFM2.updateFilterText();
		// With no saved end time, the time widget's current millis is used, leaving it unchanged.
		final long tmTime = mSP.getLong(Preferences.FILTER_END_TIME,
				mTM.getMillis());
		final int tmFreq = mSP.getInt(Preferences.FILTER_FREQ, TimeMachine.DEFAULT_FREQ);
		// The restored state is pushed into the widgets first, because updateLayout builds its
		// queries from those widgets.
		mFM2.setData(ccy, acctId, catId, markId);
		mTM.setTime(tmTime);
		mTM.setFreq(tmFreq);
		updateLayout();
		super.onResume();
	}

	/**
	 * Restarts the fade animation, so the overlay shows fully again for three seconds before
	 * fading.
	 */
	private void makeOpaque() {
		mOverlay.clearAnimation();
		mOverlay.startAnimation(mControllerAnimation);
	}

	/**
	 * The overlay stays fully visible for the 3000 ms start offset, then fades over 3000 ms. The
	 * listener shows it at start and sets it GONE at the end, so a faded overlay no longer
	 * receives taps.
	 */
	private void initAnimation() {
		mControllerAnimation = new AnimationSet(false);
		Animation hidingAnimation = new AlphaAnimation(1f, 0f);
		hidingAnimation.setDuration(3000);
		hidingAnimation.setStartOffset(3000);
		mControllerAnimation.addAnimation(hidingAnimation);
		mControllerAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationEnd(Animation animation) {
				mOverlay.setVisibility(ViewGroup.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
				mOverlay.setVisibility(ViewGroup.VISIBLE);
			}

		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every finger-down anywhere on the screen restarts the overlay fade. The event is still
		// dispatched normally afterwards, so the touch reaches its view.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mOverlay.startAnimation(mControllerAnimation);
		}
		return super.dispatchTouchEvent(ev);
	}

	private void loadResource() {
		// Graph type
		GRAPH_TYPE_LABEL = getResources()
				.getStringArray(R.array.graph_type_array);
		// Identity index arrays; for example, three labels give {0, 1, 2}.
		GRAPH_TYPE_NO = new int[GRAPH_TYPE_LABEL.length];
		for (int i = 0; i < GRAPH_TYPE_LABEL.length; i++) {
			GRAPH_TYPE_NO[i] = i;
		}

		// Line graph sub type
		GRAPH_LINE_SUB_LABEL = getResources().getStringArray(
				R.array.graph_line_sub_array);
		GRAPH_LINE_SUB_NO = new int[GRAPH_LINE_SUB_LABEL.length];
		for (int i = 0; i < GRAPH_LINE_SUB_LABEL.length; i++) {
			GRAPH_LINE_SUB_NO[i] = i;
		}

		// Bar graph sub type
		GRAPH_BAR_SUB_LABEL = getResources().getStringArray(
				R.array.graph_bar_sub_array);
		GRAPH_BAR_SUB_NO = new int[GRAPH_BAR_SUB_LABEL.length];
		for (int i = 0; i < GRAPH_BAR_SUB_LABEL.length; i++) {
			GRAPH_BAR_SUB_NO[i] = i;
		}

		// Box graph sub type
		GRAPH_BOX_SUB_LABEL = getResources().getStringArray(
				R.array.graph_box_sub_array);
		GRAPH_BOX_SUB_NO = new int[GRAPH_BOX_SUB_LABEL.length];
		for (int i = 0; i < GRAPH_BOX_SUB_LABEL.length; i++) {
			GRAPH_BOX_SUB_NO[i] = i;
		}

		// Pie graph sub type
		GRAPH_PIE_SUB_LABEL = getResources().getStringArray(
				R.array.graph_pie_sub_array);
		GRAPH_PIE_SUB_NO = new int[GRAPH_PIE_SUB_LABEL.length];
		for (int i = 0; i < GRAPH_PIE_SUB_LABEL.length; i++) {
			GRAPH_PIE_SUB_NO[i] = i;
		}

		// Pie graph sub type
		GRAPH_PIE_SUB_LABEL2 = getResources().getStringArray(
				R.array.graph_pie_sub_array2);
	}

	/**
	 * May run on ProgressThread or on the main thread. It refreshes mBaseCCY before building the
	 * data, because getCCY and getSum read it.
	 */
	private void updateGraphData() {
		if (!mDB.isOpen()) {
			mDB.open();
		}
		mBaseCCY = mDB.getBaseCCY();
		switch (mGraphType) {
		case GRAPH_TYPE.LINE:
			updateLineGraphData();
			break;
		case GRAPH_TYPE.BAR:
			updateBarGraphData();
			break;
		case GRAPH_TYPE.BOX:
			updateBoxGraphData();
			break;
		case GRAPH_TYPE.PIE:
			updatePieGraphData();
			break;
		}
	}

	/**
	 * sendDone and sendErr differ only in the isDone flag. The handler dismisses the dialog for
	 * either one.
	 */
	private void sendDone(Handler h) {
		Message msg = h.obtainMessage();
		Bundle b = new Bundle();
		b.putBoolean("isDone", true);
		msg.setData(b);
		h.sendMessage(msg);
	}

	private void sendErr(Handler h) {
		Message msg = h.obtainMessage();
		Bundle b = new Bundle();
		b.putBoolean("isDone", false);
		msg.setData(b);
		h.sendMessage(msg);
	}

	/**
	 * Created and started by onPrepareDialog each time the progress dialog is shown. run fills the
	 * shared data fields off the main thread.
	 */
	private class ProgressThread extends Thread {
		Handler mHandler;

		ProgressThread(Handler h) {
			mHandler = h;
		}

		public void run() {
			try {
				updateGraphData();
				sendDone(mHandler);
			} catch (Exception e) {
				e.printStackTrace();
				sendErr(mHandler);
			}
		}
	}

	/**
	 * Central refresh, called after every period, filter, zoom or dialog change.
	 */
	private void updateLayout() {
		if (!mDB.isOpen()) {
			mDB.open();
		}
		// Display controls
		if (!mIsZoom) {
			mTM.setVisibility(TimeMachine.VISIBLE);
			mFM2.updateVisibility();
			mTM.updateVisibility();
		} else {
			mFM2.setVisibility(FilterMachine2.GONE);
			mTM.setVisibility(TimeMachine.GONE);
		}

		// Display zoom buttons
		if (mGraphType == GRAPH_TYPE.PIE) {
			mButtonUp.setVisibility(ImageButton.GONE);
			mButtonDown.setVisibility(ImageButton.GONE);
		} else {
			// At zoom index 0 the down button is hidden; at index 3 the up button is hidden.
			// INVISIBLE keeps the layout space, so the other button does not shift.
			if (mDataZoom <= 0) {
				// Minimum size
				mButtonUp.setVisibility(ImageButton.VISIBLE);
				mButtonDown.setVisibility(ImageButton.INVISIBLE);
			} else if (mDataZoom >= ZOOM_SIZE.length - 1) {
				// Maximum size
				mButtonUp.setVisibility(ImageButton.INVISIBLE);
				mButtonDown.setVisibility(ImageButton.VISIBLE);
			} else {
				// Middle
				mButtonUp.setVisibility(ImageButton.VISIBLE);
				mButtonDown.setVisibility(ImageButton.VISIBLE);
			}
		}

		// Draw graph
		updateGraphType();
		if (mGraphType != GRAPH_TYPE.PIE) {
			// Zoom indexes 2 and 3 (20 or 40 periods, with one query per period) go through
			// showDialog. onPrepareDialog then starts ProgressThread, and the handler calls
			// refreshGraph when it finishes. Pie graphs and smaller zooms are built inline.
			if (mDataZoom > 1) {
				showDialog(PROGRESS_DIALOG);
				return;
			}
		}
		updateGraphData();
		refreshGraph();
	}

	private void updateInitPos() {
		// For 10 points: middle gives 10/2 = 5, last gives 9, first gives 0. It stays -1 only when
		// mDataX is null or empty.
		mInitPos = -1;
		if (mDataX != null && mDataX.length > 0) {
			switch (mPrefInitialPosition) {
			case 1:
				// Middle
				mInitPos = mDataX.length / 2;
				break;
			case 2:
				// Last
				mInitPos = mDataX.length - 1;
				break;
			default:
				// First
				mInitPos = 0;
			}
		}
	}

	private void refreshGraph() {
		// The container always ends up with one child: the view for the current type, fed from the
		// shared data fields.
		mGraphContainer.removeAllViews();
		switch (mGraphType) {
		case GRAPH_TYPE.LINE:
			mLineGraphView.setData(mDataName, mDataX, mDataX2, mDataY, mCCY);
			mLineGraphView.setHitX(mInitPos);
			mGraphContainer.addView(mLineGraphView);
			break;
		case GRAPH_TYPE.BAR:
			mBarGraphView.setData(mDataName, mDataX, mDataX2, 0.0, mDataY,
					mCCY, 0);
			mBarGraphView.setHitX(mInitPos);
			mGraphContainer.addView(mBarGraphView);
			break;
		case GRAPH_TYPE.BOX:
			// Box uses the bar view too, but passes the running-total start mDataInitY and mode 1
			// instead of 0.0 and mode 0.
			mBarGraphView.setData(mDataName, mDataX, mDataX2, mDataInitY,
					mDataY, mCCY, 1);
			mBarGraphView.setHitX(mInitPos);
			mGraphContainer.addView(mBarGraphView);
			break;
		case GRAPH_TYPE.PIE:
			mPieGraphView.setData(mDataArray, mCCY);
			// Pie starts with hit -1, which its hit listener displays as the total row.
			mPieGraphView.setHitX(-1);
			mGraphContainer.addView(mPieGraphView);
			break;
		}
		// The time widget shows mTMAmount, coloured for the current theme, next to the series
		// currency.
		mTM.setAmountText(MoneyDroidUtil.getNumText(mTMAmount),
				MoneyDroidUtil.getNumColor(p04_analyzer.this, mTMAmount,
						mThemeId));
		mTM.setCCYText(mCCY);
		// Child 0 is the view just added, because removeAllViews cleared the container first.
		mThisGraphView = (GraphView) mGraphContainer.getChildAt(0);
		mThisGraphView.invalidate();
	}

	private void updateGraphType() {
		mTextGraphType.setText(GRAPH_TYPE_LABEL[mGraphType]);
		switch (mGraphType) {
		case GRAPH_TYPE.LINE:
			mTextGraphSub.setText(GRAPH_LINE_SUB_LABEL[mGraphSubType]);
			break;
		case GRAPH_TYPE.BAR:
			mTextGraphSub.setText(GRAPH_BAR_SUB_LABEL[mGraphSubType]);
			break;
		case GRAPH_TYPE.BOX:
			mTextGraphSub.setText(GRAPH_BOX_SUB_LABEL[mGraphSubType]);
			break;
		case GRAPH_TYPE.PIE:
			// Pie subtype text joins both pie label arrays with a space.
			mTextGraphSub.setText(GRAPH_PIE_SUB_LABEL[mGraphSubType] + " "
					+ GRAPH_PIE_SUB_LABEL2[mGraphSubType]);
			break;
		}
	}

	private String getCCY() {
		// Base currency when summing in base; otherwise the filter's currency text, with the base
		// currency passed in as an argument.
		return (mPrefIsSumInBaseCCY) ? mBaseCCY : mFM2.getCCYText(mBaseCCY);
	}

	private double getSum(String qTimeString, String qAmountString) {
		if (!mDB.isOpen()) {
			mDB.open();
		}
		// The WHERE clause is "time AND filter AND amount". The database returns sums in
		// hundredths, so 12345 becomes 123.45.
		String qString = qTimeString + " AND " + mFM2.getFilter() + " AND "
				+ qAmountString;
		double value;
		// A single-currency filter is summed in that currency; every other case is converted to
		// mBaseCCY.
		if (!mPrefIsSumInBaseCCY && mFM2.isFilterOneCCY()) {
			value = (double) mDB.getSum(qString) / 100;
		} else {
			value = (double) mDB.getSum(qString, mBaseCCY) / 100;
		}
		return value;
	}

	private void updateLineGraphData() {
		// Every series array has the length ZOOM_SIZE[mDataZoom], and updateInitPos runs after
		// mDataX is allocated so it sees that length.
		mDataName = new String[ZOOM_SIZE[mDataZoom]];
		mDataX = new String[ZOOM_SIZE[mDataZoom]];
		mDataX2 = new String[ZOOM_SIZE[mDataZoom]];
		mDataY = new double[ZOOM_SIZE[mDataZoom]];
		mCCY = getCCY();
		updateInitPos();
		// "1" is always true in SQL, so balance keeps the AND chain valid without restricting the
		// sign of amounts.
		String qAmountString = "1"; // Default value
		switch (mGraphSubType) {
		case GRAPH_LINE_SUB.BALANCE:
		case GRAPH_LINE_SUB.CHANGE_OF_BALANCE:
			break;
		case GRAPH_LINE_SUB.INCOME:
		case GRAPH_LINE_SUB.CHANGE_OF_INCOME:
			qAmountString = "_amount>=0";
			break;
		case GRAPH_LINE_SUB.EXPENSE:
		case GRAPH_LINE_SUB.CHANGE_OF_EXPENSE:
			qAmountString = "_amount<0";
			break;
		}
		Time t = mTM.getTime();
		int freq = mTM.getFreq();
		Time shiftedInitTime = new Time(t);
		// The starting sum covers everything up to the period before the first point. With
		// mInitPos 9, the time is shifted back 10 periods.
		TimeMachine.addTime(shiftedInitTime, freq, -mInitPos - 1);
		String qInitTimeString = mTM.getFilterToDate(shiftedInitTime, freq);
		mDataInitY = getSum(qInitTimeString, qAmountString);
		for (int i = 0; i < mDataX.length; i++) {
			Time shiftedTime = new Time(t);
			// Point i lies -mInitPos+i periods from the selected time. With mInitPos 9, i=0 is
			// nine periods back and i=9 is the selected period.
			TimeMachine.addTime(shiftedTime, freq, -mInitPos + i);
			// Frequency: 0 day, 1 week, 2 month, 3 quarter, 4 year
			switch (mTM.getFreq()) {
			case TimeMachine.FREQ_YEARLY:
				mDataX[i] = String.valueOf(shiftedTime.year);
				break;
			case TimeMachine.FREQ_QUARTERLY:
				mDataX[i] = String.valueOf(shiftedTime.year);
				// Time.month is zero-based, so month 7 gives 7/3+1, which is Q3.
				mDataX2[i] = "Q"
						+ String.valueOf((shiftedTime.month / 3) + 1);
				break;
			case TimeMachine.FREQ_MONTHLY:
				mDataX[i] = String.valueOf(shiftedTime.year);
				mDataX2[i] = MoneyDroidUtil.pad(shiftedTime.month + 1);
				break;
			case TimeMachine.FREQ_WEEKLY:
				mDataX[i] = String.valueOf(shiftedTime.year);
				mDataX2[i] = "W"
						+ MoneyDroidUtil.pad(shiftedTime.getWeekNumber());
				break;
			case TimeMachine.FREQ_DAILY:
				mDataX[i] = String.valueOf(shiftedTime.year);
				mDataX2[i] = MoneyDroidUtil.pad(shiftedTime.month + 1) + "-"
						+ MoneyDroidUtil.pad(shiftedTime.monthDay);
				break;
			}
			String qTimeString = mTM.getFilter(shiftedTime, freq);
			mDataY[i] = getSum(qTimeString, qAmountString);
			switch (mGraphSubType) {
			case GRAPH_LINE_SUB.BALANCE:
			case GRAPH_LINE_SUB.INCOME:
			case GRAPH_LINE_SUB.EXPENSE:
				// Cumulative values
				mDataY[i] = mDataY[i] + ((i > 0) ? mDataY[i - 1] : mDataInitY);
				break;
			case GRAPH_LINE_SUB.CHANGE_OF_BALANCE:
			case GRAPH_LINE_SUB.CHANGE_OF_INCOME:
			case GRAPH_LINE_SUB.CHANGE_OF_EXPENSE:
			default:
				break;
			}
			mDataName[i] = "";
		}
		// Yearly points have no second label. The hit listeners test dataX2 for null and then show
		// only the year.
		if (mTM.getFreq() == TimeMachine.FREQ_YEARLY) {
			mDataX2 = null;
		}
		// The time widget shows the value at the selected period.
		mTMAmount = mDataY[mInitPos];
	}

	/**
	 * Builds the same series as updateLineGraphData, with GRAPH_BAR_SUB codes selecting the amount
	 * condition and whether values accumulate.
	 */
	private void updateBarGraphData() {
		mDataName = new String[ZOOM_SIZE[mDataZoom]];
		mDataX = new String[ZOOM_SIZE[mDataZoom]];
		mDataX2 = new String[ZOOM_SIZE[mDataZoom]];
		mDataY = new double[ZOOM_SIZE[mDataZoom]];
		mCCY = getCCY();
		updateInitPos();
		String qAmountString = "1"; // Default value
		switch (mGraphSubType) {
		case GRAPH_BAR_SUB.BALANCE:
		case GRAPH_BAR_SUB.CHANGE_OF_BALANCE:
			break;
		case GRAPH_BAR_SUB.INCOME:
		case GRAPH_BAR_SUB.CHANGE_OF_INCOME:
			qAmountString = "_amount>=0";
			break;
		case GRAPH_BAR_SUB.EXPENSE:
		case GRAPH_BAR_SUB.CHANGE_OF_EXPENSE:
			qAmountString = "_amount<0";
			break;
		}
		Time t = mTM.getTime();
		int freq = mTM.getFreq();
		Time shiftedInitTime = new Time(t);
		// The starting sum is taken one period before the first bar and seeds the running totals
		// of the non-CHANGE_OF subtypes.
		TimeMachine.addTime(shiftedInitTime, freq, -mInitPos - 1);
		String qInitTimeString = mTM.getFilterToDate(shiftedInitTime, freq);
		mDataInitY = getSum(qInitTimeString, qAmountString);
		for (int i = 0; i < mDataX.length; i++) {
			Time shiftedTime = new Time(t);
			TimeMachine.addTime(shiftedTime, freq, -mInitPos + i);
			switch (mTM.getFreq()) {
			case TimeMachine.FREQ_YEARLY:
				mDataX[i] = String.valueOf(shiftedTime.year);
				break;
			case TimeMachine.FREQ_QUARTERLY:
				mDataX[i] = String.valueOf(shiftedTime.year);
				mDataX2[i] = "Q"
						+ String.valueOf((shiftedTime.month / 3) + 1);
				break;
			case TimeMachine.FREQ_MONTHLY:
				mDataX[i] = String.valueOf(shiftedTime.year);
				mDataX2[i] = MoneyDroidUtil.pad(shiftedTime.month + 1);
				break;
			case TimeMachine.FREQ_WEEKLY:
				mDataX[i] = String.valueOf(shiftedTime.year);
				mDataX2[i] = "W"
						+ MoneyDroidUtil.pad(shiftedTime.getWeekNumber());
				break;
			case TimeMachine.FREQ_DAILY:
				mDataX[i] = String.valueOf(shiftedTime.year);
				mDataX2[i] = MoneyDroidUtil.pad(shiftedTime.month + 1) + "-"
						+ MoneyDroidUtil.pad(shiftedTime.monthDay);
				break;
			}
			String qTimeString = mTM.getFilter(shiftedTime, freq);
			mDataY[i] = getSum(qTimeString, qAmountString);
			switch (mGraphSubType) {
			case GRAPH_BAR_SUB.BALANCE:
			case GRAPH_BAR_SUB.INCOME:
			case GRAPH_BAR_SUB.EXPENSE:
				// Cumulative values
				mDataY[i] = mDataY[i] + ((i > 0) ? mDataY[i - 1] : mDataInitY);
				break;
			case GRAPH_BAR_SUB.CHANGE_OF_BALANCE:
			case GRAPH_BAR_SUB.CHANGE_OF_INCOME:
			case GRAPH_BAR_SUB.CHANGE_OF_EXPENSE:
			default:
				break;
			}
			mDataName[i] = "";
		}
		if (mTM.getFreq() == TimeMachine.FREQ_YEARLY) {
			mDataX2 = null;
		}
		mTMAmount = mDataY[mInitPos];
	}

	/**
	 * Same time and label logic as the line and bar builders, but each point is always accumulated
	 * from mDataInitY; the subtype only selects the amount condition.
	 */
	private void updateBoxGraphData() {
		mDataName = new String[ZOOM_SIZE[mDataZoom]];
		mDataX = new String[ZOOM_SIZE[mDataZoom]];
		mDataX2 = new String[ZOOM_SIZE[mDataZoom]];
		mDataY = new double[ZOOM_SIZE[mDataZoom]];
		mCCY = getCCY();
		updateInitPos();
		String qAmountString = "1"; // Default value
		switch (mGraphSubType) {
		case GRAPH_BOX_SUB.BALANCE:
			break;
		case GRAPH_BOX_SUB.INCOME:
			qAmountString = "_amount>=0";
			break;
		case GRAPH_BOX_SUB.EXPENSE:
			qAmountString = "_amount<0";
			break;
		}
		Time t = mTM.getTime();
		int freq = mTM.getFreq();
		Time shiftedInitTime = new Time(t);
		TimeMachine.addTime(shiftedInitTime, freq, -mInitPos - 1);
		String qInitTimeString = mTM.getFilterToDate(shiftedInitTime, freq);
		mDataInitY = getSum(qInitTimeString, qAmountString);
		for (int i = 0; i < mDataX.length; i++) {
			Time shiftedTime = new Time(t);
			TimeMachine.addTime(shiftedTime, freq, -mInitPos + i);
			switch (mTM.getFreq()) {
			case TimeMachine.FREQ_YEARLY:
				mDataX[i] = String.valueOf(shiftedTime.year);
				break;
			case TimeMachine.FREQ_QUARTERLY:
				mDataX[i] = String.valueOf(shiftedTime.year);
				mDataX2[i] = "Q"
						+ String.valueOf((shiftedTime.month / 3) + 1);
				break;
			case TimeMachine.FREQ_MONTHLY:
				mDataX[i] = String.valueOf(shiftedTime.year);
				mDataX2[i] = MoneyDroidUtil.pad(shiftedTime.month + 1);
				break;
			case TimeMachine.FREQ_WEEKLY:
				mDataX[i] = String.valueOf(shiftedTime.year);
				mDataX2[i] = "W"
						+ MoneyDroidUtil.pad(shiftedTime.getWeekNumber());
				break;
			case TimeMachine.FREQ_DAILY:
				mDataX[i] = String.valueOf(shiftedTime.year);
				mDataX2[i] = MoneyDroidUtil.pad(shiftedTime.month + 1) + "-"
						+ MoneyDroidUtil.pad(shiftedTime.monthDay);
				break;
			}
			String qTimeString = mTM.getFilter(shiftedTime, freq);
			mDataY[i] = getSum(qTimeString, qAmountString);
			// Always cumulative, for example 100, 105, 102 for a starting sum of 100 and period
			// sums 5 and -3.
			mDataY[i] = mDataY[i] + ((i > 0) ? mDataY[i - 1] : mDataInitY);
			mDataName[i] = "";
		}
		if (mTM.getFreq() == TimeMachine.FREQ_YEARLY) {
			mDataX2 = null;
		}
		mTMAmount = mDataY[mInitPos];
	}

	/**
	 * Three switches choose the time range (up to the end date, or the current period only), the
	 * sign of amounts, and the grouping with its label and colour columns.
	 */
	private void updatePieGraphData() {
		Cursor c;
		mCCY = getCCY();
		String qTimeString;
		switch (mGraphSubType) {
		case GRAPH_PIE_SUB.INCOME_BY_CCY:
		case GRAPH_PIE_SUB.INCOME_BY_ACCT:
		case GRAPH_PIE_SUB.INCOME_BY_CAT:
		case GRAPH_PIE_SUB.EXPENSE_BY_CCY:
		case GRAPH_PIE_SUB.EXPENSE_BY_ACCT:
		case GRAPH_PIE_SUB.EXPENSE_BY_CAT:
			qTimeString = mTM.getFilterToDate();
			break;
		case GRAPH_PIE_SUB.CHANGE_OF_INCOME_BY_CCY:
		case GRAPH_PIE_SUB.CHANGE_OF_INCOME_BY_ACCT:
		case GRAPH_PIE_SUB.CHANGE_OF_INCOME_BY_CAT:
		case GRAPH_PIE_SUB.CHANGE_OF_EXPENSE_BY_CCY:
		case GRAPH_PIE_SUB.CHANGE_OF_EXPENSE_BY_ACCT:
		case GRAPH_PIE_SUB.CHANGE_OF_EXPENSE_BY_CAT:
		default:
			qTimeString = mTM.getFilter();
		}
		String qAmountString;
		switch (mGraphSubType) {
		case GRAPH_PIE_SUB.INCOME_BY_CCY:
		case GRAPH_PIE_SUB.INCOME_BY_ACCT:
		case GRAPH_PIE_SUB.INCOME_BY_CAT:
		case GRAPH_PIE_SUB.CHANGE_OF_INCOME_BY_CCY:
		case GRAPH_PIE_SUB.CHANGE_OF_INCOME_BY_ACCT:
		case GRAPH_PIE_SUB.CHANGE_OF_INCOME_BY_CAT:
			qAmountString = "_amount>=0";
			break;
		// default is listed with the expense cases, so an unknown subtype sums negative amounts.
		default:
		case GRAPH_PIE_SUB.EXPENSE_BY_CCY:
		case GRAPH_PIE_SUB.EXPENSE_BY_ACCT:
		case GRAPH_PIE_SUB.EXPENSE_BY_CAT:
		case GRAPH_PIE_SUB.CHANGE_OF_EXPENSE_BY_CCY:
		case GRAPH_PIE_SUB.CHANGE_OF_EXPENSE_BY_ACCT:
		case GRAPH_PIE_SUB.CHANGE_OF_EXPENSE_BY_CAT:
			qAmountString = "_amount<0";
			break;
		}
		String qString = qTimeString + " AND " + mFM2.getFilter() + " AND "
				+ qAmountString;
		String keyName;
		String keyColor;
		switch (mGraphSubType) {
		case GRAPH_PIE_SUB.INCOME_BY_CCY:
		case GRAPH_PIE_SUB.EXPENSE_BY_CCY:
		case GRAPH_PIE_SUB.CHANGE_OF_INCOME_BY_CCY:
		case GRAPH_PIE_SUB.CHANGE_OF_EXPENSE_BY_CCY:
			// Same currency rule as getSum: a single-currency filter groups in that currency,
			// otherwise the call is given mCCY.
			if (!mPrefIsSumInBaseCCY && mFM2.isFilterOneCCY()) {
				c = mDB.getSumByCCYGroup(qString, "sum_amount DESC");
			} else {
				c = mDB.getSumByCCYGroup(qString, "sum_amount DESC", mCCY);
			}
			keyName = "a_ccy";
			keyColor = "a_color";
			break;
		case GRAPH_PIE_SUB.INCOME_BY_ACCT:
		case GRAPH_PIE_SUB.EXPENSE_BY_ACCT:
		case GRAPH_PIE_SUB.CHANGE_OF_INCOME_BY_ACCT:
		case GRAPH_PIE_SUB.CHANGE_OF_EXPENSE_BY_ACCT:
			if (!mPrefIsSumInBaseCCY && mFM2.isFilterOneCCY()) {
				c = mDB.getSumByAcctGroup(qString, "sum_amount DESC");
			} else {
				c = mDB.getSumByAcctGroup(qString, "sum_amount DESC", mCCY);
			}
			keyName = "a_name";
			keyColor = "a_color";
			break;
		// default falls into the category grouping.
		default:
		case GRAPH_PIE_SUB.INCOME_BY_CAT:
		case GRAPH_PIE_SUB.EXPENSE_BY_CAT:
		case GRAPH_PIE_SUB.CHANGE_OF_INCOME_BY_CAT:
		case GRAPH_PIE_SUB.CHANGE_OF_EXPENSE_BY_CAT:
			if (!mPrefIsSumInBaseCCY && mFM2.isFilterOneCCY()) {
				c = mDB.getSumByCatGroup(qString, "sum_amount DESC");
			} else {
				c = mDB.getSumByCatGroup(qString, "sum_amount DESC", mCCY);
			}
			keyName = "c_name";
			keyColor = "c_color";
			break;
		}
		// A null cursor gives an empty slice array and a total of 0.
		int iCount = (c != null) ? c.getCount() : 0;
		mDataArray = new AnalysisPieGraphView.PieItem[iCount];
		double total = 0;
		// Each pass reads the current row and then advances, so the cursor is expected to be on
		// its first row already.
		for (int i = 0; i < iCount; i++) {
			// PieItem is an inner class of the pie view, so an instance of that view is needed to
			// create it.
			mDataArray[i] = mPieGraphView.new PieItem();
			mDataArray[i].Label = c.getString(c
					.getColumnIndexOrThrow(keyName));
			// Stored in hundredths: 2550 becomes 25.5.
			mDataArray[i].Value = (double) c.getLong(c
					.getColumnIndexOrThrow("sum_amount")) / 100;
			mDataArray[i].Color = c.getInt(c.getColumnIndexOrThrow(keyColor));
			total = total + mDataArray[i].Value;
			c.moveToNext();
		}
		// Each share is value/total; for example, slices of 30 and 10 give 0.75 and 0.25.
		for (int i = 0; i < iCount; i++) {
			mDataArray[i].Percent = (float) (mDataArray[i].Value / total);
		}
		if (c != null) {
			c.close();
		}
		// The time widget shows the sum of all slices.
		mTMAmount = total;
	}

	private void initListener() {
		mTM.setOnPeriodChangedListener(new TimeMachine.OnPeriodChangedListener() {
			@Override
			public void OnPeriodChanged(TimeMachine tm, Time st, Time et, int freq) {
				// Any period change rebuilds the graph for the new period.
				updateLayout();
			}
		});
		mTM.setOnTimeClickListener(new TimeMachine.OnTimeClickListener() {
			@Override
			public void OnTimeClick() {
				// Dialog id 10 is the date picker created in onCreateDialog.
				showDialog(10);
			}
		});
		mTM.setOnFreqClickListener(new TimeMachine.OnFreqClickListener() {
			@Override
			public void OnFreqClick() {
				// The frequency dialog preselects the current frequency. Its result arrives in
				// mDHListener2 as DIALOG_FREQ.
				Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_FREQ, new Long[]{new Long(mTM.getFreq()) }, null, 0, false);
				d.show();				
			}
		});
		mFM2.setOnFilterResetListener(new FilterMachine2.OnFilterResetListener() {
			public void OnFilterReset(FilterMachine2 fm) {
				// A filter reset also resets the time widget before the graph is rebuilt.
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
		// The type dialog preselects the current type. The subtype dialog below opens the list
		// that belongs to the current type.
		mTextGraphType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_GRAPH_TYPE, new Long[]{new Long(mGraphType) }, null, 0, false);
				d.show();
			}
		});

		mTextGraphSub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Dialog d = null;
				switch (mGraphType) {
				case GRAPH_TYPE.LINE:
					d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_GRAPH_LINE_TYPE, new Long[]{new Long(mGraphSubType)}, null, 0, false);
					break;
				case GRAPH_TYPE.BAR:
					d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_GRAPH_BAR_TYPE, new Long[]{new Long(mGraphSubType)}, null, 0, false);
					break;
				case GRAPH_TYPE.BOX:
					d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_GRAPH_BOX_TYPE, new Long[]{new Long(mGraphSubType)}, null, 0, false);
					break;
				case GRAPH_TYPE.PIE:
					d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_GRAPH_PIE_TYPE, new Long[]{new Long(mGraphSubType)}, null, 0, false);
					break;
				}
				if(d!=null){
					d.show();
				}
			}
		});

		mLineGraphView
				.setOnSwipeListener(new AnalysisLineGraphView.OnSwipeListener() {

					// A horizontal swipe moves the period by offset. A vertical swipe zooms with
					// the opposite sign, so OnSwipeY(1) calls Zoom(-1).
					public void OnSwipeX(int offset) {
						mTM.addTime(offset);
						updateLayout();
					}

					public void OnSwipeY(int offset) {
						Zoom(-offset);
						updateLayout();
					}

				});

		mBarGraphView
				.setOnSwipeListener(new AnalysisBarGraphView.OnSwipeListener() {

					public void OnSwipeX(int offset) {
						mTM.addTime(offset);
						updateLayout();
					}

					public void OnSwipeY(int offset) {
						Zoom(-offset);
						updateLayout();
					}

				});

		mPieGraphView
				.setOnSwipeXListener(new AnalysisPieGraphView.OnSwipeXListener() {

					public void OnSwipeX(int offset) {
						mTM.addTime(offset);
						updateLayout();
					}

				});

		// The left and right buttons move the highlighted point without reloading data.
		mButtonLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				makeOpaque();
				mThisGraphView.OffsetHitX(-1);
				mThisGraphView.invalidate();
			}

		});
		mButtonRight.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				makeOpaque();
				mThisGraphView.OffsetHitX(1);
				mThisGraphView.invalidate();
			}

		});
		mButtonUp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				makeOpaque();
				// Pie graphs skip the zoom step; their up and down buttons are hidden by
				// updateLayout.
				if (mGraphType != GRAPH_TYPE.PIE) {
					Zoom(1);
				}
				updateLayout();
			}

		});
		mButtonDown.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				makeOpaque();
				if (mGraphType != GRAPH_TYPE.PIE) {
					Zoom(-1);
				}
				updateLayout();
			}

		});
		mPieGraphView.setOnHitChangedListener(new GraphView.OnHitChangedListener() {
			public void OnHitChanged(GraphView gv, int hit, String dataX,
					String dataX2, double value, float percent, int color) {
				// Hit -1 shows the localised total label with a transparent bar. The share is
				// appended with two decimals, for example "Food (25.00%)".
				if (hit < 0) {
					dataX = getResources().getText(R.string.calc_text_total)
							.toString();
					color = Color.TRANSPARENT;
				}
				dataX = dataX
						+ " ("
						+ MoneyDroidUtil.getRatioText(percent, 2) + ")";

				color = MoneyDroidUtil.colorModifier(color);
				mTextName.setText(dataX);
				MoneyDroidUtil.setNumText(gv.getContext(), mTextValue, value,
						mThemeId);
				mImageHBar.setColorFilter(new LightingColorFilter(Color.WHITE,
						color));
			}
		});

		// Bar and line points are named by year, then "-" and the sub-period label when there is
		// one. A negative hit clears the text.
		mBarGraphView
				.setOnHitChangedListener(new GraphView.OnHitChangedListener() {
					public void OnHitChanged(GraphView gv, int hit,
							String dataX, String dataX2, double value,
							float value2, int color) {
						if (hit < 0) {
							mTextName.setText(null);
							mTextValue.setText(null);
							mImageHBar.setColorFilter(new LightingColorFilter(
									Color.WHITE, color));
						} else {
							String name = (dataX2 != null) ? dataX + "-"
									+ dataX2 : dataX;
							int hbarColor = MoneyDroidUtil.colorModifier(color);
							mTextName.setText(name);
							MoneyDroidUtil.setNumText(gv.getContext(),
									mTextValue, value, mThemeId);
							mImageHBar.setColorFilter(new LightingColorFilter(
									Color.WHITE, hbarColor));
						}
					}
				});

		mLineGraphView
				.setOnHitChangedListener(new GraphView.OnHitChangedListener() {
					public void OnHitChanged(GraphView gv, int hit,
							String dataX, String dataX2, double value,
							float value2, int color) {
						if (hit < 0) {
							mTextName.setText(null);
							mTextValue.setText(null);
							mImageHBar.setColorFilter(new LightingColorFilter(
									Color.WHITE, color));
						} else {
							String name = (dataX2 != null) ? dataX + "-"
									+ dataX2 : dataX;
							int hbarColor = MoneyDroidUtil.colorModifier(color);
							mTextName.setText(name);
							MoneyDroidUtil.setNumText(gv.getContext(),
									mTextValue, value, mThemeId);
							mImageHBar.setColorFilter(new LightingColorFilter(
									Color.WHITE, hbarColor));
						}
					}
				});

		// All three views share one long-press listener, so the fullscreen state carries over when
		// the type changes.
		mLineGraphView.setOnLongPressListener(mOnLongPressListener);
		mBarGraphView.setOnLongPressListener(mOnLongPressListener);
		mPieGraphView.setOnLongPressListener(mOnLongPressListener);
	}

	/**
	 * Toggles fullscreen by hiding or restoring both widgets. mIsZoom is flipped last and read by
	 * updateLayout, so later refreshes keep the same state.
	 */
	private GraphView.OnLongPressListener mOnLongPressListener = new GraphView.OnLongPressListener() {

		public void OnLongPress(GraphView gv) {
			if (mIsZoom) {
				mTM.setVisibility(TimeMachine.VISIBLE);
				mFM2.updateVisibility();
				mTM.updateVisibility();
			} else {
				mFM2.setVisibility(FilterMachine2.GONE);
				mTM.setVisibility(TimeMachine.GONE);
			}
			mIsZoom = !mIsZoom;
		}

	};

	/**
	 * Clamps the index to 0..3. At 3, Zoom(1) stays 3; at 0, Zoom(-1) stays 0.
	 */
	private void Zoom(int offset) {
		mDataZoom += offset;
		if (mDataZoom < 0) {
			mDataZoom = 0;
		} else if (mDataZoom > ZOOM_SIZE.length - 1) {
			mDataZoom = ZOOM_SIZE.length - 1;
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Keeps the hour, minute and second and replaces only the date. DatePicker months are
		// zero-based, like Time.month.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Time t = mTM.getTime();
			t.set(t.second, t.minute, t.hour, dayOfMonth, monthOfYear, year);
			mTM.setTime(t);
			updateLayout();
		}

	};

	
	/**
	 * Managed dialogs are created once per id and then cached. The date picker takes its initial
	 * date from the time widget at first creation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case PROGRESS_DIALOG:
			dialog = new Dialog(p04_analyzer.this,
					R.style.Theme_TransparentProgressDialog);
			break;
		case 10:
			Time t = mTM.getTime();
			dialog = new DatePickerDialog(
					this, 
					mDateSetListener,
					t.year, t.month, t.monthDay);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// onPrepareDialog runs on every showDialog, so each progress dialog starts a fresh
		// ProgressThread on the shared handler. The dialog is cancelable.
		switch (id) {
		case PROGRESS_DIALOG:
			dialog.setContentView(R.layout.progress_dialog);
			dialog.setCancelable(true);
			progressThread = new ProgressThread(handler);
			progressThread.start();
			break;
		default:
		}
		super.onPrepareDialog(id, dialog);
	}
	
	private DialogHelper2.onDialogResultListener mDHListener2 = new DialogHelper2.onDialogResultListener() {

		@Override
		public void onDialogResult(Dialog dialog, int type, String[] text, Long[] id, boolean checkAll) {
			// Each dialog result updates the type, subtype or frequency, and every type ends in
			// updateLayout after the switch.
			switch (type) {
			case DialogHelper2.DIALOG_GRAPH_TYPE:
				if(id!=null){
					int newGraphType = id[0].intValue();
					// The subtype is reset only when the type really changes, because the old
					// subtype index may not exist in the new label array.
					if(mGraphType != newGraphType){
						mGraphType = newGraphType;
						// Reset subtype
						switch(newGraphType){
						case GRAPH_TYPE.LINE:
							mGraphSubType = 0;
							mTextGraphSub.setText(GRAPH_LINE_SUB_LABEL[mGraphSubType]);
							break;
						case GRAPH_TYPE.BAR:
							mGraphSubType = 0;
							mTextGraphSub.setText(GRAPH_BAR_SUB_LABEL[mGraphSubType]);
							break;
						case GRAPH_TYPE.BOX:
							mGraphSubType = 0;
							mTextGraphSub.setText(GRAPH_BOX_SUB_LABEL[mGraphSubType]);
							break;
						case GRAPH_TYPE.PIE:
							mGraphSubType = GRAPH_PIE_SUB.CHANGE_OF_EXPENSE_BY_CAT;
							mTextGraphSub.setText(GRAPH_PIE_SUB_LABEL[mGraphSubType] + " " + GRAPH_PIE_SUB_LABEL2[mGraphSubType]);
							break;
						}
					}
				}
				break;
			case DialogHelper2.DIALOG_GRAPH_LINE_TYPE:
				if(id!=null){
					mGraphSubType = id[0].intValue();
					mTextGraphSub.setText(GRAPH_LINE_SUB_LABEL[mGraphSubType]);
				}
				break;
			case DialogHelper2.DIALOG_GRAPH_BAR_TYPE:
				if(id!=null){
					mGraphSubType = id[0].intValue();
					mTextGraphSub.setText(GRAPH_BAR_SUB_LABEL[mGraphSubType]);
				}
				break;
			case DialogHelper2.DIALOG_GRAPH_BOX_TYPE:
				if(id!=null){
					mGraphSubType = id[0].intValue();
					mTextGraphSub.setText(GRAPH_BOX_SUB_LABEL[mGraphSubType]);
				}
				break;
			case DialogHelper2.DIALOG_GRAPH_PIE_TYPE:
				if(id!=null){
					mGraphSubType = id[0].intValue();
					mTextGraphSub.setText(GRAPH_PIE_SUB_LABEL[mGraphSubType]);
				}
				break;
			// A null id from the frequency dialog falls back to the default frequency.
			case DialogHelper2.DIALOG_FREQ:
				if(id!=null){
					mTM.setFreq(id[0].intValue());
				}else{
					mTM.setFreq(TimeMachine.DEFAULT_FREQ);
				}
			}
			updateLayout();
		}
	};
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Every menu preparation launches p19_overlay_menu, passing the current intent as a URI
		// string.
		Intent i = new Intent(this,p19_overlay_menu.class);
		i.putExtra("INTENT_URI", getIntent().toUri(0));
		startActivity(i);
		return super.onPrepareOptionsMenu(menu);
	}
}
