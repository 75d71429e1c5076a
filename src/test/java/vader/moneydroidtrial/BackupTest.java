/*
 * Runs the backup screen's save and load end to end on Robolectric's external storage and compares
 * the database before and after. Rows are seeded with text holding a comma, quotes, a backslash
 * and a line break, saved, then changed or removed, and loaded back, expecting every table as
 * dumped beforehand. run presses OK, joins the worker thread behind the progress dialog and
 * returns the title of the alert that reports the outcome; dump turns the four tables into
 * comparable text. Failure cases cover absent files, a missing last file and a card that refuses
 * writes.
 */
package vader.moneydroidtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	/**
	 * The four tables checked in the backup, in the order their files are read and dumped.
	 */
	static final String[] TABLES = { "accounts", "categories", "transcations", "transaction_templates" };
	/**
	 * Holds every character a CSV field must quote or escape (comma, double quote, backslash,
	 * newline), so a round trip proves each survives.
	 */
	static final String ODD = "Rent, \"flat\" C:\\home\nsecond line";

	@Before
	public void mountStorage() {
		// Each test starts with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void savedBackupLoadsBackTheSameRows() throws Exception {
		MoneyDroidDB db = Screens.db();
		long acct = Screens.account(db, ODD, "USD", 0, 10);
		ContentValues t = new ContentValues();
		t.put("_name", ODD);
		t.put("_amount", -123456);
		t.put("_time", 1300000000000L);
		t.put("_comment", ODD);
		t.put("cat_id", 2);
		t.put("acct_id", acct);
		t.put("_ext", 1);
		db.insert("transcations", t);
		CurrencyTest.income(db, 1, 5000);
		ContentValues tt = new ContentValues();
		tt.put("tt_label", ODD);
		tt.put("tt_amount", 250);
		db.insert("transaction_templates", tt);
		// Snapshot taken before any save: the state a successful load must restore.
		Map<String, List<String>> saved = dump(db);

		p12_backup backup = (p12_backup) Screens.fromMenu(R.id.itemSettingsBackup);
		assertEquals("moneydroid/backup", ((EditText) backup.findViewById(R.id.etFileLoc)).getText().toString());
		assertEquals(backup.getString(R.string.backup_dialog_save_done), run(backup));
		for (String table : TABLES) {
			File f = new File(Environment.getExternalStorageDirectory(), "moneydroid/backup." + table + ".csv");
			BufferedReader r = new BufferedReader(new FileReader(f));
			Cursor c = db.select(table, null, null);
			// Each file starts with a header: the table's first column name as a quoted field
			// followed by a comma.
			assertTrue(r.readLine().startsWith("\"" + c.getColumnName(0) + "\","));
			c.close();
			r.close();
		}

		// Changes three of the four tables and zeroes the widget balance, so the load has to
		// restore rows and recompute the balance.
		db.delete("transcations", "_amount=5000");
		db.delete("accounts", 1);
		Screens.account(db, "Added later", "USD", 0, 10);
		db.delete("categories", null);
		PreferenceManager.getDefaultSharedPreferences(backup).edit().putFloat(Preferences.WIDGET_BALANCE, 0f).commit();

		// a later visit loads (Robolectric prepares a managed dialog, and so starts the work, only
		// on its first show)
		backup = (p12_backup) Screens.fromMenu(R.id.itemSettingsBackup);
		backup.findViewById(R.id.tvLoad).performClick();
		assertEquals(backup.getString(R.string.backup_dialog_load_done), run(backup));
		assertEquals(saved, dump(db));
		// the widget shows the loaded balance: -1234.56 + 50.00 (the 5000 in the seeded cash account)
		assertEquals(-1184.56f, PreferenceManager.getDefaultSharedPreferences(backup)
				.getFloat(Preferences.WIDGET_BALANCE, 0f), 0.001f);
		db.close();
	}

	@Test
	public void loadWithoutFilesFailsAndKeepsTheData() throws Exception {
		// opened from the entry screen's own menu
		p___portal portal = Robolectric.buildActivity(p___portal.class).setup().get();
		shadowOf(portal).clickMenuItem(R.id.tiral_menu_backup);
		p12_backup backup = (p12_backup) Screens.started(portal);
		// The database is opened with the backup activity as its context.
		MoneyDroidDB db = new MoneyDroidDB(backup).open();
		Map<String, List<String>> before = dump(db);
		((EditText) backup.findViewById(R.id.etFileLoc)).setText("nowhere/none");
		backup.findViewById(R.id.tvLoad).performClick();
		assertEquals(backup.getString(R.string.backup_dialog_load_failed), run(backup));
		assertEquals(before, dump(db));
		db.close();
	}

	@Test
	public void loadIsAllOrNothingAndFinishesWhenTheUserLeaves() throws Exception {
		MoneyDroidDB db = Screens.db();
		Map<String, List<String>> saved = dump(db);
		p12_backup backup = (p12_backup) Screens.fromMenu(R.id.itemSettingsBackup);
		assertEquals(backup.getString(R.string.backup_dialog_save_done), run(backup));
		Screens.account(db, "Added later", "USD", 0, 10);
		Map<String, List<String>> before = dump(db);

		// the last file is missing: the tables loaded before it come back as they were
		File last = new File(Environment.getExternalStorageDirectory(), "moneydroid/backup.transaction_templates.csv");
		File aside = new File(last.getPath() + ".aside");
		// Moved aside rather than deleted so the second half can put it back.
		assertTrue(last.renameTo(aside));
		// A freshly built screen, so its managed progress dialog is created, and the work started,
		// again.
		ActivityController<p12_backup> screen = Robolectric.buildActivity(p12_backup.class).setup();
		screen.get().findViewById(R.id.tvLoad).performClick();
		assertEquals(backup.getString(R.string.backup_dialog_load_failed), run(screen.get()));
		// before includes the account added after the save, so any partly applied load would show
		// here.
		assertEquals(before, dump(db));

		// with every file there, the user turns the phone and leaves the screen while the load runs
		assertTrue(aside.renameTo(last));
		screen = Robolectric.buildActivity(p12_backup.class).setup();
		screen.get().findViewById(R.id.tvLoad).performClick();
		// Passing the controller makes run rotate, pause and stop the screen right after OK; the
		// load must still finish and report done.
		assertEquals(backup.getString(R.string.backup_dialog_load_done), run(screen.get(), screen));
		// The later account is gone, since the load replaced the tables with the saved rows.
		assertEquals(saved, dump(db));
		db.close();
	}

	@Test
	public void saveToAFullCardFails() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "moneydroid");
		assertTrue(dir.mkdirs());
		// every write to /dev/full fails as on a full card
		Files.createSymbolicLink(new File(dir, "backup.accounts.csv").toPath(), Paths.get("/dev/full"));
		p12_backup backup = (p12_backup) Screens.fromMenu(R.id.itemSettingsBackup);
		// With the first file pointing at /dev/full the save must report failure rather than done.
		assertEquals(backup.getString(R.string.backup_dialog_save_failed), run(backup));
	}

	/** Presses OK, waits for the worker behind the progress dialog, and returns the result title. */
	private static String run(p12_backup backup) throws InterruptedException {
		return run(backup, null);
	}

	/** As run(backup), but turns the screen and leaves it (pause, stop) right after OK when given its controller. */
	private static String run(p12_backup backup, ActivityController<p12_backup> leave) throws InterruptedException {
		backup.findViewById(R.id.btOK).performClick();
		// OK must show a progress dialog at once; the work itself runs on backup.progressThread.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		if (leave != null) {
			Configuration turned = new Configuration(backup.getResources().getConfiguration());
			turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
			// The rotation comes while the worker runs, then pause and stop, as when the user
			// leaves.
			leave.configurationChange(turned).pause().stop();
		}
		Thread worker = backup.progressThread;
		// Waits up to 20 s; a worker still alive after that fails the test instead of hanging it.
		worker.join(20000);
		assertFalse(worker.isAlive());
		// Idling delivers what the worker posted to the main thread: the progress dialog is
		// dismissed and the result alert shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(backup.progressDialog.isShowing());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		return shadowOf(alert).getTitle().toString();
	}

	/**
	 * Each table's rows as text. A NULL cell is saved as an empty field, and comes back as 0 in an
	 * integer column and as empty text elsewhere, which the app reads alike.
	 */
	private static Map<String, List<String>> dump(MoneyDroidDB db) {
		Map<String, List<String>> tables = new LinkedHashMap<String, List<String>>();
		for (String table : TABLES) {
			// types is indexed by column position, so it has to line up with the cursor's columns.
			String[] types = db.getMeta(table);
			List<String> rows = new ArrayList<String>();
			Cursor c = db.select(table, null, null);
			for (; !c.isAfterLast(); c.moveToNext()) {
				List<String> row = new ArrayList<String>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					row.add(c.isNull(i) ? (types[i].equalsIgnoreCase("integer") ? "0" : "") : c.getString(i));
				}
				// Each row becomes its list's text, so tables compare row by row in the order
				// select returns them.
				rows.add(row.toString());
			}
			c.close();
			tables.put(table, rows);
		}
		return tables;
	}
}
