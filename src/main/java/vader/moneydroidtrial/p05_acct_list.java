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

import vader.moneydroid.FilterMachine2;

/**
 * Lists accounts as cards, with a header total under the current filter. The up and down buttons
 * reorder accounts by swapping their a_priority values.
 */
public class p05_acct_list extends Activity {
	// Private variables
	private SharedPreferences mSP;
	private MoneyDroidDB mDB;
	private int mThemeId;
	private Cursor mCursor;
	private TextView mTextHeaderName;
	private TextView mTextHeaderAmount;
	private TextView mTextHeaderCCY;
	private ListView mList;
	private LayoutInflater mFactory;
	private FilterMachine2 mFM2;
	private ViewGroup mFooter;
	private AccountListAdapter mAdapter;
	/**
	 * -1 means no account is remembered for focus.
	 */
	private long mHitId = -1;
	private int mHitPos = -1;
	private int mHitViewFromTop = 0;
	// Global private variables
	private String mFilterGlobal;
	private boolean mPrefIsSumInBaseCCY;
	private  String mBaseCCY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The theme id is stored as a string and defaults to "1". Value 1 selects the g1 layouts
		// and any other number selects v2. A non-numeric value makes parseInt throw.
		String textThemeId = mSP.getString(Preferences.THEME_ID, "1");
		mThemeId = Integer.parseInt(textThemeId);
		switch (mThemeId) {
		case 1:
			setContentView(R.layout.g1_p05_acct_list);
			break;
		case 2:
		default:
			setContentView(R.layout.v2_p05_acct_list);
			break;
		}
		
		// Create LayoutInflater
		mFactory = LayoutInflater.from(this);
		// Create or open database
		mDB = new MoneyDroidDB(this);
		// Get color of theme
		int color = this.getResources().getColor(R.color.text_main);
		
		// Initial header layout
		ViewGroup layoutRoot = (ViewGroup) this.findViewById(R.id.header);
		mTextHeaderName = (TextView) layoutRoot.findViewById(R.id.textName);
		mTextHeaderAmount = (TextView) layoutRoot.findViewById(R.id.textAmount);
		mTextHeaderCCY = (TextView) layoutRoot.findViewById(R.id.textCCY);
		ImageView imageHBar = (ImageView) layoutRoot.findViewById(R.id.imageHBar);
		// Multiplying by white leaves the image unchanged, then the theme color is added. A black
		// pixel becomes exactly that color.
		imageHBar.setColorFilter(new LightingColorFilter(0xFFFFFFFF, color));
		
		// Initial list
		mAdapter = new AccountListAdapter(this, null);
		mList = (ListView) this.findViewById(android.R.id.list);
		mList.setVerticalScrollBarEnabled(true);
		// Set empty view
		setEmptyView();
		
		// Create Control Groups
		mFM2 = (FilterMachine2) this.findViewById(R.id.fm);
		mFM2.setDB(mDB);
		// Set listener
		initListener();
		
		super.onCreate(savedInstanceState);
	} // End of onCreate

	/**
	 * The four filter codes are saved here so that onResume can restore them. The cursor and
	 * database are closed here and reopened in onResume.
	 */
	@Override
	protected void onPause() {
		// Save before stop
		mSP.edit()
			.putString(Preferences.FILTER_CCY_CODE, mFM2.getCCY())
			.putString(Preferences.FILTER_ACCT_CODE, mFM2.getAcct())
			.putString(Preferences.FILTER_CAT_CODE, mFM2.getCat())
			.putString(Preferences.FILTER_MARK_CODE, mFM2.getMark())
			.commit();
		// Close cursor and database
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		// Errors while closing are ignored so that onPause still reaches super.onPause.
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
		// Open database
		mDB.open();
		// Update preference
		mPrefIsSumInBaseCCY = mSP.getBoolean(Preferences.IS_SUM_IN_BASE_CCY, false);
		// Update FM2 preference
		mFM2.updatePref();
		// Get filter
		String[] ccy = FilterMachine2.decodeString(mSP.getString(Preferences.FILTER_CCY_CODE, null));
		Long[] acctId = FilterMachine2.decodeLong(mSP.getString(Preferences.FILTER_ACCT_CODE, null));
		Long[] catId = FilterMachine2.decodeLong(mSP.getString(Preferences.FILTER_CAT_CODE, null));
		Long[] markId = FilterMachine2.decodeLong(mSP.getString(Preferences.FILTER_MARK_CODE, null));
		mFM2.setData(ccy, acctId, catId, markId);
		// Update layout
		updateLayout();
		
		super.onResume();
	}

	/**
	 * Reopens the database if it is closed, requeries the accounts, restores the focused row, and
	 * refreshes the header total.
	 */
	private void updateLayout() {
		// Check if database is open
		if (!mDB.isOpen()) {
			// Open database
			mDB.open();
		}
		// Update variables
		mFilterGlobal = mFM2.getFilter();
		mBaseCCY = mDB.getBaseCCY();
		
		// Points cursor to database
		mCursor = mDB.selectAcctForList();
		// Shifts to the first line of the cursor, and search for mHitId
		if (mCursor != null) {
			mCursor.moveToFirst();
			long id;
			// Scans every row for mHitId so the list can scroll back to that account. mHitPos is
			// set only when a row matches.
			for (int i = 0; i < mCursor.getCount(); i++) {
				id = mCursor.getLong(mCursor.getColumnIndex("a_id"));
				if (id == mHitId) {
					mHitPos = mCursor.getPosition();
					break;
				} else {
					mCursor.moveToNext();
				}
			}
			// revert to first position
			mCursor.moveToFirst();
		}
		// Attachs mCursor to adapter
		mAdapter.changeCursor(mCursor);
		// Resets Footer
		resetFooter();
		// Attachs adapter to list
		mList.setAdapter(mAdapter);
		// Reset focus item
		if (mHitPos < 0) {
			// With no remembered position, the first row is selected and its id becomes the
			// remembered account.
			mHitViewFromTop = 0;
			mHitPos = 0;
			mHitId = mAdapter.getItemId(mHitPos);
			mList.setSelectionFromTop(mHitPos, mHitViewFromTop);
		} else {
			mList.setSelectionFromTop(mHitPos, mHitViewFromTop);
		}
		
		// Update headers
		boolean isOneCCY = mFM2.isFilterOneCCY() && !mPrefIsSumInBaseCCY;
		double amount;
		if (isOneCCY) {
			// Sums are stored in hundredths, so 12345 is shown as 123.45.
			amount = mDB.getSum(mFilterGlobal)/100.0;
		} else {
			amount = mDB.getSum(mFilterGlobal, mBaseCCY)/100.0;
		}
		mTextHeaderName.setText(R.string.acct_list_title_all_acct);
		MoneyDroidUtil.setNumText(this, mTextHeaderAmount, amount, mThemeId);
		mTextHeaderCCY.setText(isOneCCY ? mFM2.getCCYText(mBaseCCY) : mBaseCCY);
	}

	private void setEmptyView() {
		// Variables
		ViewGroup emptyView;
		TextView textAdd;
		TextView subTextAdd;
		
		// Instantiate data
		emptyView = (ViewGroup) this.findViewById(android.R.id.empty);
		textAdd = (TextView) emptyView.findViewById(R.id.tvText);
		subTextAdd = (TextView) emptyView.findViewById(R.id.tvSubText);
		// Set empty view listener
		emptyView.setOnClickListener(mAddOnClickListener);
		// Set text
		textAdd.setText(R.string.list_text_empty);
		subTextAdd.setText(R.string.acct_list_sub_add);
		
	    // Attach
		mList.setEmptyView(emptyView);
	}

	/**
	 * Called on every refresh. The old footer is removed first so the footers do not pile up. This
	 * runs before setAdapter, which older ListView versions require for footers.
	 */
	private void resetFooter() {
		// Variables
		TextView textAdd;
		TextView subTextAdd;
		
		// Remove footer view if instantiate
		if (mFooter != null) {
			mList.removeFooterView(mFooter);
		}
		
		// Instantiate data
		switch (mThemeId) {
		case 1:
			mFooter = (ViewGroup) mFactory.inflate(R.layout.g1_item_add, null);
			break;
		case 2:
		default:
			mFooter = (ViewGroup) mFactory.inflate(R.layout.v2_item_add, null);
			break;
		}
		textAdd = (TextView) mFooter.findViewById(R.id.tvText);
		subTextAdd = (TextView) mFooter.findViewById(R.id.tvSubText);
		// Set footer view listener
		mFooter.setOnClickListener(mAddOnClickListener);
		// Set text
		textAdd.setText(R.string.acct_list_text_add);
		subTextAdd.setText(R.string.acct_list_sub_add);
		
		mList.addFooterView(mFooter);
	}
	
	/**
	 * Request 0 comes from the add editor and request 1 from the edit editor. The returned
	 * "acct_id" becomes mHitId, or -1 when missing. onResume then runs updateLayout, which
	 * scrolls to that account.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Variables
		Bundle extras;
		
		// Called when new edit requests sent back.
		if (resultCode == RESULT_OK) {
			if ((requestCode == 0 || requestCode == 1) && data != null) {
				extras = data.getExtras();
				if (extras != null) {
					mHitId = extras.getLong("acct_id", -1);
					// Refresh listview
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Private methods
	private void initListener() {
		// set filter reset listener
		mFM2.setOnFilterResetListener(new FilterMachine2.OnFilterResetListener() {
			@Override
			public void OnFilterReset(FilterMachine2 fm) {
				updateLayout();
			}
		});
		// set filter change listener
		mFM2.setOnFilterChangedListener(new FilterMachine2.OnFilterChangedListener() {
			@Override
			public void OnFilterChanged(FilterMachine2 fm) {
				updateLayout();
			}
		});
	}
	
	// Overrides Listeners
	private OnClickListener mAddOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent iEditor;
			
			// New Account Editor
			iEditor = new Intent(v.getContext(), p06_acct_editor.class);
			startActivityForResult(iEditor, 0);
		}
	};
	
	// Adapters
	private class AccountListAdapter extends CursorAdapter {
		// Private variables
		private Context mContext;

		/**
		 * Auto-requery is enabled, so the adapter follows changes to its cursor's content.
		 */
		public AccountListAdapter(Context context, Cursor c) {
			this(context, c, true);
		}

		public AccountListAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			mContext = context;
		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {
			View ret;
			
			switch (mThemeId) {
			case 1:
				ret = mFactory.inflate(R.layout.g1_account_card, parent, false);
				break;
			case 2:
			default:
				ret = mFactory.inflate(R.layout.v2_account_card, parent, false);
				break;
			}
			
			return ret;
		}

		@Override
		public void bindView(View view, Context context, Cursor c) {
			// Variables
			long id;
			String name, ccy;
			int color;
			double amount;
			ViewGroup bgCard;
			TextView textName, textAmount, textCCY;
			ImageButton buttonAct, buttonUp, buttonDown;
			ImageView imageHBar;
			
			// Each card runs its own sum query. The global filter is appended after "acct_id=<id>
			// AND ", so it must be a complete SQL condition.
			id = c.getLong(c.getColumnIndexOrThrow("a_id"));
			name = c.getString(c.getColumnIndexOrThrow("a_name"));
			ccy = c.getString(c.getColumnIndexOrThrow("a_ccy"));
			color = c.getInt(c.getColumnIndexOrThrow("a_color"));
			// Get Acct amount
			amount = mDB.getSum("acct_id="+id+" AND "+mFilterGlobal)/100.0;
			// References
			bgCard = (ViewGroup) view.findViewById(R.id.bgCard);
			textName = (TextView) view.findViewById(R.id.textName);
			textAmount = (TextView) view.findViewById(R.id.textAmount);
			textCCY = (TextView) view.findViewById(R.id.textCCY);
			buttonAct = (ImageButton) view.findViewById(R.id.btAction);
			buttonUp = (ImageButton) view.findViewById(R.id.btUp);
			buttonDown = (ImageButton) view.findViewById(R.id.btDown);
			imageHBar = (ImageView) view.findViewById(R.id.imageHBar);
			
			// Modify Color
			color = MoneyDroidUtil.colorModifier(color);
			imageHBar.setColorFilter(new LightingColorFilter(0xFFFFFFFF, color));
			
			// Assign data
			textName.setText(name);
			textCCY.setText(ccy);
			MoneyDroidUtil.setNumText(context, textAmount, amount, mThemeId);

			// Assign listener
			buttonAct.setTag(new Integer(c.getPosition()));
			buttonAct.setOnClickListener(mCardEditOnClickListener);
			bgCard.setTag(new Integer(c.getPosition()));
			bgCard.setOnClickListener(mCardEditOnClickListener);
			buttonUp.setTag(new Integer(c.getPosition()));
			buttonUp.setOnClickListener(mCardUpOnClickListener);
			buttonDown.setTag(new Integer(c.getPosition()));
			buttonDown.setOnClickListener(mCardDownOnClickListener);
		} // End of bindView
		
		// Private variables
		private OnClickListener mCardUpOnClickListener = new OnClickListener() {
			// Swaps a_priority with the row above. For example, priorities 5 and 4 become 4 and 5.
			// Position 0 has no row above, so nothing changes.
			@Override
			public void onClick(View v) {
				// Variables
				Cursor c;
				int hitPriority, switchPriority;
				long switchId;
				ContentValues initialValues;
				
				// Get hit position
				mHitPos = (Integer) v.getTag();
				// Switch ids and priorities
				if (mHitPos > 0) {
					// Records hit id
					mHitId = mAdapter.getItemId(mHitPos);
					// Get hit priority
					c = (Cursor) mAdapter.getItem(mHitPos);
					// getItem repositions the adapter's shared cursor, so each priority is read
					// right after its getItem call and before the cursor moves again.
					hitPriority = c.getInt(c.getColumnIndexOrThrow("a_priority"));
					// Get switch id and priority
					switchId = mAdapter.getItemId(mHitPos-1);
					c = (Cursor) mAdapter.getItem(mHitPos-1);
					switchPriority = c.getInt(c.getColumnIndexOrThrow("a_priority"));
					// Switch: switch up priority
					initialValues = new ContentValues();
					initialValues.put("a_priority", hitPriority);
					mDB.update("accounts", switchId, initialValues);
					// Switch: switch hit priority
					initialValues = new ContentValues();
					initialValues.put("a_priority", switchPriority);
					mDB.update("accounts", mHitId, initialValues);
					// Requery
					mCursor.requery();
					// The cursor is requeried and reattached so the new order is shown. mHitId
					// still refers to the account that was moved.
					mAdapter.changeCursor(mCursor);
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		
		/**
		 * Swaps a_priority with the row below. The adapter count does not include the footer, so
		 * the last account has nothing to swap with.
		 */
		private OnClickListener mCardDownOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Variables
				Cursor c;
				int hitPriority, switchPriority;
				long switchId;
				ContentValues initialValues;
				
				// Get hit position
				mHitPos = (Integer) v.getTag();
				// Switch ids and priorities
				if (mHitPos < mAdapter.getCount()-1) {
					// Records hit id
					mHitId = mAdapter.getItemId(mHitPos);
					// Get hit priority
					c = (Cursor) mAdapter.getItem(mHitPos);
					hitPriority = c.getInt(c.getColumnIndexOrThrow("a_priority"));
					// Get switch id and priority
					switchId = mAdapter.getItemId(mHitPos+1);
					c = (Cursor) mAdapter.getItem(mHitPos+1);
					switchPriority = c.getInt(c.getColumnIndexOrThrow("a_priority"));
					// Switch: switch down priority
					initialValues = new ContentValues();
					initialValues.put("a_priority", hitPriority);
					mDB.update("accounts", switchId, initialValues);
					// Switch: switch hit priority
					initialValues = new ContentValues();
					initialValues.put("a_priority", switchPriority);
					mDB.update("accounts", mHitId, initialValues);
					// Requery
					mCursor.requery();
					mAdapter.changeCursor(mCursor);
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		
		/**
		 * mList positions match adapter positions here because the only extra view is a footer
		 * after the rows.
		 */
		private OnClickListener mCardEditOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Variables
				Intent intent;
				
				// Get hit position
				mHitPos = (Integer) v.getTag();
				// Hit position to id
				mHitId = mList.getItemIdAtPosition(mHitPos);
				
				// Editor
				intent = new Intent(mContext, p06_acct_editor.class);
				intent.putExtra("acct_id", mHitId);
				startActivityForResult(intent, 1);
			}
		};
	} // End of class AccountListAdapter
	
	// Menu
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is prepared, an overlay menu activity is started and given this
        // activity's intent as a URI.
        Intent i = new Intent(this, p19_overlay_menu.class);
        i.putExtra("INTENT_URI", getIntent().toUri(0));
        startActivity(i);
		return super.onPrepareOptionsMenu(menu);
	}
	
} // End of class p05_acct_list
