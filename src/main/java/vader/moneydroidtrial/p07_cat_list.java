/*
 * Lists every category as a themed card, with a header showing how many categories there are and a
 * footer, or an empty view, that opens the category editor to add one. Each card can open that
 * editor for its row, or move the category up or down by swapping its "c_priority" with the
 * neighbouring row. The theme id from default shared preferences picks the g1 layouts when it is 1
 * and the v2 layouts otherwise. onResume opens the database and rebuilds the list, and onPause
 * closes both cursor and database, so queries and clicks only work between those calls. mHitId and
 * mHitPos remember the last touched category so a rebuilt list scrolls back to it.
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
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class p07_cat_list extends Activity {
	private Cursor mCursor;
	private ListView mList;
	private CategoryListAdapter mAdapter;
	private LayoutInflater mFactory;
	private ViewGroup mFooter;
	private TextView mTextHeaderName, mTextHeaderAmount, mTextHeaderCCY;
	private MoneyDroidDB mDB;
	private int mThemeId;
	private SharedPreferences mSP;
	/**
	 * Id of the last category touched, edited or saved; -1 means none is known yet.
	 */
	private long mHitId = -1;
	/**
	 * mHitPos is the list position of mHitId, -1 until one is found; mHitViewFromTop is the pixel
	 * offset passed to setSelectionFromTop and is only ever set to 0 here.
	 */
	private int mHitPos = -1, mHitViewFromTop = 0;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	mSP = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
    	// The theme is stored as a string and parsed here, so a non-numeric value makes parseInt
    	// throw.
    	String textThemeId = mSP.getString(Preferences.THEME_ID, "1");
    	mThemeId = Integer.parseInt(textThemeId);
    	switch (mThemeId) {
    	case 1:
    		setContentView(R.layout.g1_p07_cat_list);
    		break;
    	default:
    		setContentView(R.layout.v2_p07_cat_list);
    		break;
    	}
    	
    	mFactory = LayoutInflater.from(this);
    	mDB = new MoneyDroidDB(this);
    	
       	// Set the display layout
		int color = getResources().getColor(R.color.text_main);
    	ImageView imageHBar;
    	
		// The header views are looked up once and filled in by updateLayout on every resume.
		ViewGroup layoutRoot = (ViewGroup) findViewById(R.id.header);
		mTextHeaderName = (TextView) layoutRoot.findViewById(R.id.textName);
		mTextHeaderAmount = (TextView) layoutRoot.findViewById(R.id.textAmount);
		mTextHeaderCCY = (TextView) layoutRoot.findViewById(R.id.textCCY);
		
		imageHBar = (ImageView) layoutRoot.findViewById(R.id.imageHBar);
		// A multiply of all ones keeps the bar's own colours and then adds color as a tint.
		imageHBar.setColorFilter(new LightingColorFilter(0xffffffff, color));		

		// The adapter starts without a cursor; updateLayout attaches a fresh one each time the
		// activity resumes.
		mAdapter = new CategoryListAdapter(this, null);

		mList = (ListView) findViewById(android.R.id.list);
		mList.setVerticalScrollBarEnabled(true);
		setEmptyView();
		
		initListener();

		super.onCreate(savedInstanceState);
    }

	@Override
	protected void onPause() {
		// The cursor is closed and nulled because the database closes next, and updateLayout
		// queries a new cursor on resume.
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		if (mDB != null) {
			try {
				mDB.close();
			} catch (Exception e) { }		
		}
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// The database is reopened here because onPause closed it, and updateLayout queries it
		// right after.
		mDB.open();
		updateLayout();
		super.onResume();
	}

	private void updateLayout() {
		// Scans the rows for the one whose "c_id" equals mHitId and records its position; for
		// example, a match in the third row sets mHitPos to 2. With no match, mHitPos keeps its
		// previous value.
		mCursor = mDB.selectCatForList();		
		if (mCursor != null) {
			mCursor.moveToFirst();
			for (int i=0; i < mCursor.getCount(); i++){
				long id = mCursor.getLong(mCursor.getColumnIndex("c_id"));
				if (id == mHitId) {
					mHitPos = mCursor.getPosition();
					break;
				}
				else
					mCursor.moveToNext();
			}
			// set cursor position back to first one
			mCursor.moveToFirst();
		}
		// The footer is rebuilt and the adapter set after the cursor is attached, so the list
		// shows the new rows with one add item at the end.
		mAdapter.changeCursor(mCursor);
		resetFooter();
		mList.setAdapter(mAdapter);
		// With no known position, the first row is selected and its id becomes mHitId, so later
		// reloads scroll back to it.
		if (mHitPos < 0) {
			// display the first item when no hit position is known
			mHitViewFromTop = 0;
			mHitPos = 0;
			mHitId = mAdapter.getItemId(mHitPos);
			mList.setSelectionFromTop(mHitPos, mHitViewFromTop);
		}
		else
			mList.setSelectionFromTop(mHitPos, mHitViewFromTop);

		mTextHeaderName.setText(R.string.cat_list_title_all_cat);
		// The adapter's count is the number of category rows and does not include the footer.
		mTextHeaderAmount.setText(String.valueOf(mAdapter.getCount()));
		mTextHeaderCCY.setText(R.string.cat_list_sub_cat_count);
	}
	
	private void setEmptyView() {
		ViewGroup emptyView = (ViewGroup) findViewById(android.R.id.empty);
		TextView textAdd = (TextView) emptyView.findViewById(R.id.tvText);
		TextView subTextAdd = (TextView) emptyView.findViewById(R.id.tvSubText);

		// The empty view opens the editor just as the footer does, so a category can be added
		// while the list is empty.
		emptyView.setOnClickListener(mAddOnClickListener);					
		
		textAdd.setText(R.string.list_text_empty);
		subTextAdd.setText(R.string.cat_list_sub_add);

		mList.setEmptyView(emptyView);
	}
	
	/**
	 * Any earlier footer is removed first; otherwise each resume would add one more add item.
	 */
	private void resetFooter() {
		// Set footer view with the "add category" item
		if (mFooter != null)
    		mList.removeFooterView(mFooter);

		switch (mThemeId) {
    	case 1:
			mFooter = (ViewGroup) mFactory.inflate(R.layout.g1_item_add, null);
    		break;
    	default:
    		mFooter = (ViewGroup) mFactory.inflate(R.layout.v2_item_add, null);
    		break;
    	}

		TextView textAdd = (TextView) mFooter.findViewById(R.id.tvText);
		TextView subTextAdd = (TextView) mFooter.findViewById(R.id.tvSubText);

		mFooter.setOnClickListener(mAddOnClickListener);					
		
		textAdd.setText(R.string.cat_list_text_add);
		subTextAdd.setText(R.string.cat_list_sub_add);

		mList.addFooterView(mFooter);
	}

	private View.OnClickListener mAddOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Add a new category - open a new activity to edit the category info
			Intent iEditor = new Intent(view.getContext(), p08_cat_editor.class);
			// Request code 0 marks an add; onActivityResult reads the new category's id from the
			// result.
			startActivityForResult(iEditor, 0);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from the add footer or empty view and 1 from a row edit; both
		// return the saved category's "cat_id".
		if (resultCode == Activity.RESULT_OK && 
				(requestCode == 0 ||
				 requestCode == 1) ) {
        	
        	if (data != null) {
        		Bundle extras = data.getExtras();
        		if (extras != null) {
        			// onActivityResult runs before onResume, so the id set here is what
        			// updateLayout searches for when the list is rebuilt, scrolling to the saved
        			// category.
        			mHitId = extras.getLong("cat_id", -1);
        			mAdapter.notifyDataSetChanged();
        		}
        	}
        }    
		super.onActivityResult(requestCode, resultCode, data);
	}

    private void initListener() {

	}

    @Override
	public boolean onPrepareOptionsMenu (Menu menu){
		
		// Each time the menu is prepared, an overlay menu activity is started with this activity's
		// intent as a URI, and then the default menu handling continues.
		Intent i = new Intent(this, p19_overlay_menu.class);
		i.putExtra("INTENT_URI", this.getIntent().toUri(0));
		this.startActivity(i);
		
		return super.onPrepareOptionsMenu(menu);
	}

        
	/**
	 * Binds category rows from the cursor to theme-specific card views and stores each row's
	 * cursor position on its clickable views for the click listeners.
	 */
	private class CategoryListAdapter extends CursorAdapter {

		private Context mContext;

		public CategoryListAdapter(Context context, Cursor c) {
			this(context, c, true);
		}

		public CategoryListAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			
			mContext = context;
		}

		/**
		 * Cards are inflated without attaching to the parent; the ListView adds them itself.
		 */
		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {
	    	View ret;
	    	switch (mThemeId) {
	    	case 1:
		    	ret = mFactory.inflate(R.layout.g1_account_card, parent, false);
		    	break;
	    	default:
		    	ret = mFactory.inflate(R.layout.v2_account_card, parent, false);
		    	break;
		    	}

			return ret;
		}

        @Override
    	public void bindView(View view, Context context, Cursor c) {
        	long id = c.getLong(c.getColumnIndexOrThrow("c_id"));
        	String name = c.getString(c.getColumnIndexOrThrow("c_name"));
        	int color = c.getInt(c.getColumnIndexOrThrow("c_color"));
    
        	// Runs a count of the category's transactions for every bound row, filtering on
        	// "cat_id=<id>".
        	int count = mDB.getFastCount("cat_id="+id);

        	ViewGroup bgCard;
        	TextView textName, textAmount, textCCY;
        	ImageButton buttonAct, buttonUp, buttonDown;
        	ImageView imageHBar;
    		
    		bgCard = (ViewGroup) view.findViewById(R.id.bgCard);
    		textName = (TextView) view.findViewById(R.id.textName);
    		textAmount = (TextView) view.findViewById(R.id.textAmount);
    		textCCY = (TextView) view.findViewById(R.id.textCCY);
    		buttonAct = (ImageButton) view.findViewById(R.id.btAction);
    		buttonUp = (ImageButton) view.findViewById(R.id.btUp);
    		buttonDown = (ImageButton) view.findViewById(R.id.btDown);
    		imageHBar = (ImageView) view.findViewById(R.id.imageHBar);

    		// The stored colour goes through colorModifier before it tints the card's bar.
    		color = MoneyDroidUtil.colorModifier(color);					
    		imageHBar.setColorFilter(new LightingColorFilter(0xffffffff, color));		
    		
			textName.setText(name);
			textCCY.setText(R.string.cat_list_item_tran_count);
			textAmount.setText(String.valueOf(count));

			// The cursor position is the list position because the list has no header views, so
			// the listeners can pass it straight to getItem or getItemIdAtPosition.
			buttonAct.setTag(new Integer(c.getPosition()));
			buttonAct.setOnClickListener(mCardEditOnClickListener);
			
			bgCard.setTag(new Integer(c.getPosition()));
			bgCard.setOnClickListener(mCardEditOnClickListener);
		
			buttonUp.setTag(new Integer(c.getPosition()));
			buttonUp.setOnClickListener(mCardUpOnClickListener);
			
			buttonDown.setTag(new Integer(c.getPosition()));
			buttonDown.setOnClickListener(mCardDownOnClickListener);
		}

		// Swap the priority of the clicked category with the one above it
		private View.OnClickListener mCardUpOnClickListener = new View.OnClickListener() {
			// Row 0 has nothing above it, so a tap on its up button does nothing.
			public void onClick(View view) {
				mHitPos = (Integer) view.getTag();				
				if (mHitPos > 0) {
					mHitId = mAdapter.getItemId(mHitPos);
					// Reads the clicked row's and the upper row's priorities from the adapter's
					// cursor; for example, priorities 20 above and 30 clicked end as 30 above and
					// 20 clicked.
					Cursor tCur = (Cursor) mAdapter.getItem(mHitPos);
					int hitCatPriority = tCur.getInt(tCur.getColumnIndexOrThrow("c_priority"));
					long switchId = mAdapter.getItemId(mHitPos-1);
					tCur = (Cursor) mAdapter.getItem(mHitPos-1);
					int switchCatPriority = tCur.getInt(tCur.getColumnIndexOrThrow("c_priority"));
	
					ContentValues vArgs = new ContentValues();
					vArgs.put("c_priority", hitCatPriority);
					// Both priorities are read before either update, so the swap does not depend
					// on the order of the two writes.
					mDB.update("categories", switchId, vArgs);
	
					vArgs = new ContentValues();
					vArgs.put("c_priority", switchCatPriority);
					mDB.update("categories", mHitId, vArgs);
	
					// The cursor is requeried so the cards show the swapped priorities, and mHitId
					// keeps the moved category for the next reload.
					mCursor.requery();
					mAdapter.changeCursor(mCursor);
					mAdapter.notifyDataSetChanged();
				} 				
			}			
		};

		// Swap the priority of the clicked category with the one below it
		private View.OnClickListener mCardDownOnClickListener = new View.OnClickListener() {
			public void onClick(View view) {
				mHitPos = (Integer) view.getTag();				
				// The last category row has nothing below it; getCount leaves out the footer, so
				// the add item is never swapped.
				if (mHitPos < (mAdapter.getCount()-1)) {
					mHitId = mAdapter.getItemId(mHitPos);
					Cursor tCur = (Cursor) mAdapter.getItem(mHitPos);
					int hitCatPriority = tCur.getInt(tCur.getColumnIndexOrThrow("c_priority"));
					long switchId = mAdapter.getItemId(mHitPos+1);
					tCur = (Cursor) mAdapter.getItem(mHitPos+1);
					int switchCatPriority = tCur.getInt(tCur.getColumnIndexOrThrow("c_priority"));
	
					ContentValues vArgs = new ContentValues();
					vArgs.put("c_priority", hitCatPriority);
					mDB.update("categories", switchId, vArgs);
	
					vArgs = new ContentValues();
					vArgs.put("c_priority", switchCatPriority);
					mDB.update("categories", mHitId, vArgs);
	
					mCursor.requery();
					mAdapter.changeCursor(mCursor);
					mAdapter.notifyDataSetChanged();
				}
				
			}			
		};
		
		private View.OnClickListener mCardEditOnClickListener = new View.OnClickListener() {
			public void onClick(View view) {
				mHitPos = (Integer) view.getTag();
				// The id is sent to the editor under "cat_id" with request code 1, and the
				// editor's result comes back to onActivityResult under the same key.
				mHitId = mList.getItemIdAtPosition(mHitPos);
				Intent iEditor = new Intent(CategoryListAdapter.this.mContext, p08_cat_editor.class);
				iEditor.putExtra("cat_id", mHitId);
				startActivityForResult(iEditor, 1);
			}			
		};
		
    }   
    

}
