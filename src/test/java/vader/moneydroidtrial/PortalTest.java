/*
 * Tests of the entry screen p___portal: its trial count text, the OK button that opens the
 * overview and finishes the portal, the FIRST_PAGE preference that picks the page Screens.enter
 * reaches, the store link, and the options menu. A final smoke test builds every activity in the
 * manifest under both theme values.
 */
package vader.moneydroidtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {

	@Test
	public void newInstallShowsTrialCountAndOkOpensOverview() {
		p___portal portal = Robolectric.buildActivity(p___portal.class).setup().get();
		TextView count = portal.findViewById(R.id.tvTrialCountText);
		// On a fresh install the count reads 60.
		assertEquals("This trial allows 60 more transactions.", count.getText().toString());

		assertTrue(Screens.click(portal, portal.findViewById(R.id.tvOK)) instanceof p01_overview);
		assertTrue(portal.isFinishing());
	}

	@Test
	public void firstPageSettingChoosesPortalOrMenu() {
		// FIRST_PAGE "2" leads to p21_portal and "0" to p00_menu.
		Screens.pref(Preferences.FIRST_PAGE, "2");
		assertTrue(Screens.enter() instanceof p21_portal);
		Screens.pref(Preferences.FIRST_PAGE, "0");
		assertTrue(Screens.enter() instanceof p00_menu);
	}

	@Test
	public void linkOpensStorePage() {
		p___portal portal = Robolectric.buildActivity(p___portal.class).setup().get();
		portal.findViewById(R.id.tvLink).performClick();
		Intent store = shadowOf(portal).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The market: link points at the package id vader.moneydroid.
		assertEquals("market://details?id=vader.moneydroid", store.getDataString());
	}

	@Test
	public void optionsMenuOpensBackupAndInfo() {
		p___portal portal = Robolectric.buildActivity(p___portal.class).setup().get();
		Menu menu = new RoboMenu(portal);
		// The menu is inflated by calling onCreateOptionsMenu on a RoboMenu; each selection must
		// return true and start its screen.
		portal.onCreateOptionsMenu(menu);
		assertEquals(2, menu.size());
		assertTrue(portal.onOptionsItemSelected(menu.findItem(R.id.tiral_menu_backup)));
		assertTrue(Screens.started(portal) instanceof p12_backup);
		assertTrue(portal.onOptionsItemSelected(menu.findItem(R.id.tiral_menu_info)));
		assertTrue(Screens.started(portal) instanceof p15_info);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void everyActivityOpensInBothThemes() throws Exception {
		// The activities come from the installed package's manifest entries.
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("vader.moneydroidtrial", PackageManager.GET_ACTIVITIES).activities;
		for (String theme : new String[] { "1", "0" }) {
			Screens.pref(Preferences.THEME_ID, theme);
			for (ActivityInfo info : activities) {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
				// Each activity only has to get through create, start and resume without throwing.
				Robolectric.buildActivity(cls).setup().get();
			}
		}
	}
}
