/*
 * Tests the three home screen widget providers under Robolectric with native graphics, so drawn
 * bitmaps hold real pixels. place binds a fresh widget id in the shadow AppWidgetManager and sends
 * the enable and update broadcasts; addTransaction writes a row and calls
 * MoneyDroidUtil.updateWidget; text and assertOpens read or click the views the provider last
 * pushed. Tests check the shown balance, change, date, currency and ring graph, the buttons'
 * target screens, the daily alarm set on enable and cancelled on disable, and what a fired alarm
 * refreshes.
 */
package vader.moneydroidtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
	/**
	 * Counts up from 0, so each placed widget gets a new id starting at 1.
	 */
	private int lastId = 0;

	private void broadcast(Class<?> provider, Intent intent) {
		// Targets the provider class directly and idles the main looper, so onReceive has run when
		// this returns.
		ctx.sendBroadcast(intent.setComponent(new ComponentName(ctx, provider)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Binds a new widget to the provider and sends what the system sends a placed widget. */
	private int place(Class<? extends AppWidgetProvider> provider) {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(ctx, provider);
		int id = ++lastId;
		shadowOf(awm).addBoundWidget(id, info);
		// ENABLED is sent before UPDATE; the alarm tests rely on ENABLED setting the daily alarm.
		broadcast(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		broadcast(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		return id;
	}

	private String text(int id, int view) {
		// Reads the view the shadow built from the remote views last applied to that id.
		return ((TextView) shadowOf(awm).getViewFor(id).findViewById(view)).getText().toString();
	}

	/** Now as the app reads it (Robolectric's clock). */
	private static Calendar now() {
		Time t = new Time();
		t.setToNow();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t.toMillis(true));
		return c;
	}

	/** Stores a transaction in the first account (USD) and refreshes the widgets. */
	private void addTransaction(long amount, long time) {
		// Opens its own database handle, so each call writes and refreshes on its own.
		MoneyDroidDB db = new MoneyDroidDB(ctx).open();
		ContentValues args = new ContentValues();
		args.put(MoneyDroidDB.KEY_NAME, "t");
		args.put(MoneyDroidDB.KEY_AMOUNT, amount);
		args.put(MoneyDroidDB.KEY_TIME, time);
		args.put(MoneyDroidDB.KEY_CAT, 1);
		args.put(MoneyDroidDB.KEY_ACCT, 1);
		args.put(MoneyDroidDB.KEY_EXT, 0);
		db.insert(MoneyDroidDB.DATABASE_TABLE_TRANSACTION, args);
		MoneyDroidUtil.updateWidget(ctx, db);
		db.close();
		// Runs any broadcasts posted by updateWidget before the caller reads the widgets.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void widgetsShowBalanceChangePeriodAndCurrency() {
		int w4x1 = place(MoneyDroidWidget.class);
		int w2x1 = place(MoneyDroidWidget2x1.class);
		int w1x1 = place(MoneyDroidWidget1x1.class);
		Calendar earlier = now();
		earlier.add(Calendar.DATE, -40);
		// Forty days back keeps this row in the balance but out of today's change.
		addTransaction(-2000, earlier.getTimeInMillis());
		addTransaction(12345, now().getTimeInMillis());
		addTransaction(-2345, now().getTimeInMillis());

		// The balance is -2000 + 12345 - 2345 = 8000 hundredths, shown as 80.00; the change counts
		// only today's 12345 - 2345 = 10000.
		assertEquals("80.00", text(w4x1, R.id.widget_balance_amount));
		assertEquals("100.00", text(w4x1, R.id.widget_change_amount));
		assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(now().getTime()),
				text(w4x1, R.id.widget_change));
		assertEquals("USD", text(w4x1, R.id.widget_ccy));
		// the code's half-transparent amount colour and the labels read on the 4x1's background
		View w = shadowOf(awm).getViewFor(w4x1);
		// A looser 2:1 for the translucent amount and 4.5:1 for the change label.
		assertTrue(contrast(w, R.id.widget_balance_amount) > 2);
		assertTrue(contrast(w, R.id.widget_change) > 4.5);

		assertEquals("80.00", text(w2x1, R.id.textBalance));
		assertEquals("100.00", text(w2x1, R.id.textChange));
		assertEquals("USD", text(w2x1, R.id.textCCY));

		assertEquals("Daily", text(w1x1, R.id.label));
		ImageView graph = shadowOf(awm).getViewFor(w1x1).findViewById(R.id.graph);
		Bitmap ring = ((BitmapDrawable) graph.getDrawable()).getBitmap();
		// in 123.45 and out -23.45: the in part fills the ring's left, the out part its top right
		int r = ring.getWidth() / 2;
		// Both points lie inside radius r - 5: the left one at 0.8 of it, the top right one at
		// about 0.82 from offsets of 0.5 and 0.65.
		int left = ring.getPixel(r - (int) (0.8 * (r - 5)), r);
		int topRight = ring.getPixel(r + (int) (0.5 * (r - 5)), r - (int) (0.65 * (r - 5)));
		// Blue dominates where the in part is drawn and red where the out part is.
		assertTrue(Color.blue(left) > Color.red(left));
		assertTrue(Color.red(topRight) > Color.blue(topRight));
	}

	/** The contrast ratio of a text's colour, blended by its alpha, on the widget's background. */
	private static double contrast(View widget, int text) {
		// Draws the background into a 1x1 bitmap to get one colour for it.
		Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		widget.getBackground().setBounds(0, 0, 1, 1);
		widget.getBackground().draw(c);
		double bg = Color.luminance(b.getPixel(0, 0)) + 0.05;
		// drawColor paints the text colour over that pixel blended by its alpha, so fg is the
		// colour as seen on the background.
		c.drawColor(((TextView) widget.findViewById(text)).getCurrentTextColor());
		double fg = Color.luminance(b.getPixel(0, 0)) + 0.05;
		// Luminance plus 0.05 on each side, larger over smaller, gives a ratio from 1 to 21.
		return Math.max(bg, fg) / Math.min(bg, fg);
	}

	private void assertOpens(int id, int button, Class<?> screen) {
		shadowOf(awm).getViewFor(id).findViewById(button).performClick();
		// Takes the next activity the application started, so each assert uses the activity
		// started by its own click.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
	}

	@Test
	public void widgetButtonsOpenEditorAndEntryScreen() {
		int w4x1 = place(MoneyDroidWidget.class);
		int w2x1 = place(MoneyDroidWidget2x1.class);
		int w1x1 = place(MoneyDroidWidget1x1.class);
		assertOpens(w4x1, R.id.widget_add, p02_transaction_editor.class);
		assertOpens(w4x1, R.id.widget_md, p___portal.class);
		assertOpens(w2x1, R.id.buttonAdd, p02_transaction_editor.class);
		assertOpens(w2x1, R.id.buttonPortal, p___portal.class);
		assertOpens(w1x1, R.id.button, p___portal.class);
	}

	@Test
	public void dailyAlarmSetOnEnableAndCancelledOnDisable() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		// Next local midnight: tomorrow with hour, minute, second and millisecond zeroed.
		Calendar midnight = now();
		midnight.add(Calendar.DATE, 1);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		Class<?>[] providers = { MoneyDroidWidget.class, MoneyDroidWidget2x1.class,
				MoneyDroidWidget1x1.class };
		String[] actions = { MoneyDroidWidget.FORCE_WIDGET_UPDATE,
				MoneyDroidWidget2x1.FORCE_WIDGET_UPDATE, MoneyDroidWidget1x1.FORCE_WIDGET_UPDATE };
		for (int i = 0; i < providers.length; i++) {
			@SuppressWarnings("unchecked")
			int id = place((Class<? extends AppWidgetProvider>) providers[i]);
			List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
			// One alarm after placing the widget, firing at that midnight and repeating daily.
			assertEquals(1, set.size());
			assertEquals(midnight.getTimeInMillis(), set.get(0).getTriggerAtMs());
			assertEquals(AlarmManager.INTERVAL_DAY, set.get(0).getIntervalMs());
			Intent fired = shadowOf(set.get(0).operation).getSavedIntent();
			assertEquals(actions[i], fired.getAction());
			// The alarm's intent carries the provider's force update action and the new widget's
			// id.
			assertEquals(id, fired.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);

			broadcast(providers[i], new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
			// Disabling cancels the alarm, which leaves none for the next provider's size check.
			assertEquals(0, alarms.getScheduledAlarms().size());
		}
	}

	@Test
	public void dailyAlarmRefreshesTheWidgetsThereWhenItFires() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		Class<?>[] providers = { MoneyDroidWidget1x1.class, MoneyDroidWidget.class,
				MoneyDroidWidget2x1.class };
		int[] views = { R.id.label, R.id.widget_balance_amount, R.id.textBalance };
		String[] shown = { "Weekly", "2.00", "3.00" };
		for (int i = 0; i < providers.length; i++) {
			@SuppressWarnings("unchecked")
			Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) providers[i];
			int removed = place(provider);
			int added = place(provider);
			// Drops the first widget from the shadow's bound map, so only the second id remains
			// bound when the alarm fires.
			ReflectionHelpers.<Map<Integer, ?>>getField(shadowOf(awm), "widgetInfos").remove(removed);
			// The values shown after the alarm come from these preferences: i + 1 as the balance
			// and Weekly as the period text.
			PreferenceManager.getDefaultSharedPreferences(ctx).edit().putFloat(Preferences.WIDGET_BALANCE, i + 1)
					.putString(Preferences.WIDGET_FREQ_TEXT, "Weekly").commit();
			// Replays the pending intent saved by the alarm as a broadcast to the same provider.
			broadcast(provider, shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent());
			assertEquals(shown[i], text(added, views[i]));
			// Disabling clears the alarm, so the next provider's alarm is at index 0.
			broadcast(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		}
	}
}
