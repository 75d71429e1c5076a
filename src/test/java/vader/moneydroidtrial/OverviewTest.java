/*
 * Holds date, seeding and UI-driving helpers, which IncomeExpenseTest also uses, and tests for the
 * overview and its filter and time bars. Each test fixes Android's clock with
 * SystemClock.setCurrentTimeMillis before seeding, so "today" and the current period are fixed.
 * Every interaction helper idles the main looper afterwards, so posted redraws show before the
 * next assert. Amounts are seeded in cents and shown in currency units, so 50000 shows as +500.00.
 */
package vader.moneydroidtrial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static vader.moneydroidtrial.Screens.db;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {
	/**
	 * CASH is an account id, while FOOD and SALARY are category ids; CASH and FOOD share the value
	 * 1 only by chance.
	 */
	static final long CASH = 1, FOOD = 1, SALARY = 14;

	/**
	 * Local time of the given day (month 1-12) and hour. Tests set Android's clock to such a time:
	 * the entry screen and the reset take "now" from it.
	 */
	static long at(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		// clear() drops seconds and milliseconds, so the result falls exactly on the hour in the
		// default time zone. Calendar months start at 0, hence month − 1.
		c.clear();
		c.set(year, month - 1, day, hour, 0);
		return c.getTimeInMillis();
	}

	/** Stores a transaction: amount in cents, mark 0 unreconciled ... 3 void. */
	static long add(MoneyDroidDB db, long cents, long time, long cat, long acct, int mark) {
		ContentValues v = new ContentValues();
		v.put(MoneyDroidDB.KEY_NAME, "t");
		v.put(MoneyDroidDB.KEY_AMOUNT, cents);
		v.put(MoneyDroidDB.KEY_TIME, time);
		v.put(MoneyDroidDB.KEY_CAT, cat);
		v.put(MoneyDroidDB.KEY_ACCT, acct);
		v.put(MoneyDroidDB.KEY_EXT, mark);
		// Returns the new row's id from insert.
		return db.insert(MoneyDroidDB.DATABASE_TABLE_TRANSACTION, v);
	}

	static String text(View root, int item, int id) {
		return ((TextView) root.findViewById(item).findViewById(id)).getText().toString();
	}

	/** The sum and the currency of one overview row. */
	static String row(Activity a, int item) {
		return text(a.getWindow().getDecorView(), item, R.id.tvNumText) + " "
				+ text(a.getWindow().getDecorView(), item, R.id.tvSubText2);
	}

	static void click(Activity a, int item, int id) {
		a.findViewById(item).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a date in the date picker that the given view opens. */
	static void pickDate(View opener, int year, int month, int day) {
		opener.performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate also takes a month that starts at 0.
		d.updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ticks the rows of the latest list dialog (0 = its first row) and presses OK if it has one. */
	static void choose(int... rows) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Idles first so the dialog's list is in place before its rows are built.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = d.findViewById(android.R.id.list);
		for (int row : rows) {
			// Each row is built fresh from the adapter, and its inner click view is pressed.
			list.getAdapter().getView(row, null, list).findViewById(R.id.click).performClick();
		}
		View ok = d.findViewById(R.id.btOK);
		// Single-choice dialogs keep OK hidden and close on the tick itself, so OK is pressed only
		// when shown.
		if (ok.isShown()) {
			ok.performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Flings a finger across the view at height y, from x0 to x1, within 100 ms. */
	static void swipe(View v, float y, float x0, float x1) {
		long t = SystemClock.uptimeMillis();
		// All three events share downTime t and span 100 ms over the given x distance, which the
		// screen handles as a fling; a move from right to left steps forward.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void overviewShowsTodayPeriodAndBalanceAndStepsThem() {
		SystemClock.setCurrentTimeMillis(at(2024, 3, 15, 12));
		MoneyDroidDB db = db();
		add(db, 50000, at(2024, 2, 10, 9), SALARY, CASH, 0);
		add(db, -4000, at(2024, 3, 3, 9), FOOD, CASH, 0);
		add(db, -1250, at(2024, 3, 15, 10), FOOD, CASH, 0);
		add(db, 10000, at(2024, 3, 15, 11), SALARY, CASH, 0);
		add(db, -500, at(2024, 3, 20, 9), FOOD, CASH, 0);
		db.close();

		Activity overview = Screens.enter();
		View root = overview.getWindow().getDecorView();
		// Today: −12.50 + 100.00 = +87.50; the month adds the earlier −40.00 and the later −5.00,
		// giving +42.50.
		assertEquals("+87.50 USD", row(overview, R.id.item1));
		assertEquals("+42.50 USD", row(overview, R.id.item2));
		// The balance counts only up to now, so the later −5.00 is left out: 500 − 40 − 12.50 +
		// 100 = 547.50, dated from the earliest transaction.
		assertEquals("+547.50 USD", row(overview, R.id.item3));
		assertEquals("Since Feb 10, 2024", text(root, R.id.item3, R.id.tvSubText));

		click(overview, R.id.item1, R.id.btRight);
		assertEquals("Mar 16, 2024 +0.00 USD", text(root, R.id.item1, R.id.tvSubText) + " " + row(overview, R.id.item1));
		// Stepping the day row forward leaves the balance row unchanged.
		assertEquals("+547.50 USD", row(overview, R.id.item3));

		View item2 = overview.findViewById(R.id.item2);
		// A right-to-left swipe at item2's height steps that row to the next month, which is
		// empty.
		swipe(overview.findViewById(R.id.rlMain), item2.getBottom() - 2, 200, 40);
		assertEquals("Apr 2024 +0.00 USD", text(root, R.id.item2, R.id.tvSubText) + " " + row(overview, R.id.item2));
		click(overview, R.id.item2, R.id.btLeft);
		click(overview, R.id.item2, R.id.btLeft);
		// Two steps back from the next month land on the month that holds only the 500.00 salary.
		assertEquals("Feb 2024 +500.00 USD", text(root, R.id.item2, R.id.tvSubText) + " " + row(overview, R.id.item2));

		item2.findViewById(R.id.tvText).performClick();
		// Row 4 of the frequency list is Yearly: all five seeded amounts sum to +542.50.
		choose(4);
		assertEquals("Yearly 2024 +542.50 USD", text(root, R.id.item2, R.id.tvText) + " "
				+ text(root, R.id.item2, R.id.tvSubText) + " " + row(overview, R.id.item2));

		// Moving today's row to an earlier date with no transactions zeroes it and the balance;
		// the balance's "since" text becomes empty.
		pickDate(overview.findViewById(R.id.item1).findViewById(R.id.tvText), 2024, 1, 5);
		assertEquals("+0.00 USD", row(overview, R.id.item1));
		assertEquals("+542.50 USD", row(overview, R.id.item2));
		assertEquals("+0.00 USD", row(overview, R.id.item3));
		assertEquals("", text(root, R.id.item3, R.id.tvSubText));
	}

	@Test
	public void okOnTheCurrencyDialogWithoutAccountsKeepsTheBaseCurrency() {
		MoneyDroidDB db = db();
		// With no accounts, the currency dialog has no rows to tick, and OK must still keep All
		// currencies and the base currency.
		db.delete(MoneyDroidDB.DATABASE_TABLE_ACCT, (String) null);
		db.close();
		Activity overview = Screens.enter();
		overview.findViewById(R.id.tvFilter1).performClick();
		choose();
		assertEquals("All currencies +0.00 TWD", Screens.text(overview, R.id.tvFilter1) + " " + row(overview, R.id.item1));
	}

	@Test
	public void filterBarNarrowsSumsResetsAndCarriesToIncomeExpense() {
		SystemClock.setCurrentTimeMillis(at(2024, 3, 15, 12));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(Preferences.MARK_VISIBILITY, true).commit();
		MoneyDroidDB db = db();
		long wallet = Screens.account(db, "Euro Wallet", "EUR", 0, 3);
		long now = at(2024, 3, 15, 9);
		add(db, -1250, now, FOOD, CASH, 0);
		add(db, -200, now, FOOD, CASH, 1);
		add(db, -300, now, FOOD, CASH, 3);
		add(db, 10000, now, SALARY, 2, 0);
		add(db, 1000, now, FOOD, wallet, 0);
		db.close();

		// 10.00 EUR count as 12.34 USD; the void mark (3) is left out until chosen.
		Activity overview = Screens.enter();
		View reset = overview.findViewById(R.id.fm).findViewById(R.id.btAction);
		// −12.50 − 2.00 + 100.00 + 12.34 = +97.84; the −3.00 void is not counted.
		assertEquals("+97.84 USD", row(overview, R.id.item1));
		overview.findViewById(R.id.tvFilter1).performClick();
		choose(0, 1);
		// Narrowed to the EUR wallet, the sum stays in EUR without conversion.
		assertEquals("EUR +10.00 EUR", Screens.text(overview, R.id.tvFilter1) + " " + row(overview, R.id.item1));
		// Reset clears every filter back to all.
		reset.performClick();
		assertEquals("All currencies +97.84 USD", Screens.text(overview, R.id.tvFilter1) + " " + row(overview, R.id.item1));

		overview.findViewById(R.id.tvFilter3).performClick();
		// Category row 14 leaves only the salary on account 2.
		choose(0, 14);
		assertEquals("Sal +100.00 USD", Screens.text(overview, R.id.tvFilter3) + " " + row(overview, R.id.item1));
		reset.performClick();
		overview.findViewById(R.id.tvFilter4).performClick();
		// Mark row 4 leaves only the void −3.00.
		choose(0, 4);
		assertEquals("Voi -3.00 USD", Screens.text(overview, R.id.tvFilter4) + " " + row(overview, R.id.item1));
		overview.findViewById(R.id.tvFilter4).performClick();
		// Reopening the mark filter and ticking only row 0 leaves All marks plus Void, as the
		// income/expense screen shows below.
		choose(0);
		overview.findViewById(R.id.tvFilter2).performClick();
		choose(0, 1);
		// Cash account with void now counted: −12.50 − 2.00 − 3.00 = −17.50.
		assertEquals("Cas -17.50 USD", Screens.text(overview, R.id.tvFilter2) + " " + row(overview, R.id.item1));

		// onPause runs by hand before leaving, and the income/expense screen then opens with the
		// same account and mark filters and sum.
		new Instrumentation().callActivityOnPause(overview);
		Activity menu = Screens.click(overview, overview.findViewById(R.id.btMenu));
		Activity ie = Screens.click(menu, menu.findViewById(R.id.itemOverviewInE));
		assertEquals("Cas All marks+Void -17.50 USD", Screens.text(ie, R.id.tvFilter2) + " "
				+ Screens.text(ie, R.id.tvFilter4) + " " + Screens.text(ie, R.id.tvNum) + " "
				+ Screens.text(ie, R.id.tvCCY));
	}

	@Test
	public void timeBarStepsPeriodAndPicksDateAndFrequency() {
		SystemClock.setCurrentTimeMillis(at(2024, 3, 15, 12));
		MoneyDroidDB db = db();
		add(db, 700, at(2023, 12, 31, 9), SALARY, CASH, 0);
		add(db, 50000, at(2024, 2, 10, 9), SALARY, CASH, 0);
		add(db, -2000, at(2024, 3, 3, 9), FOOD, CASH, 0);
		add(db, -1000, at(2024, 3, 15, 9), FOOD, CASH, 0);
		db.close();

		Activity screen = Screens.fromMenu(R.id.itemOverviewInE);
		View tm = screen.findViewById(R.id.tm);
		TextView time = tm.findViewById(R.id.tvTime), freq = tm.findViewById(R.id.tvFreq), sum = tm.findViewById(R.id.tvNum);
		// This month on the income/expense time bar: −20.00 − 10.00 = −30.00.
		assertEquals("Mar 2024 Monthly -30.00", time.getText() + " " + freq.getText() + " " + sum.getText());

		tm.findViewById(R.id.btLeft).performClick();
		assertEquals("Feb 2024 +500.00", time.getText() + " " + sum.getText());

		pickDate(time, 2024, 3, 15);
		freq.performClick();
		choose(0);
		assertEquals("Mar 15, 2024 Daily -10.00", time.getText() + " " + freq.getText() + " " + sum.getText());
		// A left-to-right swipe steps back one day to an empty day; btRight then returns to today.
		swipe(tm, tm.getHeight() - 5, tm.getWidth() / 4f, tm.getWidth() * 3 / 4f);
		assertEquals("Mar 14, 2024 +0.00", time.getText() + " " + sum.getText());
		tm.findViewById(R.id.btRight).performClick();

		freq.performClick();
		choose(1);
		assertEquals("2024-W11 -10.00", time.getText() + " " + sum.getText());
		freq.performClick();
		choose(3);
		// The quarter sums 500.00 − 20.00 − 10.00 = +470.00; the earlier 7.00 falls in the year
		// before.
		assertEquals("2024-Q1 +470.00", time.getText() + " " + sum.getText());
		freq.performClick();
		choose(4);
		swipe(tm, tm.getHeight() - 5, tm.getWidth() * 3 / 4f, tm.getWidth() / 4f);
		// A right-to-left swipe steps the yearly period forward to an empty year, and two steps
		// back reach the year with only the 7.00.
		assertEquals("2025 +0.00", time.getText() + " " + sum.getText());
		tm.findViewById(R.id.btLeft).performClick();
		tm.findViewById(R.id.btLeft).performClick();
		assertEquals("2023 +7.00", time.getText() + " " + sum.getText());

		// The bar's reset button returns to the current month at Monthly.
		screen.findViewById(R.id.fm).findViewById(R.id.btAction).performClick();
		assertEquals("Mar 2024 Monthly -30.00", time.getText() + " " + freq.getText() + " " + sum.getText());
	}
}
