/*
 * Drives a two-cell home-screen widget that shows the period's balance change and the total
 * balance, each formatted and coloured by sign, along with the base currency and two buttons.
 * Broadcast handling, filtering ids by provider, and the daily midnight alarm work as in the
 * one-cell provider: onReceive passes ids to onUpdate, which fills each view through updateInfo.
 * updateInfo reads the stored figures and calls getScaleFormatter for each number to pick a
 * divisor and pattern before formatting it.
 */
package vader.moneydroidtrial;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.widget.RemoteViews;

import java.text.DecimalFormat;

public class MoneyDroidWidget2x1 extends AppWidgetProvider 
{
	private SharedPreferences mSP;
	/**
	 * Private action carried by the daily alarm; it is separate from the one-cell provider's
	 * action, so each alarm refreshes only its own widgets.
	 */
	public static String FORCE_WIDGET_UPDATE = "vader.moneydroidtrial.MoneyDroidWidget2x1.FORCE_WIDGET_UPDATE";
	
		
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{	
		// loop through every widget if there is more than one ...
		final int count = appWidgetIds.length;	
		ComponentName thisWidget = new ComponentName(context, getClass()); 
	    String thisClassName = thisWidget.getClassName();
		
		for (int i = 0; i < count; i++) 
		{
			int appWidgetId = appWidgetIds[i];
			
			// only update widgets that belong to this provider
			final AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
			if ( appWidgetInfo == null ) {
				continue;
			}
	    	String updateClassName = appWidgetInfo.provider.getClassName();
	    	// Ids registered to another provider, such as the one-cell widget, are skipped.
	    	if ( !thisClassName.equals(updateClassName) ) {
	    		continue;
	    	}
	    
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget_2x1);
			
			updateInfo( context, views );
			
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}

	}

	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
        
		if (  AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) ||
		      FORCE_WIDGET_UPDATE.equals(action)
	       ) 
		{
			final Bundle extras = intent.getExtras();
	        if (extras != null) {
	                int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
	                if (FORCE_WIDGET_UPDATE.equals(action)) {
	                	// The alarm's ids date from onEnabled, so the widgets there now are read.
	                	appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
	                			new ComponentName(context, getClass()));
	                }
	                // A null or empty id list skips onUpdate.
	                if ((appWidgetIds != null) && (appWidgetIds.length > 0)) {
	                        this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
	                }
	        }
		}
		
		else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			// relay the delete message to onDeleted
			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			// A delete broadcast without an id carries INVALID_APPWIDGET_ID and does nothing.
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				final int[] appWidgetIds = { appWidgetId };
				onDeleted(context, appWidgetIds);
			}
		} else {
			super.onReceive(context, intent);
		}
	}
	
	private PendingIntent mpiDailyUpdate;
	@Override
	public void onEnabled(Context context)
	{
	    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	    ComponentName thisWidget = new ComponentName(context, getClass());
	    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
	    
	    Intent intent = new Intent();
	    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
	    intent.setAction(FORCE_WIDGET_UPDATE);

	    
	    mpiDailyUpdate = PendingIntent.getBroadcast(context, 0, intent, 0);
		
		// first update at the next midnight, then once a day
		Time t = new Time();
		t.setToNow();
		// Midnight of the next day; normalize rolls an overflowing day into the next month or
		// year.
		t.set(0, 0, 0, t.monthDay + 1, t.month, t.year);
		t.normalize(true);
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		// RTC does not wake the device and the inexact repeat may shift the time, so the refresh
		// can come later than midnight.
		am.setInexactRepeating(AlarmManager.RTC, t.toMillis(true), AlarmManager.INTERVAL_DAY, mpiDailyUpdate);
		
	    super.onEnabled(context);
	}
	
	@Override
	public void onDisabled(Context context) 
	{
	  AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	  if (mpiDailyUpdate == null) {
		  // a new receiver instance handles each broadcast, so rebuild the intent used for the alarm
		  Intent intent = new Intent();
		  intent.setAction(FORCE_WIDGET_UPDATE);
		  mpiDailyUpdate = PendingIntent.getBroadcast(context, 0, intent, 0);
	  }
	  // Intent matching ignores extras, so the rebuilt intent without ids cancels the alarm from
	  // onEnabled.
	  am.cancel(mpiDailyUpdate);
	  super.onDisabled(context);
	}	
	
	
	/**
	 * Opaque ARGB colours set directly on the text: grey for zero and above, red below zero.
	 */
	private final static int COLOR_POSITIVE = 0xFFC0C0C0;
	private final static int COLOR_NEGATIVE = 0xFFFF3333;
	
	/**
	 * Update widget's shown info.  (if need)
	 * @param context
	 * @param views
	 */
	private void updateInfo(Context context, RemoteViews views)
	{
		mSP = PreferenceManager.getDefaultSharedPreferences(context);
		
		// The default 0 lies in the past, so when nothing is stored the change shows as zero.
		long intervalEnd = mSP.getLong(Preferences.WIDGET_INTERVAL_END, 0);
		
		float change = mSP.getFloat(Preferences.WIDGET_BALANCE_CHANGES, 0);
		float balance = mSP.getFloat(Preferences.WIDGET_BALANCE, 0);
		
		String baseCCY = mSP.getString(Preferences.WIDGET_CCY, "");
		
		// if this interval has been passed
		// then set as no changes has been placed
		Time t = new Time();
		t.setToNow();
		// Only the change is reset once the interval has ended; the total balance is always shown
		// as stored.
		if ( t.toMillis(true) > intervalEnd )
		{
			change = 0;
		}
		
		views.setTextViewText(R.id.textCCY, baseCCY);
		
		DecimalFormat formatter = new DecimalFormat();
		
		// One formatter is reconfigured for the balance below, so each number must be formatted
		// before the next getScaleFormatter call.
		double scale = getScaleFormatter( change, formatter );
		views.setTextViewText( R.id.textChange, formatter.format(change/scale) );
		
		if (change < 0)
			views.setTextColor(R.id.textChange, COLOR_NEGATIVE);
		else			
			views.setTextColor(R.id.textChange, COLOR_POSITIVE);
		
		
		scale = getScaleFormatter( balance, formatter );		
		views.setTextViewText( R.id.textBalance, formatter.format(balance/scale) );
		
		if (balance < 0)
			views.setTextColor(R.id.textBalance, COLOR_NEGATIVE);
		else			
			views.setTextColor(R.id.textBalance, COLOR_POSITIVE);
		
		
		//--- add button
		Intent intentAdd = new Intent( context, p02_transaction_editor.class);
		// Both buttons use request code 0, but their target classes differ, so the two
		// PendingIntents stay separate.
		PendingIntent pIntentAdd = PendingIntent.getActivity(context, 0, intentAdd, 0);
		
		views.setOnClickPendingIntent(R.id.buttonAdd, pIntentAdd);
		
		//--- portal
		Intent intentMD = new Intent( context, p___portal.class);
		PendingIntent pIntentMD = PendingIntent.getActivity(context, 0, intentMD, 0);
		
		views.setOnClickPendingIntent(R.id.buttonPortal, pIntentMD);
	}
	
	
	/**
	 * Returns the divisor and sets the pattern based on the absolute value; the letter in the
	 * pattern is a literal suffix. For example, 2.5e9 exceeds 1e9 and becomes "2,500,000.0K",
	 * 1234.5 stays unscaled as "1,234.50", and -1234.5 keeps its sign as "-1,234.50".
	 */
	private double getScaleFormatter(double num, DecimalFormat scaleFormatter)
	{
		double scale;
		double d = Math.abs(num);
		
		// The comparisons are strict, so exactly 1e9 stays unscaled with two decimals.
		if (d > 1e15) {
			scale = 1e9;
			scaleFormatter.applyPattern("#,##0.0B");
		}
		else if (d > 1e12) {
			scale = 1e6;
			scaleFormatter.applyPattern("#,##0.0M");
		}
		else if (d > 1e9) {
			scale = 1e3;
			scaleFormatter.applyPattern("#,##0.0K");
		}
		else {
			scale = 1;
			scaleFormatter.applyPattern("#,##0.00");
		}
		
		return scale;
	}
	
}
