/*
 * Shows a blurred overlay that lists the app's screens as cards and launches the one tapped.
 * onCreate fills three parallel lists through setItem in display order, then hands them as arrays
 * to IntentListAdapter. The caller passes its own intent as a URI string under INTENT_URI. The
 * entry whose intent has the same URI is highlighted, gets no click handler and is scrolled near
 * the middle of the screen. Tapping any other card starts its intent and closes the overlay.
 */
package vader.moneydroidtrial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class p19_overlay_menu extends Activity {

    /**
     * Key used both in the launching Intent's extras and in the saved state. Its value must equal
     * Intent.toUri(0) of one of the menu intents to mark that entry as current.
     */
    public static final String INTENT_URI = "INTENT_URI";

    private static final String URI_RATING    = "market://details?id=com.example.app";
    private static final String URI_WEBSITE   = "http://app-blog.example/";
    private static final String URI_MANUAL    = "http://app-blog.example/search/label/Manuals";
    private static final String URI_FIND_MORE = "market://search?q=pub:Publisher";
    
    private LayoutInflater mFactory;
    private IntentListAdapter mAdapter;
    
    /**
     * Parallel lists in which index i of each holds the intent, label and icon of the i-th card,
     * so setItem must add to all three together.
     */
    private List<Intent> mIntentList;
    private List<String> mLabelList;
    private List<Integer> mImageIdList;

    private ListView mList;
    
    private String mIntentUriString;
    /**
     * Position of the card that matches mIntentUriString. It stays 0 when nothing matches, so the
     * first card, which opens p00_menu, is then the highlighted one.
     */
    private int mPos;
    
    /**
     * The tag is the row's Intent, set in getView. Finishing removes the overlay once the target
     * activity has been started.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener(){
        public void onClick(View v){
            Intent i = (Intent) v.getTag();
            startActivity(i);
            finish();
        }
    };
    
    protected void onCreate(Bundle savedInstanceState){
        // Blur whatever is behind the overlay
        Window w = getWindow(); 
        w.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 
                           WindowManager.LayoutParams.FLAG_BLUR_BEHIND); 

        setContentView(R.layout.v2_p19_overlay_menu);
        
        // Retrieve URI of the current activity
        mIntentUriString = savedInstanceState!=null?savedInstanceState.getString(INTENT_URI):null;
        // Saved state takes priority over the launch extras. If neither holds the key, the URI
        // stays null and no entry is marked as current.
        if (mIntentUriString==null){
            Bundle extras = getIntent().getExtras();
            mIntentUriString = extras!=null?extras.getString(INTENT_URI):null;
        }
        
        // The adapter's getView uses this inflater, so it must be set before the list is shown.
        mFactory = LayoutInflater.from(this);
        mAdapter = new IntentListAdapter(this);
        mList = (ListView) findViewById(android.R.id.list);
        
        // The lists must exist before the first setItem call adds to them.
        mIntentList = new ArrayList<Intent>();
        mLabelList = new ArrayList<String>();
        mImageIdList = new ArrayList<Integer>();

        // Menu
        setItem( 0, 
                 R.string.overlay_menu_item_menu,
                 0,
                 new Intent(this, p00_menu.class),
                 R.drawable.v2_btn_more_light);

        // Add
        setItem( R.id.itemAddTransaction, 
                 R.string.overlay_menu_item_add_transaction, 
                 R.string.menu_sub_add_transaction,
                 new Intent(this, p02_transaction_editor.class),
                 R.drawable.v2_btn_add_light);

        // Views
        setItem( R.id.itemOverviewSummary, 
                 R.string.menu_item_overview, 
                 R.string.menu_sub_overview,
                 new Intent(this, p01_overview.class),
                 R.drawable.v2_btn_overview_light);

        setItem( R.id.itemOverviewInE, 
                 R.string.menu_item_income_expense, 
                 R.string.menu_sub_income_expense,
                 new Intent(this, p13_income_expense.class),
                 R.drawable.v2_btn_ine_light);

        // The four graph entries open the same activity and differ only in the GRAPH_TYPE_INDEX
        // extra, 0 to 3. Because toUri(0) encodes extras, each one matches a different caller URI.
        Intent intentLine = new Intent(this, p04_analyzer.class);
        intentLine.putExtra("GRAPH_TYPE_INDEX", 0);
        setItem( R.id.itemGraphLine, 
                 R.string.menu_item_line, 
                 R.string.menu_sub_line,
                 intentLine,
                 R.drawable.v2_btn_graph_light);

        Intent intentBar = new Intent(this, p04_analyzer.class);
        intentBar.putExtra("GRAPH_TYPE_INDEX", 1);
        setItem( R.id.itemGraphBar, 
                 R.string.menu_item_bar, 
                 R.string.menu_sub_bar,
                 intentBar,
                 R.drawable.v2_btn_bar_light);

        Intent intentBox = new Intent(this, p04_analyzer.class);
        intentBox.putExtra("GRAPH_TYPE_INDEX", 2);
        setItem( R.id.itemGraphBox, 
                 R.string.menu_item_box, 
                 R.string.menu_sub_box,
                intentBox,
                R.drawable.v2_btn_box_light);

        Intent intentPie = new Intent(this, p04_analyzer.class);
        intentPie.putExtra("GRAPH_TYPE_INDEX", 3);
        setItem( R.id.itemGraphPie, 
                 R.string.menu_item_pie, 
                 R.string.menu_sub_pie,
                 intentPie,
                 R.drawable.v2_btn_pie_light);

        // Manage
        setItem( R.id.itemManageTransaction, 
                 R.string.menu_item_transaction, 
                 R.string.menu_sub_transaction,
                 new Intent(this, p03_transaction_list.class),
                 R.drawable.v2_btn_list_light);

        setItem( R.id.itemManageAcct, 
                 R.string.menu_item_account, 
                 R.string.menu_sub_account,
                 new Intent(this, p05_acct_list.class),
                 R.drawable.v2_btn_acct_light);

        setItem( R.id.itemManageCat, 
                 R.string.menu_item_category, 
                 R.string.menu_sub_category,
                 new Intent(this, p07_cat_list.class),
                 R.drawable.v2_btn_cat_light);

        setItem( R.id.itemManageTemp, 
                 R.string.menu_item_template, 
                 R.string.menu_sub_template,
                 new Intent(this, p09_temp_list.class),
                 R.drawable.v2_btn_temp_light);

        setItem( R.id.itemManageTransfer, 
                 R.string.menu_item_transfer, 
                 R.string.menu_sub_transfer,
                 new Intent(this, p20_transfer.class),
                 R.drawable.v2_btn_transfer_light);
        
        // Settings
        setItem( R.id.itemSettingsCCY, 
                 R.string.menu_item_currency, 
                 R.string.menu_sub_currency,
                 new Intent(this, p11_ccy_setup.class),
                 R.drawable.v2_btn_ccy_light);

        setItem( R.id.itemSettingsPref, 
                 R.string.menu_item_preference, 
                 R.string.menu_sub_preference,
                 new Intent(this, Preferences.class),
                 R.drawable.v2_btn_ok_light);

        setItem( R.id.itemSettingsBackup, 
                 R.string.menu_item_backup, 
                 R.string.menu_sub_backup,
                 new Intent(this, p12_backup.class),
                 R.drawable.v2_btn_backup_light);
        
        // Information
        setItem( R.id.itemInfoPatchNote, 
                 R.string.menu_item_version, 
                 R.string.menu_sub_version,
                 new Intent(this, p14_patch_note.class),
                 R.drawable.v2_btn_ver_light);

        setItem( R.id.itemInfoAbout, 
                 R.string.menu_item_about, 
                 R.string.menu_sub_about,
                 new Intent(this, p15_info.class),
                 R.drawable.v2_btn_help_light);

        
        // The arrays are copied from the lists after the last setItem, so by this point mPos is
        // final and the adapter's three arrays have equal length.
        mAdapter.setLabel(mLabelList.toArray(new String[0]));
        mAdapter.setIntent(mIntentList.toArray(new Intent[0]));
        mAdapter.setImageId(mImageIdList.toArray(new Integer[0]));
        mAdapter.setSelection(mPos);
        mList.setAdapter(mAdapter);
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int h = metrics.heightPixels;
        
        // Places the selected card's top 20 px above the middle of the display. On an 800 px tall
        // display, for example, it sits 380 px below the top of the list.
        mList.setSelectionFromTop(mPos, h/2 - 20);
        
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Appends one card, resolving its label text from resources immediately. If the intent's URI
     * equals the caller's, the card is recorded as current, and a later match would overwrite an
     * earlier one.
     */
    private void setItem(int fakeId, int ridLabel, int ridSubtext, Intent intent, int ridImage){
        mLabelList.add(getResources().getText(ridLabel).toString());
        mIntentList.add(intent);
        mImageIdList.add(ridImage);
        
        // Remember the list position of the item matching the current intent URI
        if ((mIntentUriString!=null)&&(mIntentUriString.equals(intent.toUri(0)))){
            mPos = (mIntentList.size()-1);
        }
    }
    
    /**
     * Adapter over the three arrays. getCount uses the intent array, so the label and image arrays
     * must be at least as long.
     */
    private class IntentListAdapter extends BaseAdapter
    {
        private Context mContext;
        private Intent[] mIntent;
        private String[] mLabel;
        private Integer[] mImageId;
        /**
         * -1 matches no position, so no card is highlighted until setSelection is called.
         */
        private int mSelection = -1;

        public IntentListAdapter(Context context){
            this(context, null, null, null);
        }
        
        public IntentListAdapter(Context context, Intent[] data, String[] label, Integer[] iid){
            mContext = context;
            mIntent = data;
            mLabel = label;
            mImageId = iid;
        }
        
        public void setIntent(Intent[] data){
            mIntent = data;
        }
        
        public void setLabel(String[] label){
            mLabel = label;
        }
        
        public void setImageId(Integer[] iid){
            mImageId = iid;
        }
        
        public void setSelection(int pos){
            mSelection = pos;
        }
        
        @Override
        public int getCount()
        {
            // Before setIntent is called, the adapter reports no rows.
            return (mIntent!=null)?mIntent.length:0;
        }

        @Override
        public Object getItem(int pos)
        {
            return (mIntent!=null)?mIntent[pos]:null;
        }

        @Override
        public long getItemId(int pos)
        {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            // A fresh card is inflated on every call and the recycled view is ignored, so nothing
            // carries over from another row, such as an earlier click listener.
            ViewGroup rootView = (ViewGroup) mFactory.inflate(
                    R.layout.v2_overlay_card, parent, false);
            
            TextView textName = (TextView) rootView.findViewById(R.id.textName);
            ImageButton imageButton = (ImageButton) rootView.findViewById(R.id.btAction);

            textName.setText(mLabel[pos]);
            imageButton.setImageResource(mImageId[pos]);
            // The intent is stored on the label view, so only the text responds to taps, and the
            // click listener reads the intent back from it.
            textName.setTag(mIntent[pos]);
            
            // Set text color and highlight for selected item
            if (pos==mSelection){
                // The current screen's card gets the main text color and background but no
                // listener, so tapping it does nothing.
                textName.setTextColor(getResources().getColor(R.color.text_main));
                textName.setBackgroundResource(R.drawable.v2_ic_bg_main);
            }
            else{
                textName.setOnClickListener(mOnClickListener);
            }
            
            return rootView;
        }
    }
}
