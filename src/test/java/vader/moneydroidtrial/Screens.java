package vader.moneydroidtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Walks the app as a user does: through the entry screen, behind the trial, and on by clicks. */
final class Screens {
	private Screens() {
	}

	/** Sets a string preference, as the settings screen stores it. */
	static void pref(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(key, value).commit();
	}

	/** Passes the entry screen with OK and returns the first page that the settings choose. */
	static Activity enter() {
		p___portal portal = Robolectric.buildActivity(p___portal.class).setup().get();
		assertEquals(View.VISIBLE, portal.findViewById(R.id.tvOK).getVisibility());
		return click(portal, portal.findViewById(R.id.tvOK));
	}

	/** Enters with the menu as the first page, and opens the row with the given id. */
	static Activity fromMenu(int rowId) {
		pref(Preferences.FIRST_PAGE, "0");
		Activity menu = enter();
		return click(menu, menu.findViewById(rowId));
	}

	/** Clicks a view of a screen and returns the screen that the click starts, set up. */
	static Activity click(Activity from, View view) {
		view.performClick();
		return started(from);
	}

	/** Builds the next screen that the given one started. */
	static Activity started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", next);
		return start(next);
	}

	@SuppressWarnings("unchecked")
	static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class
					.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the app's database. */
	static MoneyDroidDB db() {
		return new MoneyDroidDB(RuntimeEnvironment.getApplication()).open();
	}

	/** Stores an account: colour as 0xRRGGBB, priority its place in the lists. */
	static long account(MoneyDroidDB db, String name, String ccy, int color, int priority) {
		ContentValues v = new ContentValues();
		v.put(MoneyDroidDB.KEY_ACCT_NAME, name);
		v.put(MoneyDroidDB.KEY_ACCT_CCY, ccy);
		v.put(MoneyDroidDB.KEY_ACCT_COLOR, color);
		v.put(MoneyDroidDB.KEY_ACCT_PRIORITY, priority);
		return db.insert(MoneyDroidDB.DATABASE_TABLE_ACCT, v);
	}

	/** The text of a screen's TextView. */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of a TextView inside the given view. */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the row with the given text in the latest list dialog of DialogHelper2. */
	static void pick(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = d.findViewById(android.R.id.list);
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (text.equals(a.getItem(i))) {
				a.getView(i, null, lv).findViewById(R.id.click).performClick();
				return;
			}
		}
		fail("no row " + text);
	}
}
