/*
 * Shows three summary rows: a period total for a fixed frequency, a period total for a user-chosen
 * frequency, and a running balance up to the current period end. onResume opens the database and
 * restores the filter, end time and second frequency from SharedPreferences; onPause writes them
 * back and closes the database. Every user action (arrow buttons, swipes, the date picker, the
 * frequency dialog, filter changes or resets) changes the TimeMachine time or a frequency and then
 * calls updateLayout. updateLayout joins the TimeMachine period filters with the FilterMachine2
 * filter, sums through MoneyDroidDB and writes the texts.
 */
package vader.moneydroidtrial;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

import vader.moneydroid.ColorPicker;
import vader.moneydroid.FilterMachine2;
import vader.moneydroid.TimeMachine;

public class p01_overview extends Activity {
    /**
     * mFreq1 starts at this value and only a filter reset assigns it again, so the first row keeps
     * this frequency for the life of the activity.
     */
    private static final int DEFAULT_FREQ1 = TimeMachine.FREQ_DAILY;
    private static final String DATE_FORMAT_BALANCE = "yyyy-MM-dd";

    /**
     * mViewDaily is kept only so swipe can read its hit rectangle and decide whether a fling
     * started on the first row.
     */
    private ViewGroup mViewDaily;
    private TextView mTextDaily;
    private TextView mTextNumDaily;
    private TextView mTextCCYDaily;
    private TextView mTextSubDaily;
    private ImageButton mButtonLeftDaily;
    private ImageButton mButtonRightDaily;
    private ImageButton mButtonActionDaily;


    /**
     * mViewMonthly serves the same swipe hit test for the second row.
     */
    private ViewGroup mViewMonthly;
    private TextView mTextMonthly;
    private TextView mTextNumMonthly;
    private TextView mTextCCYMonthly;
    private TextView mTextSubMonthly;
    private ImageButton mButtonLeftMonthly;
    private ImageButton mButtonRightMonthly;
    private ImageButton mButtonActionMonthly;


    /**
     * The balance row gets no container field because swipes never step it, and onCreate hides its
     * arrow buttons.
     */
    private TextView mTextBalance;
    private TextView mTextNumBalance;
    private TextView mTextCCYBalance;
    private TextView mTextSubBalance;
    private ImageButton mButtonLeftBalance;
    private ImageButton mButtonRightBalance;
    private ImageButton mButtonActionBalance;

    private ViewGroup mContentView;
    private ImageButton mButtonMenu;

    /**
     * Parsed from a string preference; 1 selects the g1 layout and drawables, and any other value
     * falls to the v2 branches.
     */
    private int mThemeId;

    /**
     * mFreq2 is loaded from preferences in onResume, saved in onPause and replaced by the
     * frequency dialog result.
     */
    private int mFreq1 = DEFAULT_FREQ1;
    private int mFreq2;
    

    /**
     * Each string comes from TimeMachine and is joined to the FilterMachine2 filter with " AND "
     * before summing.
     */
    private String mFilter1;
    private String mFilter2;
    private String mFilterBalance;

    private FilterMachine2 mFM2;
    private TimeMachine mTM;
    private MoneyDroidDB mDB;

    private DialogHelper2 mDialogHelper2;

    /**
     * The two booleans are cached in onResume, so preference changes take effect only when the
     * activity resumes.
     */
    private SharedPreferences mSP;
    private boolean mPrefCCYVisibility;
    private boolean mPrefIsSumInBaseCCY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tint colours for the three row bars; theme 1 picks them at random, and other themes use
        // one resource colour for all three.
        int color1, color2, color3;

        mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // The theme id is stored as a string, so a non-numeric value would make parseInt throw a
        // NumberFormatException here.
        String textThemeId = mSP.getString(Preferences.THEME_ID, "1");
        mThemeId = Integer.parseInt(textThemeId);
        switch (mThemeId) {
            case 1:
                setContentView(R.layout.g1_p01_overview);

                Random rGenerator = new Random();
                int iRandom;

                // nextInt() % length lies in (-length, length), so Math.abs yields 0..length-1;
                // e.g. -17 % 10 = -7 gives index 7. The index is bounded by ColorIndex.length but
                // reads ColorGoodSeqMapping, so that array must have at least as many entries.
                iRandom = Math.abs(rGenerator.nextInt() % ColorPicker.ColorIndex.length);
                color1 = ColorPicker.ColorIndex[ColorPicker.ColorGoodSeqMapping[iRandom]];
                color1 = MoneyDroidUtil.colorModifier(color1);

                iRandom = Math.abs(rGenerator.nextInt() % ColorPicker.ColorIndex.length);
                color2 = ColorPicker.ColorIndex[ColorPicker.ColorGoodSeqMapping[iRandom]];
                color2 = MoneyDroidUtil.colorModifier(color2);

                iRandom = Math.abs(rGenerator.nextInt() % ColorPicker.ColorIndex.length);
                color3 = ColorPicker.ColorIndex[ColorPicker.ColorGoodSeqMapping[iRandom]];
                color3 = MoneyDroidUtil.colorModifier(color3);

                break;
            default:
                setContentView(R.layout.v2_p01_overview);
                color1 = getResources().getColor(R.color.text_main);
                color2 = getResources().getColor(R.color.text_main);
                color3 = getResources().getColor(R.color.text_main);
        }


        // initiate the layout
        mContentView = (ViewGroup) findViewById(R.id.rlMain);
        mButtonMenu = (ImageButton) findViewById(R.id.btMenu);


        // All three rows reuse the same child ids, so each lookup runs against that row's own root
        // instead of the activity.
        ViewGroup layoutRoot = (ViewGroup) findViewById(R.id.item1);
        mViewDaily = layoutRoot;
        mTextDaily = (TextView) layoutRoot.findViewById(R.id.tvText);
        mTextSubDaily = (TextView) layoutRoot.findViewById(R.id.tvSubText);
        mTextNumDaily = (TextView) layoutRoot.findViewById(R.id.tvNumText);
        mTextCCYDaily = (TextView) layoutRoot.findViewById(R.id.tvSubText2);
        mButtonLeftDaily = (ImageButton) layoutRoot.findViewById(R.id.btLeft);
        mButtonRightDaily = (ImageButton) layoutRoot.findViewById(R.id.btRight);
        mButtonActionDaily = (ImageButton) layoutRoot.findViewById(R.id.btAction);
        switch (mThemeId) {
            case 1:
                mButtonActionDaily.setImageResource(R.drawable.g1_btn_plus);
                break;
            default:
                mButtonActionDaily.setImageResource(R.drawable.v2_btn_add);
                break;
        }

        mTextDaily.setFocusable(true);

        ImageView imageHBar = (ImageView)layoutRoot.findViewById(R.id.ivHBar);
        // A multiply of all ones leaves every channel unchanged, and the add term then shifts each
        // channel by color1 (clamped at 255), tinting the bar.
        imageHBar.setColorFilter(new LightingColorFilter(
                /* mul */ 0xFFFFFFFF, /* add */ color1));

        layoutRoot = (ViewGroup) findViewById(R.id.item2);
        mViewMonthly = layoutRoot;
        mTextMonthly = (TextView) layoutRoot.findViewById(R.id.tvText);
        mTextSubMonthly = (TextView) layoutRoot.findViewById(R.id.tvSubText);
        mTextNumMonthly = (TextView) layoutRoot.findViewById(R.id.tvNumText);
        mTextCCYMonthly = (TextView) layoutRoot.findViewById(R.id.tvSubText2);
        mButtonLeftMonthly = (ImageButton) layoutRoot.findViewById(R.id.btLeft);
        mButtonRightMonthly = (ImageButton) layoutRoot.findViewById(R.id.btRight);
        mButtonActionMonthly = (ImageButton) layoutRoot.findViewById(R.id.btAction);
        switch (mThemeId) {
            case 1:
                mButtonActionMonthly.setImageResource(R.drawable.g1_btn_list);
                break;
            default:
                mButtonActionMonthly.setImageResource(R.drawable.v2_btn_list);
                break;
        }



        mTextMonthly.setFocusable(true);



        ImageView imageHBar2 = (ImageView)layoutRoot.findViewById(R.id.ivHBar);
        imageHBar2.setColorFilter(new LightingColorFilter(
                /* mul */ 0xFFFFFFFF, /* add */ color2));


        layoutRoot = (ViewGroup) findViewById(R.id.item3);
        mTextBalance = (TextView) layoutRoot.findViewById(R.id.tvText);
        mTextSubBalance = (TextView) layoutRoot.findViewById(R.id.tvSubText);
        mTextNumBalance = (TextView) layoutRoot.findViewById(R.id.tvNumText);
        mTextCCYBalance = (TextView) layoutRoot.findViewById(R.id.tvSubText2);
        mButtonLeftBalance = (ImageButton) layoutRoot.findViewById(R.id.btLeft);
        mButtonRightBalance = (ImageButton) layoutRoot.findViewById(R.id.btRight);
        mButtonActionBalance = (ImageButton) layoutRoot.findViewById(R.id.btAction);
        switch (mThemeId) {
            case 1:
                mButtonActionBalance.setImageResource(R.drawable.g1_btn_line);
                break;
            default:
                mButtonActionBalance.setImageResource(R.drawable.v2_btn_graph);
                break;
        }

        ImageView imageHBar3 = (ImageView) layoutRoot.findViewById(R.id.ivHBar);
        imageHBar3.setColorFilter(new LightingColorFilter(
                /* mul */ 0xFFFFFFFF, /* add */ color3));

        // The balance accumulates to date and has no period to step, so its arrows are hidden;
        // INVISIBLE keeps their space in the layout.
        mButtonLeftBalance.setVisibility(View.INVISIBLE);
        mButtonRightBalance.setVisibility(View.INVISIBLE);

        // Prepare an instance of FilterMachine
        mDB = new MoneyDroidDB(this);
        mFM2 = (FilterMachine2) findViewById(R.id.fm);
        mFM2.setDB(mDB);

        // Results of dialogs built by this helper arrive in mDHListener2.
        mDialogHelper2 = new DialogHelper2(this, mDB);
        mDialogHelper2.setOnDialogResultListener(mDHListener2);

        // prepare an instance of TimeMachine
        mTM = new TimeMachine(this);

        // initListener wires mTM, mFM2 and every row view, so it must run after all of them are
        // assigned above.
        initListener();

        super.onCreate(savedInstanceState);
    }


    /**
     * commit() writes synchronously, so the next onResume reads the state saved here; mFreq1 is
     * not stored, and toMillis(true) ignores the DST flag when converting the end time.
     */
    @Override
    protected void onPause() {
        // The filter settings will be read from SharedPreferences
        // before going for pause, store the current setting
        mSP.edit()
                .putString(Preferences.FILTER_CCY_CODE, mFM2.getCCY())
                .putString(Preferences.FILTER_ACCT_CODE, mFM2.getAcct())
                .putString(Preferences.FILTER_CAT_CODE, mFM2.getCat())
                .putString(Preferences.FILTER_MARK_CODE, mFM2.getMark())
                .putLong(Preferences.FILTER_END_TIME, mTM.getTime().toMillis(true))
                .putInt(Preferences.FILTER_FREQ, mFreq2)
                .commit();

        // Close errors are swallowed so that onPause always reaches super.onPause().
        if (mDB != null) {
            try {
                mDB.close();
            } catch (Exception ex) {
                // no need to do anything
            }
        }
        super.onPause();
    }

    /**
     * The order matters: the database opens before any query, the filter and time are restored
     * before updateLayout, and mFreq2 must be set first because updateLayout builds mFilter2 from
     * it.
     */
    @Override
    protected void onResume() {
        // open the database
        mDB.open();
        // Update the global preferences variable
        mPrefCCYVisibility = mSP.getBoolean(Preferences.CCY_VISIBILITY, true);
        mPrefIsSumInBaseCCY = mSP.getBoolean(Preferences.IS_SUM_IN_BASE_CCY, false);

        // set the layout and filter based on shared preferences
        String[] ccy = FilterMachine2.decodeString(mSP.getString(Preferences.FILTER_CCY_CODE, null));
        Long[] acctId = FilterMachine2.decodeLong(mSP.getString(Preferences.FILTER_ACCT_CODE, null));
        Long[] catId = FilterMachine2.decodeLong(mSP.getString(Preferences.FILTER_CAT_CODE, null));
        Long[] markId = FilterMachine2.decodeLong(mSP.getString(Preferences.FILTER_MARK_CODE, null));

        // update the visibility of currencies 
        setCCYVisibility(mPrefCCYVisibility);

        // read the visibility preference         
        mTM.updateVisibility();
        // updatePref runs before setData so that the restored selection is applied under the
        // current preferences.
        mFM2.updatePref();
        mFM2.setData(ccy, acctId, catId, markId);
        // With no saved end time, the TimeMachine keeps its present time.
        mTM.setTime(mSP.getLong(Preferences.FILTER_END_TIME, mTM.getMillis()));
        mFreq2 = mSP.getInt(Preferences.FILTER_FREQ, TimeMachine.DEFAULT_FREQ);


        updateLayout();
        super.onResume();

    }

    // Update the layout
    private void updateLayout() {

        double amount1, amount2, amountBalance;

        // open the database if it is not open
        if (!mDB.isOpen()) {
            mDB.open();
        }

        // get the filters from TimeMachine
        mFilter1 = mTM.getFilter(mTM.getEndTime(), mFreq1);
        mFilter2 = mTM.getFilter(mTM.getEndTime(), mFreq2);
        // Unlike the two period filters, this one covers everything up to the end time, which
        // gives a running balance.
        mFilterBalance = mTM.getFilterToDate(mTM.getEndTime(), mFreq1);

        // get the filters from FilterMachine2
        String filter = mFM2.getFilter();
        String strCCY = mDB.getBaseCCY();
        String ccy_text = strCCY;

        // determine the currency
        if (mPrefIsSumInBaseCCY || !mFM2.isFilterOneCCY()) {
            // sum in base currency (or we have select more than one choices)
            amount1 = (double) mDB.getSum(mFilter1 + " AND " + filter, strCCY) / 100;
            amount2 = (double) mDB.getSum(mFilter2 + " AND " + filter, strCCY) / 100;
            amountBalance = (double) mDB.getSum(mFilterBalance + " AND " + filter, strCCY) / 100;
        } else {
            // sum in current currency
            amount1 = (double) mDB.getSum(mFilter1 + " AND " + filter) / 100;
            amount2 = (double) mDB.getSum(mFilter2 + " AND " + filter) / 100;
            amountBalance = (double) mDB.getSum(mFilterBalance + " AND " + filter) / 100;
            ccy_text = mFM2.getCCYText(strCCY);
        }

        // The earliest time is taken using only the balance time filter, not the FilterMachine2
        // filter.
        long bal_min_time = mDB.getFastMinTime(mFilterBalance);


        // Update the layout and layout's text
        mTextDaily.setText(mTM.getFreqText(mFreq1));
        mTextSubDaily.setText(mTM.getTimeText(mFreq1));
        MoneyDroidUtil.setNumText(this, mTextNumDaily, amount1, mThemeId);
        mTextCCYDaily.setText(ccy_text);

        mTextMonthly.setText(mTM.getFreqText(mFreq2));
        mTextSubMonthly.setText(mTM.getTimeText(mFreq2));
        MoneyDroidUtil.setNumText(this, mTextNumMonthly, amount2, mThemeId);
        mTextCCYMonthly.setText(ccy_text);

        Time cursor = new Time();
        cursor.set(bal_min_time);

        mTextBalance.setText(R.string.__balance);
        // sub_txt stays null when bal_min_time is Long.MIN_VALUE or Long.MIN_VALUE + 1, which
        // leaves the balance subtitle empty.
        CharSequence sub_txt = null;
        if (bal_min_time > Long.MIN_VALUE + 1) {
            // only a real minimum time gets a "since" text
            sub_txt = mTM.getTimeText(cursor, 0);
        }

        if (sub_txt != null) {
            // The "since" resource text and the formatted earliest date are concatenated with no
            // separator added here.
            mTextSubBalance.setText(getResources().getText(R.string.__since) + sub_txt.toString());
        } else {
            mTextSubBalance.setText("");
        }

        MoneyDroidUtil.setNumText(this, mTextNumBalance, amountBalance, mThemeId);
        mTextCCYBalance.setText(ccy_text);

    }

    /**
     * INVISIBLE rather than GONE, so hiding the currency labels does not move the other row texts.
     */
    private void setCCYVisibility(boolean isVisible) {
        if (isVisible) {
            mTextCCYDaily.setVisibility(View.VISIBLE);
            mTextCCYMonthly.setVisibility(View.VISIBLE);
            mTextCCYBalance.setVisibility(View.VISIBLE);
        } else {
            mTextCCYDaily.setVisibility(View.INVISIBLE);
            mTextCCYMonthly.setVisibility(View.INVISIBLE);
            mTextCCYBalance.setVisibility(View.INVISIBLE);
        }
    }

    private void initListener() {
        // Recomputes the three filters before refreshing; updateLayout rebuilds them from the same
        // inputs anyway.
        mTM.setOnPeriodChangedListener(new TimeMachine.OnPeriodChangedListener() {
            public void OnPeriodChanged(TimeMachine tm, Time begin, Time end, int freq) {
                mFilter1 = mTM.getFilter(mTM.getEndTime(), mFreq1);
                mFilter2 = mTM.getFilter(mTM.getEndTime(), mFreq2);
                mFilterBalance = mTM.getFilterToDate(mTM.getEndTime(), mFreq1);
                updateLayout();
            }
        });

        // Menu button
        mButtonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), p00_menu.class);
                startActivity(intent);
            }
        });

        // Listeners for Layout Daily
        mTextDaily.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Id 10 is the DatePickerDialog built in onCreateDialog; it is built anew so it
                // shows the current date.
                removeDialog(10);
                showDialog(10);
            }
        });

        mButtonLeftDaily.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Steps the shared TimeMachine back one mFreq1 period. Because both rows read the
                // same end time, the second row moves too.
                mTM.addTime(mFreq1, -1);
                updateLayout();
            }
        });

        mButtonRightDaily.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mTM.addTime(mFreq1, 1);
                updateLayout();
            }
        });

        // Listeners for layout Monthly
        mTextMonthly.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog preselects the current mFreq2, wrapped in a Long array; the choice
                // arrives in mDHListener2.
                Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_FREQ,
                        new Long[]{new Long(mFreq2)}, null, 0, false);
                d.show();
            }
        });

        mButtonLeftMonthly.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mTM.addTime(mFreq2, -1);
                updateLayout();
            }
        });

        mButtonRightMonthly.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mTM.addTime(mFreq2, 1);
                updateLayout();
            }
        });

        /* Begin of listeners for the floating buttons */

        mButtonActionDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), p02_transaction_editor.class);
                startActivity(intent);
            }
        });

        mButtonActionMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), p03_transaction_list.class);
                startActivity(intent);
            }
        });

        mButtonActionBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), p04_analyzer.class);
                // The analyzer is opened with the line graph type preselected.
                intent.putExtra(p04_analyzer.GRAPH_TYPE_INDEX, p04_analyzer.GRAPH_TYPE.LINE);
                startActivity(intent);
            }
        });
        /* End of listeners for the floating buttons */


        // Listener to FilterMachine2
        mFM2.setOnFilterChangedListener(new FilterMachine2.OnFilterChangedListener() {
            public void OnFilterChanged(FilterMachine2 fm) {
                updateLayout();
            }
        });

        mFM2.setOnFilterResetListener(new FilterMachine2.OnFilterResetListener() {
            public void OnFilterReset(FilterMachine2 fm) {
                // A filter reset also restores both frequencies and the TimeMachine before
                // redrawing.
                mFreq1 = DEFAULT_FREQ1;
                mFreq2 = TimeMachine.DEFAULT_FREQ;
                mTM.reset();
                updateLayout();
            }
        });

        // Listener for the whole layout
        mContentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });


    }

    /**
     * Only id 10 is handled here: a date picker seeded with the TimeMachine's current date. All
     * other ids go to the superclass.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 10:
                Time cursor = mTM.getTime();
                dialog = new DatePickerDialog(this, mDateSetListener,
                        cursor.year, cursor.month, cursor.monthDay);
                return dialog;
            default:
        }

        dialog = super.onCreateDialog(id);
        return dialog;
    }

    // Listener for Date Picker Dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // Keeps the time of day from the TimeMachine and replaces only the date;
                // monthOfYear is zero-based, like Time.month.
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    Time new_time = new Time();
                    new_time.set(mTM.getTime().second, mTM.getTime().minute, mTM.getTime().hour,
                            dayOfMonth, monthOfYear, year);
                    mTM.setTime(new_time);
                    updateLayout();
                }
            };

    // Listener for DialogHelper v2
    private DialogHelper2.onDialogResultListener mDHListener2 = new DialogHelper2.onDialogResultListener() {
        // For the frequency dialog, the first selected index becomes mFreq2, and a null selection
        // falls back to the default. Every result triggers a refresh.
        public void onDialogResult(Dialog d, int dialogId, String[] text, Long[] index, boolean checkAll) {
            switch (dialogId) {
                case DialogHelper2.DIALOG_FREQ:
                    if (index != null) {
                        mFreq2 = index[0].intValue();
                    } else {
                        mFreq2 = TimeMachine.DEFAULT_FREQ;
                    }
                    break;
                default:
            }
            updateLayout();
        }
    };

    // Listeners for swipe on the main layout
    private void swipe(int x, int y, int x_direction, int y_direction) {
        Rect hitRect = new Rect();
        mViewDaily.getHitRect(hitRect);

        if (y <= hitRect.bottom) { // If touch is inside mViewDaily
            if (x_direction > 0) {
                mButtonRightDaily.performClick();
            } else if (x_direction < 0) {
                mButtonLeftDaily.performClick();
            }
        }

        mViewMonthly.getHitRect(hitRect);
        if (y >= hitRect.top) {
            if (x_direction > 0) {
                mButtonRightMonthly.performClick();
            } else if (x_direction < 0) {
                mButtonLeftMonthly.performClick();
            }
        }
    }

    /**
     * Records where each touch starts and turns qualifying flings into swipe calls with that start
     * point.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 20;
        private static final int SWIPE_THRESHOLD_VELOCITY = 5;

        private int x0 = -1;
        private int y0 = -1;

        @Override
        public boolean onDown(MotionEvent e) {
            // The start point is kept because swipe needs the down position, not where the fling
            // ended.
            x0 = (int) e.getX();
            y0 = (int) e.getY();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Horizontal tests come first, so a diagonal fling that qualifies on both axes counts
            // as horizontal. E.g. dx=-50 with vx=300 passes the first test and steps forward.
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();

            float vx = Math.abs(velocityX);
            float vy = Math.abs(velocityY);

            // swipe to the -x-axis
            if ((-dx > SWIPE_MIN_DISTANCE) && (vx > SWIPE_THRESHOLD_VELOCITY)) {
                // A fling toward -x maps to x_direction 1, the right-arrow click, so dragging left
                // shows the next period.
                swipe(x0, y0, 1, 0);
            }

            // swipe to the +x-axis
            else if ((dx > SWIPE_MIN_DISTANCE) && (vx > SWIPE_THRESHOLD_VELOCITY)) {
                swipe(x0, y0, -1, 0);
            }

            // swipe to the -y-axis
            else if ((-dy > SWIPE_MIN_DISTANCE) && (vy > SWIPE_THRESHOLD_VELOCITY)) {
                // Vertical flings reach swipe with x_direction 0, so no arrow is clicked.
                swipe(x0, y0, 0, 1);
            }

            // swipe to the +y-axis
            else if ((dy > SWIPE_MIN_DISTANCE) && (vy > SWIPE_THRESHOLD_VELOCITY)) {
                swipe(x0, y0, 0, -1);
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * Initialized with the instance, before onCreate, so the touch listener set in initListener
     * always has a detector.
     */
    GestureDetector mGestureDetector = new GestureDetector(new MyGestureDetector());

    /**
     * Each menu preparation starts the overlay activity and passes this activity's intent as a URI
     * string in the "INTENT_URI" extra.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // show the menu as a separate overlay Activity
        Intent i = new Intent(this, p19_overlay_menu.class);
        i.putExtra("INTENT_URI", getIntent().toUri(0));
        startActivity(i);
        return super.onPrepareOptionsMenu(menu);
    }


}
