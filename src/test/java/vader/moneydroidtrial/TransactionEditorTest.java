/*
 * Drives the transaction editor screen through Robolectric and checks what it writes to the
 * database and to preferences. Static helpers set a preference flag, tap rows of the newest list
 * dialog, type into fields, read the clock and fetch all transaction rows; TransactionListTest
 * reuses pick. Each test opens the editor from the main menu, from the transaction list or from an
 * Intent, acts on its views and dialogs, then opens its own MoneyDroidDB handle to read the stored
 * row. Dialog callbacks posted to the main looper are run with an explicit idle before results are
 * read.
 */
package vader.moneydroidtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vader.moneydroidtrial.Screens.db;
import static vader.moneydroidtrial.Screens.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TransactionEditorTest {

	/**
	 * Writes synchronously with commit, so the value is in place before the next screen reads it.
	 */
	static void flag(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(key, value).commit();
	}

	/** Taps row pos of the list dialog shown last. */
	static void pick(int pos) {
		// Only the dialog shown last is seen, so this must be called right after the click that
		// opens the list.
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = d.findViewById(android.R.id.list);
		// Asks the adapter for a fresh row view at pos and clicks its R.id.click child, so the row
		// need not be laid out on screen.
		list.getAdapter().getView(pos, null, list).findViewById(R.id.click).performClick();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The clock as the app reads it. */
	static long now() {
		// Uses android.text.format.Time, so the stored time comes from the same clock the editor
		// reads.
		Time t = new Time();
		t.setToNow();
		return t.toMillis(true);
	}

	static Cursor rows(MoneyDroidDB db) {
		// Rows are ordered by _id, so the first row is the oldest insert.
		return db.selectTransaction(null, "_id");
	}

	@Test
	public void addFromMenuSavesFieldsAndRefreshesWidgets() {
		// The mark preference is turned on before the editor opens, and the btMark pick below
		// leaves _ext at 1 in the saved row.
		flag(Preferences.MARK_VISIBILITY, true);
		Activity editor = Screens.fromMenu(R.id.itemAddTransaction);
		assertTrue(editor instanceof p02_transaction_editor);
		type(editor, R.id.tvName, "Bread");
		type(editor, R.id.tvIntegral, "12");
		type(editor, R.id.tvFractional, "5");
		type(editor, R.id.tvComment, "corner shop");
		editor.findViewById(R.id.btMark).performClick();
		pick(1); // cleared
		editor.findViewById(R.id.tvAcct).performClick();
		pick(1);
		editor.findViewById(R.id.tvCat).performClick();
		pick(2);
		assertEquals("Bank", text(editor, R.id.tvAcct));
		assertEquals("Transport", text(editor, R.id.tvCat));
		editor.findViewById(R.id.tvDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2024, Calendar.MARCH, 10);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		editor.findViewById(R.id.tvTime).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(18, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date and time callbacks posted to the main looper before OK reads the fields.
		shadowOf(Looper.getMainLooper()).idle();
		editor.findViewById(R.id.tab_ok_delete_cancel).findViewById(R.id.btOK).performClick();
		assertTrue(editor.isFinishing());

		MoneyDroidDB db = db();
		Cursor c = rows(db);
		assertEquals(1, c.getCount());
		assertEquals("Bread", c.getString(c.getColumnIndexOrThrow("_name")));
		// 12 in the integral field and 5 in the fractional field come back as -1250, so the amount
		// is kept in hundredths and carries a minus sign here.
		assertEquals(-1250, c.getLong(c.getColumnIndexOrThrow("_amount")));
		assertEquals("corner shop", c.getString(c.getColumnIndexOrThrow("_comment")));
		assertEquals(1, c.getInt(c.getColumnIndexOrThrow("_ext")));
		assertEquals("Bank", c.getString(c.getColumnIndexOrThrow("a_name")));
		assertEquals("Transport", c.getString(c.getColumnIndexOrThrow("c_name")));
		// The picked date and time, 10 March at 18:30, is the 18:00 instant from
		// TransactionListTest.at plus 30 minutes of 60000 ms each.
		assertEquals(TransactionListTest.at(Calendar.MARCH, 10, 18) + 30 * 60000,
				c.getLong(c.getColumnIndexOrThrow("_time")));
		c.close();
		db.close();
		// Saving also refreshes the widget balance preference, which reads the -1250 row as -12.5.
		assertEquals(-12.5f, PreferenceManager.getDefaultSharedPreferences(editor)
				.getFloat(Preferences.WIDGET_BALANCE, 0), 0.001f);
	}

	@Test
	public void templateFillsOnlyTheFieldsItSets() {
		MoneyDroidDB db = db();
		// Sorted by c_priority descending, so the category taken is the one with the highest
		// priority.
		Cursor cat = db.select("categories", null, "c_priority DESC");
		long catId = cat.getLong(cat.getColumnIndexOrThrow("c_id"));
		String catName = cat.getString(cat.getColumnIndexOrThrow("c_name"));
		cat.close();
		ContentValues t = new ContentValues();
		t.put("tt_label", "Lunch");
		t.put("tt_name", "Lunch");
		// 850 hundredths, which the editor shows as 8 and 50.
		t.put("tt_amount", 850);
		t.put("tt_sign", 1);
		t.put("tt_cat_id", catId);
		db.insert("transaction_templates", t);
		db.close();

		Activity editor = Screens.fromMenu(R.id.itemAddTransaction);
		String acct = text(editor, R.id.tvAcct);
		// Typed before the template is applied, to show that the template leaves a field it does
		// not set untouched.
		type(editor, R.id.tvComment, "mine");
		editor.findViewById(R.id.btTemp).performClick();
		pick(0);

		assertEquals("Lunch", text(editor, R.id.tvName));
		assertEquals("8", text(editor, R.id.tvIntegral));
		assertEquals("50", text(editor, R.id.tvFractional));
		assertTrue(((CheckBox) editor.findViewById(R.id.cbSign)).isChecked());
		assertEquals(catName, text(editor, R.id.tvCat));
		// The template has no account, so the account chosen when the editor opened stays.
		assertEquals(acct, text(editor, R.id.tvAcct));
		assertEquals("mine", text(editor, R.id.tvComment));
	}

	@Test
	public void zeroAmountAsksBeforeSaving() {
		Activity editor = Screens.fromMenu(R.id.itemAddTransaction);
		View ok = editor.findViewById(R.id.tab_ok_delete_cancel).findViewById(R.id.btOK);
		// Nothing was typed, so the amount is zero and OK asks first instead of finishing.
		ok.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(ask);
		assertFalse(editor.isFinishing());
		// The negative button keeps the editor open and writes no row.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MoneyDroidDB db = db();
		assertEquals(0, rows(db).getCount());

		ok.performClick();
		// The positive button stores the zero amount and closes the editor.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(editor.isFinishing());
		Cursor c = rows(db);
		assertEquals(1, c.getCount());
		assertEquals(0, c.getLong(c.getColumnIndexOrThrow("_amount")));
		c.close();
		db.close();
	}

	@Test
	public void editAndDeleteFromTheList() {
		MoneyDroidDB db = db();
		Cursor a = db.select("accounts", null, "a_priority");
		Cursor k = db.select("categories", null, "c_priority");
		ContentValues v = new ContentValues();
		v.put("_name", "Taxi");
		v.put("_amount", -1500);
		v.put("_time", now());
		v.put("acct_id", a.getLong(a.getColumnIndexOrThrow("a_id")));
		v.put("cat_id", k.getLong(k.getColumnIndexOrThrow("c_id")));
		v.put("_ext", 0);
		// Inserted straight into the table, then opened from the list, so the editor loads an
		// existing row.
		long id = db.insert("transcations", v);
		a.close();
		k.close();

		Activity list = Screens.fromMenu(R.id.itemManageTransaction);
		// Lets the list load its rows before the first child is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = list.findViewById(android.R.id.list);
		Activity editor = Screens.click(list, lv.getChildAt(0).findViewById(R.id.btEdit));
		assertEquals("Taxi", text(editor, R.id.tvName));
		// The stored -1500 shows as 15 in the integral field.
		assertEquals("15", text(editor, R.id.tvIntegral));
		type(editor, R.id.tvIntegral, "17");
		editor.findViewById(R.id.tab_ok_delete_cancel).findViewById(R.id.btOK).performClick();
		Cursor c = rows(db);
		// The same _id after saving shows that the edit updated the row rather than inserting
		// another.
		assertEquals(id, c.getLong(c.getColumnIndexOrThrow("_id")));
		assertEquals(-1700, c.getLong(c.getColumnIndexOrThrow("_amount")));
		c.close();

		editor = Screens.click(list, lv.getChildAt(0).findViewById(R.id.btEdit));
		View tab = editor.findViewById(R.id.tab_ok_delete_cancel);
		// Delete is followed by OK, and only then does the editor finish with the row removed.
		tab.findViewById(R.id.btDelete).performClick();
		tab.findViewById(R.id.btOK).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(0, rows(db).getCount());
		db.close();
	}

	@Test
	public void recreatedEditorStillSavesItsRow() {
		MoneyDroidDB db = db();
		ContentValues v = new ContentValues();
		v.put("_name", "Taxi");
		v.put("_amount", -1500);
		v.put("_time", now());
		v.put("acct_id", 1);
		v.put("cat_id", 1);
		v.put("_ext", 0);
		long id = db.insert("transcations", v);
		Intent open = new Intent(Screens.enter(), p02_transaction_editor.class).putExtra("_id", id);
		// recreate() destroys and rebuilds the activity after setup, so the editor must find its
		// row again from the _id extra or its saved state.
		Activity editor = Robolectric.buildActivity(p02_transaction_editor.class, open).setup().recreate().get();
		type(editor, R.id.tvIntegral, "17");
		editor.findViewById(R.id.tab_ok_delete_cancel).findViewById(R.id.btOK).performClick();
		// The original _id remains, with 17 saved as -1700.
		assertEquals(id + ",-1700", AccountTest.column(rows(db), "_id") + "," + AccountTest.column(rows(db), "_amount"));
		db.close();
	}

	@Test
	public void trialCheckSendsAFullDatabaseBackToTheEntry() {
		Screens.pref(Preferences.FIRST_PAGE, "0");
		Activity menu = Screens.enter();
		MoneyDroidDB db = db();
		// Sixty rows are stored before the editor is opened.
		for (int i = 0; i < 60; i++) {
			ContentValues v = new ContentValues();
			v.put("_name", "n" + i);
			v.put("_amount", 100);
			v.put("_time", 0L);
			v.put("acct_id", 1);
			v.put("cat_id", 1);
			db.insert("transcations", v);
		}
		db.close();
		Activity editor = Screens.click(menu, menu.findViewById(R.id.itemAddTransaction));
		// With that many rows the editor finishes at once and starts p___portal instead of staying
		// open.
		assertTrue(editor.isFinishing());
		assertEquals(p___portal.class.getName(),
				shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}
}
