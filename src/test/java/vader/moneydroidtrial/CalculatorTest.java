/*
 * Drives the calculator through the transaction editor under Robolectric. openCalc opens the
 * editor, long-presses the sign box to capture the calculator's start-for-result intent, and then
 * builds the calculator from that intent itself. The tests press keys with keys and read both
 * displays with total and entry. ok then finishes the calculator and delivers its result to the
 * editor, and field reads the editor's amount fields. editor and calcIntent belong to the latest
 * openCalc call, so ok and field must follow it.
 */
package vader.moneydroidtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	/**
	 * Set by openCalc and read by ok and field; a second openCalc in one test replaces both.
	 */
	private Activity editor;
	private Intent calcIntent;

	/** Opens the editor from the menu and the calculator by a long press on the sign. */
	private p18_Calc openCalc() {
		editor = Screens.fromMenu(R.id.itemAddTransaction);
		editor.findViewById(R.id.cbSign).performLongClick();
		// The shadow records the start request instead of launching the calculator, so the test
		// builds the calculator from the recorded intent.
		ShadowActivity.IntentForResult next = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(12, next.requestCode);
		// Kept so that ok can hand the result back under the same intent, which pairs it with
		// request code 12.
		calcIntent = next.intent;
		return (p18_Calc) Robolectric.buildActivity(p18_Calc.class, calcIntent).setup().get();
	}

	private static void keys(Activity calc, int... ids) {
		for (int id : ids) {
			calc.findViewById(id).performClick();
		}
	}

	private static String total(Activity calc) {
		return ((TextView) calc.findViewById(R.id.tvTotalValue)).getText().toString();
	}

	private static String entry(Activity calc) {
		return ((TextView) calc.findViewById(R.id.tvOperantValue)).getText().toString();
	}

	/** Presses OK and hands the result back to the editor. */
	private void ok(Activity calc) {
		keys(calc, R.id.btOK);
		// OK must finish the calculator. Robolectric does not chain the two activities, so its
		// result code and result intent are passed to the editor by hand.
		assertTrue(calc.isFinishing());
		shadowOf(editor).receiveResult(calcIntent, shadowOf(calc).getResultCode(),
				shadowOf(calc).getResultIntent());
	}

	private String field(int id) {
		return ((TextView) editor.findViewById(id)).getText().toString();
	}

	@Test
	public void totalGoesBackToTheEditorAsAmount() {
		p18_Calc calc = openCalc();
		// 12.5 × 2 = 25, shown with two decimals; the next minus then starts from that total,
		// giving 25 − 4 = 21.
		keys(calc, R.id.ib1, R.id.ib2, R.id.ibPoint, R.id.ib5, R.id.ibMultiply, R.id.ib2, R.id.ibEqual);
		assertEquals("25.00", total(calc));
		keys(calc, R.id.ibMinus, R.id.ib4, R.id.ibEqual);
		assertEquals("21.00", total(calc));
		ok(calc);
		// A positive total of 21.00 splits into integral "21" and fractional "00" and leaves the
		// sign box checked.
		assertEquals("21", field(R.id.tvIntegral));
		assertEquals("00", field(R.id.tvFractional));
		assertTrue(((CheckBox) editor.findViewById(R.id.cbSign)).isChecked());
	}

	@Test
	public void clearSignDivideByZeroAndNegativeTotal() {
		p18_Calc calc = openCalc();
		// Dividing by zero leaves the total at 9.00 instead of failing.
		keys(calc, R.id.ib9, R.id.ibDivide, R.id.ib0, R.id.ibEqual);
		assertEquals("9.00", total(calc));
		// C clears only the pending entry; the total is kept.
		keys(calc, R.id.ib5, R.id.ibC);
		assertEquals("", entry(calc));
		assertEquals("9.00", total(calc));
		// CSign negates the entry, so the next equals computes 9 / −4 = −2.25.
		keys(calc, R.id.ib4, R.id.ibCSign);
		assertEquals("-4", entry(calc));
		keys(calc, R.id.ibEqual);
		assertEquals("-2.25", total(calc));
		ok(calc);
		// A negative total arrives as its magnitude, 2 and 25, with the sign box unchecked.
		assertEquals("2", field(R.id.tvIntegral));
		assertEquals("25", field(R.id.tvFractional));
		assertFalse(((CheckBox) editor.findViewById(R.id.cbSign)).isChecked());

		calc = openCalc();
		// AC resets the total and drops the pending plus, so "3 =" gives 3.00 rather than 7 + 3.
		keys(calc, R.id.ib7, R.id.ibPlus, R.id.ibAC);
		assertEquals("0.00", total(calc));
		keys(calc, R.id.ib3, R.id.ibEqual);
		assertEquals("3.00", total(calc));
	}

	@Test
	public void secondPointIsIgnoredAndACommaLocaleStillComputes() {
		Locale was = Locale.getDefault();
		// The comma-decimal locale is restored in finally, so other tests in the same JVM keep the
		// old default.
		Locale.setDefault(Locale.GERMANY);
		try {
			p18_Calc calc = openCalc();
			// The second point press is ignored, so the entry is 1.5 and 1.5 × 2 = 3.00; the total
			// still shows a point under this locale.
			keys(calc, R.id.ib1, R.id.ibPoint, R.id.ibPoint, R.id.ib5, R.id.ibMultiply, R.id.ib2, R.id.ibEqual);
			assertEquals("3.00", total(calc));
			keys(calc, R.id.ibPlus, R.id.ib1, R.id.ibEqual);
			assertEquals("4.00", total(calc));
			ok(calc);
			assertEquals("4", field(R.id.tvIntegral));
		} finally {
			Locale.setDefault(was);
		}
	}
}
