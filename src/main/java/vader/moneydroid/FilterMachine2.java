/*
 * A filter bar view holding four filter dimensions: currency, account, category and mark. It shows
 * a short label for each one and builds an SQL condition from them. Tapping a label opens a
 * multiple-selection dialog from DialogHelper2. The result goes through mDHListener2 to the
 * matching setter, which stores the selection, sets the label, rebuilds that dimension's clause
 * and then notifies the change listener. setDB must run before any label is tapped or setData is
 * called, because both use the helper or database it installs. The static encode and decode
 * helpers turn selections into "+"-joined strings and back.
 */
package vader.moneydroid;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import vader.moneydroidtrial.DialogHelper2;
import vader.moneydroidtrial.MoneyDroid;
import vader.moneydroidtrial.MoneyDroidDB;
import vader.moneydroidtrial.Preferences;
import vader.moneydroidtrial.R;

public class FilterMachine2 extends FrameLayout {

	/**
	 * FILTER_CONNECTOR joins encoded items, and FILTER_SPLITTER is the same "+" escaped for
	 * String.split, where a bare "+" would be read as a regex quantifier.
	 */
	private final static String FILTER_CONNECTOR = "+";
	private final static String FILTER_SPLITTER = "\\+";
	private Context mContext;
	private SharedPreferences mSP;
	private int mThemeId;

	private TextView mTextFilterCCY;
	private TextView mTextFilterAcct;
	private TextView mTextFilterCat;
	private TextView mTextFilterMark;
	private ImageButton mButtonActionFilter;
	private TextView mTextVBarCCY;
	private TextView mTextVBarAcct;
	private TextView mTextVBarMark;

	private OnFilterResetListener mOnFilterResetListener;
	private OnFilterChangedListener mOnFilterChangedListener;
	private OnResetClickListener mOnResetClickListener;

	private DialogHelper2 mDialogHelper2;
	private String mStringAllCCY;
	private String mStringAllAcct;
	private String mStringAllCat;
	private String mStringAllMark;
	private int mTextLength;
	private int mAbbType;
	private MoneyDroidDB mDB;

	/**
	 * The last selections passed to the setters, kept even when the dimension counts as "all";
	 * null means nothing was chosen.
	 */
	private String[] mCCY;
	private Long[] mAcctId;
	private Long[] mCatId;
	private Long[] mMarkId;

	/**
	 * Each mFilter field holds one SQL condition, and getFilter ANDs all four; "1" is always true,
	 * so that dimension narrows nothing.
	 */
	private String mFilterCCY = "1";
	private String mFilterAcct = "1";
	private String mFilterCat = "1";

	/**
	 * Starts as "1", but any reset or "all" mark selection turns it into "_ext<3", so mark is the
	 * only dimension whose "all" still filters.
	 */
	private String mFilterMark = "1";

	public FilterMachine2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FilterMachine2(Context context) {
		this(context, null);
	}

	/**
	 * Theme 1 inflates the g1 layout and any other theme id the v2 layout; a stored theme that is
	 * not numeric makes parseInt throw here.
	 */
	public FilterMachine2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mSP = PreferenceManager.getDefaultSharedPreferences(context);
		mThemeId = Integer.parseInt(mSP.getString(Preferences.THEME_ID, "1"));
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup layoutRoot;

		switch (mThemeId) {
		case 1:
			layoutRoot = (ViewGroup) inflater.inflate(R.layout.g1_fliter_machine, this, true);
			break;
		default:
			layoutRoot = (ViewGroup) inflater.inflate(R.layout.v2_fliter_machine, this, true);
			break;
		}

		mTextFilterCCY = (TextView) layoutRoot.findViewById(R.id.tvFilter1);
		mTextFilterAcct = (TextView) layoutRoot.findViewById(R.id.tvFilter2);
		mTextFilterCat = (TextView) layoutRoot.findViewById(R.id.tvFilter3);
		mTextFilterMark = (TextView) layoutRoot.findViewById(R.id.tvFilter4);
		mButtonActionFilter = (ImageButton) layoutRoot.findViewById(R.id.btAction);
		mTextVBarCCY = (TextView) layoutRoot.findViewById(R.id.tvVBar1);
		mTextVBarAcct = (TextView) layoutRoot.findViewById(R.id.tvVBar2);
		mTextVBarMark = (TextView) layoutRoot.findViewById(R.id.tvVBar3);
		mStringAllCCY = context.getResources().getText(R.string.filter_ccy_all).toString();
		mStringAllAcct = context.getResources().getText(R.string.filter_acct_all).toString();
		mStringAllCat = context.getResources().getText(R.string.filter_cat_all).toString();
		mStringAllMark = context.getResources().getText(R.string.filter_mark_all).toString();

		// updatePref touches the label views, so it must run after the findViewById calls above.
		updatePref();
		initListener();
	}

	public interface OnFilterResetListener {
		public void OnFilterReset(FilterMachine2 source);
	}

	public interface OnResetClickListener {
		public void OnResetClick();
	}

	public interface OnFilterChangedListener {
		public void OnFilterChanged(FilterMachine2 plate);
	}

	public void setOnFilterResetListener(OnFilterResetListener l) {
		mOnFilterResetListener = l;
	}

	public void setOnFilterChangedListener(OnFilterChangedListener l) {
		mOnFilterChangedListener = l;
	}

	public void setOnResetClickListener(OnResetClickListener l) {
		mOnResetClickListener = l;
	}

	/**
	 * Re-reads preferences; the length and abbreviation settings only show up on labels set after
	 * this call, not on ones already shown.
	 */
	public void updatePref() {
		updateVisibility();
		updateFilterText();
	}

	public void updateFilterText() {
		// An empty stored value falls back to 3, while a non-numeric one throws
		// NumberFormatException.
		String stringNum = mSP.getString(Preferences.FILTER_TEXT_LENGTH, "3");
		if (stringNum.length() > 0) {
			mTextLength = Integer.parseInt(stringNum);
		} else {
			mTextLength = 3;
		}
		mAbbType = Integer.parseInt(mSP.getString(Preferences.FILTER_TEXT_ABBREVIATION_TYPE, "1"));
	}

	/**
	 * Only currency, mark and the whole bar follow preferences; the account label changes only
	 * through setAcctTextVisibility.
	 */
	public void updateVisibility() {
		boolean isCCYVisible = mSP.getBoolean(Preferences.CCY_VISIBILITY, true);
		boolean isMarkVisible = mSP.getBoolean(Preferences.MARK_VISIBILITY, false);
		boolean isVisible = mSP.getBoolean(Preferences.FILTER_VISIBILITY, true);

		setCCYTextVisibility(isCCYVisible);
		setMarkTextVisibility(isMarkVisible);

		if (isVisible) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	public void setCCYTextVisibility(boolean isVisible) {
		if (isVisible) {
			mTextFilterCCY.setVisibility(View.VISIBLE);
			mTextVBarCCY.setVisibility(View.VISIBLE);
		} else {
			mTextFilterCCY.setVisibility(View.GONE);
			mTextVBarCCY.setVisibility(View.GONE);
		}
	}

	public void setAcctTextVisibility(boolean isVisible) {
		if (isVisible) {
			mTextFilterAcct.setVisibility(View.VISIBLE);
			mTextVBarAcct.setVisibility(View.VISIBLE);
		} else {
			mTextFilterAcct.setVisibility(View.GONE);
			mTextVBarAcct.setVisibility(View.GONE);
		}
	}

	public void setMarkTextVisibility(boolean isVisible) {
		if (isVisible) {
			mTextFilterMark.setVisibility(View.VISIBLE);
			mTextVBarMark.setVisibility(View.VISIBLE);
		} else {
			mTextFilterMark.setVisibility(View.GONE);
			mTextVBarMark.setVisibility(View.GONE);
		}
	}

	/**
	 * Calling this again replaces the dialog helper and re-attaches the shared result listener to
	 * the new one.
	 */
	public void setDB(MoneyDroidDB db) {
		mDB = db;
		mDialogHelper2 = new DialogHelper2(mContext, mDB);
		mDialogHelper2.setOnDialogResultListener(mDHListener2);
	}

	private void initListener() {
		mTextFilterCCY.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The currency dialog gets the current codes as its preselection with no ids,
				// while the other three get their current ids and no texts.
				Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_CCY, null, mCCY, DialogHelper2.DIALOG_MULTIPLE_SELECTION, true);
				d.show();
			}
		});

		mTextFilterAcct.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_ACCT, mAcctId, null, DialogHelper2.DIALOG_MULTIPLE_SELECTION, true);
				d.show();
			}
		});

		mTextFilterCat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_CAT, mCatId, null, DialogHelper2.DIALOG_MULTIPLE_SELECTION, true);
				d.show();
			}
		});
		mTextFilterMark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_MARK, mMarkId, null, DialogHelper2.DIALOG_MULTIPLE_SELECTION, true);
				d.show();
			}
		});

		mButtonActionFilter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A registered reset-click listener takes over completely, so resetToDefault runs
				// here only when none is set.
				if (mOnResetClickListener != null) {
					mOnResetClickListener.OnResetClick();
				} else {
					resetToDefault();
				}
			}
		});
	}

	private DialogHelper2.onDialogResultListener mDHListener2 = new DialogHelper2.onDialogResultListener() {

		@Override
		public void onDialogResult(Dialog dialog, int type, String[] text, Long[] id, boolean isFirst) {
			// dialog types: 0 currency, 1 account, 3 category, 6 mark
			switch (type) {
			case DialogHelper2.DIALOG_CCY:
				setCCY(text, isFirst);
				break;
			case DialogHelper2.DIALOG_ACCT:
				setAcct(id, text, isFirst);
				break;
			case DialogHelper2.DIALOG_CAT:
				setCat(id, text, isFirst);
				break;
			case DialogHelper2.DIALOG_MARK:
				setMark(id, text, isFirst);
				break;
			default:
				break;
			}
			notifyFilterChanged();
		}
	};

	/**
	 * With null ids, currency, account and category clauses become "1" and mark becomes "_ext<3";
	 * only the reset listener fires, not the change listener.
	 */
	public void resetToDefault() {
		setCCY(null, true);
		setAcct(null, null, true);
		setCat(null, null, true);
		setMark(null, null, true);
		notifyFilterReset();
	}

	public void notifyFilterReset() {
		if (mOnFilterResetListener != null) {
			mOnFilterResetListener.OnFilterReset(this);
		}
	}

	public void notifyFilterChanged() {
		if (mOnFilterChangedListener != null) {
			mOnFilterChangedListener.OnFilterChanged(this);
		}
	}

	/**
	 * Example: {"USD","EUR"} gives "USD+EUR"; a null or empty array, or a null first element,
	 * gives "".
	 */
	public static String encodeString(String[] array) {
		String ret = "";
		if (array == null || array.length <= 0 || array[0] == null) {
			return ret;
		}
		for (String s : array) {
			ret += s + FILTER_CONNECTOR;
		}
		if (ret.length() > 0) {
			ret = ret.substring(0, ret.length() - FILTER_CONNECTOR.length());
		}
		return ret;
	}

	/**
	 * Example with type 1 and numOfWords 3: "Credit card" becomes "CC" and "Savings" becomes
	 * "Sav"; numOfWords 0 turns truncation off.
	 */
	public static String encodeString(String[] array, int type, int numOfWords) {
		String ret = "";
		if (array == null || array.length <= 0 || array[0] == null || array[0].length() <= 0) {
			return ret;
		}
		for (String s : array) {
			String thisItem = "";
			switch (type) {
			case 1:
				// abbreviate multi-word names to their initials
				String[] initWords = s.split(" ");
				if (initWords.length > 1) {
					for (int i = 0; i < initWords.length; i++) {
						if (initWords[i].length() > 0) {
							thisItem += initWords[i].substring(0, 1).toUpperCase();
						}
					}
					// The break sits inside the if, so a one-word name falls through to default
					// and is used whole before truncation.
					break;
				}
			default:
				thisItem = s;
			}
			if (numOfWords != 0 && thisItem.length() > numOfWords) {
				ret += thisItem.substring(0, numOfWords);
			} else {
				ret += thisItem;
			}
			ret += FILTER_CONNECTOR;
		}
		if (ret.length() > 0) {
			ret = ret.substring(0, ret.length() - FILTER_CONNECTOR.length());
		}
		return ret;
	}

	/**
	 * Example: {3L, 7L} gives "3+7"; the same empty cases as encodeString give "".
	 */
	public static String encodeLong(Long[] array) {
		String ret = "";
		if (array == null || array.length <= 0 || array[0] == null) {
			return ret;
		}
		for (Long item : array) {
			ret += item + FILTER_CONNECTOR;
		}
		if (ret.length() > 0) {
			ret = ret.substring(0, ret.length() - FILTER_CONNECTOR.length());
		}
		return ret;
	}

	public static String[] decodeString(String s) {
		String[] ret = null;
		// The literal "null" in any case counts as no selection, and so do null and empty input;
		// all three return null, not an empty array.
		if (s == null || s.length() <= 0 || s.equalsIgnoreCase("null")) {
			return ret;
		}
		if (s.contains(FILTER_CONNECTOR)) {
			ret = s.split(FILTER_SPLITTER);
		} else {
			ret = new String[] { s };
		}
		return ret;
	}

	/**
	 * Used to decode Long-type filter
	 * 
	 * @param s
	 *            Encoded String
	 * @return decoded Long array
	 */
	public static Long[] decodeLong(String s) {
		Long[] ret = null;
		if (s == null || s.length() <= 0 || s.equalsIgnoreCase("null")) {
			return ret;
		}
		if (s.contains(FILTER_CONNECTOR)) {
			// A part that is not a number makes parseLong throw NumberFormatException; "3+7"
			// decodes to {3L, 7L}.
			String[] split = s.split(FILTER_SPLITTER);
			if (split != null && split.length > 0) {
				ret = new Long[split.length];
				for (int i = 0; i < split.length; i++) {
					ret[i] = Long.parseLong(split[i]);
				}
			}
		} else {
			ret = new Long[] { Long.parseLong(s) };
		}
		return ret;
	}

	/**
	 * Example: {"USD","EUR"} with "a_ccy" gives "(a_ccy='USD' OR a_ccy='EUR')"; quotes inside
	 * values are doubled as SQL literals need, and an empty array gives "".
	 */
	private String arrayToQuery(String[] array, String queryPrefix) {
		String ret = "";
		String prefix = queryPrefix + "='";
		String suffix = "'";
		String connector = " OR ";
		for (String s : array) {
			ret += prefix + String.valueOf(s).replace("'", "''") + suffix + connector;
		}
		if (ret.length() > 0) {
			ret = "(" + ret.substring(0, ret.length() - connector.length()) + ")";
		}
		return ret;
	}

	/**
	 * Ids are unquoted: {3L, 7L} with "acct_id" gives "(acct_id=3 OR acct_id=7)".
	 */
	private String arrayToQuery(Long[] array, String queryPrefix) {
		String ret = "";
		String prefix = queryPrefix + "=";
		String suffix = "";
		String connector = " OR ";
		for (Long item : array) {
			ret += prefix + item + suffix + connector;
		}
		if (ret.length() > 0) {
			ret = "(" + ret.substring(0, ret.length() - connector.length()) + ")";
		}
		return ret;
	}

	/**
	 * Returns baseCCY unless exactly one currency is in effect; then a single account filter wins
	 * and its a_ccy column is read, otherwise the single chosen currency is used.
	 */
	public String getCCYText(String baseCCY) {
		String ccy = baseCCY;
		if (isFilterOneCCY()) {
			// The clause check matters because mAcctId is kept even after an "all" account
			// selection.
			if (mAcctId != null && mAcctId.length == 1 && mAcctId[0] != null && !mFilterAcct.equals("1")) {
				Cursor c = mDB.select("accounts", mAcctId[0].longValue());
				if (c != null && c.getCount() > 0) {
					ccy = c.getString(c.getColumnIndexOrThrow("a_ccy"));
				}
				if (c != null) {
					// The cursor is closed whether or not it returned a row.
					c.close();
				}
			} else if (mCCY != null && mCCY.length == 1 && mCCY[0] != null) {
				ccy = mCCY[0];
			}
		}
		return ccy;
	}

	public void setCCY(String[] text, boolean isAll) {
		mCCY = text;
		// An "all" entry chosen first cancels any other codes in the same selection.
		if (isAll || text == null || text.length < 1 || text[0].equals(mStringAllCCY)) {
			mTextFilterCCY.setText(mStringAllCCY);
			mFilterCCY = "1";
		} else {
			mTextFilterCCY.setText(encodeString(text));
			mFilterCCY = arrayToQuery(text, "a_ccy");
		}
	}

	public String getCCY() {
		return encodeString(mCCY);
	}

	public void setAcct(Long[] id, String[] text, boolean isAll) {
		mAcctId = id;

		// A negative first id is also treated as "all".
		if (isAll || id == null || id.length < 1 || id[0] == null || id[0] < 0) {
			mTextFilterAcct.setText(mStringAllAcct);
			mFilterAcct = "1";
		} else {
			// The label uses the length and abbreviation type last read by updateFilterText.
			mTextFilterAcct.setText(encodeString(text, mAbbType, mTextLength));
			mFilterAcct = arrayToQuery(id, "acct_id");
		}
	}

	public String getAcct() {
		return encodeLong(mAcctId);
	}

	public void setCat(Long[] id, String[] text, boolean isAll) {
		mCatId = id;
		if (isAll || id == null || id.length < 1 || id[0] == null || id[0] < 0) {
			mTextFilterCat.setText(mStringAllCat);
			mFilterCat = "1";
		} else {
			mTextFilterCat.setText(encodeString(text, mAbbType, mTextLength));
			mFilterCat = arrayToQuery(id, "cat_id");
		}
	}

	public String getCat() {
		return encodeLong(mCatId);
	}

	public void setMark(Long[] id, String[] text, boolean isAll) {
		mMarkId = id;
		if (isAll || id == null || id.length < 1 || id[0] == null || id[0] < 0) {
			// In the "all" case, rows whose _ext is 3 or more stay hidden unless the branch below
			// widens the filter.
			mFilterMark = "_ext<3";
			// a trailing mark id 3 widens "all" to include that mark too
			if (id == null || id.length <= 0 || id[id.length - 1].intValue() != MoneyDroid.MARK_VOID) {
				mTextFilterMark.setText(mStringAllMark);
			} else {
				mFilterMark = "1";
				// This branch needs text to have at least id.length entries, since it reads the
				// label of the last id.
				mTextFilterMark.setText(mStringAllMark + "+" + text[id.length - 1]);
			}
		} else {
			mTextFilterMark.setText(encodeString(text, mAbbType, mTextLength));
			mFilterMark = arrayToQuery(id, "_ext");
		}
	}

	public String getMark() {
		return encodeLong(mMarkId);
	}

	/**
	 * Restores a saved selection, such as decodeString and decodeLong output, by looking up
	 * account and category names by id; ids with no row leave a null name, and isAll stays false
	 * so each setter decides "all" from its ids.
	 */
	public void setData(String[] ccy, Long[] aid, Long[] cid, Long[] mid) {
		setCCY(ccy, false);
		String[] text = null;
		if (aid != null) {
			text = new String[aid.length];
			for (int i = 0; i < text.length; i++) {
				if (aid[i] != null) {
					Cursor c = mDB.select("accounts", aid[i].longValue());
					if (c != null && c.getCount() > 0) {
						text[i] = c.getString(c.getColumnIndexOrThrow("a_name"));
					}
					if (c != null) {
						c.close();
					}
				}
			}
		}
		setAcct(aid, text, false);
		text = null;
		if (cid != null) {
			text = new String[cid.length];
			for (int i = 0; i < text.length; i++) {
				if (cid[i] != null) {
					Cursor c = mDB.select("categories", cid[i].longValue());
					if (c != null && c.getCount() > 0) {
						text[i] = c.getString(c.getColumnIndexOrThrow("c_name"));
					}
					if (c != null) {
						c.close();
					}
				}
			}
		}
		setCat(cid, text, false);
		text = null;
		if (mid != null) {
			text = new String[mid.length];
			String[] markText = mContext.getResources().getStringArray(R.array.filter_mark);
			// Negating the first value of filter_mark_value maps mark ids to indexes in
			// filter_mark: if that array starts at v, mark id v lands at index 0.
			int offset = -mContext.getResources().getIntArray(R.array.filter_mark_value)[0];
			for (int i = 0; i < text.length; i++) {
				if (mid[i] != null) {
					text[i] = markText[mid[i].intValue() + offset];
				}
			}
		}
		setMark(mid, text, false);
	}

	public String getFilter() {
		// Order is category, account, currency, mark; after resetToDefault this gives "1 AND 1 AND
		// 1 AND _ext<3", and before any setter runs it gives "1 AND 1 AND 1 AND 1".
		return mFilterCat + " AND " + mFilterAcct + " AND " + mFilterCCY + " AND " + mFilterMark;
	}

	public String getFilterCCY() {
		return this.mFilterCCY;
	}

	/**
	 * A single account counts as one currency even when the currency filter lists several. An
	 * "all" entry alone (its clause is "1") narrows nothing and does not count.
	 */
	public boolean isFilterOneCCY() {
		// Checking the clause, not just the array, keeps a stored single id or code from counting
		// once its dimension has been set back to "all".
		return (mCCY != null && mCCY.length == 1 && !mFilterCCY.equals("1"))
				|| (mAcctId != null && mAcctId.length == 1 && !mFilterAcct.equals("1"));
	}
}
