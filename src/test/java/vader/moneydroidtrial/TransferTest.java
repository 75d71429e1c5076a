/*
 * Tests the transfer screen, which stores one transfer as two transaction rows, and checks the
 * input types of its text fields. The first test picks source and destination accounts, a category
 * and a mark by label, fills the text fields, sets the date and time through the picker dialogs,
 * saves, and reads the rows back ordered by _id.
 */
package vader.moneydroidtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vader.moneydroidtrial.Screens.pick;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

	@Test
	public void okStoresMinusAtSourceAndPlusAtDestination() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(Preferences.MARK_VISIBILITY, true).commit();
		Activity transfer = Screens.fromMenu(R.id.itemManageTransfer);
		transfer.findViewById(R.id.tvAcctSrc).performClick();
		pick("Bank");
		transfer.findViewById(R.id.tvAcct).performClick();
		pick("Credit Card");
		transfer.findViewById(R.id.tvCat).performClick();
		pick("Other");
		((EditText) transfer.findViewById(R.id.tvName)).setText("Pay card");
		((EditText) transfer.findViewById(R.id.tvIntegral)).setText("100");
		((EditText) transfer.findViewById(R.id.tvFractional)).setText("25");
		((EditText) transfer.findViewById(R.id.tvComment)).setText("June");
		transfer.findViewById(R.id.btMark).performClick();
		// Gives both stored rows _ext 1.
		pick("Cleared");
		transfer.findViewById(R.id.tvDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 5 is June, since both the picker and GregorianCalendar count months from 0.
		date.updateDate(2023, 5, 14);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		transfer.findViewById(R.id.tvTime).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(13, 45);
		time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted picker callbacks before OK reads the date and time.
		shadowOf(Looper.getMainLooper()).idle();
		transfer.findViewById(R.id.btOK).performClick();
		assertTrue(transfer.isFinishing());

		// Built from the same fields in the default time zone, so it matches the stored _time.
		long when = new GregorianCalendar(2023, 5, 14, 13, 45).getTimeInMillis();
		Cursor c = Screens.db().select("transcations", null, "_id");
		assertEquals(2, c.getCount());
		// The first row is the source with -10025 and the second the destination with +10025: 100
		// and 25 become 10025 hundredths with opposite signs, while category, name, comment, mark
		// and time are the same on both.
		for (String expected : new String[] { "2,-10025", "3,10025" }) {
			assertEquals(expected + ",15,Pay card,June,1," + when, c.getLong(c.getColumnIndexOrThrow("acct_id")) + ","
					+ c.getLong(c.getColumnIndexOrThrow("_amount")) + ","
					+ c.getLong(c.getColumnIndexOrThrow("cat_id")) + ","
					+ c.getString(c.getColumnIndexOrThrow("_name")) + ","
					+ c.getString(c.getColumnIndexOrThrow("_comment")) + ","
					+ c.getInt(c.getColumnIndexOrThrow("_ext")) + ","
					+ c.getLong(c.getColumnIndexOrThrow("_time")));
			// Steps from the source row to the destination row for the second pass.
			c.moveToNext();
		}
	}

	@Test
	public void nameAndCommentTakeTextWithCapitals() {
		Activity transfer = Screens.fromMenu(R.id.itemManageTransfer);
		for (int id : new int[] { R.id.tvName, R.id.tvComment }) {
			// Both fields take plain text with sentence capitals.
			assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
					((EditText) transfer.findViewById(id)).getInputType());
		}
	}
}
