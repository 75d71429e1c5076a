/*
 * Tests of transaction templates: adding, editing, reordering and deleting them through the
 * template list and p10_temp_editor; saving from a recreated editor; and applying a template in
 * the transaction editor. Each field has an enable switch, and a switched-off field is saved as an
 * empty value (-1 for the account) and is left alone when the template is applied. addTemplate
 * inserts rows directly with a label and a priority, and AccountTest's helpers find the cards and
 * read the database rows.
 */
package vader.moneydroidtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vader.moneydroidtrial.AccountTest.back;
import static vader.moneydroidtrial.AccountTest.card;
import static vader.moneydroidtrial.AccountTest.column;
import static vader.moneydroidtrial.AccountTest.footer;
import static vader.moneydroidtrial.AccountTest.row;
import static vader.moneydroidtrial.Screens.pick;
import static vader.moneydroidtrial.Screens.text;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateTest {

	static long addTemplate(MoneyDroidDB db, String label, int priority) {
		ContentValues v = new ContentValues();
		v.put("tt_label", label);
		v.put("tt_priority", priority);
		return db.insert("transaction_templates", v);
	}

	@Test
	public void addEditReorderAndDeleteTemplates() {
		MoneyDroidDB db = Screens.db();
		// Ten templates with priorities 0 to 9 make the list long enough that the tenth has no
		// card.
		for (int i = 0; i < 10; i++) {
			addTemplate(db, "Spare " + i, i);
		}
		Activity list = Screens.fromMenu(R.id.itemManageTemp);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(card(list, "Spare 9"));

		// add, with the account and the comment switched off
		Activity editor = Screens.click(list, footer(list));
		((EditText) editor.findViewById(R.id.etLabel)).setText("Lunch");
		editor.findViewById(R.id.cbAcctEnable).performClick();
		editor.findViewById(R.id.tvCat).performClick();
		pick("Groceries");
		((EditText) editor.findViewById(R.id.etName)).setText("Sandwich");
		editor.findViewById(R.id.ibSign).performClick();
		((EditText) editor.findViewById(R.id.etIntegral)).setText("4");
		((EditText) editor.findViewById(R.id.etFractional)).setText("5");
		((EditText) editor.findViewById(R.id.etComment)).setText("ignored");
		editor.findViewById(R.id.cbCommentEnable).performClick();
		editor.findViewById(R.id.btOK).performClick();
		back(list, editor);
		assertEquals("Groceries | Sandwich | + | +4.50",
				((TextView) card(list, "Lunch").findViewById(R.id.textDetail)).getText().toString());
		// The account switch is off, so the account is saved as -1, and the comment switch is off,
		// so the comment is null despite its text. Integral "4" and fractional "5" are read as
		// 4.50 and stored as 450.
		assertEquals("-1,2,Sandwich,1,450,null", row(db.select("transaction_templates", "tt_label='Lunch'", null),
				"tt_acct_id", "tt_cat_id", "tt_name", "tt_sign", "tt_amount", "tt_comment"));

		// edit: the switches come back as saved; switch the name off too
		editor = Screens.click(list, card(list, "Lunch"));
		assertFalse(((CheckBox) editor.findViewById(R.id.cbAcctEnable)).isChecked());
		assertTrue(((CheckBox) editor.findViewById(R.id.cbCatEnable)).isChecked());
		// The fractional field comes back padded, so 450 shows as "50".
		assertEquals("50", text(editor, R.id.etFractional));
		editor.findViewById(R.id.cbNameEnable).performClick();
		editor.findViewById(R.id.btOK).performClick();
		back(list, editor);
		// With the name switch off the name is stored as null, while the amount keeps 450.
		assertEquals("null,450", row(db.select("transaction_templates", "tt_label='Lunch'", null),
				"tt_name", "tt_amount"));

		// reorder
		card(list, "Lunch").findViewById(R.id.btUp).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The new template was placed after Spare 9; one click up moves it between Spare 8 and
		// Spare 9.
		assertTrue(column(db.selectTempForList(), "tt_label").endsWith("Spare 8,Lunch,Spare 9"));

		// delete
		editor = Screens.click(list, card(list, "Lunch"));
		editor.findViewById(R.id.btDelete).performClick();
		editor.findViewById(R.id.btOK).performClick();
		back(list, editor);
		assertFalse(column(db.selectTempForList(), "tt_label").contains("Lunch"));
	}

	@Test
	public void recreatedEditorStillSavesANewOrAnOldTemplate() {
		MoneyDroidDB db = Screens.db();
		long id = addTemplate(db, "Lunch", 0);
		Intent open = new Intent(Screens.enter(), p10_temp_editor.class);
		// Calling recreate() after setup() saves and restores the editor, as a configuration
		// change would.
		Activity editor = Robolectric.buildActivity(p10_temp_editor.class, open).setup().recreate().get();
		((EditText) editor.findViewById(R.id.etLabel)).setText("Dinner");
		editor.findViewById(R.id.btOK).performClick();
		open.putExtra("tt_id", id);
		editor = Robolectric.buildActivity(p10_temp_editor.class, open).setup().recreate().get();
		((EditText) editor.findViewById(R.id.etLabel)).setText("Brunch");
		editor.findViewById(R.id.btOK).performClick();
		// Ordered by tt_id, the first row is the renamed existing template and the second is the
		// one the first editor created.
		assertEquals("Brunch,Dinner", column(db.select("transaction_templates", null, "tt_id"), "tt_label"));
	}

	@Test
	public void applyingLeavesSwitchedOffFieldsAlone() {
		MoneyDroidDB db = Screens.db();
		long id = addTemplate(db, "Lunch", 0);
		ContentValues v = new ContentValues();
		v.put("tt_cat_id", 2);
		v.put("tt_name", "Sandwich");
		v.put("tt_sign", 1);
		v.put("tt_amount", 450);
		// Only the category, name, sign and amount are set, so the account and comment switches
		// read as off.
		db.update("transaction_templates", id, v);

		Activity editor = Screens.fromMenu(R.id.itemAddTransaction);
		editor.findViewById(R.id.tvAcct).performClick();
		pick("Bank");
		((EditText) editor.findViewById(R.id.tvComment)).setText("keep me");
		editor.findViewById(R.id.btTemp).performClick();
		pick("Lunch");
		assertEquals("Bank", text(editor, R.id.tvAcct));
		// The account and comment chosen before the template is applied survive it.
		assertEquals("keep me", text(editor, R.id.tvComment));
		assertEquals("Groceries", text(editor, R.id.tvCat));
		assertEquals("Sandwich", text(editor, R.id.tvName));
		assertTrue(((CheckBox) editor.findViewById(R.id.cbSign)).isChecked());
		assertEquals("4", text(editor, R.id.tvIntegral));
		// The stored amount 450 fills in as integral "4" and fractional "50".
		assertEquals("50", text(editor, R.id.tvFractional));
	}
}
