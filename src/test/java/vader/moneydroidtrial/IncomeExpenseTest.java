/*
 * Seeds transactions, opens the income/expense screen from the menu and compares each column,
 * flattened by column, against the expected category totals and shares.
 */
package vader.moneydroidtrial;

import static org.junit.Assert.assertEquals;
import static vader.moneydroidtrial.OverviewTest.add;
import static vader.moneydroidtrial.OverviewTest.at;

import android.app.Activity;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IncomeExpenseTest {

	/** Each row of a column as "name amount share". */
	static String column(Activity a, int id) {
		ViewGroup list = a.findViewById(id);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			for (int v : new int[] { R.id.tvText, R.id.tvAmount, R.id.tvPercent }) {
				// Every cell ends with a space except the share, which ends with "; ", so each row
				// reads "name amount share; ".
				s.append(((TextView) list.getChildAt(i).findViewById(v)).getText()).append(v == R.id.tvPercent ? "; " : " ");
			}
		}
		return s.toString();
	}

	@Test
	public void columnsShowCategoryTotalsAndShares() {
		SystemClock.setCurrentTimeMillis(at(2024, 3, 15, 12));
		MoneyDroidDB db = Screens.db();
		add(db, 100000, at(2024, 3, 1, 9), 14, 1, 0);
		add(db, 25000, at(2024, 3, 5, 9), 13, 2, 0);
		add(db, -3000, at(2024, 3, 6, 9), 1, 1, 0);
		// Same month but on another account, late on its last day; it still counts toward Food.
		add(db, -1000, at(2024, 3, 31, 20), 1, 3, 0);
		add(db, -11000, at(2024, 3, 7, 9), 3, 1, 0);
		add(db, -5000, at(2024, 3, 8, 9), 5, 1, 0);
		// Mark 3 (void) is left out, as is the previous-month expense below.
		add(db, -9900, at(2024, 3, 8, 9), 5, 1, 3);
		add(db, -7700, at(2024, 2, 29, 9), 1, 1, 0);
		db.close();

		Activity screen = Screens.fromMenu(R.id.itemOverviewInE);
		assertEquals("Total income +1,250.00 100%; Salary +1,000.00 80%; Gifts +250.00 20%; ",
				column(screen, R.id.llListLeft));
		// Expenses: Food 30 + 10 = 40, Transport 110, Housing 50, total 200, so Food is 40 / 200 =
		// 20%; the net is 1,250 − 200 = 1,050.
		assertEquals("Total expense -200.00 100%; Transport -110.00 55%; Housing -50.00 25%; Food -40.00 20%; ",
				column(screen, R.id.llListRight));
		assertEquals("+1,050.00", ((TextView) screen.findViewById(R.id.tvNum)).getText().toString());
		assertEquals("USD", ((TextView) screen.findViewById(R.id.tvCCY)).getText().toString());
	}
}
