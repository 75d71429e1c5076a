/*
 * Tests the transaction list screen over a March 2024 period: day headers, the period sum, card
 * expansion, marks, editing and adding, and the bulk mark reset. Helpers build local-time instants
 * in 2024, insert rows into account 1 and category 1, read a row's _ext mark, and open the list
 * from the menu with the period preferences set. Each test seeds the database first, opens the
 * list, clicks card parts by row and view id, and reads marks back from the database.
 */
package vader.moneydroidtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // room for every card of the period
public class TransactionListTest {

	static long at(int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field first, so minutes, seconds and milliseconds are 0 and the
		// result is in local time.
		c.clear();
		c.set(2024, month, day, hour, 0);
		return c.getTimeInMillis();
	}

	static long add(MoneyDroidDB db, String name, long amount, long time, int mark) {
		ContentValues v = new ContentValues();
		v.put("_name", name);
		v.put("_amount", amount);
		v.put("_time", time);
		v.put("acct_id", 1);
		v.put("cat_id", 1);
		v.put("_ext", mark);
		return db.insert("transcations", v);
	}

	static int mark(MoneyDroidDB db, long id) {
		// Reads _ext straight from the database, so a change shows here as soon as a button writes
		// it.
		Cursor c = db.select("transcations", id);
		int m = c.getInt(c.getColumnIndexOrThrow("_ext"));
		c.close();
		return m;
	}

	/** March 2024 on screen, marks shown; opens the list from the menu. */
	static Activity openMarch() {
		Screens.pref(Preferences.FIRST_PAGE, "0");
		Activity menu = Screens.enter();
		// The period end at 15 March noon and FILTER_FREQ 2 are written after the menu opens but
		// before the list is started.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong(Preferences.FILTER_END_TIME, at(Calendar.MARCH, 15, 12))
				.putInt(Preferences.FILTER_FREQ, 2)
				.putBoolean(Preferences.MARK_VISIBILITY, true).commit();
		Activity list = Screens.click(menu, menu.findViewById(R.id.itemManageTransaction));
		idle();
		return list;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View card(Activity list, int row, int part) {
		// getChildAt counts laid-out children, so row is a position on screen, not in the data.
		return ((ListView) list.findViewById(android.R.id.list)).getChildAt(row).findViewById(part);
	}

	@Test
	public void dayHeadersSumExpandMarkEditAndAdd() {
		MoneyDroidDB db = Screens.db();
		add(db, "Old", -100, at(Calendar.FEBRUARY, 20, 9), 0);
		long bread = add(db, "Bread", -250, at(Calendar.MARCH, 10, 9), 0);
		add(db, "Salary", 100000, at(Calendar.MARCH, 10, 18), 0);
		add(db, "Taxi", -1500, at(Calendar.MARCH, 12, 12), 0);

		Activity list = openMarch();
		// Only the March rows count: -250 + 100000 - 1500 = 98250 hundredths, shown as +982.50;
		// the February row falls outside the period.
		assertEquals("+982.50", ((TextView) list.findViewById(R.id.tm).findViewById(R.id.tvNum)).getText()
				.toString());
		assertEquals(View.VISIBLE, card(list, 0, R.id.bgCardDate).getVisibility());
		// Bread and Salary fall on 10 March, so only the first card of that day shows the date
		// header.
		assertEquals(View.GONE, card(list, 1, R.id.bgCardDate).getVisibility());
		assertEquals(View.VISIBLE, card(list, 2, R.id.bgCardDate).getVisibility());
		assertEquals(View.VISIBLE, card(list, 2, R.id.bgCardExp).getVisibility());

		card(list, 0, R.id.bgCard).performClick();
		idle();
		assertEquals(View.VISIBLE, card(list, 0, R.id.bgCardExp).getVisibility());
		// Expanding row 0 collapses row 2, so only one card is expanded at a time.
		assertEquals(View.GONE, card(list, 2, R.id.bgCardExp).getVisibility());

		card(list, 0, R.id.btMark).performClick();
		assertEquals(View.VISIBLE, card(list, 0, R.id.llMark).getVisibility());
		card(list, 0, R.id.btMarkC).performClick();
		// The C, R and U buttons set _ext to 1, 2 and 0 in turn.
		assertEquals(1, mark(db, bread));
		card(list, 0, R.id.btMarkR).performClick();
		assertEquals(2, mark(db, bread));
		card(list, 0, R.id.btMarkU).performClick();
		assertEquals(0, mark(db, bread));

		Activity editor = Screens.click(list, card(list, 0, R.id.btEdit));
		assertEquals("Bread", ((TextView) editor.findViewById(R.id.tvName)).getText().toString());

		ListView lv = list.findViewById(android.R.id.list);
		// The last child of the list opens an empty editor for a new transaction.
		Activity add = Screens.click(list, lv.getChildAt(lv.getChildCount() - 1));
		assertTrue(add instanceof p02_transaction_editor);
		assertEquals("", ((TextView) add.findViewById(R.id.tvName)).getText().toString());
		db.close();
	}

	@Test
	public void resetButtonChangesMarksOfThePeriodAndCurrencyOnly() {
		MoneyDroidDB db = Screens.db();
		long euro = Screens.account(db, "Euro", "EUR", 0, 3);
		long old = OverviewTest.add(db, -100, at(Calendar.FEBRUARY, 20, 9), 1, euro, 0);
		long bread = OverviewTest.add(db, -250, at(Calendar.MARCH, 10, 9), 1, euro, 0);
		long taxi = OverviewTest.add(db, -1500, at(Calendar.MARCH, 12, 12), 1, euro, 2);
		long dollars = add(db, "Dollars", -700, at(Calendar.MARCH, 11, 9), 0);

		Activity list = openMarch();
		list.findViewById(R.id.tvFilter1).performClick();
		// Restricts the list to EUR, so the dollar row is out of scope for the reset.
		AnalyzerTest.pick("All currencies", "EUR");
		list.findViewById(R.id.fm).findViewById(R.id.btAction).performClick();
		TransactionEditorTest.pick(0); // unreconciled to cleared
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The February row is outside the period, the taxi row is already 2, and the dollar row is
		// in another currency, so only bread changes, from 0 to 1.
		assertEquals(0, mark(db, old));
		assertEquals(1, mark(db, bread));
		assertEquals(2, mark(db, taxi));
		assertEquals(0, mark(db, dollars));
		// The first card on screen, bread, now shows its new mark.
		assertEquals("C", Screens.text(card(list, 0, R.id.bgCard), R.id.textMark));
		db.close();
	}
}
