/*
 * An Android activity that creates, edits or deletes one row of the transaction_templates table.
 * Each of account, category, name, sign, amount and comment has a checkbox that decides whether
 * the template stores a real value or a "not set" marker. onCreate picks a layout from the theme
 * preference, reads a template id from saved state or intent extras, then either fills defaults or
 * loads the stored row. The OK button saves or deletes and finishes with a result, while the
 * delete button first switches into a confirmation state that Cancel can back out of. Account and
 * category picks come back through the dialog listener.
 */
package vader.moneydroidtrial;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class p10_temp_editor extends Activity
{
    private SharedPreferences mSP;
    /**
     * Parsed from the theme preference; 1 selects the g1 layout and any other number selects the
     * v2 layout.
     */
    private int mThemeId;
    
    private EditText metLabel;
    private TextView mtvAcct;
    private TextView mtvCat;
    private EditText metName;
    private ImageButton mibSign;
    private EditText metIntegral;
    private EditText metFractional;
    private EditText metComment;
    
    /**
     * Each checkbox decides in saveTempState whether its value is stored or replaced by a marker,
     * and populateFields sets it from whether the stored column holds a marker.
     */
    private CheckBox mcbTempAcct;
    private CheckBox mcbTempCat;
    private CheckBox mcbTempName;
    private CheckBox mcbTempSign;
    private CheckBox mcbTempAmount;
    private CheckBox mcbTempComment;
    /**
     * Tinted with the category color by updateColor.
     */
    private ImageView mImageHBar;
    
    private ImageButton mButtonOK;
    private ImageButton mButtonDelete;
    private ImageButton mButtonCancel;
	/**
	 * Message panel that stays hidden until the delete button fills in its title and text.
	 */
	private ViewGroup mLayoutMsg;
	private TextView mTextMsgTitle;
	private TextView mTextMsg;
	private MoneyDroidDB mDB;
	private DialogHelper2 mDialogHelper2;
	/**
	 * Category color read from c_color; updateColor overwrites it with the modified value, so
	 * every caller loads it from the database right before calling.
	 */
	private int mColor;
	
	/**
	 * Mode as listed in onCreate; the OK and Cancel handlers branch on whether it is 2.
	 */
	private int mStatus;
	/**
	 * Mode held before delete was pressed, restored by Cancel during confirmation.
	 */
	private int mPreStatus;

    /**
     * Row id of the template; null while unsaved, set after the first successful insert, and sent
     * back to the caller as "tt_id".
     */
    private Long mTTId = null;
    /**
     * -1 until a row is loaded or picked; it is also the value saved when the matching checkbox is
     * off.
     */
    private Long mCatId = new Long(-1);
    private Long mAcctId = new Long(-1);
    /**
     * Toggled by the sign button; it only reaches the database when the sign checkbox is checked.
     */
    private boolean mIsPositive = false;
    
	// Receives the account or category picked in a selection dialog
    private DialogHelper2.onDialogResultListener mDHListener2 = new DialogHelper2.onDialogResultListener() {
    	@Override
    	public void onDialogResult(Dialog dialog, int type, String[] choicesStr, Long[] choicesId, boolean checkAll) {
    		Cursor c = null;
    		// Types 1 and 3 match the dialog ids the account and category views pass to
    		// createDialog.
    		switch (type) {
    		// Both the id and the shown text come from the dialog's first choice; a null or empty
    		// result leaves the current account unchanged.
    		case DialogHelper2.DIALOG_ACCT: // account selected
    			if ((choicesId != null) && (choicesId.length > 0)) {
    				mAcctId = choicesId[0];
	    			mtvAcct.setText(choicesStr[0]);
    			}
			    break;
    		case DialogHelper2.DIALOG_CAT: // category selected
    			if ((choicesId != null) && (choicesId.length > 0)) {
    				mCatId = choicesId[0];
    				
    				// Name and color are reread from the categories table because the dialog
    				// returns only an id and a label; this needs mDB open, which onResume
    				// provides.
    				c = mDB.select("categories", mCatId);
    				mtvCat.setText(c.getString(c.getColumnIndexOrThrow("c_name")));
    				mColor = c.getInt(c.getColumnIndexOrThrow("c_color"));
    				
    				updateColor();
    			}
			    break;
    			
    		default:
    			break;
    		}
    		// Only the category case opens a cursor, so c is still null after an account pick.
    		if (c != null) {
    			c.close();
    		}
    	}
	};
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String textThemeId = mSP.getString(Preferences.THEME_ID, "1");
		mThemeId = Integer.parseInt(textThemeId);
    	
    	switch (mThemeId) {
    	case 1:
	        setContentView(R.layout.g1_p10_temp_editor);
	        break;
    	default:
            setContentView(R.layout.v2_p10_temp_editor);
            break;
    	}
        
        metLabel = (EditText)findViewById(R.id.etLabel);
        mtvAcct = (TextView)findViewById(R.id.tvAcct);
        mtvCat = (TextView)findViewById(R.id.tvCat);
        metName = (EditText)findViewById(R.id.etName);
        mibSign = (ImageButton)findViewById(R.id.ibSign);
        metIntegral = (EditText)findViewById(R.id.etIntegral);
        metFractional = (EditText)findViewById(R.id.etFractional);
        metComment = (EditText)findViewById(R.id.etComment);
        TextView textDot = (TextView)findViewById(R.id.tvDot);
        textDot.setText(MoneyDroidUtil.getDotText());
        
        mcbTempAcct = (CheckBox)findViewById(R.id.cbAcctEnable);
        mcbTempCat = (CheckBox)findViewById(R.id.cbCatEnable);
        mcbTempName = (CheckBox)findViewById(R.id.cbNameEnable);
        mcbTempSign = (CheckBox)findViewById(R.id.cbSignEnable);
        mcbTempAmount = (CheckBox)findViewById(R.id.cbAmountEnable);
        mcbTempComment = (CheckBox)findViewById(R.id.cbCommentEnable);
        
        mImageHBar = (ImageView)findViewById(R.id.ivHBarCat);
        
        ViewGroup layoutRoot = (ViewGroup)findViewById(R.id.itemMsg);
		mLayoutMsg = layoutRoot;
		mTextMsgTitle = (TextView)layoutRoot.findViewById(R.id.tvTitle);
		mTextMsg = (TextView)layoutRoot.findViewById(R.id.tvText);
		mLayoutMsg.setVisibility(View.GONE);
        
        layoutRoot = (ViewGroup)findViewById(R.id.tab_ok_delete_cancel);
        mButtonOK = (ImageButton) layoutRoot.findViewById(R.id.btOK);
        mButtonDelete = (ImageButton) layoutRoot.findViewById(R.id.btDelete);
        mButtonCancel = (ImageButton) layoutRoot.findViewById(R.id.btCancel);
        
        mDB = new MoneyDroidDB(this);
        mDialogHelper2 = new DialogHelper2(this, mDB);
        mDialogHelper2.setOnDialogResultListener(mDHListener2);
        
        // set up input cap preference
		int prefCapText = Integer.parseInt(mSP.getString(Preferences.INPUT_CAP_TEXT_OPTION, "1"));
		// Option 1 capitalizes sentences, 2 capitalizes words and any other number gives plain
		// text; label, name and comment always get the same type. A non-numeric preference makes
		// parseInt throw.
		switch (prefCapText) {
		case 1:
			metLabel.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			metName.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			metComment.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			break;
		case 2:
			metLabel.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			metName.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			metComment.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			break;
		default: // plain text
			metLabel.setRawInputType(InputType.TYPE_CLASS_TEXT);
			metName.setRawInputType(InputType.TYPE_CLASS_TEXT);
			metComment.setRawInputType(InputType.TYPE_CLASS_TEXT);
			break;
		}
        
        // Saved state is checked before the intent, so a recreated editor keeps the id from
        // onSaveInstanceState, including one assigned by an insert earlier in the session.
        mTTId = (savedInstanceState == null) ? null : savedInstanceState.getLong("tt_id");
    	if (mTTId == null) {
    		Bundle extras = getIntent().getExtras();
    		mTTId = (extras != null)? extras.getLong("tt_id") : null;
    	}
    	
    	// status: 0 = new, 1 = editing, 2 = deleting
    	if (mTTId == null) {
    		initFields();
    		mStatus = 0;
    	} else {
    		populateFields();
    		mStatus = 1;
    	}
    	
    	initListener();
    	
        super.onCreate(savedInstanceState);
    }

    /**
     * Defaults for a new template: every checkbox on, delete hidden, and account and category
     * preset to the first row of each table by priority. It opens and closes the database itself
     * because it runs from onCreate, before onResume opens it.
     */
    private void initFields() {
    	mButtonDelete.setVisibility(View.GONE);
    	
    	// Enable all summary items
		mcbTempAcct.setChecked(true);
        mcbTempCat.setChecked(true);
        mcbTempName.setChecked(true);
        mcbTempSign.setChecked(true);
        mcbTempAmount.setChecked(true);
        mcbTempComment.setChecked(true);
        
        
    	mDB.open();
    	// Only the first row is read; an empty table leaves mAcctId at -1 and the text as the
    	// layout set it.
    	Cursor c = mDB.select("accounts", null, "a_priority");
        if ((c != null) && (c.getCount() > 0)) {
            // Populate account attributes into fields
    		mAcctId = c.getLong(c.getColumnIndexOrThrow("a_id"));
        	mtvAcct.setText(c.getString(c.getColumnIndexOrThrow("a_name")));
		}
        if (c != null) c.close();
        c = mDB.select("categories", null, "c_priority");
        if ((c != null) && (c.getCount() > 0)) {
            // Populate category attributes into fields
        	mCatId = c.getLong(c.getColumnIndexOrThrow("c_id"));
        	mtvCat.setText(c.getString(c.getColumnIndexOrThrow("c_name")));
        	mColor = c.getInt(c.getColumnIndexOrThrow("c_color"));
        	
        	updateColor();
		}
        if (c != null) c.close();
        if (mDB != null) {try{mDB.close();}catch(Exception exec){}}
    	
	}

	/**
	 * Defaults are loaded first so a field missing from the template still shows an account and
	 * category if its checkbox is turned on later. Then the template row is laid over them, and
	 * each marker (-1, 0 or null) unchecks its box and keeps the default.
	 */
	private void populateFields() {
    	if (mTTId == null)
            return;
            
        mDB.open();
        Cursor c = mDB.select("accounts", null, "a_priority");
        if ((c != null) && (c.getCount() > 0)) {
            // Populate account attributes into fields
    		mAcctId = c.getLong(c.getColumnIndexOrThrow("a_id"));
        	mtvAcct.setText(c.getString(c.getColumnIndexOrThrow("a_name")));
		}
        if (c != null) c.close();
        c = mDB.select("categories", null, "c_priority");
        if ((c != null) && (c.getCount() > 0)) {
            // Populate category attributes into fields
        	mCatId = c.getLong(c.getColumnIndexOrThrow("c_id"));
        	mtvCat.setText(c.getString(c.getColumnIndexOrThrow("c_name")));
        	mColor = c.getInt(c.getColumnIndexOrThrow("c_color"));
        	
        	updateColor();
		}
        if (c != null) c.close();
        
        c = mDB.select("transaction_templates", (long) mTTId);
        if (c != null && c.getCount() > 0) {
            // Populate template attributes into fields
        	String slabel = c.getString(c.getColumnIndexOrThrow("tt_label"));
        	long ttAcctID = c.getLong(c.getColumnIndexOrThrow("tt_acct_id"));
        	long ttCatID = c.getLong(c.getColumnIndexOrThrow("tt_cat_id"));
        	String ttName = c.getString(c.getColumnIndexOrThrow("tt_name"));
        	int ttSign = c.getInt(c.getColumnIndexOrThrow("tt_sign"));
        	long ttAmount = c.getLong(c.getColumnIndexOrThrow("tt_amount"));
        	String ttComment = c.getString(c.getColumnIndexOrThrow("tt_comment"));
        
        	// Render them into the UI
        	metLabel.setText(slabel);
        	
        	// Any id above -1 counts as set; -1 unchecks the box and keeps the default account
        	// from above.
        	if (ttAcctID > -1) {
        		mcbTempAcct.setChecked(true);
        		mAcctId = ttAcctID;
        		Cursor cAcct = mDB.select("accounts", mAcctId);
        		if (cAcct != null && cAcct.getCount() > 0) {
        			mtvAcct.setText(cAcct.getString(cAcct.getColumnIndexOrThrow("a_name")));
        		}
        		if (cAcct != null) {
        			cAcct.close();
        		}
        	} else {
        		mcbTempAcct.setChecked(false);
        	}
        	
        	if (ttCatID > -1) {
        		mcbTempCat.setChecked(true);
        		// mCatId takes the stored id before the lookup; name and color change only if the
        		// category row is found.
        		mCatId = ttCatID;
        		Cursor cCat = mDB.select("categories", mCatId);
        		if (cCat != null && cCat.getCount() > 0) {
	    			mtvCat.setText(cCat.getString(cCat.getColumnIndexOrThrow("c_name")));
	    			mColor = cCat.getInt(cCat.getColumnIndexOrThrow("c_color"));
	    			
	    			updateColor();
        		}
        		if (cCat != null) {
        			cCat.close();
        		}
        	} else {
        		mcbTempCat.setChecked(false);
        	}
        	
        	// Only null means "not set"; an empty stored name still checks the box.
        	if (ttName != null) {
        		mcbTempName.setChecked(true);
        		metName.setText(ttName);
        	} else {
        		mcbTempName.setChecked(false);
        	}
        	
        	// 1 and -1 both check the box and differ only in sign; 0 or any other value unchecks
        	// it and leaves mIsPositive false.
        	if (ttSign == 1) {
        		mcbTempSign.setChecked(true);
        		mIsPositive = true;
        		setSign(mIsPositive);
        	} else if (ttSign == -1) {
        		mcbTempSign.setChecked(true);
        		mIsPositive = false;
        		setSign(mIsPositive);
        	} else {
        		mcbTempSign.setChecked(false);
        	}
        	
        	// Amounts are stored in hundredths and 0 counts as set. For example, 1205 gives
        	// integral 12 and fractional 5, which is padded to "05".
        	if (ttAmount > -1) {
        		mcbTempAmount.setChecked(true);
        		
        		long lIntegral = (ttAmount/100);		// Cropped to integer
    			long lFractional = ttAmount%100; 	// Last two digits
    			
    			metIntegral.setText(String.valueOf(lIntegral));
    			String sFractional = String.valueOf(lFractional);
    			if (sFractional.length() < 2) {
    				sFractional = "0" + sFractional;
    			}
    			metFractional.setText(sFractional);
        	} else {
        		mcbTempAmount.setChecked(false);
        	}
        	
        	if (ttComment != null) {
        		mcbTempComment.setChecked(true);
        		metComment.setText(ttComment);
        	} else {
        		mcbTempComment.setChecked(false);
        	}
        	c.close();
        } else {
        	if (c != null) c.close();
        	if (mDB != null) {try{mDB.close();}catch(Exception exec){}}
        	
        	// No such template: the id is cleared, so saving inserts a new one.
        	mTTId = null;
        	initFields();
        }
        
        // Runs on both paths; on the missing-row path initFields has already closed the database,
        // and any error from closing again is ignored.
        if (mDB != null) {try{mDB.close();}catch(Exception exec){}}
    }
    
    private void initListener() {
    	mButtonOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
            	// In confirmation mode OK deletes and returns RESULT_OK with no data; otherwise it
            	// saves and returns the template id, which is null if the insert failed.
            	if (mStatus == 2) {
            		deleteTempItem();
            	
            		setResult(RESULT_OK);
               	 	finish();
            	} else {
                 	saveTempState();
                 	
                 	Intent data = new Intent();
               	 	data.putExtra("tt_id", mTTId);
               	 	
               	 	setResult(RESULT_OK, data);
               	 	finish();
            	}
            }
       });
       
       mButtonCancel.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
            	   // During confirmation, Cancel backs out instead of leaving. The delete button
            	   // and message are restored only when the previous mode was not 0.
            	   if (mStatus == 2) {
            		   if (mPreStatus != 0) {
	            		   mButtonDelete.setVisibility(View.VISIBLE);
	            		   mLayoutMsg.setVisibility(View.GONE);
            		   }
            		   
            		   mStatus = mPreStatus;
            	   } else {
                	   setResult(RESULT_CANCELED);
                	   finish();
            	   }
               }
           });
       
       mButtonDelete.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
        	   // The current mode is kept so Cancel can return to it.
        	   mPreStatus = mStatus;
        	   mStatus = 2;
        	   mButtonDelete.setVisibility(View.GONE);
        	   mLayoutMsg.setVisibility(View.VISIBLE);
        	   
        	   mTextMsgTitle.setText(R.string._title_delete);
        	   mTextMsg.setText(R.string.temp_edit_msg_delete_1);
           }
       });
       
       mtvAcct.setOnClickListener(new View.OnClickListener()
       {
           @Override
           public void onClick(View v) {
        	   // The current id is passed as the preselected choice; the pick arrives in
        	   // mDHListener2 with the account dialog type.
        	   Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_ACCT, 
                		new Long[] {
        			new Long(mAcctId)
                	}, null, 0, false);
				d.show();
           }
       });
       
       mtvCat.setOnClickListener(new View.OnClickListener()
       {
           @Override
           public void onClick(View v) {
        	   Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_CAT, 
                		new Long[] {
                  			new Long(mCatId)
                      }, null, 0, false);
				d.show();
           }
       });
       
       mibSign.setOnClickListener(new View.OnClickListener()
       {
           @Override
           public void onClick(View v) {
            	// The sign checkbox is separate, so toggling here has no effect on saving unless
            	// that box is checked.
            	mIsPositive = !mIsPositive;
            	setSign(mIsPositive);
           }
       });
      
    }
    
    /**
     * The multiplier 0xFFFFFFFF keeps each pixel as is and adds mColor to its channels, clamped at
     * full. Calling this twice without reloading would pass mColor through colorModifier twice.
     */
    private void updateColor() {
    	mColor = MoneyDroidUtil.colorModifier(mColor);
    	mImageHBar.setColorFilter(new LightingColorFilter(0xFFFFFFFF, mColor));
    }
    
    @Override
	protected void onPause() {
		// The database is open only while the activity is in the foreground, and the dialog
		// callback, save and delete all run in that window.
		if (mDB != null) {try{mDB.close();}catch(Exception exec){}}
    	
		super.onPause();
	}

	@Override
	protected void onResume() {
		mDB.open();
    	
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate, so a recreated editor keeps editing the same template.
		if (mTTId != null) {
			outState.putLong("tt_id", mTTId);
		}
	}

	/**
	 * Only the button image changes; the caller keeps mIsPositive.
	 */
	private void setSign(boolean isPositive) {
    	if (isPositive) {
    		mibSign.setImageResource(R.drawable.ic_plus);
    	} else {
    		mibSign.setImageResource(R.drawable.ic_minus);
    	}
    }
    
    /**
     * Does nothing for a template that was never saved.
     */
    private void deleteTempItem() {
    	if (mTTId != null) {
    		mDB.delete("transaction_templates", mTTId);
    	}
    }
    
    /**
     * Builds the row from the form. Unchecked fields are stored as the markers populateFields
     * recognizes: -1 for ids and amount, 0 for sign, null for name and comment.
     */
    private void saveTempState() {
        ContentValues args = new ContentValues();
        
        String label = metLabel.getText().toString();
        // An empty label is replaced by the default name string.
        if (label.length() <= 0) {
        	label = getResources().getText(R.string._default_name).toString();
        }
        args.put("tt_label", label);
        if (mcbTempAcct.isChecked()) {
        	args.put("tt_acct_id", mAcctId);
        } else {
        	args.put("tt_acct_id", -1);
        }
        
        if (mcbTempCat.isChecked()) {
        	args.put("tt_cat_id", mCatId);
        } else {
        	args.put("tt_cat_id", -1);
        }
        
        if (mcbTempName.isChecked()) {
        	args.put("tt_name", metName.getText().toString());
        } else {
        	args.put("tt_name", (String)null);
        }
        
        if (mcbTempSign.isChecked()) {
        	if (mIsPositive) {
            	args.put("tt_sign", 1);
        	} else {
        		args.put("tt_sign", -1);
        	}
        } else {
        	args.put("tt_sign", 0);
        }
        
        // The integral part is parsed whole, and the fractional part is read as hundredths: "5"
        // gives 50, "05" gives 5, and empty or longer text gives 0. For example, "12" and "5" are
        // stored as 1250. Non-digit text makes parseLong throw.
        if (mcbTempAmount.isChecked()) {
        	long lAmount;
        	long lFractional;
    		if (metIntegral.getText().length() > 0) {
    			lAmount = Long.parseLong(metIntegral.getText().toString());
    		} else {
    			lAmount = 0;
    		}
    		String sOrigFractional = metFractional.getText().toString();
    		if (sOrigFractional.length() == 2) {
    			lFractional = Long.parseLong(sOrigFractional);
    		} else if (sOrigFractional.length() == 1) {
    			lFractional = Long.parseLong(sOrigFractional) * 10;
    		} else {
    			lFractional = 0;
    		}
    		
        	args.put("tt_amount", lAmount * 100 + lFractional);
        } else {
       		args.put("tt_amount", -1);
        }
        
        if (mcbTempComment.isChecked()) {
       		args.put("tt_comment", metComment.getText().toString());
        } else {
        	args.put("tt_comment", (String)null);
        }

        // A new row gets priority one above the current maximum so it sorts after the existing
        // templates. mTTId is set only for a positive id, so after a failed insert the next save
        // inserts again.
        if (mTTId == null) {
        	args.put("tt_priority", mDB.getMaxPriority("transaction_templates") + 1);
	        long id = mDB.insert("transaction_templates", args);
	        if (id > 0) {
	            mTTId = id;
	        }
        } else {
        	// An existing row is updated in place, and its priority is not in args so it stays
        	// unchanged.
        	mDB.update("transaction_templates", mTTId, args);
        }
    }
    
}
