package vader.moneydroidtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {

	@Test
	public void newInstallShowsTrialCountAndOkOpensOverview() {
		p___portal portal = Robolectric.buildActivity(p___portal.class).setup().get();
		TextView count = portal.findViewById(R.id.tvTrialCountText);
		assertEquals("This trial allows 60 more transactions.", count.getText().toString());

		assertTrue(Screens.click(portal, portal.findViewById(R.id.tvOK)) instanceof p01_overview);
		assertTrue(portal.isFinishing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void everyActivityOpensInBothThemes() throws Exception {
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("vader.moneydroidtrial", PackageManager.GET_ACTIVITIES).activities;
		for (String theme : new String[] { "1", "0" }) {
			Screens.pref(Preferences.THEME_ID, theme);
			for (ActivityInfo info : activities) {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
				Robolectric.buildActivity(cls).setup().get();
			}
		}
	}
}
