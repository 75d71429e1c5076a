/*
 * Shows the settings screen built from an XML resource and reacts to changes made on it. Each key
 * constant names a value in the default shared preferences. onCreate writes current values into
 * preference titles. onSharedPreferenceChanged runs only between onResume and onPause; it deletes
 * database tables when a reset field holds RESET_KEYWORD, empties dependent filter codes,
 * refreshes titles and redraws the home-screen widget. Edits made through the shared editor stay
 * pending until onPause checks the filter text length and monthly start day and commits them; the
 * database is open only in that same window.
 */
package vader.moneydroidtrial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Preferences extends PreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener
{	
	// All preference keywords
	public static String THEME_ID			= "pref_theme_id";
	public static String FIRST_PAGE			= "pref_first_page";	
	
	/**
	 * Reset keys hold text typed by the user; deletion happens only when the text equals
	 * RESET_KEYWORD.
	 */
	public static String RESET_ALL 			= "pref_reset_all";
	public static String RESET_TRANSACTION	= "pref_reset_transaction";
	public static String RESET_ACCT 		= "pref_reset_acct";
	public static String RESET_CAT 			= "pref_reset_cat";
	public static String RESET_TT 			= "pref_reset_tt";
	
	public static String CCY_VISIBILITY		= "pref_global_currency_visibility";
	public static String MARK_VISIBILITY	= "pref_global_mark_visibility";
	public static String FILTER_VISIBILITY	= "pref_global_filter_visibility";
	
	public static String IS_SUM_IN_BASE_CCY	= "pref_global_is_sum_in_base_ccy";
	public static String FILTER_CCY			= "pref_filter_ccy";
	public static String FILTER_ACCT		= "pref_filter_acct";
	public static String FILTER_CAT			= "pref_filter_cat";
	public static String FILTER_MARK		= "pref_filter_mark";
	public static String FILTER_FREQ		= "pref_filter_freq";
	public static String FILTER_END_TIME	= "pref_filter_end_time";
	
	/**
	 * These codes are emptied by onSharedPreferenceChanged whenever their filter, or the field it
	 * filters on, is hidden.
	 */
	public static String FILTER_CCY_CODE	= "pref_filter_ccy_code";
	public static String FILTER_ACCT_CODE	= "pref_filter_acct_code";
	public static String FILTER_CAT_CODE	= "pref_filter_cat_code";
	public static String FILTER_MARK_CODE	= "pref_filter_mark_code";
	public static String TRANSACTION_EDITOR_IS_DATE_NOW 		= "pref_transaction_editor_is_date_now";
	public static String TRANSACTION_EDITOR_LAST_TIME 			= "pref_transaction_editor_last_time";
	public static String TRANSACTION_EDITOR_DATE_OPTION_VISIBILITY = "pref_transaction_editor_date_option_visibility";
	public static String TRANSACTION_EDITOR_LAST_ACCT_IS_DEFAULT= "pref_last_acct_is_default";
	public static String TRANSACTION_EDITOR_LAST_CAT_IS_DEFAULT	= "pref_last_cat_is_default";
	public static String TRANSACTION_EDITOR_LAST_ACCT_ID		= "pref_last_acct_id";
	public static String TRANSACTION_EDITOR_LAST_CAT_ID			= "pref_last_cat_id";
	public static String TRANSFER_LAST_ACCT_SRC_ID				= "pref_transfer_last_acct_src_id";
	public static String TRANSFER_LAST_ACCT_DST_ID				= "pref_transfer_last_acct_dst_id";
	public static String TRANSFER_LAST_CAT_ID				= "pref_transfer_last_cat_id";
	
 	public static String TRANSFER_DEFAULT_NAME					= "pref_transfer_default_name";
	public static String TRANSACTION_DEFAULT_NAME    			= "pref_transaction_default_name";
	
	public static String FILTER_TEXT_ABBREVIATION_TYPE = "pref_filter_text_abbreviation_type";
	public static String FILTER_TEXT_LENGTH = "pref_filter_text_length";
	public static String ANALYZER_INITIAL_POSITION = "pref_analyzer_initial_position";
	public static String INPUT_CAP_TEXT_OPTION = "pref_input_cap_text_option";
	public static String INTERVAL_MONTHLY_START = "pref_interval_monthly_start";
	
	/**
	 * Compared with String.equals, so the match is case-sensitive: typing "reset" deletes nothing.
	 */
	public static String RESET_KEYWORD = "RESET";

	// widget preferences
	public static String WIDGET_INTERVAL_END = "pref_widget_interval_end";

	public static String WIDGET_BALANCE_CHANGES = "pref_widget_balance_changes";
	public static String WIDGET_BALANCE = "pref_widget_balance";
	public static String WIDGET_BALANCE_CHANGES_IN  = "pref_widget_balance_changes_in";
	public static String WIDGET_BALANCE_CHANGES_OUT = "pref_widget_balance_changes_out";
	public static String WIDGET_CCY = "pref_widget_ccy";
	public static String WIDGET_1X1_IS_ACTION_ADD = "pref_widget_1x1_is_action_add";
	public static String WIDGET_FREQ = "pref_widget_freq";
	public static String WIDGET_FREQ_TEXT = "pref_widget_freq_text";

	// Editors and managers
	private SharedPreferences mSP;
	/**
	 * One editor is created in onCreate and shared by every method; its puts are written only by
	 * the commit in onPause.
	 */
	private SharedPreferences.Editor mPE;
	/**
	 * Opened in onResume and closed in onPause, so the reset branches that delete rows run while
	 * it is open.
	 */
	MoneyDroidDB mDB;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        // Must run before the title updaters, because they look up preferences from this resource
        // with findPreference.
        addPreferencesFromResource(R.xml.preferences);
        
        mDB = new MoneyDroidDB(this);        
        mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		mPE = mSP.edit();
		
        // Update titles
		updateListTitle(mSP, TRANSACTION_DEFAULT_NAME, R.string.pref_title_default_name_transaction, getResources().getString(R.string._default_name));		
		updateListTitle(mSP, TRANSFER_DEFAULT_NAME, R.string.pref_title_default_name_transfer, getResources().getString(R.string._default_transfer_name));
		updateListTitle(mSP, FILTER_TEXT_LENGTH, R.string.pref_title_filter_text_length, "3");
		
		updateListTitle(mSP, INTERVAL_MONTHLY_START, R.string.pref_title_interval_monthly_start, "1");		
		updateFreqTitle();
		updateThemeTitle(); 
		updateFirstPageTitle();
        updateAbbTypeTitle();
        updateInitPosTitle();
        updateCapTextTitle();
	}

    /**
     * Exactly one branch matches a given key, and keys with no branch are ignored. Writes go
     * through mPE, so they stay pending until onPause.
     */
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
    	
        if (key.equals(RESET_ALL)) {
	    	// Any text other than RESET_KEYWORD, including an unset field, leaves the data in
	    	// place.
	    	String keyword = sp.getString(key, "");	    	    	
	    	if (Preferences.RESET_KEYWORD.equals(keyword)) {
	    		// All four tables are emptied before the widget refresh below, so the widget reads
	    		// the emptied data.
	    		mDB.delete("transaction_templates", null);
	    		mDB.delete("accounts",  null);
	    		mDB.delete("categories",   null);    		
	    		mDB.delete("transcations", null);
	    		
	            MoneyDroidUtil.updateWidget(this, mDB);// database remove data, then update widget
	                	    		
	    		//set to null
	    		mPE.putString(RESET_ALL, null);
	    	}
    	
    	} else if (key.equals(RESET_TRANSACTION)) {
	    	String keyword = sp.getString(key, "");	    	    	
	    	if (Preferences.RESET_KEYWORD.equals(keyword)) {
	    		mDB.delete("transcations", null);
	    		
	            MoneyDroidUtil.updateWidget(this, mDB);// database remove data, then update widget
	    		
	    		//set to null
	    		mPE.putString(RESET_TRANSACTION, null);
	    	}
    		
    	} else if (key.equals(RESET_ACCT)) {
	    	String keyword = sp.getString(key, "");	    	    	
	    	if (Preferences.RESET_KEYWORD.equals(keyword)) {
	    		// Clearing accounts also clears the transactions table.
	    		mDB.delete("accounts",  null);
	    		mDB.delete("transcations", null);
	    		
	            MoneyDroidUtil.updateWidget(this, mDB);// database remove data, then update widget
	    		
	    		//set to null
	    		mPE.putString(RESET_ACCT, null);
	    	}
    	
    	} else if (key.equals(RESET_CAT)) {
	    	String keyword = sp.getString(key, "");	    	    	
	    	if (Preferences.RESET_KEYWORD.equals(keyword)) {
	    		// Clearing categories also clears the transactions table.
	    		mDB.delete("categories",   null);
	    		mDB.delete("transcations", null);
	    		
	            MoneyDroidUtil.updateWidget(this, mDB);// database remove data, then update widget
	    		
	    		//set to null
	    		mPE.putString(RESET_CAT, null);
	    	}
    		    		
    	} else if (key.equals(RESET_TT)) {
	    	String keyword = sp.getString(key, "");	    	    	
	    	if (Preferences.RESET_KEYWORD.equals(keyword)) {
	    		// Only templates are removed; transactions, accounts and categories stay.
	    		mDB.delete("transaction_templates",    null);
	    		
	            MoneyDroidUtil.updateWidget(this, mDB);// database remove data, then update widget
	    		
	    		//set to null
	    		mPE.putString(RESET_TT, null);
	    	}
    	    		
        } else if (key.equals(CCY_VISIBILITY)) {
        	// The default of true treats an unset switch as visible, so nothing is cleared.
        	boolean isVisible = sp.getBoolean(key, true);
        	
        	if (!isVisible) {
        		
        		// reset currency filter if ccy is hidden
        		mPE.putString(FILTER_CCY_CODE, "");
        	}

        } else if (key.equals(MARK_VISIBILITY)) {
        	// Marks default to hidden, unlike the currency and date switches.
        	boolean isVisible = sp.getBoolean(key, false);
        	
        	if (!isVisible) {
        		
        		// reset mark filter if marks are hidden
        		mPE.putString(FILTER_MARK_CODE, "");
        	}

    	} else if (key.equals(TRANSACTION_EDITOR_DATE_OPTION_VISIBILITY)) {
        	boolean isVisible = sp.getBoolean(key, true);
        	
        	if (!isVisible) {
        		
        		// use the current date if date option is hidden
        		mPE.putBoolean(TRANSACTION_EDITOR_IS_DATE_NOW, true);
        	}

    	} else if (key.equals(FILTER_VISIBILITY)) {
        	// Hiding filters empties the same codes that hiding a single currency or mark switch
        	// empties, plus those of account and category; an empty code decodes as "all".
        	boolean isVisible = sp.getBoolean(key, true);
        	
        	if (!isVisible) {
        		
        		// reset filters if filters are hidden
        		mPE.putString(FILTER_CCY_CODE, "")
        		   .putString(FILTER_ACCT_CODE, "")
        		   .putString(FILTER_CAT_CODE, "")
        		   .putString(FILTER_MARK_CODE, "");
        	}

    	} else if (key.equals(WIDGET_1X1_IS_ACTION_ADD)) {
    		
    		MoneyDroidUtil.updateWidget(this, mDB);// widget setting changed, update widget

    	} else if (key.equals(WIDGET_FREQ)) {

	        // The title shows the name of the new interval before the widget redraws with it.
	        updateFreqTitle();
    		MoneyDroidUtil.updateWidget(this, mDB);// widget setting changed, update widget
    		
    	} else if (key.equals(TRANSACTION_DEFAULT_NAME)) {
    		updateListTitle(sp, key, R.string.pref_title_default_name_transaction, getResources().getString(R.string._default_name));
    	} else if (key.equals(TRANSFER_DEFAULT_NAME)) {
    		updateListTitle(sp, key, R.string.pref_title_default_name_transfer, getResources().getString(R.string._default_transfer_name));    		
    	} else if (key.equals(THEME_ID)) {
	        updateThemeTitle(); 
    	} else if (key.equals(FIRST_PAGE)) {
	        updateFirstPageTitle();
    	} else if (key.equals(FILTER_TEXT_ABBREVIATION_TYPE)) {
	        updateAbbTypeTitle();
    	} else if (key.equals(FILTER_TEXT_LENGTH)) {
    		updateListTitle(sp, key, R.string.pref_title_filter_text_length, "3");	        
    	} else if (key.equals(ANALYZER_INITIAL_POSITION)) {
	        updateInitPosTitle();
    	} else if (key.equals(INPUT_CAP_TEXT_OPTION)) {
	        updateCapTextTitle();
    	} else if (key.equals(INTERVAL_MONTHLY_START)) {
    		// A new month start day also refreshes the widget. An empty or non-numeric day is
    		// left to onPause to correct, since the widget's interval code would fail to parse it.
    		updateListTitle(sp, key, R.string.pref_title_interval_monthly_start, "1");
    		
    		try {
    			// The parse only validates the value. For example, "15" passes and redraws the
    			// widget, while "" throws and the widget is skipped.
    			Integer.parseInt(sp.getString(key, "1"));
    			MoneyDroidUtil.updateWidget(this, mDB);// interval changed, update widget
    		} catch (NumberFormatException e) {}
    	}
    }
	
    /**
     * Stored list values are numeric strings used as indexes into the matching string array; for
     * example, the default "2" selects the third entry. The value must parse and lie within the
     * array's bounds, or parseInt or the array access throws. The other index-based updaters below
     * follow the same pattern.
     */
    private void updateInitPosTitle() {
        String title = getResources().getString(R.string.pref_title_analyzer_initial_position);
        Preference pref = findPreference(ANALYZER_INITIAL_POSITION);
        
	    int index = Integer.parseInt(mSP.getString(ANALYZER_INITIAL_POSITION, "2"));
	    String[] textArray = getResources().getStringArray(R.array.analyzer_initial_position);
	    String suffixTitle = textArray[index];
        pref.setTitle(title + ": " + suffixTitle);
    }
    
    private void updateFreqTitle() {
        String title = getResources().getString(R.string.pref_title_widget_freq);
        Preference pref = findPreference(WIDGET_FREQ);
        
	    // The default "0" selects the first interval name.
	    int index = Integer.parseInt(mSP.getString(WIDGET_FREQ, "0"));
	    String[] textArray = getResources().getStringArray(R.array.time_machine_interval);
	    String suffixTitle = textArray[index];
        pref.setTitle(title + ": " + suffixTitle);
    }

    private void updateThemeTitle() {
        String title = getResources().getString(R.string.pref_title_theme_id);
        Preference pref = findPreference(THEME_ID);
        
	    // The default "1" selects the second theme name; p00_menu treats the stored value 1 as its
	    // g1 layout.
	    int index = Integer.parseInt(mSP.getString(THEME_ID, "1"));
	    String[] textArray = getResources().getStringArray(R.array.theme_id);
	    String suffixTitle = textArray[index];
        pref.setTitle(title + ": " + suffixTitle);
    }
    
    private void updateCapTextTitle() {
        String title = getResources().getString(R.string.pref_title_input_cap_text_option);
        Preference pref = findPreference(INPUT_CAP_TEXT_OPTION);
        
	    int index = Integer.parseInt(mSP.getString(INPUT_CAP_TEXT_OPTION, "1"));
	    String[] textArray = getResources().getStringArray(R.array.input_cap_text_option);
	    String suffixTitle = textArray[index];
        pref.setTitle(title + ": " + suffixTitle);
    }

    private void updateFirstPageTitle() {
        String title = getResources().getString(R.string.pref_title_first_page);
        Preference pref = findPreference(FIRST_PAGE);
        
	    int index = Integer.parseInt(mSP.getString(FIRST_PAGE, "1"));
	    String[] textArray = getResources().getStringArray(R.array.first_page);
	    String suffixTitle = textArray[index];
        pref.setTitle(title + ": " + suffixTitle);
    }
    
    private void updateAbbTypeTitle() {
        String title = getResources().getString(R.string.pref_title_filter_text_abbreviation_type);
        Preference pref = findPreference(FILTER_TEXT_ABBREVIATION_TYPE);
        
	    int index = Integer.parseInt(mSP.getString(FILTER_TEXT_ABBREVIATION_TYPE, "1"));
	    String[] textArray = getResources().getStringArray(R.array.filter_text_abbreviation_type);
	    String suffixTitle = textArray[index];
        pref.setTitle(title + ": " + suffixTitle);
    }
    
    /**
     * Uses the raw stored text instead of an array entry; for example, FILTER_TEXT_LENGTH "5"
     * gives "label: 5".
     */
    private void updateListTitle(SharedPreferences sp, String key, int ridTitle, String defaultValue) {
        String title = getResources().getString(ridTitle);
        Preference pref = findPreference(key);
        String suffix = sp.getString(key, defaultValue);
        
        pref.setTitle(title + ": " + suffix);
    }
		
	@Override
	protected void onResume() {
		// Registered here and removed in onPause, so changes are handled only while this screen is
		// in front.
		getPreferenceScreen().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);
		
		mDB.open();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Unregistered before the commit below, so the pending edits from the checks and reset
		// branches do not call back into the handler.
		getPreferenceScreen().getSharedPreferences()
		.unregisterOnSharedPreferenceChangeListener(this);
		
		// Error checking
		{
			String filter_text_length = mSP.getString(FILTER_TEXT_LENGTH, "3");
			// An empty text length is restored to the default "3".
			if (filter_text_length != null && filter_text_length.length() < 1) {
				mPE.putString(FILTER_TEXT_LENGTH, "3");
			}
			
			int monthly_start;
			try {
				// The day is clamped to 1..28 so that every month contains it. For example, "31"
				// becomes 28, "0" becomes 1 and "abc" becomes 1.
				monthly_start = Integer.parseInt(mSP.getString(INTERVAL_MONTHLY_START, "1"));
			} catch (NumberFormatException e) {
				// empty or non-numeric input falls back to the default
				monthly_start = 1;
			}
			if (monthly_start < 1)
				monthly_start = 1;
			else if (monthly_start > 28)
				monthly_start = 28;

			// Always rewritten, so the stored text is normalized; for example, "07" is saved as
			// "7".
			mPE.putString(INTERVAL_MONTHLY_START, String.valueOf(monthly_start));
		}
		
		// Writes every pending edit in one synchronous call: reset removals, cleared filter codes
		// and the corrected values above.
		mPE.commit();
		
		if (mDB != null)
			mDB.close();

		super.onPause();
	}
}
