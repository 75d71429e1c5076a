/*
 * Launch screen that enforces the trial limit. onCreate records the current time as the filter end
 * time and refreshes the widget through a briefly opened database. It then either forwards
 * straight on, when the package name matches the full edition, or shows the trial screen. doLayout
 * counts stored records and computes how many of 60 remain, and the OK button enters only while
 * some remain. doEnter starts the screen chosen by the FIRST_PAGE preference and finishes this
 * one, so Back does not return here.
 */
package vader.moneydroidtrial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class p___portal extends Activity {

	private SharedPreferences mSP;
	/**
	 * Written by doLayout and read by the OK click handler.
	 */
	private int mRemain = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.v2_p___portal);
		
		mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		/* when activity started to show, the timeline should be updated to current local time. */ 
		Time now = new Time();
		now.setToNow(); 	
		// commit writes synchronously, so the end time is stored before any next screen starts.
		mSP.edit().putLong(Preferences.FILTER_END_TIME, now.toMillis(true)).commit();
		
		MoneyDroidDB mDB = new MoneyDroidDB(this);
		mDB.open();
		// The widget update needs the open database, which is closed right after.
		MoneyDroidUtil.updateWidget( getBaseContext(), mDB);
		if(mDB != null){
			try{
				mDB.close();
			}
			catch(Exception ex){
				
			}
		}
			
		/* the full version skips the trial screen */
		if("vader.moneydroid".equals(getPackageName())){
			doEnter();
		}
		else{
			doLayout();
		}

		super.onCreate(savedInstanceState);
	}
	
	private void doLayout(){
		
		TextView textOK = (TextView)findViewById(R.id.tvOK);
		TextView textLink = (TextView)findViewById(R.id.tvLink);
		TextView textTrialCount = (TextView)findViewById(R.id.tvTrialCountText);
		
		MoneyDroidDB mDB = new MoneyDroidDB(this);
		mDB.open();
		// This count drives the trial limit.
		int count = mDB.getFastCount(null);
		if(mDB != null){
			try {
				mDB.close();
			}
			catch(Exception ex){
			}
		}
		
		// Remaining uses, clamped at zero: 45 records give 15, while 60 or 75 give 0.
		mRemain = (count > 60)? 0 : (60 - count);
		
		// The number is wrapped in HTML for large, bold, red text, which Html.fromHtml renders.
		String stringTrial = getResources().getText(R.string.trial_text_prefix) +
							 "<big><b><font color=#cc0000>" +
							 String.valueOf(mRemain) + 
				 			 "</font></b></big>" + 
				 			 getResources().getText(R.string.trial_text_suffex);
		
		textTrialCount.setText (Html.fromHtml(stringTrial));
		
		// The button is hidden at zero, and its click handler checks mRemain again.
		if(mRemain <= 0){
			textOK.setVisibility(View.GONE);
		}

		textOK.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mRemain > 0)
					doEnter();
			}
		});
		
		textLink.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens the full edition's store page.
				Uri uri = Uri.parse("market://details?id=vader.moneydroid");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
	}
	
	private void doEnter(){
		String textFirstPage = mSP.getString(Preferences.FIRST_PAGE, "1");
		// "1" opens the overview, "2" the tile portal, and any other number the menu. A
		// non-numeric value makes parseInt throw.
		int id = Integer.parseInt(textFirstPage);
		Intent iPortal = null;
		
		switch(id){
		case 1:
			iPortal = new Intent(this, p01_overview.class);
			break;
		case 2:
			iPortal = new Intent(this, p21_portal.class);
			break;
		default:
			iPortal = new Intent(this, p00_menu.class);
		break;
		}
		startActivity(iPortal);
		// Removes this screen from the back stack.
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		boolean result = super.onCreateOptionsMenu(menu);
		
		// Menu items are added after super, and super's result is returned unchanged.
		getMenuInflater().inflate(R.menu.trial_menu, menu);
		
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		boolean handled = false;
		Intent iInfo = null;
		switch (item.getItemId()) {
		case R.id.tiral_menu_backup:
			iInfo = new Intent(getBaseContext(), p12_backup.class);
			startActivity(iInfo);
			handled = true;
			break;
		case R.id.tiral_menu_info:
			iInfo = new Intent(getBaseContext(), p15_info.class);
			startActivity(iInfo);
			handled = true;
			break;
		default:
			// Items this screen does not handle go to the default handling.
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
}
