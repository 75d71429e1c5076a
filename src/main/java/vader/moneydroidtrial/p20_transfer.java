/*
 * Records a transfer between two accounts as a pair of rows: the amount negated against the source
 * account and positive against the destination, sharing the name, time, comment, category and
 * mark. onCreate picks a layout from the theme preference and reads display and last-used
 * preferences. It then calls initFields, which fills accounts, category, mark and date from stored
 * ids or from the first rows by priority. Choices come back through the DialogHelper2 listener and
 * the date and time picker listeners, which write into the shared fields mAcctSrcId, mAcctId,
 * mCatId, mMarkId and mTime. OK saves the pair, remembers the chosen ids and finishes.
 */
package vader.moneydroidtrial;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Date;

public class p20_transfer extends Activity {
	private int mThemeId;
	private String mTimeFormat;
	private MoneyDroidDB mDB;
	private SharedPreferences mSP;
	private DialogHelper2 mDialogHelper2;
	/**
	 * Time the transfer is saved with. updateDateOption loads it, the two picker listeners edit
	 * it, and OK reads it, both for the rows and for FILTER_END_TIME.
	 */
	private Time mTime;
	private long mPrefLastAcctSrcId;
	private long mPrefLastAcctId;
	private long mPrefLastCatId;
	private boolean mPrefMarkVisibility;
	private boolean mPrefCCYVisibility;
	private boolean mPrefDateOptionVisibility;
	private boolean mPrefIsDateNow;
	private String mPrefDefaultName;
	/**
	 * Moment onCreate ran, cut to the whole minute; used when the date option is "now".
	 */
	private long mPrefNowTime;
	private long mPrefLastTime;

	/**
	 * Category color after MoneyDroidUtil.colorModifier, added as a tint to both bar images.
	 */
	private int mCatColor;
	/**
	 * Mark written to the _ext column of both rows. updateMarkIcon maps 1, 2 and 3 to their own
	 * icons and any other value to a fourth; initFields resets it to 2.
	 */
	private int mMarkId = 0;
	private TextView mTextAcctSrc;
	private TextView mTextCCYSrc;
	private TextView mTextAcct;
	private TextView mTextCCY;
	private TextView mTextCat;
	private EditText mTextName;
	private EditText mTextIntegral;
	private EditText mTextFractional;
	private EditText mTextComment;
	private TextView mTextDate;
	private TextView mTextTime;
	private TextView mTextDateOption;
	private ImageButton mButtonOK;
	private ImageButton mButtonCancel;
	private ImageView mImageHBar;
	private ImageView mImageHBar2;
	private ImageButton mButtonMark;
	private java.text.DateFormat mDateFormat;
	/**
	 * These stay null until a stored id or a first-by-priority row is found, and checkData refuses
	 * to save while any of them is null or negative.
	 */
	private Long mAcctId, mAcctSrcId, mCatId;
	
	private DatePickerDialog mDatePickerDialog;
	private TimePickerDialog mTimePickerDialog;
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = 
		new DatePickerDialog.OnDateSetListener() {
			
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Keeps the hour and minute already chosen and zeroes the seconds; monthOfYear is
				// zero-based, as Time.month is. Picking a new day while mTime reads 14:25 gives
				// 14:25:00 on that day.
				mTime.set(0, mTime.minute, mTime.hour, dayOfMonth, monthOfYear, year);
				mTextDate.setText(mDateFormat.format(new Date(mTime.toMillis(true))));
			}
	};
	
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = 
		new TimePickerDialog.OnTimeSetListener() {
			/** the callback received when the user "sets" the time in the dialog */
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Mirror of the date listener: keeps the day, replaces the hour and minute, and
				// zeroes the seconds.
				mTime.set(0, minute, hourOfDay, mTime.monthDay, mTime.month, mTime.year);
				mTextTime.setText(DateFormat.format(mTimeFormat, mTime.toMillis(true)));
			}
	};
	
	private DialogHelper2.onDialogResultListener mDHListener2 = 
		new DialogHelper2.onDialogResultListener() {
		
		// type says which list dialog closed and id[0] is the chosen row; a null or empty id
		// leaves every field as it was.
		public void onDialogResult(Dialog dialog, int type, String[] text, Long[] id, boolean checkAll) {
			Cursor c = null;
			switch(type) {
			// DIALOG_ACCT fills the destination side (mAcctId and tvAcct), while DIALOG_ACCT2
			// fills the source side.
			case DialogHelper2.DIALOG_ACCT:
				if(id != null && id.length > 0) {
					mAcctId = id[0];
					c = mDB.select("accounts", mAcctId);
					mTextAcct.setText(c.getString(c.getColumnIndexOrThrow("a_name")));
					mTextCCY.setText(c.getString(c.getColumnIndexOrThrow("a_ccy")));
				}
				break;
			case DialogHelper2.DIALOG_ACCT2:
				if(id != null && id.length > 0) {
					mAcctSrcId = id[0];
					c = mDB.select("accounts", mAcctSrcId);
					mTextAcctSrc.setText(c.getString(c.getColumnIndexOrThrow("a_name")));
					mTextCCYSrc.setText(c.getString(c.getColumnIndexOrThrow("a_ccy")));
				}
				break;
			case DialogHelper2.DIALOG_CAT:
				if(id != null && id.length > 0) {
					mCatId = id[0];
					c = mDB.select("categories", mCatId);
					mTextCat.setText(c.getString(c.getColumnIndexOrThrow("c_name")));
					mCatColor = c.getInt(c.getColumnIndexOrThrow("c_color"));
					mCatColor = MoneyDroidUtil.colorModifier(mCatColor);
					// A white multiply keeps the drawable's own colors, and mCatColor is then
					// added to each channel, tinting the bar toward the category color.
					mImageHBar.setColorFilter(new LightingColorFilter(0xFFFFFFFF, mCatColor));
					mImageHBar2.setColorFilter(new LightingColorFilter(0xFFFFFFFF, mCatColor));
				}
				break;
			case DialogHelper2.DIALOG_MARK:
				if(id != null && id.length > 0) {
					// Mark ids are narrowed to int to match mMarkId.
					mMarkId = id[0].intValue();
					updateMarkIcon();				
    			}
				break;
			}
			
			// Each case opens at most one cursor per call, so a single close is enough;
			// DIALOG_MARK opens none.
			if(c != null) c.close();
		}
	
	};
    
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The device's 24-hour setting picks a 24-hour pattern, otherwise a 12-hour pattern with
    	// am/pm. The same flag configures the time picker.
    	mTimeFormat = (DateFormat.is24HourFormat(this))? "k:mm" : "h:mm aa";
    	mDateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
    	
        mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String textThemeId = mSP.getString(Preferences.THEME_ID, "1");
		// Theme "1", the default when unset, selects the g1 layout and any other number selects
		// v2. The same id picks the icon set in updateMarkIcon, and non-numeric text throws
		// NumberFormatException.
		mThemeId = Integer.parseInt(textThemeId);   	
    	
		switch(mThemeId) {
		case 1:
			setContentView(R.layout.g1_p20_transfer);
			break;
		default:
			setContentView(R.layout.v2_p20_transfer);
		}
        
        mTextAcctSrc    = (TextView)findViewById(R.id.tvAcctSrc);
        mTextCCYSrc     = (TextView)findViewById(R.id.tvSubAcctSrc);
        mTextAcct       = (TextView)findViewById(R.id.tvAcct);
        mTextCCY        = (TextView)findViewById(R.id.tvSubAcct);
        mTextCat        = (TextView)findViewById(R.id.tvCat);
        mImageHBar      = (ImageView)findViewById(R.id.ivHBarCat);
        mTextName       = (EditText)findViewById(R.id.tvName);
        mTextIntegral   = (EditText)findViewById(R.id.tvIntegral);
        mTextFractional = (EditText)findViewById(R.id.tvFractional);
        mImageHBar2     = (ImageView)findViewById(R.id.ivHBar);
        TextView textDot = (TextView)findViewById(R.id.tvDot);
        // The separator shown between the integral and fractional fields comes from
        // MoneyDroidUtil.getDotText.
        textDot.setText(MoneyDroidUtil.getDotText());
        mButtonMark     = (ImageButton)findViewById(R.id.btMark);
        mTextComment    = (EditText)findViewById(R.id.tvComment);
        mTextDate       = (TextView)findViewById(R.id.tvDate);
        mTextTime       = (TextView)findViewById(R.id.tvTime);
        mTextDateOption = (TextView)findViewById(R.id.tvDateOption);
        // OK and Cancel are looked up inside the tab_ok_cancel container, not the whole layout.
        ViewGroup layoutRoot = (ViewGroup)findViewById(R.id.tab_ok_cancel);
        mButtonOK       = (ImageButton)layoutRoot.findViewById(R.id.btOK);
        mButtonCancel   = (ImageButton)layoutRoot.findViewById(R.id.btCancel);
    	
        
        mDB = new MoneyDroidDB(this);
        // The helper gets the same database object, so its list dialogs query through the
        // connection that onResume and onPause open and close.
        mDialogHelper2 = new DialogHelper2(this, mDB);
        mDialogHelper2.setOnDialogResultListener(mDHListener2);
        mTime = new Time();
        Time timeNow = new Time();
        timeNow.setToNow();
        // Zeroing the seconds makes "now" match the whole-minute precision of the time picker.
        timeNow.set(0, timeNow.minute, timeNow.hour, timeNow.monthDay,
        		timeNow.month, timeNow.year);
        mPrefNowTime = timeNow.toMillis(true);
        mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mPrefCCYVisibility = mSP.getBoolean(Preferences.CCY_VISIBILITY, true);
        mPrefMarkVisibility = mSP.getBoolean(Preferences.MARK_VISIBILITY, false);
        mPrefDateOptionVisibility = mSP.getBoolean(Preferences.TRANSACTION_EDITOR_DATE_OPTION_VISIBILITY, 
        		false);
        mPrefIsDateNow = mSP.getBoolean(Preferences.TRANSACTION_EDITOR_IS_DATE_NOW, true);
       
        // Defaults used before any transfer is saved are source 0, destination 1 and category 16.
        // Any non-negative value is tried first, with a fallback to the first row by priority when
        // no such row exists.
        mPrefLastAcctSrcId = mSP.getLong(Preferences.TRANSFER_LAST_ACCT_SRC_ID, 0);
        mPrefLastAcctId = mSP.getLong(Preferences.TRANSFER_LAST_ACCT_DST_ID, 1);
        mPrefLastCatId = mSP.getLong(Preferences.TRANSFER_LAST_CAT_ID, 16);
        mPrefDefaultName = mSP.getString(Preferences.TRANSFER_DEFAULT_NAME, 
							getResources().getText(R.string._default_transfer_name).toString());
        // Falls back to the current minute when no last time has been stored.
        mPrefLastTime = mSP.getLong(Preferences.TRANSACTION_EDITOR_LAST_TIME, mPrefNowTime);
        
        if(mPrefCCYVisibility) {
            mTextCCY.setVisibility(View.VISIBLE);
            mTextCCYSrc.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the space of the currency labels, whereas the mark button and date
            // option below use GONE and give up their space.
            mTextCCY.setVisibility(View.INVISIBLE);
            mTextCCYSrc.setVisibility(View.INVISIBLE);
        }
        
        if(mPrefMarkVisibility)
        	mButtonMark.setVisibility(View.VISIBLE);
        else
        	mButtonMark.setVisibility(View.GONE);
        
        if(mPrefDateOptionVisibility)
        	mTextDateOption.setVisibility(View.VISIBLE);
        else
        	mTextDateOption.setVisibility(View.GONE);

        // Option 1, the default, capitalizes sentences, 2 capitalizes words and any other value
        // turns capitalization off; this applies only to the name and comment fields.
        int prefCapText = Integer.parseInt(mSP.getString(Preferences.INPUT_CAP_TEXT_OPTION, "1"));
        switch (prefCapText) {
        case 1:
        	mTextName.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        	mTextComment.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            break;
        case 2:
        	mTextName.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        	mTextComment.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        	break;
        default:
        	mTextName.setRawInputType(InputType.TYPE_CLASS_TEXT);
        	mTextComment.setRawInputType(InputType.TYPE_CLASS_TEXT);
        } 
        
        // initFields must run after the views are found and the preferences read, because it fills
        // those views from those values.
        initFields();
        initListener();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Only the now/last toggle is persisted, under the transaction-editor key, so the next
        // opening starts with the same choice.
        mSP.edit()
        	.putBoolean(Preferences.TRANSACTION_EDITOR_IS_DATE_NOW, mPrefIsDateNow)
        	.commit();
    	
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        if(mDB != null) {
            try {
            	// Errors on close are swallowed so that pausing always completes.
            	mDB.close();
            } catch(Exception e) {
            }
        }
    	super.onPause();
    }    

    @Override
    protected void onResume() {
        // Reopens the database for the list dialogs after initFields closed it during onCreate.
        mDB.open();
        super.onResume();
    }
    
    private void initFields() {
        // Opened here because onResume has not yet run while onCreate is in progress.
        mDB.open();
       
        // Update Account
        if(!updatePrefAcctSrc()) {
        	// Fallback is the first account ordered by a_priority. With no accounts at all,
        	// mAcctSrcId stays null and the labels keep their layout text.
        	Cursor c = mDB.select("accounts", null, "a_priority");
            if(c != null && c.getCount() > 0) {
            	mAcctSrcId = c.getLong(c.getColumnIndexOrThrow("a_id"));
        		mTextAcctSrc.setText(c.getString(c.getColumnIndexOrThrow("a_name")));
            	mTextCCYSrc.setText(c.getString(c.getColumnIndexOrThrow("a_ccy")));
            }
            if(c != null) c.close();
        }
                
        // Uses the same fallback as the source, so without stored ids both sides start on the same
        // account.
        if(!updatePrefAcct()) {
        	Cursor c = mDB.select("accounts", null, "a_priority");
            if(c != null && c.getCount() > 0) {
            	mAcctId = c.getLong(c.getColumnIndexOrThrow("a_id"));
        		mTextAcct.setText(c.getString(c.getColumnIndexOrThrow("a_name")));
        		mTextCCY.setText(c.getString(c.getColumnIndexOrThrow("a_ccy")));
            }
            if(c != null) c.close();        	
        }
        
        // Update Cat
        if(!updatePrefCat()) {
        	Cursor c = mDB.select("categories", null, "c_priority");            
            if(c != null && c.getCount() > 0) {
            	mCatId = c.getLong(c.getColumnIndexOrThrow("c_id"));
        		mTextCat.setText(c.getString(c.getColumnIndexOrThrow("c_name")));
                // Update Color
            	mCatColor = c.getInt(c.getColumnIndexOrThrow("c_color")); 
            	mCatColor = MoneyDroidUtil.colorModifier(mCatColor);
                mImageHBar.setColorFilter(new LightingColorFilter(0xFFFFFFFF, mCatColor));
                mImageHBar2.setColorFilter(new LightingColorFilter(0xFFFFFFFF, mCatColor));
            }
            if(c != null) c.close();        	
        }
            
        // Passing null empties the name, amount and comment fields so the form starts blank.
        mTextName.setText(null);
        mTextIntegral.setText(null);
        mTextFractional.setText(null);
        mTextComment.setText(null);
        
        // A fresh transfer always starts with mark 2.
        mMarkId = 2;
        updateMarkIcon();
        
        // Date Option
        updateDateOption();
        
        if(mDB != null) {
            try {
            	// Closed again here, and onResume reopens it once onCreate has finished.
            	mDB.close();
            } catch(Exception e) {
            }
        }
    }
    
    /**
     * Returns true only when the stored id is non-negative and its row exists, in which case it
     * fills the source name and currency. A stored 0 with no row 0 returns false, and initFields
     * then falls back.
     */
    private boolean updatePrefAcctSrc() {
    	if(mPrefLastAcctSrcId > -1) {
        	Cursor c = mDB.select("accounts", mPrefLastAcctSrcId);
            if(c != null && c.getCount() > 0) {
            	mAcctSrcId = mPrefLastAcctSrcId;
            	mTextAcctSrc.setText(c.getString(c.getColumnIndexOrThrow("a_name")));
            	mTextCCYSrc.setText(c.getString(c.getColumnIndexOrThrow("a_ccy")));
            	if(c != null) c.close();
            	return true;
            }
            if(c != null) c.close();
    	}
    	return false;
    }

    /**
     * Same check as for the source, applied to the destination account and its labels.
     */
    private boolean updatePrefAcct() {
    	if(mPrefLastAcctId > -1) {
        	Cursor c = mDB.select("accounts", mPrefLastAcctId);
            if(c != null && c.getCount() > 0) {
            	mAcctId = mPrefLastAcctId;
            	mTextAcct.setText(c.getString(c.getColumnIndexOrThrow("a_name")));
            	mTextCCY.setText(c.getString(c.getColumnIndexOrThrow("a_ccy")));
            	if(c != null) c.close();
            	return true;
            }
            if(c != null) c.close();
    	}
    	return false;
    }

    /**
     * Same check for the category, which also recomputes the tint of both bars.
     */
    private boolean updatePrefCat() {
    	if(mPrefLastCatId > -1) {
        	Cursor c = mDB.select("categories", mPrefLastCatId);
            if(c != null && c.getCount() > 0) {
            	mCatId = mPrefLastCatId;
            	mTextCat.setText(c.getString(c.getColumnIndexOrThrow("c_name")));
            	mCatColor = c.getInt(c.getColumnIndexOrThrow("c_color")); 
            	mCatColor = MoneyDroidUtil.colorModifier(mCatColor);
            	mImageHBar.setColorFilter(new LightingColorFilter(0xFFFFFFFF, mCatColor));
                mImageHBar2.setColorFilter(new LightingColorFilter(0xFFFFFFFF, mCatColor));
            	if(c != null) c.close();
            	return true;
            }
            if(c != null) c.close();
    	}
    	return false;
    }

    /**
     * Two icon sets are chosen by theme, each with the same mapping from mark ids to icons.
     */
    private void updateMarkIcon() {
        switch(mThemeId) {
        case 1:
            switch(mMarkId) {
            case 1:
                mButtonMark.setImageResource(R.drawable.g1_btn_markc);
                break;
            case 2:
                mButtonMark.setImageResource(R.drawable.g1_btn_markr);
                break;
            case 3:
                mButtonMark.setImageResource(R.drawable.g1_btn_markv);
                break;
            default:
                mButtonMark.setImageResource(R.drawable.g1_btn_marku);            
            }    	
        	break;
        default:
    		switch(mMarkId) {
    		case 1:
    			mButtonMark.setImageResource(R.drawable.v2_btn_markc);
    			break;
    		case 2:
      			mButtonMark.setImageResource(R.drawable.v2_btn_markr);
    			break;
    		case 3:
      			mButtonMark.setImageResource(R.drawable.v2_btn_markv);
    			break;
    		default:
      			mButtonMark.setImageResource(R.drawable.v2_btn_marku);    		
    		}
        }
    }

    /**
     * true loads the time onCreate ran, false loads the stored last time. Both overwrite mTime, so
     * any date or time picked earlier is replaced.
     */
    private void updateDateOption() {
    	if(mPrefIsDateNow) {
    		mTime.set(mPrefNowTime);
    		mTextDate.setText(mDateFormat.format(new Date(mTime.toMillis(true))));
    		mTextTime.setText(DateFormat.format(mTimeFormat, mPrefNowTime));
    		mTextDateOption.setText(R.string.tran_edit_text_date_option_now);
    	}
    	else {
    		mTime.set(mPrefLastTime);
    		mTextDate.setText(mDateFormat.format(new Date(mTime.toMillis(true))));
    		mTextTime.setText(DateFormat.format(mTimeFormat, mPrefLastTime));
    		mTextDateOption.setText(R.string.tran_edit_text_date_option_last);
    	}
    }
    
    /**
     * Each list dialog opens with the current id passed as the preselected entry; a null id is
     * passed as is.
     */
    private void initListener() {
    	mTextAcct.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_ACCT, 
						new Long[] {mAcctId}, null, 0, false);
				d.show();
			}
		});
    	
    	mTextAcctSrc.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_ACCT2, 
						new Long[] {mAcctSrcId}, null, 0, false);
				d.show();
			}
		});
    	
    	mTextCat.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_CAT, 
						new Long[] {mCatId}, null, 0, false);
				d.show();
			}
		});
    	
    	mButtonMark.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
		        Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_MARK, 
		        		new Long[] {new Long(mMarkId)}, null, 0, false);
				d.show();
			}
		});
        
    	mTextDateOption.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				// The flipped value is kept in memory and only written to preferences in
				// onDestroy.
				mPrefIsDateNow = !mPrefIsDateNow;
				updateDateOption();
			}
		}); 
        
        mTextDate.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				// Created anew each time, so the picker starts from the current mTime.
				removeDialog(10);
				showDialog(10);
			}
		});
        
        mTextTime.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				removeDialog(11);
				showDialog(11);
			}
		});
    		    	
        mButtonOK.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				// FILTER_END_TIME is written and the screen closes even when checkData fails and
				// saveData inserts nothing.
				saveData();
        		mSP.edit()
        			.putLong(Preferences.FILTER_END_TIME, mTime.toMillis(true))
        			.commit();
				finish();
			}
		});
        
        mButtonCancel.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View view) {
				// Only Cancel sets a result; the OK path finishes without calling setResult.
				setResult(Activity.RESULT_CANCELED);
            	finish();
			}
		});
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	switch(id) {
    	case 10:
    		// The click handlers remove the dialog before showing it, so it starts from mTime as it
    		// is then.
    		mDatePickerDialog = new DatePickerDialog(this, mDateSetListener, mTime.year, mTime.month, mTime.monthDay);
    		return mDatePickerDialog;
    	case 11:
    		// The picker follows the device's 12/24-hour setting, as mTimeFormat does.
    		mTimePickerDialog = new TimePickerDialog(this, mTimeSetListener, mTime.hour, mTime.minute, DateFormat.is24HourFormat(this));
    		return mTimePickerDialog;
    	}
    	return null;
    }
    
    private boolean checkData() {
    		// A null or negative id means no row was found for that side or category.
    		return (mAcctId != null && mAcctSrcId != null && mCatId != null &&
                mAcctId > -1 && mAcctSrcId > -1 && mCatId > -1);
        
    }
    
    private void saveData() {
        if(checkData()) {
            String textName;
            long amount;
        	textName = mTextName.getText().toString();
        	// An empty name is replaced by the stored default transfer name, or by the string
        	// resource when no default is stored.
        	if(textName == null || textName.length() < 1)
        		textName = mPrefDefaultName;
        	
            // Whole units are scaled to hundredths: "12" becomes 1200, and an empty field counts
            // as 0.
            if(mTextIntegral.getText().length() > 0)
            		amount = Long.parseLong(mTextIntegral.getText().toString()) * 100;
            else
            		amount = 0;
            
            String textFractional = mTextFractional.getText().toString();
            long fractional;
            // Two digits are taken as hundredths and one digit as tenths, so "5" becomes 50; any
            // other length is ignored. Integral 12 with fractional 5 gives 1200 + 50 = 1250.
            if(textFractional.length() == 2)
            		fractional = Long.parseLong(textFractional);
            else if(textFractional.length() == 1)
            		fractional = Long.parseLong(textFractional) * 10;
            else
            		fractional = 0;
            
            amount += fractional;
                        
            ContentValues args = new ContentValues();
                args.put("_name", textName);
                // The source row stores the negated amount, for example -1250, while the
                // destination row below stores +1250.
                args.put("_amount", -amount);
                args.put("_time", mTime.toMillis(true));

                args.put("_comment", mTextComment.getText().toString());

                args.put("acct_id", mAcctSrcId);
                args.put("cat_id", mCatId);
                // The mark goes into _ext for both rows so the pair carries the same mark.
                args.put("_ext", mMarkId);
            	
            ContentValues argsDst = new ContentValues();
                argsDst.put("_name", textName);
                argsDst.put("_amount", amount);
                argsDst.put("_time", mTime.toMillis(true));

                argsDst.put("_comment", mTextComment.getText().toString());

                argsDst.put("acct_id", mAcctId);
                argsDst.put("cat_id", mCatId);
                argsDst.put("_ext", mMarkId);	
            	
            // The source row is inserted first, then the destination row, both into the same
            // table.
            mDB.insert("transcations", args);
            mDB.insert("transcations", argsDst);

            // These ids are what updatePrefAcctSrc, updatePrefAcct and updatePrefCat try first on
            // the next opening.
            mSP.edit()
            	.putLong(Preferences.TRANSFER_LAST_ACCT_SRC_ID, mAcctSrcId)
            	.putLong(Preferences.TRANSFER_LAST_ACCT_DST_ID, mAcctId)
            	.putLong(Preferences.TRANSFER_LAST_CAT_ID, mCatId)
            	.commit();    
        } 
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is prepared, this starts p19_overlay_menu and passes this activity's
        // intent, as a URI string, under the extra "INTENT_URI".
        Intent i = new Intent(this, p19_overlay_menu.class);
        i.putExtra("INTENT_URI", getIntent().toUri(0));
        startActivity(i);        
		
		return super.onPrepareOptionsMenu(menu);
	}
}
