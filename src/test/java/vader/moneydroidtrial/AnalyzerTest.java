/*
 * Checks the analyzer's line, bar, box and pie graphs against five seeded transactions, reading
 * the row under the graph, the type and subtype labels and the bar tint. seed fixes the clock
 * before inserting, so every period the graphs compute is relative to 15 May 2024. Helpers choose
 * in dialogs with pick, step the selection with the graph's overlay buttons and drive the graph
 * with synthesized touches; work that runs behind the progress dialog is waited for with settle.
 * Months given to at count from 0, as android.text.format.Time counts them.
 */
package vader.moneydroidtrial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static vader.moneydroidtrial.Screens.text;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The analyzer's jobs, on transactions stored in April and May 2024 (today is 15 May 2024). */
@RunWith(RobolectricTestRunner.class)
public class AnalyzerTest {

	@Before
	public void seed() {
		// Month 4 is May because Time counts months from 0; the clock is set before any screen
		// reads today's date.
		SystemClock.setCurrentTimeMillis(at(2024, 4, 15));
		add(1, 1, 10000, at(2024, 3, 10)); // Cash, Food +100
		add(2, 2, -1000, at(2024, 3, 4)); // Bank, Groceries -10
		add(1, 1, 5000, at(2024, 4, 2)); // Cash, Food +50
		add(2, 3, -3000, at(2024, 4, 3)); // Bank, Transport -30
		add(2, 2, -9000, at(2024, 4, 4)); // Bank, Groceries -90
	}

	@Test
	public void lineAndBarShowEachPeriodsSums() {
		Activity overview = Screens.enter();
		Activity line = Screens.click(overview, overview.findViewById(R.id.item3).findViewById(R.id.btAction));
		// The line shows the running balance: April's +100 - 10 = +90, then May's +50 - 30 - 90 =
		// -70, leaving +20 at May.
		assertEquals("Line/Balance 2024-05 +20.00", labels(line) + " " + row(line));
		overlay(line, R.id.btLeft).performClick();
		assertEquals("2024-04 +90.00", row(line));

		Screens.pref(Preferences.ANALYZER_INITIAL_POSITION, "0");
		Activity bar = Screens.fromMenu(R.id.itemGraphBar);
		assertEquals("Bar/Balance 2024-05 +20.00", labels(bar) + " " + row(bar));
		// Income and Expense are running totals over both months (100 + 50, -10 - 30 - 90); the
		// Change subtypes hold May alone: balance -70, income +50, expense -30 - 90 = -120.
		String[] sub = { "Income", "Expense", "Change of balance", "Change of income", "Change of expense" };
		String[] value = { "+150.00", "-130.00", "-70.00", "+50.00", "-120.00" };
		for (int i = 0; i < sub.length; i++) {
			// Each pass reopens the subtype dialog; the selected period stays at May throughout.
			bar.findViewById(R.id.tvTextRight).performClick();
			pick(sub[i]);
			assertEquals("2024-05 " + value[i], row(bar));
		}
		overlay(bar, R.id.btRight).performClick();
		// June has no transactions, so the subtype still chosen, Change of expense, reads 0 there.
		assertEquals("2024-06 +0.00", row(bar));
	}

	@Test
	public void boxShowsEachPeriodsStep() {
		Activity box = Screens.fromMenu(R.id.itemGraphBox);
		// The box shows each period's step rather than the running balance, so May reads -70.
		assertEquals("Box/Balance 2024-05 -70.00", labels(box) + " " + row(box));
		assertEquals(0xCC6666, barColor(box));
		overlay(box, R.id.btLeft).performClick();
		assertEquals("2024-04 +90.00", row(box));
		box.findViewById(R.id.tvTextRight).performClick();
		pick("Income");
		assertEquals("2024-05 +50.00", row(box));
	}

	@Test
	public void pieShowsSharesBySlice() {
		Activity pie = Screens.fromMenu(R.id.itemGraphPie);
		assertEquals("Pie/Change of expense by category", labels(pie));
		// Total expense change is -30 - 90 = -120; stepping right walks the slices, Transport at
		// 30/120 = 25% and Groceries at 90/120 = 75%.
		assertEquals("Total (100.00%) -120.00", row(pie));
		overlay(pie, R.id.btRight).performClick();
		assertEquals("Transport (25.00%) -30.00", row(pie));
		assertEquals(0xFF00CC, barColor(pie));
		overlay(pie, R.id.btRight).performClick();
		assertEquals("Groceries (75.00%) -90.00", row(pie));
		assertEquals(0xFF0066, barColor(pie));

		pie.findViewById(R.id.tvTextRight).performClick();
		pick("Income by account");
		overlay(pie, R.id.btRight).performClick();
		// Cash received every income, 100 in April and 50 in May, so its slice is the whole +150.
		assertEquals("Cash (100.00%) +150.00", row(pie));
	}

	@Test
	public void typeAndSubtypeDialogsRedraw() {
		Activity a = Screens.fromMenu(R.id.itemGraphLine);
		a.findViewById(R.id.tvTextLeft).performClick();
		pick("Pie");
		// Switching the type to Pie brings its own default subtype; switching to Box later returns
		// to Balance.
		assertEquals("Pie/Change of expense by category Total (100.00%) -120.00", labels(a) + " " + row(a));
		a.findViewById(R.id.tvTextRight).performClick();
		pick("Income by category");
		assertEquals("Pie/Income by category Total (100.00%) +150.00", labels(a) + " " + row(a));
		a.findViewById(R.id.tvTextLeft).performClick();
		pick("Box");
		assertEquals("Box/Balance 2024-05 -70.00", labels(a) + " " + row(a));
	}

	@Test
	public void lineGraphWithoutValuesKeepsItsAxis() {
		Activity a = Screens.fromMenu(R.id.itemGraphLine);
		((AnalysisLineGraphView) graph(a)).setData(new String[0], new String[0], null, new double[0], "USD");
		drawn(a);
	}

	@Test
	public void zoomSelectTapSwipeAndLongPress() {
		Activity a = Screens.fromMenu(R.id.itemGraphLine);
		// Ten monthly periods ending at 2024-05 begin at 2023-08, which the first column reports.
		assertEquals("2023-08 +0.00", tapFirstColumn(a)); // 10 periods
		overlay(a, R.id.btRight).performClick();
		assertEquals("2023-09 +0.00", row(a));
		// Zooming out reselects May once the worker behind the progress dialog has finished.
		overlay(a, R.id.btUp).performClick();
		settle(a);
		assertEquals("2024-05 +20.00", row(a));
		// Twenty periods ending at 2024-05 begin at 2022-10; forty begin at 2021-02.
		assertEquals("2022-10 +0.00", tapFirstColumn(a)); // 20
		overlay(a, R.id.btUp).performClick();
		settle(a);
		assertEquals("2021-02 +0.00", tapFirstColumn(a)); // 40
		// Forty periods is the widest view, so the zoom-out button hides.
		assertEquals(View.INVISIBLE, overlay(a, R.id.btUp).getVisibility());
		Rect r = drawn(a).getGraphRect();
		// A vertical swipe from below the centre to above it zooms in one step, from forty periods
		// back to twenty.
		touch(graph(a), r.centerX(), r.centerY() + 60, r.centerX(), r.centerY() - 60, 0);
		settle(a);
		assertEquals("2022-10 +0.00", tapFirstColumn(a)); // a swipe up shows 20

		// A leftward swipe moves the selection one period later, to June, where the running
		// balance carries over at +20.
		touch(graph(a), r.centerX() + 80, r.centerY(), r.centerX() - 80, r.centerY(), 0);
		settle(a);
		assertEquals("2024-06 +20.00", row(a));
		assertEquals("Jun 2024", text(a, R.id.tvTime));

		// Holding 1500 ms before moving counts as a long press; each long press toggles both the
		// time bar and the filter bar.
		touch(graph(a), r.centerX(), r.centerY(), r.centerX(), r.centerY(), 1500);
		assertEquals(View.GONE, a.findViewById(R.id.tm).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.fm).getVisibility());
		touch(graph(a), r.centerX(), r.centerY(), r.centerX(), r.centerY(), 1500);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tm).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.fm).getVisibility());
	}

	@Test
	public void timeAndFilterBars() {
		Activity a = Screens.fromMenu(R.id.itemGraphLine);
		// The time bar's btRight, unlike the overlay's, moves the analysed time itself and so the
		// selected period.
		a.findViewById(R.id.tm).findViewById(R.id.btRight).performClick();
		assertEquals("Jun 2024 2024-06 +20.00", text(a, R.id.tvTime) + " " + row(a));

		a.findViewById(R.id.tvTime).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 3 is April in the date picker's 0-based months.
		date.updateDate(2024, 3, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Apr 2024 2024-04 +90.00", text(a, R.id.tvTime) + " " + row(a));

		a.findViewById(R.id.tvFreq).performClick();
		pick("Yearly");
		// Yearly leaves one 2024 period whose balance equals May's running +20.
		assertEquals("Yearly 2024 +20.00 +20.00", text(a, R.id.tvFreq) + " " + row(a) + " " + text(a, R.id.tvNum));

		a.findViewById(R.id.tvFilter3).performClick();
		pick("All categories", "Food");
		// Only Food's transactions remain, +100 and +50.
		assertEquals("Foo 2024 +150.00", text(a, R.id.tvFilter3) + " " + row(a));

		a.findViewById(R.id.fm).findViewById(R.id.btAction).performClick();
		// The filter bar's action puts filter, time and frequency back to what the screen opened
		// with.
		assertEquals("All categories May 2024 Monthly 2024-05 +20.00", text(a, R.id.tvFilter3) + " "
				+ text(a, R.id.tvTime) + " " + text(a, R.id.tvFreq) + " " + row(a));
	}

	@Test
	public void otherCurrenciesAreConvertedUnlessOneCurrencyIsFiltered() {
		MoneyDroidDB db = Screens.db();
		long euro = Screens.account(db, "Euro", "EUR", 0x00CC66, 3);
		db.close();
		add(euro, 1, 10000, at(2024, 4, 5)); // EUR 100 at the seeded 1.234568 USD

		Activity a = Screens.fromMenu(R.id.itemGraphPie);
		a.findViewById(R.id.tvTextRight).performClick();
		pick("Change of income by currency");
		// May's income is Cash's +50 plus the euro +100 shown as +123.45, totalled in USD:
		// +173.45.
		assertEquals("Total (100.00%) +173.45 USD", row(a) + " " + text(a, R.id.tvCCY));
		overlay(a, R.id.btRight).performClick();
		// 123.45 / 173.45 = 71.17%.
		assertEquals("EUR (71.17%) +123.45", row(a));

		a.findViewById(R.id.tvFilter1).performClick();
		pick("All currencies", "EUR");
		// With one currency filtered, amounts are shown unconverted and in that currency.
		assertEquals("Total (100.00%) +100.00 EUR", row(a) + " " + text(a, R.id.tvCCY));
	}

	static long at(int year, int month, int day) {
		Time t = new Time();
		// Noon of the given day, month counted from 0; toMillis(true) ignores the daylight-saving
		// flag.
		t.set(0, 0, 12, day, month, year);
		return t.toMillis(true);
	}

	static void add(long acct, long cat, long cents, long time) {
		MoneyDroidDB db = Screens.db();
		// Opens and closes a database of its own for each insert.
		OverviewTest.add(db, cents, time, cat, acct, 0);
		db.close();
	}

	/** The row below the graph: name and value. */
	static String row(Activity a) {
		return text(a, R.id.name) + " " + text(a, R.id.value);
	}

	/** The colour the row's bar is tinted with. */
	static int barColor(Activity a) {
		ImageView bar = a.findViewById(R.id.hbar);
		// The tint is the filter's add colour; masking drops the alpha byte so the tests compare
		// plain RGB.
		return ((LightingColorFilter) bar.getColorFilter()).getColorAdd() & 0xFFFFFF;
	}

	static String labels(Activity a) {
		return text(a, R.id.tvTextLeft) + "/" + text(a, R.id.tvTextRight);
	}

	/** The graph's own arrow buttons (the time bar has its own btLeft/btRight). */
	static View overlay(Activity a, int id) {
		return a.findViewById(R.id.overlay).findViewById(id);
	}

	static GraphView graph(Activity a) {
		return (GraphView) ((LinearLayout) a.findViewById(R.id.llGraphBG)).getChildAt(0);
	}

	/** Draws the graph, which lays out its plot area. */
	static GraphView drawn(Activity a) {
		GraphView g = graph(a);
		g.draw(new Canvas(Bitmap.createBitmap(g.getWidth(), g.getHeight(), Bitmap.Config.ARGB_8888)));
		return g;
	}

	static String tapFirstColumn(Activity a) {
		Rect r = drawn(a).getGraphRect();
		// One pixel in from the left and five above the bottom of the plot lands in the first
		// column whatever its height.
		touch(graph(a), r.left + 1, r.bottom - 5, r.left + 1, r.bottom - 5, 0);
		return row(a);
	}

	/** A finger from (x0, y0) to (x1, y1), held ms before it moves. */
	static void touch(View v, float x0, float y0, float x1, float y1, long ms) {
		long t = SystemClock.uptimeMillis();
		// DOWN first, then a main-looper wait of ms so a long-press timer can fire, then one MOVE
		// at the midpoint and UP at the end; with ms 0 and equal points this is a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Checks the rows with these names in the latest list dialog, then confirms it. */
	static void pick(String... names) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = d.findViewById(android.R.id.list);
		for (String name : names) {
			View found = null;
			// Every adapter item is built fresh; a row matches on its text alone or, when its
			// subtext is visible, on text and subtext joined by a space, and the last match wins.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View item = list.getAdapter().getView(i, null, list);
				TextView sub = item.findViewById(R.id.tvSubText);
				String text = text(item, R.id.tvText);
				if (name.equals(text) || sub.getVisibility() == View.VISIBLE && name.equals(text + " " + sub.getText())) {
					found = item;
				}
			}
			// Clicking the row's click view, not the row itself, is what chooses or toggles it.
			found.findViewById(R.id.click).performClick();
		}
		// When the OK/Cancel row is shown the picks still need confirming; otherwise the click
		// alone is the choice.
		if (d.findViewById(R.id.tab_ok_cancel).getVisibility() == View.VISIBLE) {
			d.findViewById(R.id.btOK).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits for the worker behind the progress dialog (20 and 40 periods). Robolectric's showDialog
	 * runs onPrepareDialog, which starts the worker, only when it creates the dialog; Android runs it
	 * on every showDialog. So the dialog is removed for the next build to create it again.
	 */
	static void settle(Activity a) {
		// At most 500 rounds of 10 ms, about five seconds; each round idles the main looper so the
		// worker's posted result can dismiss the dialog.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		a.removeDialog(p04_analyzer.PROGRESS_DIALOG);
	}
}
