/*
 * Start screen with two buttons: one opens p01_overview, the other fills the database with 300
 * generated transactions. Also declares integer codes for activity requests and reconcile marks.
 */
package vader.moneydroidtrial;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;

import java.util.Random;

public class MoneyDroid extends Activity {
	public static String FORCE_WIDGET_UPDATE = "vader.moneydroid.MoneyDroidWidget.FORCE_WIDGET_UPDATE";

	public static final int ACT_CREATE = 0;
	public static final int ACT_EDIT = 1;
	public static final int ACT_DELETE = 2;
	public static final int ACT_TAKE_PICTURE = 10;
	public static final int ACT_EDIT_PHOTO = 11;
	public static final int ACT_CALC = 12;
	
	public static final int MARK_UNRECONCILED = 0;
	public static final int MARK_CLEARED = 1;
	public static final int MARK_RECONCILED = 2;
	public static final int MARK_VOID = 3;
	
	public static final int MARK_MO_U_TO_C = 0;
	public static final int MARK_MO_C_TO_R = 1;
	public static final int MARK_MO_C_TO_U = 2;
	public static final int MARK_MO_R_TO_C = 3;
	public static final int MARK_MO_RESET = -1;
	
	private Button bt_Test;
	private Intent mMDTest;
	
	private Button bt_DB;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {     
		
		setContentView(R.layout.main);
		
		// Built once and reused on every tap of the test button.
		mMDTest = new Intent(this, p01_overview.class);
		bt_Test = (Button)findViewById(R.id.btTest);
		bt_Test.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoneyDroid.this.startActivity(mMDTest);
			}
		});
		
		bt_DB = (Button)findViewById(R.id.btDB);
		bt_DB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoneyDroid.this.initDB();
			}
		});
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Writes 300 rows named Test Item 0 to 299 into transcations, with amounts and dates spread at
	 * random over about the last 300 days.
	 */
	private void initDB() {
		MoneyDroidDB mDB = new MoneyDroidDB(this);
		mDB.open();
		
		Time iTime = new Time();
		iTime.setToNow();
		for (int i = 0; i < 300; i++) {
			Random rGenerator = new Random();
			// nextInt can be negative and % keeps the sign, so amounts run from -99,999 to 99,999.
			int iRandom = rGenerator.nextInt() % 100000;
			
			int timeOffset = Math.abs(rGenerator.nextInt()) % 300; 
			// Reset to today on each pass, since the set call below moved iTime to the previous
			// row's date.
			iTime.setToNow();
			// Subtracting the offset can push the day of month below 1; normalize rolls the date
			// back into earlier months or years.
			iTime.set(iTime.monthDay - timeOffset, iTime.month, iTime.year);
			iTime.normalize(true);
			
			ContentValues args = new ContentValues();
			args.put("_name", "Test Item " + i);
			args.put("_amount", (long) iRandom);
			args.put("_time", iTime.toMillis(true));
			args.put("_comment", "This is a comment");
			// Id columns cycle by row index: cat_id 1 to 14, acct_id 1 to 4, _ext 1 to 3.
			args.put("cat_id", 1 + i%14);
			args.put("acct_id", 1 + i%4);
			args.put("_ext", 1 + i%3);
			mDB.insert("transcations", args);

		}
		
		mDB.close();
	}
}
