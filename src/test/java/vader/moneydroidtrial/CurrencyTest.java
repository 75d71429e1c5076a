/*
 * Seeds accounts in three currencies with some income, then drives the currency setup screen. The
 * test reads its rows, switches the base, edits one rate on each side, and saves. It checks the
 * stored base and exrates rows, and finally the base-currency total in the account list header.
 * rows and row read the children of llCCYERoot; rate formats one exrates row from columns 2 to 4.
 */
package vader.moneydroidtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vader.moneydroidtrial.Screens.account;
import static vader.moneydroidtrial.Screens.pick;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurrencyTest {

	@Test
	public void pickedBaseAndRatesAreStoredAndConvertTheSums() {
		MoneyDroidDB db = Screens.db();
		long eur = account(db, "Euro", "EUR", 0, 10);
		long gbp = account(db, "Pound", "GBP", 0, 10);
		account(db, "Savings", "EUR", 0, 10);
		income(db, 1, 10000); // 100.00 USD in the seeded cash account
		income(db, eur, 5000);
		income(db, gbp, 3000);
		// Closed while the screens run and reopened with open only after OK, to read what they
		// saved.
		db.close();

		Activity ccy = Screens.fromMenu(R.id.itemSettingsCCY);
		TextView base = ccy.findViewById(R.id.tvBaseCCY);
		assertEquals("USD", base.getText().toString());
		// One row per currency in use other than the base, in code order; the second EUR account
		// adds no extra row.
		assertEquals(Arrays.asList("EUR>USD", "GBP>USD"), rows(ccy));

		base.performClick();
		pick("EUR");
		assertEquals("EUR", base.getText().toString());
		// After the switch, the old base USD gets a row, and each row's second button shows the
		// new base.
		assertEquals(Arrays.asList("GBP>EUR", "USD>EUR"), rows(ccy));

		LinearLayout gbpRow = row(ccy, 0), usdRow = row(ccy, 1);
		// the seeded rate, 1 EUR = 1.234568 USD, shows on the divide side
		EditText usdRate = usdRow.findViewById(R.id.etCCYERate);
		assertEquals("1.234568", usdRate.getText().toString());
		assertEquals(View.GONE, usdRow.findViewById(R.id.tvCCYEBase1).getVisibility());
		assertEquals(View.VISIBLE, usdRow.findViewById(R.id.tvCCYEBase2).getVisibility());
		usdRate.setText("1.25");
		// 1 GBP = 0.5 EUR: switch to the multiply side
		gbpRow.findViewById(R.id.tvCCYEBase2).performClick();
		assertEquals(View.VISIBLE, gbpRow.findViewById(R.id.tvCCYEBase1).getVisibility());
		((EditText) gbpRow.findViewById(R.id.etCCYERate)).setText("0.5");
		ccy.findViewById(R.id.btOK).performClick();
		assertTrue(ccy.isFinishing());

		db.open();
		assertEquals("EUR", db.getDefaultCCY());
		// The fields are the entered rate, the side flag (1 multiply, 0 divide) and the factor. On
		// the divide side the factor is inverted: entering 1.25 stores 1 / 1.25 = 0.8; on the
		// multiply side it equals the rate.
		assertEquals("0.5 1 0.5", rate(db, "GBP", "EUR"));
		assertEquals("1.25 0 0.8", rate(db, "USD", "EUR"));
		db.close();

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(Preferences.IS_SUM_IN_BASE_CCY, true).commit();
		Activity accounts = Screens.fromMenu(R.id.itemManageAcct);
		View header = accounts.findViewById(R.id.header);
		// 100 USD * 0.8 + 50 EUR + 30 GBP * 0.5
		assertEquals("+145.00", ((TextView) header.findViewById(R.id.textAmount)).getText().toString());
		assertEquals("EUR", ((TextView) header.findViewById(R.id.textCCY)).getText().toString());
	}

	/**
	 * Inserts a transaction straight into transcations: the amount is in cents, with category 1,
	 * mark 0 and the current time.
	 */
	static void income(MoneyDroidDB db, long acct, long amount) {
		ContentValues v = new ContentValues();
		v.put("_name", "Pay");
		v.put("_amount", amount);
		v.put("_time", System.currentTimeMillis());
		v.put("cat_id", 1);
		v.put("acct_id", acct);
		v.put("_ext", 0);
		db.insert("transcations", v);
	}

	private static LinearLayout row(Activity ccy, int i) {
		return (LinearLayout) ((LinearLayout) ccy.findViewById(R.id.llCCYERoot)).getChildAt(i);
	}

	/** Each row as "currency>base". */
	private static List<String> rows(Activity ccy) {
		List<String> rows = new ArrayList<String>();
		LinearLayout root = ccy.findViewById(R.id.llCCYERoot);
		for (int i = 0; i < root.getChildCount(); i++) {
			rows.add(((Button) row(ccy, i).findViewById(R.id.btCCYECCY1)).getText() + ">"
					+ ((Button) row(ccy, i).findViewById(R.id.btCCYECCY2)).getText());
		}
		return rows;
	}

	private static String rate(MoneyDroidDB db, String ccy1, String ccy2) {
		Cursor c = db.select("exrates", "ex_ccy1='" + ccy1 + "' AND ex_ccy2='" + ccy2 + "'", null);
		// Exactly one row must exist per currency pair. The getters are called without moving the
		// cursor, so select has to return it already on that row.
		assertEquals(1, c.getCount());
		String r = c.getDouble(2) + " " + c.getInt(3) + " " + c.getDouble(4);
		c.close();
		return r;
	}
}
