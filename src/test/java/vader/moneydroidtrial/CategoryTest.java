/*
 * Checks the category list and editor screens against the database. Each test seeds transactions
 * with the helpers shared from AccountTest and opens the list from the menu. It then idles the
 * main looper so the list's posted work has run before cards are read. Editors open by clicking a
 * card or the footer, and each ends with back to the list. The asserts then read the categories
 * and transcations tables, or the list order from selectCatForList.
 */
package vader.moneydroidtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vader.moneydroidtrial.AccountTest.addTransaction;
import static vader.moneydroidtrial.AccountTest.back;
import static vader.moneydroidtrial.AccountTest.card;
import static vader.moneydroidtrial.AccountTest.column;
import static vader.moneydroidtrial.AccountTest.footer;
import static vader.moneydroidtrial.AccountTest.row;
import static vader.moneydroidtrial.Screens.pick;
import static vader.moneydroidtrial.Screens.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

	@Test
	public void listAddEditAndReorderCategories() {
		MoneyDroidDB db = Screens.db();
		addTransaction(db, 1, 1, -1250);
		addTransaction(db, 2, 1, -300);
		Activity list = Screens.fromMenu(R.id.itemManageCat);
		// Posted list loading must run before card() and the header amount can be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("16", text(list, R.id.textAmount));
		assertEquals("2", ((TextView) card(list, "Food").findViewById(R.id.textAmount)).getText().toString());
		// Transfer gets no card, even though it is still the last entry in selectCatForList.
		assertNull(card(list, "Transfer"));

		// add
		Activity editor = Screens.click(list, footer(list));
		((EditText) editor.findViewById(R.id.tvName)).setText("Pets");
		// Opens the color picker dialog; a swatch is clicked and confirmed, then the looper is
		// idled so the choice reaches the editor before OK is pressed.
		editor.findViewById(R.id.btColor).performClick();
		AlertDialog colors = (AlertDialog) ShadowDialog.getLatestDialog();
		colors.findViewById(R.id.ivCP42).performClick();
		colors.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		editor.findViewById(R.id.btOK).performClick();
		back(list, editor);
		assertNotNull(card(list, "Pets"));
		// The new row is expected as c_id 17 and must carry the picked swatch's color value, not a
		// default.
		assertEquals("Pets,52428", row(db.select("categories", "c_id=17", null), "c_name", "c_color"));

		// edit
		editor = Screens.click(list, card(list, "Pets"));
		((EditText) editor.findViewById(R.id.tvName)).setText("Pet food");
		editor.findViewById(R.id.btOK).performClick();
		back(list, editor);
		assertEquals("Pet food", row(db.select("categories", "c_id=17", null), "c_name"));

		// reorder
		card(list, "Pet food").findViewById(R.id.btUp).performClick();
		// Up moves the category one place earlier in list order, so it now sits between Other and
		// Transfer.
		assertTrue(column(db.selectCatForList(), "c_name").endsWith("Other,Pet food,Transfer"));
	}

	@Test
	public void deleteMovesToThePickedCategoryOrDropsTheTransactions() {
		MoneyDroidDB db = Screens.db();
		addTransaction(db, 1, 1, -1250);
		addTransaction(db, 1, 2, -300);
		Activity list = Screens.fromMenu(R.id.itemManageCat);
		shadowOf(Looper.getMainLooper()).idle();

		// Food: move its transaction to the category the user picks
		Activity editor = Screens.click(list, card(list, "Food"));
		// Deleting a category that still has transactions shows a target category in tvNew, which
		// defaults to Groceries here; clicking it opens the picker where Travel is chosen.
		editor.findViewById(R.id.btDelete).performClick();
		assertEquals("Groceries", text(editor, R.id.tvNew));
		editor.findViewById(R.id.tvNew).performClick();
		pick("Travel");
		editor.findViewById(R.id.btOK).performClick();
		back(list, editor);
		// Ordered by _id, the first transaction now has the picked cat_id 12, while the one in
		// Groceries is untouched.
		assertEquals("12,2", column(db.select("transcations", null, "_id"), "cat_id"));

		// Groceries: delete its transaction with it
		editor = Screens.click(list, card(list, "Groceries"));
		editor.findViewById(R.id.btDelete).performClick();
		// This option deletes the category's transactions instead of moving them.
		editor.findViewById(R.id.cbOption1).performClick();
		editor.findViewById(R.id.btOK).performClick();
		back(list, editor);
		// Only the moved transaction is left.
		assertEquals("12", column(db.select("transcations", null, "_id"), "cat_id"));
		assertEquals("Transport", row(db.selectCatForList(), "c_name"));
	}

	@Test
	public void recreatedEditorStillSavesItsCategory() {
		Intent open = new Intent(Screens.enter(), p08_cat_editor.class).putExtra("cat_id", 2L);
		// recreate() destroys and rebuilds the editor, so the cat_id extra must survive it for OK
		// to rename category 2 rather than add a new one.
		Activity editor = Robolectric.buildActivity(p08_cat_editor.class, open).setup().recreate().get();
		((EditText) editor.findViewById(R.id.tvName)).setText("Pets");
		editor.findViewById(R.id.btOK).performClick();
		assertEquals("2", column(Screens.db().select("categories", "c_name='Pets'", null), "c_id"));
	}
}
