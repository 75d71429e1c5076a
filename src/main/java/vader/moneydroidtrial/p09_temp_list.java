/*
 * Shows the saved transaction templates as a themed list of cards backed by a database cursor,
 * with a header showing the count and an add footer or empty view. Those add views and each card
 * open the template editor, and the up and down buttons reorder cards by swapping their
 * tt_priority values. The database and cursor are opened in onResume and closed in onPause, so
 * updateLayout runs only while they are open. mHitId and mHitPos remember the last touched row
 * across these cycles so the list can scroll back to it.
 */
package vader.moneydroidtrial;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class p09_temp_list extends Activity {
	
	private SharedPreferences mSP;
	private int mThemeId;
    private LayoutInflater mFactory;
    private MoneyDroidDB mDB;
    private ListView mList;
    private ViewGroup mFooter;
    private Cursor mCursor;
	private TemplateListAdapter mAdapter;
	private TextView mTextHeaderName;
	private TextView mTextHeaderAmount;
	private TextView mTextHeaderCCY;
	/**
	 * Id of the last touched or edited template; -1 means none yet, and editor results without an
	 * id also leave -1.
	 */
	private long mHitId = -1;
	/**
	 * Adapter position of the hit row; a negative value tells updateLayout to fall back to the
	 * first row.
	 */
	private int mHitPos = -1;
	/**
	 * Pixel offset passed to setSelectionFromTop; it is only ever set back to 0 here.
	 */
	private int mHitViewFromTop = 0;
	/**
	 * Shared by the footer and the empty view; request code 0 marks the result as coming from an
	 * add.
	 */
	private OnClickListener mAddOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent iEditor = new Intent(v.getContext(), p10_temp_editor.class);
			startActivityForResult(iEditor, 0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mSP = PreferenceManager.getDefaultSharedPreferences( getBaseContext() );
		// The theme preference is stored as a string, so parseInt throws if it holds anything
		// non-numeric; any number other than 1 or 2 gets the v2 layouts.
		String textThemeId = mSP.getString( Preferences.THEME_ID, "1" );
		mThemeId = Integer.parseInt(textThemeId);
		switch(mThemeId) {
		case 1:
			setContentView(R.layout.g1_p09_temp_list);
			break;
		case 2:
			setContentView(R.layout.v2_p09_temp_list);
			break;
		default:
			setContentView(R.layout.v2_p09_temp_list);
			break;
		}
		
		mFactory = LayoutInflater.from(this);
        mDB = new MoneyDroidDB(this);
        
        int color = getResources().getColor( R.color.text_main);
        
        ViewGroup layoutRoot = (ViewGroup)findViewById(R.id.header);
        mTextHeaderName = (TextView)layoutRoot.findViewById(R.id.textName);	
        mTextHeaderAmount = (TextView)layoutRoot.findViewById(R.id.textAmount);	
        mTextHeaderCCY = (TextView)layoutRoot.findViewById(R.id.textCCY);
        ImageView imageHBar = (ImageView)layoutRoot.findViewById(R.id.imageHBar);
        // With a white multiplier the bar keeps its own pixels and the text_main color is added
        // per channel, clamped at full intensity.
        imageHBar.setColorFilter( new LightingColorFilter(0xFFFFFFFF, color));
		
		// The adapter starts without a cursor; updateLayout supplies one on every resume.
		mAdapter = new TemplateListAdapter(this, null);
        mList = (ListView)findViewById(android.R.id.list);
        mList.setVerticalScrollBarEnabled(true);
        setEmptyView();    
        
		initListener();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onPause() {
		// The cursor is closed on each pause and rebuilt by updateLayout, so it never outlives the
		// open database connection.
		if(mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		if(mDB != null) {
			try {
				mDB.close();
			} catch(Exception e) {}
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Must open the database before updateLayout queries it.
		mDB.open();
		updateLayout();
		super.onResume();
	}
	
	private void updateLayout() {
		// Scans the fresh cursor for the row whose tt_id equals mHitId; if none matches, mHitPos
		// keeps its previous value.
		mCursor = mDB.selectTempForList();
		if(mCursor != null) {
			mCursor.moveToFirst();
			
			for(int i=0; i<mCursor.getCount(); i++) {
				long id  = mCursor.getLong(mCursor.getColumnIndex("tt_id"));
				if(id == mHitId) {
					mHitPos = mCursor.getPosition();
					break;
				}
				mCursor.moveToNext();
			}
			// Rewinds so the adapter starts from the first row after the scan moved the cursor.
			mCursor.moveToFirst();
		}
		
		mAdapter.changeCursor(mCursor);

		// The footer is attached before setAdapter, which older ListView versions require for
		// footer views.
		resetFooter();
		mList.setAdapter(mAdapter);
		// With no remembered row, the first row becomes the hit and its id is stored for the next
		// resume.
		if(mHitPos < 0) {
			mHitViewFromTop = 0;
			mHitPos = 0;
			mHitId = mAdapter.getItemId(mHitPos);
			mList.setSelectionFromTop(mHitPos, mHitViewFromTop);
		} else {
			mList.setSelectionFromTop(mHitPos, mHitViewFromTop);
		}
		
		mTextHeaderName.setText(R.string.temp_list_title_all_temp);
		// The header's amount field is reused to show how many templates exist.
		mTextHeaderAmount.setText(String.valueOf(mAdapter.getCount()));
		mTextHeaderCCY.setText(R.string.temp_list_sub_temp_count);
	}
	
	private void setEmptyView() {	
	    ViewGroup emptyView = (ViewGroup)findViewById(android.R.id.empty);
        TextView textAdd = (TextView)emptyView.findViewById(R.id.tvText);
        TextView subTextAdd = (TextView)emptyView.findViewById(R.id.tvSubText);
        // Tapping the empty placeholder starts an add, just like the footer.
        emptyView.setOnClickListener(mAddOnClickListener);
        textAdd.setText(R.string.list_text_empty);
        subTextAdd.setText(R.string.temp_list_sub_add);

        mList.setEmptyView(emptyView);
	}
	

	
	private void resetFooter() {	
		   	    
        // remove previous footer view
        if(mFooter != null) {
        	// Removing the old footer first keeps exactly one footer, since this runs on every
        	// resume.
        	mList.removeFooterView(mFooter);
        }
        
        // add new footer view
		switch(mThemeId) {
		case 1:
			mFooter = (ViewGroup) mFactory.inflate(R.layout.g1_item_add, null);
			break;
		case 2:
			mFooter = (ViewGroup) mFactory.inflate(R.layout.v2_item_add, null);
			break;
		default:
			mFooter = (ViewGroup) mFactory.inflate(R.layout.v2_item_add, null);
			break;
		}
		
        TextView textAdd = (TextView)mFooter.findViewById(R.id.tvText);
        TextView subTextAdd = (TextView)mFooter.findViewById(R.id.tvSubText);
        mFooter.setOnClickListener(mAddOnClickListener);
        textAdd.setText(R.string.temp_list_text_add);
        subTextAdd.setText(R.string.temp_list_sub_add);
        mList.addFooterView(mFooter);
	}
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request code 0 comes from the add buttons and 1 from card edits. The "tt_id" the editor
    	// returns becomes the hit row, and updateLayout scrolls to it in onResume, which runs
    	// after this method.
    	if(resultCode == Activity.RESULT_OK && (requestCode == 0 || requestCode == 1) && data != null) {
			Bundle extras = data.getExtras();
			if(extras != null) {
				// Missing ids fall back to -1, which clears the remembered row.
				mHitId = extras.getLong("tt_id", -1);
				mAdapter.notifyDataSetChanged();
			}
		}
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Built through the two-argument constructor, so autoRequery is on; the layout of each card
	 * follows mThemeId like the activity layout.
	 */
	private class TemplateListAdapter extends CursorAdapter {
		private Context mContext;
		public TemplateListAdapter(Context context, Cursor c) {
			this(context, c, true);
		}

		public TemplateListAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			mContext = context;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View ret = null;
			switch(mThemeId) {
			case 1:
				ret = mFactory.inflate(R.layout.g1_temp_card, parent, false);
				break;
			case 2:
				ret = mFactory.inflate(R.layout.v2_temp_card, parent, false);
				break;
			default:
				ret = mFactory.inflate(R.layout.v2_temp_card, parent, false);
				break;
			}
			return ret;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// getColumnIndexOrThrow throws IllegalArgumentException if the list query lacks any of
			// these columns.
			String label = cursor.getString(cursor.getColumnIndexOrThrow("tt_label"));
			long aid = cursor.getLong(cursor.getColumnIndexOrThrow("tt_acct_id"));
			long cid = cursor.getLong(cursor.getColumnIndexOrThrow("tt_cat_id"));
			String name = cursor.getString(cursor.getColumnIndexOrThrow("tt_name"));
			long amount = cursor.getLong(cursor.getColumnIndexOrThrow("tt_amount"));
			int sign = cursor.getInt(cursor.getColumnIndexOrThrow("tt_sign"));
			String comment = cursor.getString(cursor.getColumnIndexOrThrow("tt_comment"));

			ViewGroup bgCard = (ViewGroup) view.findViewById(R.id.bgCard);
			
			TextView textName = (TextView) view.findViewById(R.id.textName);
			TextView textDetail = (TextView) view.findViewById(R.id.textDetail);
			ImageButton buttonAct = (ImageButton) view.findViewById(R.id.btAction);
			ImageButton buttonUp = (ImageButton) view.findViewById(R.id.btUp);
			ImageButton buttonDown = (ImageButton) view.findViewById(R.id.btDown);
			ImageView imageHBar = (ImageView) view.findViewById(R.id.imageHBar);
			// A recycled card may carry another template's category tint.
			imageHBar.clearColorFilter();

			textName.setText(label);

			// Joins the present parts with " | ", adding a separator only once subText is
			// non-empty. For account "Cash", category "Food", null name, sign -1, amount 1250 and
			// null comment, the text is "Cash | Food | - | " followed by getNumText(12.5).
			String separator = " | ";
			String subText = "";

			Cursor c2;
			// Negative account or category ids mean none is set and skip the lookup.
			if (aid > -1) {
				c2 = mDB.select("accounts", aid);
				if (c2 != null && c2.getCount() > 0) {
					subText += (subText.length() > 0 ? separator : "");
					subText += c2.getString(c2.getColumnIndexOrThrow("a_name"));
				}
				if (c2 != null)
					c2.close();
			}
			if (cid > -1) {
				c2 = mDB.select("categories", cid);
				if (c2 != null && c2.getCount() > 0) {
					subText += (subText.length() > 0 ? separator : "");
					subText += c2.getString(c2.getColumnIndexOrThrow("c_name"));
					// The category color is passed through colorModifier before tinting the bar,
					// using the same additive filter as the header.
					int color = c2.getInt(c2.getColumnIndexOrThrow("c_color"));
					color = MoneyDroidUtil.colorModifier(color);
					imageHBar.setColorFilter(new LightingColorFilter(0xFFFFFFFF, color));
				}
				if (c2 != null)
					c2.close();
			}
			if (name != null) {
				subText += (subText.length() > 0 ? separator : "");
				subText += name;
			}
			
			// Only 1 and -1 add a sign; any other value adds nothing.
			if(sign == 1) {
				subText += (subText.length() > 0 ? separator : "");
				subText += "+";
			}
			if(sign == -1) {
				subText += (subText.length() > 0 ? separator : "");
				subText += "-";
			}
			
			// Amounts are stored in hundredths and divided by 100 for display; negative values are
			// treated as absent.
			if (amount > -1) {
				subText += (subText.length() > 0 ? separator : "");
				subText += MoneyDroidUtil.getNumText((double)amount/100);
			}
			if (comment != null) {
				subText += (subText.length() > 0 ? separator : "");
				subText += comment;
			}
			textDetail.setText(subText);
			
			// Views are recycled, so each bind re-tags the buttons with the current cursor
			// position that the click listeners read back.
			buttonAct.setTag(new Integer(cursor.getPosition()));
			buttonAct.setOnClickListener(mCardEditOnClickListener);
			bgCard.setTag(new Integer(cursor.getPosition()));
			bgCard.setOnClickListener(mCardEditOnClickListener);
			buttonUp.setTag(new Integer(cursor.getPosition()));
			buttonUp.setOnClickListener(mCardUpOnClickListener);
			buttonDown.setTag(new Integer(cursor.getPosition()));
			buttonDown.setOnClickListener(mCardDownOnClickListener);
		}

		private OnClickListener mCardUpOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first row cannot move up, so position 0 does nothing beyond recording it as
				// the hit.
				mHitPos = (Integer)v.getTag();
				if(mHitPos > 0) {
					mHitId = mAdapter.getItemId(mHitPos);
					// getItem moves the shared cursor to that row, so each priority must be read
					// before the next getItem call.
					Cursor c = (Cursor)mAdapter.getItem(mHitPos);
					int hitPriority = c.getInt(c.getColumnIndexOrThrow("tt_priority"));
					
					long switchId = mAdapter.getItemId(mHitPos-1);
					c = (Cursor)mAdapter.getItem(mHitPos-1);
					int switchPriority = c.getInt(c.getColumnIndexOrThrow("tt_priority"));
					
					// swap priorities with the item above
					ContentValues args = new ContentValues();
					// Exchanges the two rows' tt_priority values; with priorities 7 at the hit row
					// and 5 above it, the row above gets 7 and the hit row gets 5.
					args.put("tt_priority", hitPriority);
					mDB.update("transaction_templates", switchId, args);
					args = new ContentValues();
					args.put("tt_priority", switchPriority);
					mDB.update("transaction_templates", mHitId, args);

					// Requerying the same cursor reloads the swapped order, and mHitId keeps
					// pointing at the moved template for the next updateLayout.
					mCursor.requery();
					mAdapter.changeCursor(mCursor);
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		private OnClickListener mCardDownOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHitPos = (Integer)v.getTag();
				// The last card cannot move down; the rest mirrors the up handler with the row
				// below.
				if(mHitPos < mAdapter.getCount()-1) {
					mHitId = mAdapter.getItemId(mHitPos);
					Cursor c = (Cursor)mAdapter.getItem(mHitPos);
					int hitPriority = c.getInt(c.getColumnIndexOrThrow("tt_priority"));
					
					long switchId = mAdapter.getItemId(mHitPos+1);
					c = (Cursor)mAdapter.getItem(mHitPos+1);
					int switchPriority = c.getInt(c.getColumnIndexOrThrow("tt_priority"));
					
					// swap priorities with the item below
					ContentValues args = new ContentValues();
					args.put("tt_priority", hitPriority);
					mDB.update("transaction_templates", switchId, args);
					args = new ContentValues();
					args.put("tt_priority", switchPriority);
					mDB.update("transaction_templates", mHitId, args);

					mCursor.requery();
					mAdapter.changeCursor(mCursor);
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		private OnClickListener mCardEditOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHitPos = (Integer)v.getTag();
				// The footer comes after all cards, so a card's adapter position is also its list
				// position here.
				mHitId = mList.getItemIdAtPosition(mHitPos);
				
				Intent intent = new Intent(mContext, p10_temp_editor.class);
				intent.putExtra("tt_id", mHitId);
				// Request code 1 lets onActivityResult treat the editor's returned tt_id as the
				// new hit row.
				startActivityForResult(intent, 1);
			}
		};
	}
	
	private void initListener() {}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Preparing the options menu instead launches an overlay menu activity, passing this
		// activity's intent as a URI string.
		Intent i = new Intent(this, p19_overlay_menu.class);
		i.putExtra("INTENT_URI", getIntent().toUri(0));
		startActivity(i);
		return super.onPrepareOptionsMenu(menu);
	}
	
}
