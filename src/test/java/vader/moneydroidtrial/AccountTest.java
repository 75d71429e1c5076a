/*
 * Drives the account list and account editor screens under Robolectric and checks both what the
 * screens show and what lands in the accounts and transcations tables. Tests seed rows through
 * Screens and addTransaction, open the list from the menu, act through clicks and pick dialogs,
 * and hand each finished editor's result back with back before looking at the list again. The
 * helpers row and column read a query and close its cursor, card finds a laid-out list row by its
 * name, and footer builds the add row straight from the adapter.
 */
package vader.moneydroidtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vader.moneydroidtrial.Screens.db;
import static vader.moneydroidtrial.Screens.pick;
import static vader.moneydroidtrial.Screens.text;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import vader.moneydroid.ColorPicker;
import vader.moneydroid.FilterMachine2;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Inserts one transaction with a fixed name, time 0 and _ext 0, and returns the insert's
	 * result; amounts are in cents, so -1250 shows as -12.50.
	 */
	static long addTransaction(MoneyDroidDB db, long acct, long cat, long amount) {
		ContentValues v = new ContentValues();
		v.put("_name", "t");
		v.put("_amount", amount);
		v.put("_time", 0L);
		v.put("cat_id", cat);
		v.put("acct_id", acct);
		v.put("_ext", 0);
		return db.insert("transcations", v);
	}

	/** The given columns of a query's first row. */
	static String row(Cursor c, String... names) {
		StringBuilder s = new StringBuilder();
		// Fails the test on an empty query instead of reading a missing row; the cursor is closed
		// here, so each call needs a fresh query.
		assertTrue(c.moveToFirst());
		for (String name : names) {
			s.append(s.length() > 0 ? "," : "").append(c.getString(c.getColumnIndexOrThrow(name)));
		}
		c.close();
		return s.toString();
	}

	/** Values of one column, row by row, of a query. */
	static String column(Cursor c, String name) {
		StringBuilder s = new StringBuilder();
		// Starts at moveToFirst, so an empty query gives an empty string; values are joined in row
		// order, which the reorder check relies on.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			s.append(s.length() > 0 ? "," : "").append(c.getString(c.getColumnIndexOrThrow(name)));
		}
		c.close();
		return s.toString();
	}

	/** Hands a finished editor's result back to the list that started it, as Android does. */
	static void back(Activity list, Activity editor) {
		assertTrue(editor.isFinishing());
		// Replays the framework's order: the list is paused, receives the editor's request intent,
		// result code and result data, then resumes; the final idle runs whatever the list posts
		// while resuming, before the test looks at the screen.
		Instrumentation in = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		in.callActivityOnPause(list);
		shadowOf(list).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent());
		in.callActivityOnResume(list);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown card whose name is given, or null when it is not on screen. */
	static View card(Activity list, String name) {
		ListView lv = list.findViewById(android.R.id.list);
		// Only rows the ListView has laid out are its children, so an account scrolled out of view
		// gives null, which is how the test tells that Spare 9 is off screen.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = lv.getChildAt(i).findViewById(R.id.textName);
			if (t != null && name.contentEquals(t.getText())) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	/** The "add" row at the foot of a list screen. */
	static View footer(Activity list) {
		ListView lv = list.findViewById(android.R.id.list);
		// Builds the adapter's last item view directly rather than searching the children, so the
		// add row is found even when scrolled out of view.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	@Test
	public void listAddEditAndReorderAccounts() {
		MoneyDroidDB db = db();
		// Account 1 holds -12.50 and account 2 +50.00, so the header sums to +37.50; the ten
		// spares have no transactions and only push later cards past the screen.
		addTransaction(db, 1, 1, -1250);
		addTransaction(db, 2, 1, 5000);
		for (int i = 0; i < 10; i++) {
			Screens.account(db, "Spare " + i, "USD", 0, 3 + i);
		}
		Activity list = Screens.fromMenu(R.id.itemManageAcct);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("+37.50", text(list, R.id.textAmount));
		assertEquals("USD", text(list, R.id.textCCY));
		// Cash, account 1, shows its own -12.50 on its card rather than the header's sum.
		assertEquals("-12.50", ((TextView) card(list, "Cash").findViewById(R.id.textAmount)).getText().toString());

		assertEquals(null, card(list, "Spare 9"));

		// add
		Activity editor = Screens.click(list, footer(list));
		((EditText) editor.findViewById(R.id.tvName)).setText("Savings");
		((EditText) editor.findViewById(R.id.tvComment)).setText("for later");
		// Chooses EUR in the currency dialog, then the first colour cell; the idle lets the colour
		// dialog's positive button finish before OK saves.
		editor.findViewById(R.id.tvCCY).performClick();
		pick("EUR");
		editor.findViewById(R.id.btColor).performClick();
		AlertDialog colors = (AlertDialog) ShadowDialog.getLatestDialog();
		colors.findViewById(R.id.ivCP00).performClick();
		colors.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		editor.findViewById(R.id.btOK).performClick();
		back(list, editor);
		assertNotNull(card(list, "Savings"));
		// 13369344 is 0xCC0000 in decimal, the colour the same ivCP00 cell yields in
		// pickedColourStaysPickedAfterARotation; the spares occupy priorities up to 12, so the new
		// account is found at 13.
		assertEquals("Savings,EUR,13369344,for later",
				row(db.select("accounts", "a_priority=13", null), "a_name", "a_ccy", "a_color", "a_comment"));

		// edit
		editor = Screens.click(list, card(list, "Savings"));
		// The editor opens loaded with the stored comment.
		assertEquals("for later", text(editor, R.id.tvComment));
		((EditText) editor.findViewById(R.id.tvName)).setText("Holiday");
		editor.findViewById(R.id.btOK).performClick();
		back(list, editor);
		// The rename updates the same priority-13 row and keeps the currency picked when adding,
		// rather than inserting a second account.
		assertEquals("Holiday,EUR", row(db.select("accounts", "a_priority=13", null), "a_name", "a_ccy"));

		// reorder
		card(list, "Holiday").findViewById(R.id.btUp).performClick();
		// Up swaps Holiday, the last account, with the one above it, so the order ends Spare 8,
		// Holiday, Spare 9.
		assertTrue(column(db.selectAcctForList(), "a_name").endsWith("Spare 8,Holiday,Spare 9"));
	}

	@Test
	public void deleteMovesOrDropsTheTransactions() {
		MoneyDroidDB db = db();
		// Cash (account 1) holds -12.50 and -3.00; Bank (account 2) holds +50.00.
		addTransaction(db, 1, 1, -1250);
		addTransaction(db, 1, 2, -300);
		addTransaction(db, 2, 1, 5000);
		Activity list = Screens.fromMenu(R.id.itemManageAcct);
		shadowOf(Looper.getMainLooper()).idle();

		// Cash: move its two transactions to the account the user picks
		Activity editor = Screens.click(list, card(list, "Cash"));
		editor.findViewById(R.id.btDelete).performClick();
		// Before the user chooses, the target account defaults to Bank.
		assertEquals("Bank", text(editor, R.id.tvNew));
		editor.findViewById(R.id.tvNew).performClick();
		pick("Credit Card");
		assertEquals("Credit Card", text(editor, R.id.tvNew));
		editor.findViewById(R.id.btOK).performClick();
		back(list, editor);
		// Ordered by _id so the values follow the inserts: both Cash transactions now point at
		// account 3, Credit Card, and Bank's stays on 2.
		assertEquals("3,3,2", column(db.select("transcations", null, "_id"), "acct_id"));

		// Bank: delete its transaction with it
		editor = Screens.click(list, card(list, "Bank"));
		editor.findViewById(R.id.btDelete).performClick();
		// Checking this option drops Bank's transaction with the account instead of moving it.
		editor.findViewById(R.id.cbOption1).performClick();
		editor.findViewById(R.id.btOK).performClick();
		back(list, editor);
		assertEquals("3,3", column(db.select("transcations", null, "_id"), "acct_id"));
		assertEquals("Credit Card", column(db.selectAcctForList(), "a_name"));
		// Credit Card, the only account left, carries both moved amounts: -12.50 - 3.00 = -15.50.
		assertEquals("-15.50", ((TextView) card(list, "Credit Card").findViewById(R.id.textAmount)).getText().toString());
	}

	@Test
	public void recreatedEditorStillSavesItsAccount() {
		Intent open = new Intent(Screens.enter(), p06_acct_editor.class).putExtra("acct_id", 2L);
		// recreate destroys and rebuilds the editor; the check below proves the rebuilt editor
		// still updates account 2 instead of inserting a new row.
		Activity editor = Robolectric.buildActivity(p06_acct_editor.class, open).setup().recreate().get();
		((EditText) editor.findViewById(R.id.tvName)).setText("Savings");
		editor.findViewById(R.id.btOK).performClick();
		assertEquals("2", column(db().select("accounts", "a_name='Savings'", null), "a_id"));
	}

	@Test
	public void headerNamesTheFilteredCurrency() {
		MoneyDroidDB db = db();
		// With the currency filter set to EUR, the header sums only the euro account's +12.50 and
		// leaves out the USD -5.00.
		long euro = Screens.account(db, "Euro", "EUR", 0, 3);
		addTransaction(db, euro, 1, 1250);
		addTransaction(db, 1, 1, -500);
		Screens.pref(Preferences.FILTER_CCY_CODE, "EUR");
		Activity list = Screens.fromMenu(R.id.itemManageAcct);
		assertEquals("+12.50", text(list, R.id.textAmount));
		assertEquals("EUR", text(list, R.id.textCCY));
	}

	@Test
	public void pickedColourStaysPickedAfterARotation() {
		Screens.account(db(), "Blue", "USD", 0x0066CC, 3);
		Activity list = Screens.fromMenu(R.id.itemManageAcct);
		p06_acct_editor editor = (p06_acct_editor) Screens.click(list, card(list, "Blue"));
		editor.findViewById(R.id.btColor).performClick();
		Dialog colors = ShadowDialog.getLatestDialog();
		colors.findViewById(R.id.ivCP00).performClick();
		// a rotation builds the dialog again through onCreateDialog and hands it the saved state
		Dialog rebuilt = editor.onCreateDialog(5);
		rebuilt.onRestoreInstanceState(colors.onSaveInstanceState());
		// The picked cell must survive the rebuild: ivCP00 gives 0xCC0000 even though the account
		// was stored blue.
		assertEquals(0xCC0000, ((ColorPicker) rebuilt.findViewById(R.id.colorPicker)).getColor());
	}
}
