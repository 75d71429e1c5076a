/*
 * Edits one row of the "accounts" table: a new account when no usable id arrives, otherwise the
 * stored one. onCreate picks a layout and input capitalisation from shared preferences, binds the
 * views, fills them through initFields or populateFields and then wires the buttons in
 * initListener. OK either saves and returns the account id, or, once Delete has set mStatus to 2,
 * optionally moves the account's transactions to another account of the same currency before
 * deleting them. Currency, transfer target and colour come back through dialog listeners. The
 * database is opened in onResume and closed in onPause.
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

import java.util.Random;

import vader.moneydroid.ColorPicker;
import vader.moneydroid.ColorPickerDialog;

public class p06_acct_editor extends Activity {
    // ----- Const -----------
    private static final int OPTION_DEL = 0;
    /**
     * Delete modes held in mDelOption: plain delete removes the account's transactions with it;
     * the transfer mode first re-points them to mNewAcctId.
     */
    private static final int OPTION_TRANSFER_THEN_DEL = 1;
    
    private SharedPreferences mSP;
    /**
     * Parsed from the THEME_ID preference; only 1 selects the g1 layout, any other value the v2
     * layout.
     */
    private int mThemeId;
    
    private MoneyDroidDB mDB; 
    /**
     * Null means a new account not yet inserted; saveData sets it from the insert result so OK can
     * return it to the caller.
     */
    private Long mAcctId;
    private String mCCY;
    /**
     * Always one of ColorPicker.ColorIndex once updateColor has run, because that method snaps
     * unknown values to the first entry.
     */
    private int mColor;
    // 0 = add, 1 = edit, 2 = delete
    private int mStatus;
    /**
     * Status before Delete was pressed, restored by Cancel so the editor leaves delete mode.
     */
    private int mPreStatus;
    
    private ImageButton mButtonColor;
    private ImageButton mButtonOK;
    private ImageButton mButtonDelete;
    private ImageButton mButtonCancel;
    
    private EditText mTextName;
    private TextView mTextCCY;
    private TextView mTextSubCCY;
    private EditText mTextComment;
 
    private ImageView mImageHBarColor;
    private ImageView mImageHBar;
    /**
     * Parallel arrays: the name at an index belongs to the currency id at the same index, which
     * updateCCY relies on.
     */
    private String[] ccyIDList;
    private String[] ccyNameList;
    /**
     * Confirmation panel with the two delete options; hidden until the Delete button is pressed.
     */
    private ViewGroup mLayoutMsg;
    private TextView mTextMsgTitle;
    private TextView mTextMsg;
    private CheckBox mCheckBoxOption1;
    private CheckBox mCheckBoxOption2;
    private TextView mTextNewAcct;
    /**
     * Account that receives the transactions when deleting with transfer; preset to the first
     * same-currency account found.
     */
    private Long mNewAcctId;
    private int mDelOption = OPTION_DEL;
    

    
    private DialogHelper2 mDialogHelper2;
    /**
     * Receives picks from the dialogs opened by the currency text and the transfer-target text;
     * empty or null results leave the current values unchanged.
     */
    private DialogHelper2.onDialogResultListener mDHListener2 = new DialogHelper2.onDialogResultListener() {
        public void onDialogResult(Dialog dialog, int type, String[] text, Long[] id, boolean checkAll) {
            switch (type) {
                case DialogHelper2.DIALOG_ACCT:
                    // account picked as transfer target
                    if (id != null && id.length > 0) {
                        mNewAcctId = id[0];
                        mTextNewAcct.setText(text[0]);
                    }
                    break;
                case DialogHelper2.DIALOG_SYSTEM_CCY:
                    // currency picked
                    if (text != null && text.length > 0) {
                        mCCY = text[0];
                        updateCCY();
                    }
                    break;
                default:
                    break;
            }
        }
    };   
    
    /**
     * Called by the dialog built in onCreateDialog; updateColor then snaps the value to the
     * palette and tints the bars.
     */
    private ColorPickerDialog.OnColorSetListener mColorSetListener = new ColorPickerDialog.OnColorSetListener() {
        public void onColorSet(ColorPicker v, int c) {
            mColor = c;
            updateColor();
        }
    };
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // --- check theme -----
        mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The default "1" is used when the preference was never set; a non-numeric stored value
        // would make parseInt throw.
        String textThemeId = mSP.getString(Preferences.THEME_ID, "1");
        mThemeId = Integer.parseInt(textThemeId);
        switch (mThemeId) {
            case 1:
                setContentView(R.layout.g1_p06_acct_editor);
                break;
            default:
                setContentView(R.layout.v2_p06_acct_editor);
                break;
        }
        
        ccyIDList = getResources().getStringArray(R.array.ccy_id_array);
        ccyNameList = getResources().getStringArray(R.array.ccy_name_array);
        
        mTextCCY = (TextView)findViewById(R.id.tvCCY);
        mTextSubCCY = (TextView)findViewById(R.id.tvSubCCY);
        mTextName = (EditText)findViewById(R.id.tvName);
        
        mButtonColor= (ImageButton)findViewById(R.id.btColor);
        mImageHBarColor = (ImageView)findViewById(R.id.ivBarColor);
        
        mImageHBar = (ImageView)findViewById(R.id.ivBar);
        
        mTextComment = (EditText)findViewById(R.id.tvComment);
        
        // The message panel and its views are looked up inside itemMsg so ids such as tvTitle
        // resolve within that panel only.
        ViewGroup layoutRoot = (ViewGroup)findViewById(R.id.itemMsg);
        mLayoutMsg = layoutRoot;
        mTextMsgTitle = (TextView)layoutRoot.findViewById(R.id.tvTitle);
        mTextMsg = (TextView)layoutRoot.findViewById(R.id.tvText);
        mCheckBoxOption1 = (CheckBox)layoutRoot.findViewById(R.id.cbOption1);
        mCheckBoxOption2 = (CheckBox)layoutRoot.findViewById(R.id.cbOption2);
        mTextNewAcct = (TextView)layoutRoot.findViewById(R.id.tvNew);
        mLayoutMsg.setVisibility(View.GONE);
        
        ViewGroup layoutRoot1 = (ViewGroup)findViewById(R.id.tab_ok_delete_cancel);
        mButtonOK = (ImageButton)layoutRoot1.findViewById(R.id.btOK);
        mButtonDelete= (ImageButton)layoutRoot1.findViewById(R.id.btDelete);
        mButtonCancel = (ImageButton)layoutRoot1.findViewById(R.id.btCancel);
        
        mDB = new MoneyDroidDB(this);
        
        // DialogHelper2 shares this activity's database helper; its results arrive in
        // mDHListener2.
        mDialogHelper2 = new DialogHelper2(this, mDB);
        mDialogHelper2.setOnDialogResultListener(mDHListener2);
     
        // --- global setting -----
        
        int prefCapText = Integer.parseInt(mSP.getString(
                Preferences.INPUT_CAP_TEXT_OPTION, 
                "1"));
        // 1 capitalises sentences, 2 capitalises each word, 0 and any other value give plain text,
        // for both the name and the comment.
        switch (prefCapText) {
            case 1:
                mTextName.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                mTextComment.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                break;
            case 2:
                mTextName.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                mTextComment.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
            case 0:
            default:
                mTextName.setRawInputType(InputType.TYPE_CLASS_TEXT);
                mTextComment.setRawInputType(InputType.TYPE_CLASS_TEXT);
        }

        // get Intent
        mAcctId = (savedInstanceState != null) ? savedInstanceState.getLong("acct_id") : null;
        if(mAcctId == null){
            Bundle extras = getIntent().getExtras(); 
            mAcctId = (extras != null) ? extras.getLong("acct_id") : null;
        }
        if (mAcctId == null) {
            initFields();
        } else {
            populateFields();
        }
        initListener();


        
        super.onCreate(savedInstanceState);
    }

    /**
     * Resets the editor to add mode: no delete button, base currency, random palette colour, empty
     * texts.
     */
    private void initFields(){
        mStatus = 0;
        mButtonDelete.setEnabled(false);
        mButtonDelete.setVisibility(View.GONE);
        mAcctId = null;

        // Opened here because onCreate runs before onResume opens the database; it is closed again
        // below.
        mDB.open();
        mCCY = mDB.getBaseCCY(); 
        mTextCCY.setText(mCCY);
        updateCCY();
        
        Random rGenerator = new Random();
        // nextInt can be negative, so the remainder lies between -(length-1) and length-1 and
        // Math.abs folds it into a valid index; with length 10, -37 gives -7 and then 7.
        int iRandom = Math.abs(rGenerator.nextInt()%ColorPicker.ColorIndex.length);
        mColor = ColorPicker.ColorIndex[iRandom];
        updateColor();
        
        mTextComment.setText(null);
        
        if (mDB != null) {
            try {
                mDB.close();
            } catch (Exception e) {
            }
        }
        
        mTextName.setText(null);
    }
    
    /**
     * Loads mAcctId's row into the views and sets edit mode; with no row it falls back to add
     * mode.
     */
    private void populateFields(){
        mDB.open();
        Cursor c = mDB.select("accounts", mAcctId);
        if (c != null && c.getCount() > 0) {
            mStatus = 1;

            // Read back from the row, so mAcctId holds the stored a_id rather than the value
            // passed in.
            mAcctId = c.getLong(c.getColumnIndexOrThrow("a_id"));
            mTextName.setText(c.getString(c.getColumnIndexOrThrow("a_name")));

            mCCY = c.getString(c.getColumnIndexOrThrow("a_ccy"));
            updateCCY();
            
            mColor = c.getInt(c.getColumnIndexOrThrow("a_color"));
            updateColor();
            
            mTextComment.setText(c.getString(c.getColumnIndexOrThrow("a_comment")));
            
            c.close();
            if (mDB != null) {
                try {
                    mDB.close();
                } catch (Exception e) {
                }
            }
            
        } else {
            if (c != null) {
                c.close();
            }
            if (mDB != null) {
                try {
                    mDB.close();
                } catch (Exception e) {
                }
            }
            // Called after the database is closed, since initFields opens and closes it itself.
            initFields();
        }
        
    }

    private void initListener(){

        mButtonColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Id 5 is the colour picker built in onCreateDialog.
                p06_acct_editor.this.showDialog(5);
            }
        });
        
        mTextCCY.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The current currency is passed as the preselected entry.
                Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_SYSTEM_CCY, null, new String[]{ mCCY }, 0, false);
                d.show();
            }
        });
        
        
        mButtonOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In delete mode the transfer must run before deleteData: once the transactions
                // point to mNewAcctId, deleteData's delete by the old acct_id no longer removes
                // them.
                if (mStatus == 2) {
                    if (mDelOption == OPTION_TRANSFER_THEN_DEL) {
                        transferData();
                        deleteData();
                        setResult(RESULT_OK);
                        p06_acct_editor.this.finish();
                    } else {
                        //OPTION_DEL
                        deleteData();
                        setResult(RESULT_OK);
                        p06_acct_editor.this.finish();                        
                    }
                } else {
                    // Add or edit mode: after saveData, mAcctId holds the new or edited id and is
                    // returned in the result Intent.
                    saveData();
                    Intent data = new Intent();
                    data.putExtra("acct_id", mAcctId);
                    setResult(RESULT_OK, data);
                    p06_acct_editor.this.finish();
                }
                
            }
        });
        
        mButtonDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Enters delete mode; mPreStatus lets Cancel return to the earlier mode.
                mPreStatus = mStatus;  //backup status
                mStatus = 2;
                mButtonDelete.setVisibility(View.GONE);
                mLayoutMsg.setVisibility(View.VISIBLE);
                
                String oldCCY = mCCY;
                
                // Check postings with acct
                mTextMsgTitle.setText(R.string._title_delete);
                
                // Number of transactions whose acct_id is this account; below 1 the account is
                // deleted without asking about a transfer.
                int count = mDB.getFastCount("acct_id="+mAcctId);
                if (count < 1) {
                    //no trans
                    mCheckBoxOption1.setVisibility(View.GONE);
                    mCheckBoxOption2.setVisibility(View.GONE);
                    mTextNewAcct.setVisibility(View.GONE);

                    mTextMsg.setText(R.string.acct_edit_msg_delete_1);
                    mDelOption = OPTION_DEL;
                } else {
                    //has trans record, look for another acct with the same ccy
                    Cursor c = mDB.select(
                            "accounts", 
                            "a_id" + "<>" + mAcctId
                            + " AND "
                            + "a_ccy" + "='" + oldCCY + "'", 
                            "a_priority");
                    // The first row of the query, ordered by a_priority, becomes the default
                    // transfer target, and option 2 (transfer) starts checked.
                    if (c != null && c.getCount() > 0) {
                        mCheckBoxOption1.setVisibility(View.VISIBLE);
                        mCheckBoxOption2.setVisibility(View.VISIBLE);
                        mTextNewAcct.setVisibility(View.VISIBLE);

                        mCheckBoxOption1.setChecked(false);
                        mCheckBoxOption2.setChecked(true);
                        
                        mDelOption = OPTION_TRANSFER_THEN_DEL;
                        
                        // Message text is prefix, transaction count, suffix; with 12 transactions
                        // the count appears as "12" between the two strings.
                        mTextMsg.setText(getResources().getText(R.string.acct_edit_msg_delete_2_prefix_1)
                                + String.valueOf(count) 
                                + getResources().getText(R.string.acct_edit_msg_delete_2_suffix_1).toString() );
                        
                        mCheckBoxOption1.setText(R.string.acct_edit_msg_delete_2_option_1);
                        mCheckBoxOption2.setText(R.string.acct_edit_msg_delete_2_option_2);

                        mTextNewAcct.setText(c.getString(c.getColumnIndexOrThrow("a_name")));
                        mNewAcctId = c.getLong(c.getColumnIndexOrThrow("a_id"));
                        
                        c.close();
                    } else {
                        // cannot find available acct 
                        if (c != null) {
                            c.close();
                        }
                        // No other account shares the currency, so the transactions can only be
                        // deleted with the account.
                        mDelOption = OPTION_DEL;                
                        mCheckBoxOption1.setVisibility(View.GONE);
                        mCheckBoxOption2.setVisibility(View.GONE);
                        mTextNewAcct.setVisibility(View.GONE);
                        
                        mTextMsg.setText(R.string.acct_edit_msg_delete_3);                       
                    }
                    
                }
                            
                // update widget
                MoneyDroidUtil.updateWidget(v.getContext(), mDB);
                
            }
        });
        
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel in delete mode only leaves delete mode; the activity stays open.
                if (mStatus == 2) {
                    // cancel delete
                    if (mPreStatus != 0) {
                        mButtonDelete.setVisibility(View.VISIBLE);
                        mLayoutMsg.setVisibility(View.GONE);
                    }
                    mStatus = mPreStatus;
                    
                } else {
                    // Cancel
                    p06_acct_editor.this.setResult(RESULT_CANCELED);
                    p06_acct_editor.this.finish();
                }
                
            }
        });
        
        // The two check boxes act as a radio pair: checking one unchecks the other and sets
        // mDelOption to match.
        mCheckBoxOption1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCheckBoxOption1.setChecked(true);
                mCheckBoxOption2.setChecked(false);
                mDelOption = OPTION_DEL;
            }
        });
        
        mCheckBoxOption2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCheckBoxOption2.setChecked(true);
                mCheckBoxOption1.setChecked(false);
                mDelOption = OPTION_TRANSFER_THEN_DEL;
            }
        });
        
        mTextNewAcct.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The current target is passed as the preselected account; the pick comes back
                // through mDHListener2.
                Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_ACCT, 
                        new Long[]{new Long(mNewAcctId)}, 
                        null, 
                        0, 
                        false);
                d.show();
            }
        });

    }
    
    /**
     * Looks up mColor in the palette from the last entry down; when it is not found, i ends at -1
     * and is set to 0, so the first palette colour and icon are used.
     */
    private void updateColor() {
        int i = ColorPicker.ColorIndex.length-1;
        for (;i > -1; i--) {
            if (mColor == ColorPicker.ColorIndex[i]){ break; }
        }
        if (i < 0) { i = 0; }
        
        mButtonColor.setImageResource(ColorPicker.ColorPickerSIcon[i]);
        mColor = ColorPicker.ColorIndex[i];        
        
        int color = MoneyDroidUtil.colorModifier(mColor);
        
        // Multiplying by white keeps the bar image and adds the modified colour, tinting both
        // bars.
        mImageHBar.setColorFilter(new LightingColorFilter(0xffffffff, color));
        mImageHBarColor.setColorFilter(new LightingColorFilter(0xffffffff, color));
    }
    
    /**
     * Shows the currency code and its name; an unknown code leaves position at 0, so the first
     * name in ccyNameList is shown.
     */
    private void updateCCY() {
        mTextCCY.setText(mCCY);
        
        if (ccyIDList != null) {
            int position = 0;
            for(int i = 0; i<ccyIDList.length; i++)
                if(ccyIDList[i].equals(mCCY)) {
                    position = i;
                    break; 
                }

            if (ccyNameList != null) {
                mTextSubCCY.setText(ccyNameList[position]);
            }
            
        }
        
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Matches showDialog(5) from the colour button; the picker starts at the current
            // mColor.
            case 5:
                dialog = new ColorPickerDialog(this, mColorSetListener, mColor);
                break;  
            default:
                dialog = null;
        }
        return dialog;
    }    
    
    /**
     * Writes the editor's values to "accounts": insert when mAcctId is null, otherwise update that
     * row.
     */
    private void saveData() {
        String textName = mTextName.getText().toString(); 
        // An empty name is replaced by the _default_name string, so a blank entry still gets a
        // name.
        if (textName == null || textName.length() < 1) {
            textName = getResources().getText(R.string._default_name).toString();
        }
        
        ContentValues args = new ContentValues();
        args.put("a_name", textName);
        args.put("a_ccy", mCCY);
        args.put("a_color", mColor);
        args.put("a_comment", mTextComment.getText().toString());
        
        if (mAcctId == null) {
            // A new account gets priority one above the current maximum, placing it after the
            // existing accounts.
            args.put("a_priority", mDB.getMaxPriority("accounts") + 1);
            long id = mDB.insert("accounts", args);
            // mAcctId is set only when the insert returns a positive row id; otherwise it stays
            // null and OK returns no id.
            if (id > 0) {
                mAcctId = new Long(id);
            }
        } else {
            mDB.update("accounts", mAcctId, args);
        }
        
        // update widget
        MoneyDroidUtil.updateWidget(getBaseContext(), mDB);
    }
    
    @Override
    protected void onPause() {
        // Errors from closing are ignored so the activity still pauses.
        if (mDB != null) {
            try {
                mDB.close();
            } catch (Exception e) {
            }
        }
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        // Reopened on every resume because onPause closes it; the click handlers use mDB while the
        // activity is in the foreground.
        mDB.open();
        super.onResume();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a recreated editor keeps editing the same account.
        if (mAcctId != null) {
            outState.putLong("acct_id", mAcctId);
        }
    }
    
    /**
     * Deletes the account's transactions first, then the account row, and refreshes the widget;
     * does nothing in add mode.
     */
    private void deleteData(){
        if (mAcctId != null) {
            mDB.delete("transcations", "acct_id" + "=" + mAcctId.longValue());
            mDB.delete("accounts", mAcctId);
        
            // update widget
            MoneyDroidUtil.updateWidget(getBaseContext(), mDB);
        }
    }

    private void transferData(){
        // Runs only with both ids set and a target of -1 or above; otherwise transactions are left
        // for deleteData to remove.
        if (mAcctId != null && mNewAcctId != null && mNewAcctId > -1) {
            ContentValues args = new ContentValues();
            args.put("acct_id", mNewAcctId);
            mDB.update("transcations", "acct_id" + "=" + mAcctId.longValue(), args);
        }
    }
}
