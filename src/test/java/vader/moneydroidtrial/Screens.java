package vader.moneydroidtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
}
