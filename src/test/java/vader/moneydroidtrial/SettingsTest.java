/*
 * Tests of the settings screen, reached from the menu by settings(). Changing a preference
 * rewrites its title and the stored helper values, and other screens change accordingly. The reset
 * fields empty tables only for the exact word "RESET", and the month start day is corrected.
 * Several checks read stored values only after c.pause(), since the expected values appear there
 * by then; sp() reads the same default preferences that Screens.pref writes.
 */
package vader.moneydroidtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void titlesShowTheValuesAndTheDefaultNameIsUsed() {
		ActivityController<Preferences> c = settings();
		Preferences s = c.get();
		// A fresh install shows the default values in the titles.
		assertEquals("Theme: Classic", s.findPreference(Preferences.THEME_ID).getTitle());
		assertEquals("First page: Menu", s.findPreference(Preferences.FIRST_PAGE).getTitle());
		assertEquals("Default transaction name: Untitled", s.findPreference(Preferences.TRANSACTION_DEFAULT_NAME).getTitle());

		((ListPreference) s.findPreference(Preferences.THEME_ID)).setValue("0");
		((ListPreference) s.findPreference(Preferences.WIDGET_FREQ)).setValue("2");
		((EditTextPreference) s.findPreference(Preferences.FILTER_TEXT_LENGTH)).setText("5");
		((EditTextPreference) s.findPreference(Preferences.TRANSACTION_DEFAULT_NAME)).setText("Lunch");
		assertEquals("Theme: Modern", s.findPreference(Preferences.THEME_ID).getTitle());
		assertEquals("Widget interval: Monthly", s.findPreference(Preferences.WIDGET_FREQ).getTitle());
		assertEquals("Filter text length: 5", s.findPreference(Preferences.FILTER_TEXT_LENGTH).getTitle());
		assertEquals("Default transaction name: Lunch", s.findPreference(Preferences.TRANSACTION_DEFAULT_NAME).getTitle());
		// Value "2" also stores its label, "Monthly", under WIDGET_FREQ_TEXT.
		assertEquals("Monthly", sp().getString(Preferences.WIDGET_FREQ_TEXT, null));
		c.pause();

		// a transaction saved without a name takes the default name
		Activity editor = Screens.fromMenu(R.id.itemAddTransaction);
		((EditText) editor.findViewById(R.id.tvIntegral)).setText("12");
		// The editor is saved with no name, so the stored row takes the default name set above.
		editor.findViewById(R.id.btOK).performClick();
		MoneyDroidDB db = new MoneyDroidDB(editor).open();
		Cursor t = db.select("transcations", null, null);
		assertEquals("Lunch", t.getString(t.getColumnIndexOrThrow("_name")));
		t.close();
		db.close();
	}

	@Test
	public void resetFieldsEmptyOnlyWhatTheyName() {
		MoneyDroidDB db = Screens.db();
		CurrencyTest.income(db, 1, 100);
		ContentValues tt = new ContentValues();
		tt.put("tt_label", "Rent");
		db.insert("transaction_templates", tt);
		ActivityController<Preferences> c = settings();
		EditTextPreference reset = (EditTextPreference) c.get().findPreference(Preferences.RESET_TT);
		// The lowercase word leaves the templates alone; only "RESET" empties them.
		reset.setText("reset");
		assertEquals(1, count(db, "transaction_templates"));
		reset.setText("RESET");
		assertEquals(0, count(db, "transaction_templates"));
		// The template reset leaves the transaction table as it was.
		assertEquals(1, count(db, "transcations"));

		((EditTextPreference) c.get().findPreference(Preferences.RESET_ACCT)).setText("RESET");
		assertEquals(0, count(db, "accounts"));
		assertEquals(0, count(db, "transcations"));
		assertEquals(16, count(db, "categories"));
		c.pause();
		// The typed word is not kept as a stored value.
		assertNull(sp().getString(Preferences.RESET_TT, null));
		assertNull(sp().getString(Preferences.RESET_ACCT, null));
		db.close();
	}

	@Test
	public void switchesActOnTheScreensAndHiddenFiltersStopNarrowing() {
		MoneyDroidDB db = Screens.db();
		CurrencyTest.income(db, 1, 10000);
		CurrencyTest.income(db, 2, 5000);
		db.close();
		Screens.pref(Preferences.FILTER_CCY_CODE, "USD");
		Screens.pref(Preferences.FILTER_ACCT_CODE, "2");
		Screens.pref(Preferences.FILTER_MARK_CODE, "0");

		ActivityController<Preferences> c = settings();
		check(c, Preferences.CCY_VISIBILITY, false);
		check(c, Preferences.MARK_VISIBILITY, true);
		check(c, Preferences.TRANSACTION_EDITOR_DATE_OPTION_VISIBILITY, true);
		c.pause();
		// Hiding currencies clears the currency filter; the mark filter stays "0", because marks
		// remain visible.
		assertEquals("", sp().getString(Preferences.FILTER_CCY_CODE, null));
		assertEquals("0", sp().getString(Preferences.FILTER_MARK_CODE, null));

		Activity editor = Screens.fromMenu(R.id.itemAddTransaction);
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.tvSubAcct).getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.btMark).getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.tvDateOption).getVisibility());
		Activity accounts = Screens.fromMenu(R.id.itemManageAcct);
		assertEquals(View.GONE, accounts.findViewById(R.id.tvFilter1).getVisibility());
		assertEquals(View.VISIBLE, accounts.findViewById(R.id.tvFilter4).getVisibility());
		// The stored account filter "2" still narrows the total to the 5000 income, shown as
		// +50.00.
		assertEquals("+50.00", total(accounts));

		c = settings();
		check(c, Preferences.MARK_VISIBILITY, false);
		check(c, Preferences.FILTER_VISIBILITY, false);
		c.pause();
		accounts = Screens.fromMenu(R.id.itemManageAcct);
		assertEquals(View.GONE, accounts.findViewById(R.id.fm).getVisibility());
		// With filters hidden the account filter no longer narrows, and the incomes of 10000 and
		// 5000 add up to +150.00.
		assertEquals("+150.00", total(accounts));
	}

	@Test
	public void emptyMonthStartDayIsSetToOneWithoutACrash() {
		ActivityController<Preferences> c = settings();
		EditTextPreference day = (EditTextPreference) c.get().findPreference(Preferences.INTERVAL_MONTHLY_START);
		day.setText("");
		// An empty day gives a title with an empty value, and nothing throws.
		assertEquals("Month starts on day: ", day.getTitle());
		c.pause();
		// The empty day is stored as "1".
		assertEquals("1", sp().getString(Preferences.INTERVAL_MONTHLY_START, null));

		c = settings();
		day = (EditTextPreference) c.get().findPreference(Preferences.INTERVAL_MONTHLY_START);
		day.setText("40");
		c.pause();
		// Day 40 is stored as "28".
		assertEquals("28", sp().getString(Preferences.INTERVAL_MONTHLY_START, null));
	}

	/** Enters with the menu as first page and opens the settings row. */
	private static ActivityController<Preferences> settings() {
		// FIRST_PAGE "0" makes Screens.enter land on the menu. The controller is returned so that
		// callers can pause the settings screen.
		Screens.pref(Preferences.FIRST_PAGE, "0");
		Activity menu = Screens.enter();
		menu.findViewById(R.id.itemSettingsPref).performClick();
		return Robolectric.buildActivity(Preferences.class, shadowOf(menu).getNextStartedActivity()).setup();
	}

	private static void check(ActivityController<Preferences> c, String key, boolean on) {
		((CheckBoxPreference) c.get().findPreference(key)).setChecked(on);
	}

	private static SharedPreferences sp() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static String total(Activity accounts) {
		return ((TextView) accounts.findViewById(R.id.header).findViewById(R.id.textAmount)).getText().toString();
	}

	private static int count(MoneyDroidDB db, String table) {
		// Every row of the table is counted, with no selection.
		Cursor c = db.select(table, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
