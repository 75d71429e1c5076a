/*
 * Lets the user pick a base currency and enter an exchange rate for every other currency used by
 * an account, then stores those rates in the exrates table. onResume opens the database and calls
 * updateLayout, which reads the distinct account currencies and any stored rates into mListItem
 * and inflates one row per entry. Clicks on a row's two base labels flip that entry's ex_mult
 * flag. The OK button calls saveState, which walks mListItem and the rate fields side by side,
 * writes each rate and the base currency, and refreshes the home widget. onPause closes the
 * database.
 */
package vader.moneydroidtrial;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import vader.moneydroid.ColorPicker;

/*
 * Currency Exchange Setup
 */
public class p11_ccy_setup extends Activity {
	
	private ImageButton mButtonOK;
    private ImageButton mButtonCancel;
    private TextView mTextBaseCCY;
    
    /**
     * Parallel to mListItem: index i in these arrays is the row built for mListItem.get(i), and
     * saveState relies on that pairing.
     */
    private TextView[] mTextBase1;
    private TextView[] mTextBase2;
    private EditText[] mTextEXRate;
    
    /**
     * One map per non-base currency, with keys ex_ccy1 (the account currency), ex_ccy2 (the base),
     * ex_user_rate (the rate as typed) and ex_mult (1 or 0, which way the rate reads).
     */
    private ArrayList<HashMap<String, Object>> mListItem;
    
    private MoneyDroidDB mDB;
    
    private DialogHelper2 mDialogHelper2;
    
    private int mThemeId;
    private SharedPreferences mSP;
    
    /**
     * Runs after the currency dialog closes; updateLayout is called for every result type, so rows
     * are rebuilt from the database and unsaved rate edits or toggles are replaced by stored
     * values.
     */
    private DialogHelper2.onDialogResultListener mDHListener2 = new DialogHelper2.onDialogResultListener(){  
    	public void onDialogResult(Dialog dialog, int type, String[] text,
                Long[] id, boolean checkAll) {        	
        	
        	switch(type) {
        	case DialogHelper2.DIALOG_SYSTEM_CCY : // edit base currency
        		if(text!=null && text.length>0){
    				mTextBaseCCY.setText(text[0]);            		
            	}
    			break;
        	}
        	updateLayout();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// get theme_id preferences 
    	mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	String textThemeId = mSP.getString(Preferences.THEME_ID, "1");
    	// The theme preference is a numeric string; 1 selects the g1 layouts and any other number
    	// selects the v2 layouts, both here and for the inflated rows.
    	mThemeId = Integer.parseInt(textThemeId);
    	
    	switch(mThemeId){
    	  case 1:
  	        setContentView(R.layout.g1_p11_ccy_ex_setup);
  	        break;
  	      default: // default use v2(dark) 
  	    	setContentView(R.layout.v2_p11_ccy_ex_setup);
  	  }
        
        // store layout parameters
    	mTextBaseCCY = (TextView) findViewById(R.id.tvBaseCCY);
        mButtonOK = (ImageButton) findViewById(R.id.btOK);
        mButtonCancel = (ImageButton) findViewById(R.id.btCancel);
        ImageView imageHBar = (ImageView) findViewById(R.id.ivBar);
        
        // initiate DBH, passing to DialogHelper2
        mDB = new MoneyDroidDB(this);
        mDialogHelper2 = new DialogHelper2(this, mDB);
        mDialogHelper2.setOnDialogResultListener(mDHListener2);
        
        // set screen color according to random value.
        Random rGenerator = new Random();
        // The remainder of nextInt lies between -(length-1) and length-1, so the absolute value is
        // always a valid index; with 8 colours, -13 % 8 = -5 gives index 5.
        int iRandom = Math.abs(rGenerator.nextInt() % ColorPicker.ColorIndex.length);
        int color = ColorPicker.ColorIndex[iRandom];
        color = MoneyDroidUtil.colorModifier(color);
        imageHBar.setColorFilter(new LightingColorFilter(Color.WHITE, color));
        
        initListener();
        
        // The database is opened only long enough to read the base currency; onResume opens it
        // again before the rows are built.
        mDB.open();
        
        mTextBaseCCY.setText(mDB.getBaseCCY());
        try{mDB.close();} catch(Exception e){}
        
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Rebuilds every row from the database against whatever base currency the label shows, so the
     * database must be open, which onResume and the dialog callback both satisfy.
     */
    private void updateLayout(){
        //Initiate arrayList
    	
        mListItem = new ArrayList<HashMap<String, Object>>();
    	
    	//Get all currencies and add to arrayList
    	String ccy2 = mTextBaseCCY.getText().toString();
        // Excludes the base currency itself, since a currency needs no rate against itself, and
        // groups by a_ccy so each currency appears once.
        Cursor c_Acct = mDB.selectGroup("accounts", "a_ccy<>'" + ccy2.replace("'", "''") + "'", "a_ccy", "a_ccy");
        
        int iCCYCount = 0;
        
    	// A null cursor leaves the count at 0, so no rows are built and the layout ends up empty.
    	if (c_Acct != null) {
			iCCYCount = c_Acct.getCount();
		}
    	
    	for(int i=0; i<iCCYCount; i++){
    		final HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ex_ccy1", c_Acct.getString(c_Acct.getColumnIndexOrThrow("a_ccy")));
            map.put("ex_ccy2", ccy2);
            // Defaults used when exrates has no row for this pair: rate 1.0 read as a multiplier.
            map.put("ex_user_rate", 1.0);
            map.put("ex_mult", 1);
            mListItem.add(map);
            c_Acct.moveToNext();
    	}
    	
    	if (c_Acct != null) {
			c_Acct.close();
		}
    	
    	//Get exrates and update ListItem
    	for(int i=0; i<iCCYCount; i++){
    		final HashMap<String, Object> map = mListItem.get(i);
    		Cursor c = mDB.select("exrates", 
    						"ex_ccy1='" + ((String) map.get("ex_ccy1")).replace("'", "''") + "' AND " + "ex_ccy2" + "='" + ccy2.replace("'", "''") + "'",
    						null);
    		// Only the first matching exrates row is read; with no match the defaults above stay.
    		if(c!=null && c.getCount()>0){
    			map.put("ex_user_rate", c.getDouble(c.getColumnIndexOrThrow("ex_user_rate")));
    			map.put("ex_mult", c.getInt(c.getColumnIndexOrThrow("ex_mult")));
    		}
    		c.close();
    	}
    	
    	// fill all listItems in the layout
		LinearLayout llRoot = (LinearLayout) findViewById(R.id.llCCYERoot);
		LayoutInflater inflater = 
        	(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Cleared first so repeated calls from onResume or the dialog do not stack duplicate rows.
		llRoot.removeAllViews();
		
		int iCount = mListItem.size();
		
		// With no currencies the arrays keep whatever they held before, but saveState loops over
		// mListItem, which is then empty, so they are not read.
		if(iCount>0){
			mTextBase1 = new TextView[iCount];
			mTextBase2 = new TextView[iCount];
			mTextEXRate = new EditText[iCount];  
		}
		
        // Append all rows to root
		for(int i = 0; i < iCount; i++) {
			final LinearLayout llRow;
			switch(mThemeId){
            case 1:
	            llRow = (LinearLayout) inflater.inflate(R.layout.g1_ccy_ex_setup_row, null);
	            break;
            default: // default use v2(dark)
            	llRow = (LinearLayout) inflater.inflate(R.layout.v2_ccy_ex_setup_row, null);
			}

            llRoot.addView(llRow);
            
            Button btCCY1 = (Button) llRow.findViewById(R.id.btCCYECCY1);
            Button btCCY2 = (Button) llRow.findViewById(R.id.btCCYECCY2);
            mTextBase1[i] = (TextView) llRow.findViewById(R.id.tvCCYEBase1);
            mTextBase2[i] = (TextView) llRow.findViewById(R.id.tvCCYEBase2);
            mTextEXRate[i] = (EditText) llRow.findViewById(R.id.etCCYERate);
            
            btCCY1.setText((String)mListItem.get(i).get("ex_ccy1"));
            btCCY2.setText((String)mListItem.get(i).get("ex_ccy2"));
            
            // ex_mult above 0 shows the first base label and hides the second; 0 does the reverse,
            // so exactly one is visible per row.
            if((Integer)mListItem.get(i).get("ex_mult")>0){
            	mTextBase1[i].setVisibility(View.VISIBLE);
            	mTextBase2[i].setVisibility(View.GONE);
            } else {
            	mTextBase1[i].setVisibility(View.GONE);
            	mTextBase2[i].setVisibility(View.VISIBLE);            	
            }
            mTextEXRate[i].setText(String.valueOf((Double)mListItem.get(i).get("ex_user_rate")));
            
            //set onClickListener
            mTextBase1[i].setTag(i);
            mTextBase1[i].setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					int row = (Integer)v.getTag();
					mTextBase2[row].setVisibility(View.VISIBLE);
					
					HashMap<String, Object> map = mListItem.get(row);
					// Only the map changes here; the flag reaches the database when saveState
					// runs.
					map.put("ex_mult", 0);
				}
            	
            });
            
            mTextBase2[i].setTag(i);
            mTextBase2[i].setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					int row = (Integer)v.getTag();
					mTextBase1[row].setVisibility(View.VISIBLE);
					
					HashMap<String, Object> map = mListItem.get(row);
					map.put("ex_mult", 1);
				}
            	
            });
		}
		
		if(iCount>0){
			// The last rate field gets a Done action instead of Next, since no field follows it.
			mTextEXRate[iCount-1].setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
    }

    /**
     * Closes the database while the screen is hidden; onResume reopens it.
     */
    protected void onPause() {
    	try{mDB.close();} catch(Exception e){}
    	super.onPause();
    }
    
    protected void onResume() {
    	mDB.open();
    	
    	updateLayout();
    	
    	super.onResume();
    }
    
    /**
     * Initiate all listeners
     * 
     */
    private void initListener() {
    	/* 
    	 * set the onClickListener for tvBaseCCY
    	 */
    	mTextBaseCCY.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v){
    			//open Dialog to edit CCY
    			String ccy = mTextBaseCCY.getText().toString();
    			
    			// The dialog starts from the current label text and reports its choice through
    			// mDHListener2.
    			Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_SYSTEM_CCY, null, new String[]{ccy}, 0, false);
    			d.show();
    		}
    	});
        
    	/* 
    	 * set the onClickListener for btOK
    	 */
        mButtonOK.setOnClickListener(new View.OnClickListener(){
            // saveState runs before finish, so the rates and base currency are written while the
            // database is still open.
            public void onClick(View view){
               	//Save Data and then return state
               	saveState();
            	
    	        //return state
       		    setResult(RESULT_OK);
    	            
       		    finish();
            }
        });
    
        /* 
    	 * set the onClickListener for btnCancel
    	 */
        mButtonCancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
       		    setResult(RESULT_CANCELED);
    	            
       		    finish();
            }
        });
    }
    
    /**
     * Save exchange rates and base currency
     * 
     */
    private void saveState() {
    	ContentValues args;
    	// Index i is used in both mListItem and mTextEXRate, which updateLayout filled in the same
    	// order.
    	for(int i=0; i< mListItem.size();i++){
			args = new ContentValues();    	
    	
    		String ccy1 = (String)mListItem.get(i).get("ex_ccy1");
    		String ccy2 = (String)mListItem.get(i).get("ex_ccy2");
    		int iMult = (Integer)mListItem.get(i).get("ex_mult");
    		double dUserRate = 1.0;
    		
    		String textRate = mTextEXRate[i].getText().toString();
    		// Empty text skips parsing and keeps the 1.0 default.
    		boolean isRate = (textRate!=null)&(textRate.length()>0);
    		
    		if(isRate){
    			try{
    				dUserRate = Double.parseDouble(textRate);
    			} catch (Exception e){}			
    		}
    		// Unparsable, zero or negative input all end up as 1.0: for example "abc", "0" and
    		// "-2" each store 1.0.
    		if(dUserRate<=0.0)
    			dUserRate = 1.0;
    		
    		// ex_rate is the stored multiplier: with ex_mult 1 a typed 0.8 stores 0.8, and with
    		// ex_mult 0 a typed 4 stores 1/4 = 0.25.
    		double d = (iMult>0) ? dUserRate : 1/dUserRate; 
    	
    		args.put("ex_user_rate", dUserRate);
    		args.put("ex_mult", iMult);
    		args.put("ex_rate", d);
    		
    		// An existing pair is updated in place; when update reports false the currency codes
    		// are added to the same values and a new row is inserted.
    		if(!mDB.update("exrates", "ex_ccy1='" + ccy1.replace("'", "''") + "' AND ex_ccy2='" + ccy2.replace("'", "''") + "'", args)){
    			args.put("ex_ccy1", ccy1);
   			    args.put("ex_ccy2", ccy2);
   			    mDB.insert("exrates", args);
    		}
    	}
    			
        //update base ccy to mDB 
    	mDB.setDefaultCCY(mTextBaseCCY.getText().toString());
        
        // update home widget
        MoneyDroidUtil.updateWidget(getBaseContext(), mDB);
    }
    
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
    	//open overlay menu(vertical)
    	Intent i = new Intent(this, p19_overlay_menu.class);
    	// Passes this screen's own intent as a URI string to the overlay menu activity that opens
    	// when the options menu is prepared.
    	i.putExtra("INTENT_URI", this.getIntent().toUri(0));
    	this.startActivity(i);
    	
    	return super.onPrepareOptionsMenu(menu);
    }
}
