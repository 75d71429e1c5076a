/*
 * Checks that every main-menu row, overlay-menu row, portal tile and info button leads to the
 * expected screen or intent. ROWS, SCREENS and GRAPHS are parallel tables indexed by menu row.
 * menu and the portal tests choose the start page through the FIRST_PAGE preference before
 * entering the app. menuKey opens the overlay from a screen, and rows reads the overlay's row
 * views from its adapter.
 */
package vader.moneydroidtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vader.moneydroidtrial.Screens.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/** The main menu's rows, in the order of the overlay menu after its first row. */
	private static final int[] ROWS = { R.id.itemAddTransaction, R.id.itemOverviewSummary,
			R.id.itemOverviewInE, R.id.itemGraphLine, R.id.itemGraphBar, R.id.itemGraphBox,
			R.id.itemGraphPie, R.id.itemManageTransaction, R.id.itemManageAcct, R.id.itemManageCat,
			R.id.itemManageTemp, R.id.itemManageTransfer, R.id.itemSettingsCCY,
			R.id.itemSettingsPref, R.id.itemSettingsBackup, R.id.itemInfoPatchNote,
			R.id.itemInfoAbout };
	private static final Class<?>[] SCREENS = { p02_transaction_editor.class, p01_overview.class,
			p13_income_expense.class, p04_analyzer.class, p04_analyzer.class, p04_analyzer.class,
			p04_analyzer.class, p03_transaction_list.class, p05_acct_list.class, p07_cat_list.class,
			p09_temp_list.class, p20_transfer.class, p11_ccy_setup.class, Preferences.class,
			p12_backup.class, p14_patch_note.class, p15_info.class };
	/**
	 * Matches ROWS 3 to 6, the four analyzer rows, which is why assertScreen subtracts 3.
	 */
	private static final String[] GRAPHS = { "Line", "Bar", "Box", "Pie" };
	/** Screens whose menu key does not open the overlay menu. */
	private static final List<Class<?>> NO_MENU_KEY = Arrays.asList(p02_transaction_editor.class,
			Preferences.class, p12_backup.class, p15_info.class);

	/** Checks the screen's class, and for the analyzer the graph type of the row. */
	private static void assertScreen(int row, Activity screen) {
		assertEquals(SCREENS[row], screen.getClass());
		// Only the analyzer rows reach this branch, and row − 3 maps them to 0 to 3.
		if (screen instanceof p04_analyzer)
			assertEquals(GRAPHS[row - 3], text(screen.getWindow().getDecorView(), R.id.tvTextLeft));
	}

	private static Activity menu() {
		// Start page "0" makes entry open the main menu; the portal tests use "2".
		Screens.pref(Preferences.FIRST_PAGE, "0");
		return Screens.enter();
	}

	/** Opens the options menu, as the menu key does. */
	private static p19_overlay_menu menuKey(Activity screen) {
		screen.openOptionsMenu();
		// Idling lets the overlay's start be recorded before started() reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return (p19_overlay_menu) Screens.started(screen);
	}

	/** The overlay's row views, as its list shows them. */
	private static View[] rows(p19_overlay_menu overlay) {
		ListView list = overlay.findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		View[] rows = new View[adapter.getCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = adapter.getView(i, null, list).findViewById(R.id.textName);
		return rows;
	}

	@Test
	public void mainMenuRowsOpenTheirScreensInBothThemes() {
		int[] titles = { R.id.titleAdd, R.id.titleOverview, R.id.titleGraph, R.id.titleManage,
				R.id.titleSettings, R.id.titleInfo };
		String[] titleTexts = { "Add", "Summary", "Graphs", "Manage", "Settings", "Info" };
		// Every check runs under both theme values, so both layouts must keep the same ids and
		// titles.
		for (String theme : new String[] { "1", "0" }) {
			Screens.pref(Preferences.THEME_ID, theme);
			Activity menu = menu();
			for (int i = 0; i < titles.length; i++)
				assertEquals(titleTexts[i], text(menu.findViewById(titles[i]), R.id.tvText));
			for (int i = 0; i < ROWS.length; i++)
				assertScreen(i, Screens.click(menu, menu.findViewById(ROWS[i])));
		}
	}

	@Test
	public void menuKeyOpensOverlayThatMarksCallerAndOpensOtherRows() {
		Activity menu = menu();
		for (int i = 0; i < ROWS.length; i++) {
			Activity screen = Screens.click(menu, menu.findViewById(ROWS[i]));
			// These screens open no overlay from the menu key, so they are skipped.
			if (NO_MENU_KEY.contains(screen.getClass()))
				continue;
			View[] rows = rows(menuKey(screen));
			// Exactly one row lacks a listener: the caller's own row at i + 1, since the overlay's
			// row 0 comes before the menu rows.
			for (int j = 0; j < rows.length; j++)
				assertEquals(screen.getClass().getSimpleName() + " row " + j, j == i + 1,
						!rows[j].hasOnClickListeners());
			assertEquals(text(menu.findViewById(ROWS[i]), R.id.tvText),
					((TextView) rows[i + 1]).getText().toString());
		}

		p19_overlay_menu overlay = menuKey(menu);
		View[] rows = rows(overlay);
		// From the main menu no row is marked, except row 0, which never has a listener. Every
		// other row must open the same screen as its main-menu row.
		assertEquals(ROWS.length + 1, rows.length);
		assertTrue(!rows[0].hasOnClickListeners());
		for (int j = 1; j < rows.length; j++)
			assertScreen(j - 1, Screens.click(overlay, rows[j]));
		// Opening a screen from the overlay finishes the overlay.
		assertTrue(overlay.isFinishing());
	}

	@Test
	public void portalTilesOpenTheirScreensAndTitleOpensFullInfo() {
		Screens.pref(Preferences.FIRST_PAGE, "2");
		Activity portal = Screens.enter();
		int[] tiles = { R.id.iPI1, R.id.iPI2, R.id.iPI3, R.id.iPI4, R.id.iPI5, R.id.iPI6 };
		Class<?>[] screens = { p01_overview.class, p13_income_expense.class, p04_analyzer.class,
				p02_transaction_editor.class, p03_transaction_list.class, p00_menu.class };
		for (int i = 0; i < tiles.length; i++) {
			// Only the tile's inner rlPItemRoot handles the click.
			View tile = portal.findViewById(tiles[i]).findViewById(R.id.rlPItemRoot);
			assertEquals(screens[i], Screens.click(portal, tile).getClass());
		}
		assertTrue(Screens.click(portal, portal.findViewById(R.id.rlPTitle)) instanceof p22_full_info);
	}

	private static void assertView(Activity screen, int button, String uri) {
		screen.findViewById(button).performClick();
		// The click's intent is recorded rather than launched, so its action and data can be
		// compared.
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals(uri, sent.getDataString());
	}

	@Test
	public void infoScreensSendTheirViewIntents() {
		Activity menu = menu();
		Activity info = Screens.click(menu, menu.findViewById(R.id.itemInfoAbout));
		assertView(info, R.id.btFindMore, "market://search?q=pub:ExamplePublisher");
		assertView(info, R.id.btRateIt, "market://details?id=vader.moneydroidtrial");

		Activity notes = Screens.click(menu, menu.findViewById(R.id.itemInfoPatchNote));
		assertView(notes, R.id.tvLink, "http://app-blog.example/search/label/Change%20Log");
		notes.findViewById(R.id.btOK).performClick();
		assertTrue(notes.isFinishing());

		Screens.pref(Preferences.FIRST_PAGE, "2");
		Activity portal = Screens.enter();
		Activity full = Screens.click(portal, portal.findViewById(R.id.rlPTitle));
		// The full info screen's search data differs from the about screen's; both rate buttons
		// open the same details page.
		assertView(full, R.id.btFindMore, "market://search?q=pub:ExampleDev");
		assertView(full, R.id.btRateIt, "market://details?id=vader.moneydroidtrial");
	}

	@Test
	public void storeButtonsWithoutAStoreAppLeaveTheScreenOpen() {
		Screens.pref(Preferences.FIRST_PAGE, "2");
		Activity portal = Screens.enter();
		Activity full = Screens.click(portal, portal.findViewById(R.id.rlPTitle));
		Activity menu = menu();
		Activity info = Screens.click(menu, menu.findViewById(R.id.itemInfoAbout));
		// From here on, starting an activity that no installed app resolves throws; both screens
		// must handle that and stay open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (Activity screen : new Activity[] { full, info }) {
			screen.findViewById(R.id.btFindMore).performClick();
			screen.findViewById(R.id.btRateIt).performClick();
			assertTrue(!screen.isFinishing());
		}
	}
}
