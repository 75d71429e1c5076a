/*
 * App widget provider that shows the balance and period change that MoneyDroidUtil.updateWidget
 * stores in the default shared preferences, with tap targets that open two activities. It redraws
 * on the system update action and on its FORCE_WIDGET_UPDATE broadcast. Only instances whose
 * provider class matches this class are redrawn. While any instance exists, a daily inexact alarm
 * starting at the next midnight sends that broadcast, and onDisabled cancels it.
 */
package vader.moneydroidtrial;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.widget.RemoteViews;

import java.text.DecimalFormat;

import vader.moneydroid.TimeMachine;

public class MoneyDroidWidget extends AppWidgetProvider {
    private SharedPreferences mSP;
    /**
     * Held only by the instance that ran onEnabled; onDisabled rebuilds it when it is null.
     */
    private PendingIntent mpiDailyUpdate;
    /**
     * Action sent by updateWidget and by the daily alarm to force a redraw.
     */
    public static String FORCE_WIDGET_UPDATE = "vader.moneydroidtrial.MoneyDroidWidget.FORCE_WIDGET_UPDATE";

    /**
     * ARGB text colors with alpha 0x80 for non-negative and negative amounts.
     */
    private final static int COLOR_POSITIVE = 0x80333333;
    private final static int COLOR_NEGATIVE = 0x80ff0000;

    /**
     * Each id is checked against its provider's class name, so ids of other widget classes passed
     * in the same array are skipped.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        final int N = appWidgetIds.length;

        // update each instance of the widget

        ComponentName thisWidget = new ComponentName(context, getClass());
        String thisClassName = thisWidget.getClassName();

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            String updateClassName = appWidgetManager
                    .getAppWidgetInfo(appWidgetId).provider.getClassName();

            if (thisClassName.equals(updateClassName)) {
                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.widget);
                updateInfo(context, views);
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }

    }

    /**
     * Both the system update action and FORCE_WIDGET_UPDATE lead to onUpdate. Deletions are passed
     * to onDeleted with a single id, and every other action goes to the default handling.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Bundle extras;
        int[] appWidgetIds;

        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)
                || FORCE_WIDGET_UPDATE.equals(action)) {
            extras = intent.getExtras();
            // Both actions need a non-null extras bundle; updateWidget and the onEnabled alarm
            // intent both attach an id array, so their broadcasts pass this check.
            if (extras != null) {
                appWidgetIds = extras
                        .getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (FORCE_WIDGET_UPDATE.equals(action)) {
                    // The alarm's ids date from onEnabled, so the widgets there now are read.
                    appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
                            new ComponentName(context, getClass()));
                }
                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    this.onUpdate(context, AppWidgetManager.getInstance(context),
                            appWidgetIds);
                }
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            // Only a valid single id is forwarded; the invalid-id default makes a missing extra a
            // no-op.
            final int appWidgetId = intent.getExtras().getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[] { appWidgetId });
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Schedules the daily refresh when the first instance is added, carrying the ids present at
     * that moment.
     */
    @Override
    public void onEnabled(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        ComponentName thisWidget = new ComponentName(context, getClass());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        Intent intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        intent.setAction(FORCE_WIDGET_UPDATE);

        mpiDailyUpdate = PendingIntent.getBroadcast(context,
                0, intent, 0);

        final Time t = new Time();
        t.setToNow();
        // Hours, minutes and seconds are set to zero on the following day; normalize rolls over
        // month and year ends, so January 31 becomes February 1.
        t.set(0, 0, 0, t.monthDay + 1, t.month, t.year);
        t.normalize(true);

        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; the first trigger is the next midnight, then roughly every
        // day after.
        am.setInexactRepeating(AlarmManager.RTC, t.toMillis(true),
                AlarmManager.INTERVAL_DAY, mpiDailyUpdate);

        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        if (mpiDailyUpdate == null) {
            // each broadcast gets a new provider instance, so rebuild the alarm's intent
            Intent intent = new Intent();
            intent.setAction(FORCE_WIDGET_UPDATE);
            mpiDailyUpdate = PendingIntent.getBroadcast(context, 0, intent, 0);
        }
        // PendingIntent matching ignores extras, so the rebuilt intent, with the same action and
        // request code 0, identifies the alarm set in onEnabled.
        am.cancel(mpiDailyUpdate);

        super.onDisabled(context);
    }

    /**
     * Values come only from shared preferences, so the widget shows whatever updateWidget last
     * committed. The currency defaults to empty text and the amounts default to 0.
     */
    private void updateInfo(Context context, RemoteViews views) {
        mSP = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing interval end reads as 0, which the current time always exceeds, so the change
        // shows as 0 until updateWidget has run.
        long intervalEndMillis = mSP.getLong(Preferences.WIDGET_INTERVAL_END,
                0);
        float changes = mSP.getFloat(Preferences.WIDGET_BALANCE_CHANGES, 0);
        float balance = mSP.getFloat(Preferences.WIDGET_BALANCE, 0);
        String baseCCY = mSP.getString(Preferences.WIDGET_CCY, "");
        String textFreq = mSP.getString(Preferences.WIDGET_FREQ,
                String.valueOf(0));
        int freq = Integer.parseInt(textFreq);

        Time t = new Time();
        t.setToNow();
        if (t.toMillis(true) > intervalEndMillis) {
            // reset it to zero if it is already out of date
            changes = 0;
        }

        TimeMachine tm = new TimeMachine(context);
        String stringToday = tm.getTimeText(t, freq);

        views.setTextViewText(R.id.widget_change, stringToday);
        views.setTextViewText(R.id.widget_ccy, baseCCY);
        // One formatter serves both amounts; getScaleFormatter reapplies a pattern on each call,
        // so the balance pattern does not carry over to the change.
        DecimalFormat formatter = new DecimalFormat();
        double scale = getScaleFormatter(balance, formatter);
        views.setTextViewText(R.id.widget_balance_amount,
                formatter.format(balance / scale));
        if (balance < 0) {
            views.setTextColor(R.id.widget_balance_amount, COLOR_NEGATIVE);
        } else {
            views.setTextColor(R.id.widget_balance_amount, COLOR_POSITIVE);
        }

        scale = getScaleFormatter(changes, formatter);
        views.setTextViewText(R.id.widget_change_amount,
                formatter.format(changes / scale));
        if (changes < 0) {
            views.setTextColor(R.id.widget_change_amount, COLOR_NEGATIVE);
        } else {
            views.setTextColor(R.id.widget_change_amount, COLOR_POSITIVE);
        }

        // onClick events

        Intent intentAdd = new Intent(context, p02_transaction_editor.class);
        // Both PendingIntents use request code 0 but target different activity classes, so they
        // stay distinct.
        PendingIntent pIntentAdd = PendingIntent.getActivity(context, 0,
                intentAdd, 0);
        views.setOnClickPendingIntent(R.id.widget_add, pIntentAdd);

        Intent intentMD = new Intent(context, p___portal.class);
        PendingIntent pIntentMD = PendingIntent.getActivity(context, 0,
                intentMD, 0);
        views.setOnClickPendingIntent(R.id.widget_md, pIntentMD);
    }

    /**
     * Units switch only above 1e9, 1e12 and 1e15, with dividers 1e3, 1e6 and 1e9, so 2.5e9 becomes
     * "2,500,000.0K". Values up to 1e9 keep two decimals, so -1234.5 becomes "-1,234.50".
     */
    private double getScaleFormatter(double num, DecimalFormat scaleFormatter) {
        double abs = Math.abs(num);
        double divider;

        if (abs > 1e15) {
            scaleFormatter.applyPattern("#,##0.0B");
            divider = 1000000000d;
        } else if (abs > 1e12) {
            scaleFormatter.applyPattern("#,##0.0M");
            divider = 1000000d;
        } else if (abs > 1e9) {
            scaleFormatter.applyPattern("#,##0.0K");
            divider = 1000d;
        } else {
            scaleFormatter.applyPattern("#,##0.00");
            divider = 1;
        }

        return divider;
    }
}
