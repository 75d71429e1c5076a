/*
 * Presses the debug screen's fill button, checks through a new database connection that it
 * generated 300 transactions, and checks that the test button opens the overview.
 */
package vader.moneydroidtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {

	@Test
	public void buttonsFillDatabaseAndOpenOverview() {
		Activity debug = Robolectric.buildActivity(MoneyDroid.class).setup().get();
		debug.findViewById(R.id.btDB).performClick();

		MoneyDroidDB db = new MoneyDroidDB(debug).open();
		assertEquals(300, db.getFastCount(null));
		// Equal totals with and without this filter mean that every generated row lies within
		// these name, amount, category, account and mark ranges.
		assertEquals(300, db.getFastCount("_name LIKE 'Test Item %' AND _amount > -100000"
				+ " AND _amount < 100000 AND cat_id BETWEEN 1 AND 14 AND acct_id BETWEEN 1 AND 4"
				+ " AND _ext BETWEEN 1 AND 3"));
		db.close();

		assertTrue(Screens.click(debug, debug.findViewById(R.id.btTest)) instanceof p01_overview);
	}
}
