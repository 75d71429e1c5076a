/*
 * Draws a one-cell home-screen widget that shows the current period's balance change as a ring
 * icon, a signed and shortened number, and a caption, and keeps it refreshed. Broadcasts arrive
 * through onReceive, which passes system or forced-update widget ids to onUpdate. onUpdate keeps
 * only ids that belong to this provider and builds each view through updateWidgetView.
 * updateWidgetView loads the stored change figures into fields, then must call setNumText before
 * drawIcon, because drawIcon reads the text and unit that setNumText leaves in fields. onEnabled
 * sets a daily alarm that sends the forced-update action, and onDisabled cancels it.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.widget.RemoteViews;

import java.text.DecimalFormat;

public class MoneyDroidWidget1x1 extends AppWidgetProvider 
{
	private SharedPreferences mSP;
	/**
	 * Private action carried by the daily alarm; onReceive handles it like a system update but
	 * reads the widget ids again.
	 */
	public static String FORCE_WIDGET_UPDATE = "vader.moneydroidtrial.MoneyDroidWidget1x1.FORCE_WIDGET_UPDATE";
	
		
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{	
		// loop through every widget if there is more than one ...
		final int count = appWidgetIds.length;	
		// This provider's class name is compared with each id's registered provider, so ids that
		// belong to another provider, such as MoneyDroidWidget2x1, are skipped.
		ComponentName thisWidget = new ComponentName(context, getClass()); 
	    String thisClassName = thisWidget.getClassName();
		
		for (int i = 0; i < count; i++) 
		{
			int appWidgetId = appWidgetIds[i];
			
			// only update widgets that belong to this provider
			final AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
			// An id the manager has no info for is skipped instead of updated.
			if ( appWidgetInfo == null ) {
				continue;
			}
	    	String updateClassName = appWidgetInfo.provider.getClassName();
	    	if ( !thisClassName.equals(updateClassName) ) {
	    		continue;
	    	}
	    
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget_1x1);
			
			updateWidgetView( context, views );
			
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}

	}

	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
        
		// The system update and the alarm's own action share this path; a broadcast with no extras
		// updates nothing.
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
	                // A null or empty id list, as when no widget of this kind is placed, skips
	                // onUpdate.
	                if ((appWidgetIds != null) && (appWidgetIds.length > 0)) {
	                        this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
	                }
	        }
		}
		
		else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			// relay the delete message to onDeleted
			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			// The extra defaults to INVALID_APPWIDGET_ID, so a delete broadcast without an id does
			// nothing.
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				final int[] appWidgetIds = { appWidgetId };
				onDeleted(context, appWidgetIds);
			}
		} else {
			// Other actions, including enable and disable, go to the base class, which dispatches
			// them to onEnabled and onDisabled.
			super.onReceive(context, intent);
		}
	}
	
	/**
	 * Held only for the life of this receiver instance; onDisabled rebuilds it when it is null.
	 */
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
		// Midnight of the next day; normalize carries an overflowing day forward, so day 31 + 1 in
		// a 31-day month becomes day 1 of the next month.
		t.set(0, 0, 0, t.monthDay + 1, t.month, t.year);
		t.normalize(true);
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		// RTC does not wake the device, and inexact repeating lets the system shift the time, so a
		// refresh may come after midnight. onReceive reads the widgets there when it fires.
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
	  // PendingIntent matching ignores extras, so the rebuilt intent, which has the same action
	  // and request code 0 but no ids, still cancels the alarm set in onEnabled.
	  am.cancel(mpiDailyUpdate);
	  super.onDisabled(context);
	}	
	
	/**
	 * Update widget's shown info.  (if need)
	 * @param context
	 * @param views
	 */
	private void updateWidgetView(Context context, RemoteViews views)
	{
		mSP = PreferenceManager.getDefaultSharedPreferences(context);
		
		// End of the current reporting interval in epoch millis; the default 0 is in the past, so
		// when nothing is stored the figures below are reset.
		long intervalEnd = mSP.getLong(Preferences.WIDGET_INTERVAL_END, 0);
		
		// Net, incoming and outgoing changes are kept in fields because drawIcon reads them for
		// the ring sweeps and the text colour.
		mChange = mSP.getFloat(Preferences.WIDGET_BALANCE_CHANGES, 0);
		mChangeIn = mSP.getFloat(Preferences.WIDGET_BALANCE_CHANGES_IN, 0);
		mChangeOut = mSP.getFloat(Preferences.WIDGET_BALANCE_CHANGES_OUT, 0);
		
		boolean mdIsActionAdd = mSP.getBoolean(Preferences.WIDGET_1X1_IS_ACTION_ADD, false);
		String mdFreq = mSP.getString(Preferences.WIDGET_FREQ_TEXT, "Money");
		
		// if this interval has been passed
		// then set as no changes has been placed	
		Time t = new Time();
		t.setToNow();
		// Once the interval has ended, the old figures show as zero, which also makes drawIcon
		// draw a full positive ring.
		if ( t.toMillis(true) > intervalEnd )
		{
			mChange = 0;
			mChangeIn = 0;
			mChangeOut = 0;
		}
		
		// Zero counts as positive, so a reset shows "+".
		mTextSign = (mChange < 0) ? "-" : "+";
		
		// Must run before drawIcon: it fills mTextChange and mTextUnit, and drawIcon calls
		// length() on mTextChange.
		setNumText( mChange );
		
		// 48 is in density-independent units; drawIcon multiplies it by the screen density.
		Bitmap bm = drawIcon( context, 48);
		// "R.id.graph" refers to id in widget_1x1.xml file.
		views.setImageViewBitmap(R.id.graph, bm);
		views.setTextViewText(R.id.label, mdFreq);
		
		
		//--- action: add button
		Intent intentAction;
		// A stored preference decides whether a tap opens the transaction editor or the portal
		// screen.
		if ( mdIsActionAdd ) {
			intentAction = new Intent( context, p02_transaction_editor.class);
		}
		else {
			intentAction = new Intent( context, p___portal.class);
		}
		PendingIntent pIntentAction = PendingIntent.getActivity(context, 0, intentAction, 0);
		
		// "R.id.button" refers to id in widget_1x1.xml file.
		views.setOnClickPendingIntent(R.id.button, pIntentAction);
	}
	
	
	/**
	 * RGB only; drawIconInit ORs in 0xFF000000 to make the ring colour opaque.
	 */
	private final static int POSITIVE_COLOR = 0x6699CC;
	
	private final static int NEGATIVE_COLOR = 0xCC6666;
	
	/**
	 * The text colours carry their own alpha, unlike the ring colours above.
	 */
	private final static int POSITIVE_TEXT_COLOR = 0xEFFFFFFF;
	
	private final static int NEGATIVE_TEXT_COLOR = 0xFFCC5555;
	
	/**
	 * Display density, for example 2.0 on a screen with twice the baseline density; it scales the
	 * icon size and the paddings.
	 */
	private float     mDeviceScale;
	
	private float     mIconW;
	private float     mIconH;
	private float     mIconPadding;
	private float     mSignPadding;
	private float     mArcRadius;
	private float       mTextSize;
	/**
	 * mArcWidth and mArcEdge are fractions of the ring radius: the ring's thickness and the width
	 * of each soft fade.
	 */
	private float     mArcWidth = 0.2f;
	private float     mArcEdge  = 0.05f;
	/**
	 * -90 degrees in the canvas's clockwise system is 12 o'clock, where both wedges start.
	 */
	private float    mStartAngle = -90f;
	
	private float[] mArcColorPos;
	private int[]   mArcColorListIn;
	private int[]   mArcColorListOut;
	
	private RectF  mRectIcon;
	private Paint  mpArcIn;
	private Paint  mpArcOut;
	private Paint  mpTextNum;
	private Paint  mpTextSign;
	private Paint  mpTextUnit;
	
	/**
	 * Filled by setNumText and updateWidgetView, then read by drawIcon.
	 */
	String mTextChange;
	String mTextSign;
	String mTextUnit;
	
	float mChange;
	float mChangeIn;
	float mChangeOut;
	
	/**
	 * Recreates the gradient stops, paints and paddings on each drawIcon call, so paint settings
	 * from one icon never carry over to the next.
	 */
	private void drawIconInit(Context context)
	{
		// gradient stops: transparent centre, opaque ring, transparent edge
		mArcColorPos     = new float[] { 0.0f,                                                     1.0f - 2*mArcEdge - mArcWidth,  
				                         1.0f - mArcEdge - mArcWidth,  1.0f - mArcEdge,               
				                         1.0f };
		// With mArcWidth 0.2 and mArcEdge 0.05 the stops are 0, 0.7, 0.75, 0.95 and 1.0 of the
		// radius: clear up to 0.7, fading in to 0.75, solid to 0.95, and fading out at the rim.
		mArcColorListIn  = new int[]   { 0, 0, 0xFF000000 | POSITIVE_COLOR,     0xFF000000 | POSITIVE_COLOR,                 0 };
		mArcColorListOut = new int[]   { 0, 0, 0xFF000000 | NEGATIVE_COLOR,     0xFF000000 | NEGATIVE_COLOR,                 0 };
		
		mDeviceScale = context.getResources().getDisplayMetrics().density;
		
		mRectIcon		 = new RectF( );
		
		mpArcIn		  = new Paint ( Paint.ANTI_ALIAS_FLAG );
		mpArcIn     .setStyle( Paint.Style.FILL );
		
		mpArcOut	  = new Paint ( Paint.ANTI_ALIAS_FLAG );
		mpArcOut    .setStyle( Paint.Style.FILL );
		
		mpTextNum	  = new Paint ( Paint.ANTI_ALIAS_FLAG );
		mpTextNum    .setTypeface( Typeface.DEFAULT_BOLD );
		mpTextNum   .setShadowLayer(1.5f, 0f, 0f, Color.BLACK);
		mpTextNum   .setStrokeWidth(0.5f);
		mpTextNum   .setStyle( Paint.Style.FILL_AND_STROKE );
		
		// The sign and unit paints copy the number paint's bold, shadow and stroke settings before
		// their own typeface, stroke and alignment are set.
		mpTextSign  = new Paint ( mpTextNum );
		mpTextUnit  = new Paint ( mpTextNum );

		mpTextSign  .setStrokeWidth( 1.5f );
		mpTextSign  .setTypeface( Typeface.MONOSPACE );
		mpTextUnit  .setTypeface( Typeface.MONOSPACE );
		
		// Alignment decides which point the x passed to drawText marks: the number is centred, the
		// sign starts at the left edge, and the unit ends at the right edge.
		mpTextNum   .setTextAlign( Paint.Align.CENTER);
		mpTextSign  .setTextAlign( Paint.Align.LEFT );
		mpTextUnit  .setTextAlign( Paint.Align.RIGHT );
		
		mIconPadding  = 5f * mDeviceScale; // image's margin
		mSignPadding = 2f * mDeviceScale;
	}
	
	/**
	 * Draws on a square bitmap of sizeIcon dp; for example, 48 at density 2.0 gives 96 px, a
	 * padded rect from 10 to 86, and a ring radius of 38 px.
	 */
	private Bitmap drawIcon( Context context, int sizeIcon)
	{
		drawIconInit(context);
		
		Bitmap bm = Bitmap.createBitmap((int)(sizeIcon*mDeviceScale), (int)(sizeIcon*mDeviceScale), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		
		mIconW   = bm.getWidth();
		mIconH   = bm.getHeight();
		
		mRectIcon.set(mIconPadding, mIconPadding, mIconW-mIconPadding, mIconH-mIconPadding); 
		
		// The radius comes from the shorter side so the ring fits inside the padded rect.
		if ( mRectIcon.width() < mRectIcon.height() )
			mArcRadius = mRectIcon.width()  / 2;
		else 
			mArcRadius = mRectIcon.height() / 2;

		// coloring arc
		float absInOutSum = mChangeIn - mChangeOut;
		if ( absInOutSum > 0 )
		{
			// Sweeps are each amount's share of the total, and their signs set the direction: with
			// in 30 and out -10 the total is 40, the incoming sweep is -270 (counter-clockwise)
			// and the outgoing sweep is 90 (clockwise), which together fill the circle; the int
			// cast truncates fractions.
			int sweepAngle = (int) (-mChangeIn * 360f / absInOutSum);
			RadialGradient shaderRGIn = new RadialGradient(mIconW/2f, mIconH/2f, mArcRadius, mArcColorListIn, mArcColorPos, Shader.TileMode.CLAMP);
			mpArcIn     .setShader( shaderRGIn );
			canvas.drawArc(mRectIcon, mStartAngle, sweepAngle, true, mpArcIn );
			
			sweepAngle = (int) (-mChangeOut * 360f  / absInOutSum);
			RadialGradient shaderRGOut = new RadialGradient(mIconW/2f, mIconH/2f, mArcRadius, mArcColorListOut, mArcColorPos, Shader.TileMode.CLAMP);
			mpArcOut    .setShader( shaderRGOut );
			canvas.drawArc(mRectIcon, mStartAngle, sweepAngle, true, mpArcOut );
		}
		else 
		{
			// When the total is zero or below, a full circle is drawn in the positive colour.
			RadialGradient shaderRGIn = new RadialGradient(mIconW/2f, mIconH/2f, mArcRadius, mArcColorListIn, mArcColorPos, Shader.TileMode.CLAMP);
			mpArcIn     .setShader( shaderRGIn );
			canvas.drawArc(mRectIcon, mStartAngle, 360f, true, mpArcIn );
		}
		
		// coloring text
		if ( mChange < 0 ) { 
			// Only the sign of the net change picks the text colour; zero uses the positive
			// colour.
			mpTextSign.setColor( NEGATIVE_TEXT_COLOR );
			mpTextNum.setColor( NEGATIVE_TEXT_COLOR );
			mpTextUnit.setColor( NEGATIVE_TEXT_COLOR );
		}
		else {
			mpTextSign.setColor( POSITIVE_TEXT_COLOR );
			mpTextNum.setColor( POSITIVE_TEXT_COLOR );
			mpTextUnit.setColor( POSITIVE_TEXT_COLOR );			
		}
		
		
		
		// Sign and unit sizes follow the radius; a radius of 38 px gives about 25.3 px.
		mTextSize = mArcRadius / 1.5f;
		mpTextSign.setTextSize( mTextSize * 1f);
		mpTextUnit.setTextSize( mTextSize * 1f);

		// number text, scaled to fit inside the ring
		Rect textBound = new Rect();
		// Bounds are measured at the paint's current size, so scaling by the ratio below makes the
		// number's width match innerW.
		mpTextNum.getTextBounds(mTextChange, 0, mTextChange.length(), textBound);
		
		// Diameter inside the ring: radius × (1 − 0.2 − 2 × 0.05) × 2 = 1.4 × radius, for example
		// 53.2 px for a radius of 38.
		float innerW = mArcRadius * (1-mArcWidth-2*mArcEdge) * 2;
		
		float scaleToInnerW = innerW / (float) textBound.width();
		
		float numTextSize = mpTextNum.getTextSize()*scaleToInnerW;
		mpTextNum.setTextSize( numTextSize );
		
		// Baselines at 0.9 of the text size place the sign in the top-left corner and the unit in
		// the top-right; the number's baseline sits 0.4 of its size below the centre, which
		// centres it roughly.
		canvas.drawText(mTextSign, mSignPadding,             mpTextSign.getTextSize() - mpTextSign.getTextSize()/10f, mpTextSign);
		canvas.drawText(mTextChange, mIconW/2,                mIconH/2 + mpTextNum.getTextSize()/2- mpTextNum.getTextSize()/10f, mpTextNum);
		canvas.drawText(mTextUnit, mIconW - mSignPadding, mpTextUnit.getTextSize() - mpTextUnit.getTextSize()/10f, mpTextUnit);
		
		return bm;
	}

	
	
	
	
	/**
	 * Formats the absolute value to about three significant digits with a K, M or B unit, leaving
	 * the sign to mTextSign.
	 */
	private void setNumText( float num)
	{
		DecimalFormat df = new DecimalFormat();
		
		String newUnit = "";
		
		float div = 1;
		
		if ( num < 0 )
			num = -num;
		
		// Each decade picks a pattern and a divisor: 3.456 gives "3.46", 2500 is divided to 2.5
		// and shown as "2.50" with K, and 250000 gives "250" with K.
		if ( num < 10 ) {
			df.applyPattern("0.00");
		}
		else {
			if ( num < 100 ) {
				df.applyPattern("#0.0");
			}
			else {
				if ( num < 1000 ) {
					df.applyPattern("##0");
				}
				else {
					if ( num < 10000 ) {
						df.applyPattern("#.00");
						newUnit = "K";
						div = 1000;
					}
					else {
						if ( num < 100000 ) {
							df.applyPattern("##.0");
							newUnit = "K";
							div = 1000;
						}
						else {
							if ( num < 1000000 ) {
								df.applyPattern("###");
								newUnit = "K";
								div = 1000;
							}
							else {
								if ( num < 10000000 ) {
									df.applyPattern("#.00");
									newUnit = "M";
									div = 1000000;
								}
								else {
									if ( num < 100000000 ) {
										df.applyPattern("##.0");
										newUnit = "M";
										div = 1000000;
									}
									else {
										if ( num < 1000000000 ) {
											df.applyPattern("###");
											newUnit = "M";
											div = 1000000;
										}
										else {
											if ( num < 10000000000L ) {
												df.applyPattern("#.00");
												newUnit = "B";
												div = 1000000000;
											}
											else {
												if ( num < 100000000000L ) {
													df.applyPattern("##.0");
													newUnit = "B";
													div = 1000000000;
												}
												else {
													if ( num < 1000000000000L ) {
														df.applyPattern("###");
														newUnit = "B";
														div = 1000000000;
													}
													else {
														// Values of 10^12 and above keep div 1 and an empty
														// unit.
														df.applyPattern("---");
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		// Both results are handed to drawIcon through fields, not return values.
		mTextUnit = newUnit;
		mTextChange = df.format( num / div );
	}
	
}
