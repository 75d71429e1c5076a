/*
 * Edits one money transaction, either a new one or an existing row read from the database, on an
 * Android screen built from one of two themed layouts. onCreate finds the views and reads the
 * display and default preferences. It then fills the fields through initFields for a new entry or
 * populateFields for an existing one, and installs the click handlers. The handlers open list
 * dialogs, date and time pickers, a photo editor and a calculator; their results return through
 * mDHListener2, the picker listeners and onActivityResult, and they update shared state such as
 * mAcctId, mCatId, mTime, mMarkId and the two photo paths. The OK button saves through saveData or
 * deletes through deleteData and then ends the activity. The database is opened in onResume and
 * closed in onPause, so the handlers and dialogs use it only while the screen is in front.
 */
package vader.moneydroidtrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

public class p02_transaction_editor extends Activity {

	/**
	 * Pattern for DateFormat.format, chosen in onCreate from the device setting: "k:mm" for
	 * 24-hour clocks, otherwise a 12-hour pattern with am/pm.
	 */
	private String mTimeFormat;
	private java.text.DateFormat mDateFormat;
	private SharedPreferences mSP;
	/**
	 * A value of 1 selects the g1 layout and mark icons; any other value selects the v2 ones.
	 */
	private int mThemeId;

	/**
	 * Editor mode: 0 for a new entry, 1 for an existing row, 2 while a delete is waiting for
	 * confirmation, which the OK button then carries out.
	 */
	private int mStatus;
	/**
	 * Mode that was active before delete was pressed, restored by the cancel button.
	 */
	private int mPreStatus;

	private TextView mTextAcct;
	private TextView mTextCCY;
	private TextView mTextCat;
	private ImageView mImageHBar;
	private ImageButton mButtonPhoto;
	private EditText mTextName;
	private CheckBox mCheckBoxPositive;
	private LinearLayout mBGCheckBoxPositive;
	private EditText mTextIntegral;
	private EditText mTextFractional;
	private ImageView mImageHBar2;
	private ImageButton mButtonMark;
	private EditText mTextComment;
	private TextView mTextDate;
	private TextView mTextTime;
	private TextView mTextDateOption;
	private ImageButton mButtonTemp;

	private ImageButton mButtonOK;
	private ImageButton mButtonDelete;
	private ImageButton mButtonCancel;

	private DatePickerDialog mDatePickerDialog;
	private TimePickerDialog mTimePickerDialog;

	private MoneyDroidDB mDB;
	private DialogHelper2 mDialogHelper2;

	/**
	 * Category color after colorModifier. LightingColorFilter multiplies by white, which leaves
	 * the image unchanged, and then adds this color to both bar images.
	 */
	private int mCatColor;
	/**
	 * Photo thumbnail decoded in onResume. Null means it must be decoded again, and
	 * onActivityResult forces that by recycling and clearing it after a photo edit.
	 */
	private Bitmap mBitmap = null;
	private ViewGroup mLayoutMsg;
	private TextView mTextMsgTitle;
	private TextView mTextMsg;
	private String mPhotoFilePath;
	/**
	 * Photo path the row held when it was loaded, or for a new entry the latest file returned by
	 * the photo editor. Save and cancel compare it with mPhotoFilePath to decide which file to
	 * delete or move.
	 */
	private String mInitPhotoFilePath;
	private Long mRowId;
	private Long mTempId; // template.id
	private Long mAcctId; // to store account.id
	private Long mCatId; // to store category.id
	/**
	 * 0 means no mark and 1 to 3 select the other icons in updateMarkIcon; the value is saved in
	 * the _ext column.
	 */
	private int mMarkId = 0;

	/**
	 * Transaction date and time, shown in the date and time fields and saved as _time. Each picker
	 * changes only its own part and sets the seconds to zero.
	 */
	private Time mTime;
	private long mPrefNowTime; // load-once
	/**
	 * Time of the last saved transaction; it defaults to the rounded current time when none has
	 * been stored.
	 */
	private long mPrefLastTime;
	private boolean mPrefCCYVisibility;
	private boolean mPrefMarkVisibility;
	private boolean mPrefDateOptionVisibility;
	/**
	 * True shows the current time for a new entry and false shows the last saved time. The date
	 * option text toggles it, and onDestroy persists it.
	 */
	private boolean mPrefIsDateNow;
	private String mPrefDefaultName;
	private boolean mPrefLastAcctIsDefault;
	private boolean mPrefLastCatIsDefault;
	private long mPrefLastAcctId;
	private long mPrefLastCatId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mTimeFormat = DateFormat.is24HourFormat(this) ? "k:mm" : "h:mm aa";
		mDateFormat = java.text.DateFormat
				.getDateInstance(java.text.DateFormat.MEDIUM);

		mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String textThemeId = mSP.getString(Preferences.THEME_ID, "1");
		mThemeId = Integer.parseInt(textThemeId);
		switch (mThemeId) {
		case 1:
			setContentView(R.layout.g1_p02_transaction_editor);
			break;
		default:
			setContentView(R.layout.v2_p02_transaction_editor);
			break;
		}

		mTextAcct = (TextView) findViewById(R.id.tvAcct);
		mTextCCY = (TextView) findViewById(R.id.tvSubAcct);
		mTextCat = (TextView) findViewById(R.id.tvCat);
		mImageHBar = (ImageView) findViewById(R.id.ivHBarCat);
		mButtonPhoto = (ImageButton) findViewById(R.id.btPhoto);
		mTextName = (EditText) findViewById(R.id.tvName);
		mCheckBoxPositive = (CheckBox) findViewById(R.id.cbSign);
		mBGCheckBoxPositive = (LinearLayout) findViewById(R.id.llSign);
		mTextIntegral = (EditText) findViewById(R.id.tvIntegral);
		mTextFractional = (EditText) findViewById(R.id.tvFractional);
		mImageHBar2 = (ImageView) findViewById(R.id.ivHBar);
		TextView textDot = (TextView) findViewById(R.id.tvDot);
		textDot.setText(MoneyDroidUtil.getDotText());
		mButtonMark = (ImageButton) findViewById(R.id.btMark);
		mTextComment = (EditText) findViewById(R.id.tvComment);
		mTextDate = (TextView) findViewById(R.id.tvDate);
		mTextTime = (TextView) findViewById(R.id.tvTime);
		mTextDateOption = (TextView) findViewById(R.id.tvDateOption);
		mButtonTemp = (ImageButton) findViewById(R.id.btTemp);
		mLayoutMsg = (ViewGroup) findViewById(R.id.itemMsg);
		mTextMsgTitle = (TextView) mLayoutMsg.findViewById(R.id.tvTitle);
		mTextMsg = (TextView) mLayoutMsg.findViewById(R.id.tvText);
		mLayoutMsg.setVisibility(View.GONE);
		ViewGroup layoutRoot = (ViewGroup) findViewById(R.id.tab_ok_delete_cancel);
		mButtonOK = (ImageButton) layoutRoot.findViewById(R.id.btOK);
		mButtonDelete = (ImageButton) layoutRoot.findViewById(R.id.btDelete);
		mButtonCancel = (ImageButton) layoutRoot.findViewById(R.id.btCancel);

		mDB = new MoneyDroidDB(this);
		mDialogHelper2 = new DialogHelper2(this, mDB);
		mDialogHelper2.setOnDialogResultListener(mDHListener2);
		mTime = new Time();
		Time timeNow = new Time();
		timeNow.setToNow();
		// Seconds are set to zero so the default time falls on a whole minute: for example,
		// 14:05:37 becomes 14:05:00.
		timeNow.set(0, timeNow.minute, timeNow.hour, timeNow.monthDay,
				timeNow.month, timeNow.year);
		mPrefNowTime = timeNow.toMillis(true);

		mPrefCCYVisibility = mSP.getBoolean(Preferences.CCY_VISIBILITY,
				true);
		mPrefMarkVisibility = mSP.getBoolean(Preferences.MARK_VISIBILITY,
				false);
		mPrefDateOptionVisibility = mSP
				.getBoolean(
						Preferences.TRANSACTION_EDITOR_DATE_OPTION_VISIBILITY,
						false);
		mPrefIsDateNow = mSP.getBoolean(
				Preferences.TRANSACTION_EDITOR_IS_DATE_NOW, true);
		mPrefLastAcctIsDefault = mSP.getBoolean(
				Preferences.TRANSACTION_EDITOR_LAST_ACCT_IS_DEFAULT, false);
		mPrefLastCatIsDefault = mSP.getBoolean(
				Preferences.TRANSACTION_EDITOR_LAST_CAT_IS_DEFAULT, false);
		mPrefLastAcctId = mSP.getLong(
				Preferences.TRANSACTION_EDITOR_LAST_ACCT_ID, -1);
		mPrefLastCatId = mSP.getLong(
				Preferences.TRANSACTION_EDITOR_LAST_CAT_ID, -1);
		mPrefDefaultName = mSP.getString(Preferences.TRANSACTION_DEFAULT_NAME,
				getResources().getText(R.string._default_name).toString());
		mPrefLastTime = mSP.getLong(
				Preferences.TRANSACTION_EDITOR_LAST_TIME, mPrefNowTime);
		if (mPrefCCYVisibility) {
			mTextCCY.setVisibility(View.VISIBLE);
		} else {
			mTextCCY.setVisibility(View.INVISIBLE);
		}
		if (mPrefMarkVisibility) {
			mButtonMark.setVisibility(View.VISIBLE);
		} else {
			mButtonMark.setVisibility(View.GONE);
		}
		if (mPrefDateOptionVisibility) {
			mTextDateOption.setVisibility(View.VISIBLE);
		} else {
			mTextDateOption.setVisibility(View.GONE);
		}

		// Option 1 capitalizes sentences and 2 capitalizes words; any other value turns
		// capitalization off. The same setting applies to both the name and the comment.
		int prefCapText = Integer.parseInt(mSP.getString(
				Preferences.INPUT_CAP_TEXT_OPTION, "1"));
		switch (prefCapText) {
		case 1:
			mTextName
					.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			mTextComment
					.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			break;
		case 2:
			mTextName.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			mTextComment.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			break;
		default:
			mTextName.setRawInputType(InputType.TYPE_CLASS_TEXT);
			mTextComment.setRawInputType(InputType.TYPE_CLASS_TEXT);
			break;
		}

		// Bundle.getLong returns 0 when the key is absent, so a bundle without _id gives a row id
		// of 0 rather than null and leads to populateFields. The intent extras below behave the
		// same way.
		mRowId = (savedInstanceState != null) ? savedInstanceState
				.getLong("_id") : null;
		// If no data is passed in, read row id from Bundle by Intent
		if (mRowId == null) {
			Bundle extras = getIntent().getExtras();
			mRowId = (extras != null) ? extras.getLong("_id") : null;
		}

		// A null id means neither the saved state nor the intent carried a row, so the editor
		// starts empty.
		if (mRowId == null) {
			// new item
			initFields();
		} else {
			// existing item
			populateFields();
		}

		initListener();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Persists the now/last date choice, so the next editor opens in the same mode.
		mSP.edit()
				.putBoolean(Preferences.TRANSACTION_EDITOR_IS_DATE_NOW,
						mPrefIsDateNow).commit();
		super.onDestroy();
		if (mBitmap != null) {
			mBitmap.recycle();
		}
	}

	@Override
	protected void onPause() {
		// Closes the database each time the screen leaves the foreground; onResume reopens it, and
		// any close failure is ignored.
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
		// Reopens the database closed in onPause. If MoneyDroidUtil.isValid rejects it, the editor
		// closes it again, starts the portal activity and finishes.
		mDB.open();
		if (!MoneyDroidUtil.isValid(this, mDB)) {
			if (mDB != null) {
				try {
					mDB.close();
				} catch (Exception e) {
				}
			}
			Intent i = new Intent(this, p___portal.class);
			startActivity(i);
			finish();
		}
		// re-load photo if photo was edited (user may come back from
		// PhotoEditor)
		if (mBitmap == null) {
			if (mPhotoFilePath != null) {
				File imgFile = new File(mPhotoFilePath);
				if (imgFile.exists() && !imgFile.isDirectory()) {
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// inSampleSize shrinks the decoded image by the factor getFitSampleSize
						// computes for the photo button, and inPurgeable allows the system to drop
						// the pixel memory.
						options.inSampleSize = MoneyDroidUtil
								.getFitSampleSize(mPhotoFilePath,
										mButtonPhoto, 80, 16);
						options.inPurgeable = true;
						FileInputStream in = new FileInputStream(mPhotoFilePath);
						mBitmap = BitmapFactory.decodeStream(in, null, options);
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A failed decode leaves mBitmap null, so the button falls back to the
					// take-photo icon.
					if (mBitmap != null) {
						mButtonPhoto.setImageBitmap(mBitmap);
					} else {
						mButtonPhoto
								.setImageResource(R.drawable.ic_take_photo);
					}
				} else {
					mButtonPhoto.setImageResource(R.drawable.ic_take_photo);
				}
			} else {
				mButtonPhoto.setImageResource(R.drawable.ic_take_photo);
			}
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate, so a recreated editor keeps editing the same row.
		if (mRowId != null) {
			outState.putLong("_id", mRowId);
		}
	}

	/**
	 * Applies the last-used account when that preference is on and a stored id exists; the stored
	 * default of -1 fails the check. Returns true only if the account row was found, which lets
	 * initFields skip its own priority lookup.
	 */
	private boolean updatePrefAcct() {
		if (mPrefLastAcctIsDefault && mPrefLastAcctId > -1) {
			Cursor c = mDB.select("accounts", mPrefLastAcctId);
			if (c != null && c.getCount() > 0) {
				mAcctId = mPrefLastAcctId;
				mTextAcct.setText(c.getString(c.getColumnIndexOrThrow("a_name")));
				mTextCCY.setText(c.getString(c.getColumnIndexOrThrow("a_ccy")));
				if (c != null) {
					c.close();
				}
				return true;
			} else {
				if (c != null) {
					c.close();
				}
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Works like updatePrefAcct for the category, and also tints both bar images with the
	 * category's modified color.
	 */
	private boolean updatePrefCat() {
		if (mPrefLastCatIsDefault && mPrefLastCatId > -1) {
			Cursor c = mDB.select("categories", mPrefLastCatId);
			if (c != null && c.getCount() > 0) {
				mCatId = mPrefLastCatId;
				mTextCat.setText(c.getString(c.getColumnIndexOrThrow("c_name")));
				mCatColor = c.getInt(c.getColumnIndexOrThrow("c_color"));
				mCatColor = MoneyDroidUtil.colorModifier(mCatColor);
				mImageHBar.setColorFilter(new LightingColorFilter(
						Color.WHITE, mCatColor));
				mImageHBar2.setColorFilter(new LightingColorFilter(
						Color.WHITE, mCatColor));
				if (c != null) {
					c.close();
				}
				return true;
			} else {
				if (c != null) {
					c.close();
				}
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Resets the editor for a new transaction. It sets mode 0, hides delete, takes the account and
	 * category from the last-used preference or else from the first row by priority, clears the
	 * text fields, unchecks the sign, clears the mark and sets the date through updateDateOption.
	 * It opens and closes the database itself because it runs from onCreate before onResume, and
	 * also as the fallback of populateFields.
	 */
	private void initFields() {
		Cursor c;
		mDB.open();

		mStatus = 0; // new
		mButtonDelete.setEnabled(false);
		mButtonDelete.setVisibility(View.GONE);

		mRowId = null;
		mTempId = null;

		if (!updatePrefAcct()) {
			// fill accounts
			c = mDB.select("accounts", null, "a_priority");
			if (c != null && c.getCount() > 0) {
				mAcctId = c.getLong(c.getColumnIndexOrThrow("a_id"));
				mTextAcct.setText(c.getString(c.getColumnIndexOrThrow("a_name")));
				mTextCCY.setText(c.getString(c.getColumnIndexOrThrow("a_ccy")));
			}
			if (c != null) {
				c.close();
			}
		}
		
		if (!updatePrefCat()) {
			// fill categories
			c = mDB.select("categories", null, "c_priority");
			if (c != null && c.getCount() > 0) {
				mCatId = c.getLong(c.getColumnIndexOrThrow("c_id"));
				mTextCat.setText(c.getString(c.getColumnIndexOrThrow("c_name")));
				mCatColor = c.getInt(c.getColumnIndexOrThrow("c_color"));
				mCatColor = MoneyDroidUtil.colorModifier(mCatColor);
				mImageHBar.setColorFilter(new LightingColorFilter(
						Color.WHITE, mCatColor));
				mImageHBar2.setColorFilter(new LightingColorFilter(
						Color.WHITE, mCatColor));
			}
			if (c != null) {
				c.close();
			}
		}

		mInitPhotoFilePath = null;
		mPhotoFilePath = null;
		mTextName.setText(null);
		mTextIntegral.setText(null);
		mTextFractional.setText(null);
		mTextComment.setText(null);
		// Unchecked means saveData stores the amount as negative.
		mCheckBoxPositive.setChecked(false);
		mMarkId = 0;
		updateMarkIcon();
		updateDateOption();

		if (mDB != null) {
			try {
				mDB.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Loads an existing transaction row into every field and sets mode 1. If the row is missing,
	 * it closes the database and falls back to initFields, so the editor starts as a new entry.
	 */
	private void populateFields() {
		Cursor c;
		mDB.open();
		c = mDB.selectTransaction(mRowId);
		if (c != null && c.getCount() > 0) {
			mStatus = 1; // modify
			// fill accounts
			mAcctId = c.getLong(c.getColumnIndexOrThrow("acct_id"));
			mTextAcct.setText(c.getString(c.getColumnIndexOrThrow("a_name")));
			mTextCCY.setText(c.getString(c.getColumnIndexOrThrow("a_ccy")));
			// fill categories
			mCatId = c.getLong(c.getColumnIndexOrThrow("cat_id"));
			mTextCat.setText(c.getString(c.getColumnIndexOrThrow("c_name")));
			mCatColor = c.getInt(c.getColumnIndexOrThrow("c_color"));
			mCatColor = MoneyDroidUtil.colorModifier(mCatColor);
			mImageHBar
					.setColorFilter(new LightingColorFilter(Color.WHITE, mCatColor));
			mImageHBar2.setColorFilter(new LightingColorFilter(
					Color.WHITE, mCatColor));
			// fill field
			mInitPhotoFilePath = c.getString(c
					.getColumnIndexOrThrow("_photo_file_path"));
			mPhotoFilePath = mInitPhotoFilePath;
			mTextName.setText(c.getString(c.getColumnIndexOrThrow("_name")));
			mMarkId = c.getInt(c.getColumnIndexOrThrow("_ext"));
			updateMarkIcon();
			long amount = c.getLong(c.getColumnIndexOrThrow("_amount"));
			// The checkbox carries the sign and setAmount shows only the magnitude: for example,
			// -1234 cents gives an unchecked box with 12 and 34.
			mCheckBoxPositive.setChecked((amount >= 0));
			setAmount(amount);
			mTextComment.setText(c.getString(c.getColumnIndexOrThrow("_comment")));

			mTime.set(c.getLong(c.getColumnIndexOrThrow("_time")));
			mTextDate.setText(mDateFormat.format(new Date(mTime
					.toMillis(true))));
			mTextTime.setText(DateFormat.format(mTimeFormat, mTime
					.toMillis(true)));
			// The now/last option is hidden because an existing row supplies its own date.
			mTextDateOption.setVisibility(View.GONE);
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
			// no such row: initialize to empty txn
			initFields();
		}

	}

	/**
	 * Picks the mark icon from the theme's set by mMarkId; 0 and any unknown value show the
	 * unmarked icon.
	 */
	private void updateMarkIcon() {
		switch (mThemeId) {
		case 1:
			switch (mMarkId) {
			case 1:
				mButtonMark.setImageResource(R.drawable.g1_btn_markc);
				break;
			case 2:
				mButtonMark.setImageResource(R.drawable.g1_btn_markr);
				break;
			case 3:
				mButtonMark.setImageResource(R.drawable.g1_btn_markv);
				break;
			case 0:
			default:
				mButtonMark.setImageResource(R.drawable.g1_btn_marku);
				break;
			}
			break;
		default:
			switch (mMarkId) {
			case 1:
				mButtonMark.setImageResource(R.drawable.v2_btn_markc);
				break;
			case 2:
				mButtonMark.setImageResource(R.drawable.v2_btn_markr);
				break;
			case 3:
				mButtonMark.setImageResource(R.drawable.v2_btn_markv);
				break;
			case 0:
			default:
				mButtonMark.setImageResource(R.drawable.v2_btn_marku);
				break;
			}
			break;
		}
	}

	/**
	 * Sets mTime and both date and time fields to either the rounded current time or the last
	 * saved time, and labels the option text to match.
	 */
	private void updateDateOption() {
		if (mPrefIsDateNow) {
			mTime.set(mPrefNowTime);
			mTextDate.setText(mDateFormat.format(new Date(mTime.toMillis(true))));
			mTextTime.setText(DateFormat.format(mTimeFormat, mPrefNowTime));
			mTextDateOption
					.setText(R.string.tran_edit_text_date_option_now);
		} else {
			mTime.set(mPrefLastTime);
			mTextDate.setText(mDateFormat.format(new Date(mTime.toMillis(true))));
			mTextTime.setText(DateFormat.format(mTimeFormat, mPrefLastTime));
			mTextDateOption
					.setText(R.string.tran_edit_text_date_option_last);
		}
	}

	/**
	 * Installs every click handler. Dialog results return asynchronously through mDHListener2, the
	 * picker listeners or onActivityResult.
	 */
	private void initListener() {

		mButtonTemp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// template list
				Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_TEMP, null, null, 0, false);
				d.show();
			}
		});

		mTextAcct.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// account list
				Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_ACCT, new Long[]{mAcctId}, null, 0, false);
				d.show();
			}
		});

		mTextCat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// category list
				Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_CAT, new Long[]{mCatId}, null, 0, false);
				d.show();
			}
		});

		mButtonPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iPhoto = new Intent(v.getContext(),
						p17_photo_editor.class);
				iPhoto.putExtra("PHOTO_FILE_PATH", mPhotoFilePath);
				// Request code 11 is matched in onActivityResult; the current path is passed so
				// the photo editor can start from the existing photo.
				startActivityForResult(iPhoto, 11);
			}
		});

		mBGCheckBoxPositive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards clicks on the surrounding layout, so the whole area toggles the sign.
				mCheckBoxPositive.performClick();
			}
		});

		mCheckBoxPositive.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent iCalc = new Intent(v.getContext(), p18_Calc.class);
				// A long press opens the calculator starting from 0; its result comes back under
				// request code 12 and replaces both the sign and the amount.
				iCalc.putExtra("TOTAL", 0);
				startActivityForResult(iCalc, 12);
				return true;
			}
		});

		mButtonMark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mark list
				Dialog d = mDialogHelper2.createDialog(DialogHelper2.DIALOG_MARK, new Long[]{new Long(mMarkId)}, null, 0, false);
				d.show();
			}
		});

		mTextDateOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling also overwrites mTime through updateDateOption, which replaces any date
				// or time picked before.
				mPrefIsDateNow = !mPrefIsDateNow;
				updateDateOption();
			}
		});

		mTextDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Created anew each time, so the picker starts from the current mTime.
				removeDialog(DIALOG_DATE_PICKER);
				showDialog(DIALOG_DATE_PICKER);
			}
		});

		mTextTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeDialog(DIALOG_TIME_PICKER);
				showDialog(DIALOG_TIME_PICKER);
			}
		});

		mButtonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 2 means delete was confirmed; a zero amount asks for confirmation first;
				// any other amount is saved immediately.
				if (mStatus == 2) {
					// delete data
					deleteData();
					setResult(RESULT_OK);
					finish();
				} else if (checkIsAmountZero()) {
					showConfirmSaveDialog();
				} else {
					saveDataAndFinish();
				}
			}
		});

		mButtonDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// ask to delete
				mPreStatus = mStatus;
				mStatus = 2;
				mButtonDelete.setVisibility(View.GONE);
				mLayoutMsg.setVisibility(View.VISIBLE);
				mTextMsgTitle.setText(R.string._title_delete);
				mTextMsg.setText(R.string.tran_edit_msg_delete);
			}
		});

		mButtonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel while a delete is pending returns to the previous mode instead of
				// closing. The delete button and message panel are restored only when that mode
				// was not 0.
				if (mStatus == 2) {
					if (mPreStatus != 0) {
						mButtonDelete.setVisibility(View.VISIBLE);
						mLayoutMsg.setVisibility(View.GONE);
					}
					mStatus = mPreStatus;
				} else if (mStatus == 0) {
					// del photo file if any
					if (mPhotoFilePath != null) {
						// A new entry has no saved row, so a photo taken for it would not be
						// referenced by anything and is removed.
						File photoFile = new File(mPhotoFilePath);
						if (photoFile.exists()) {
							try {
								photoFile.delete();
							} catch (Exception e) {
							}
						}
					}
					setResult(RESULT_CANCELED);
					finish();
				} else {
					// Only a photo that replaced the row's stored one is deleted. The stored file
					// is kept because the row still points to it.
					if (mInitPhotoFilePath != null) {
						File initFile = new File(mInitPhotoFilePath);
						// new vs. old photo paths are different
						if (mPhotoFilePath != null) {
							File newFile = new File(mPhotoFilePath);
							if (!initFile.getAbsolutePath().equals(
									newFile.getAbsolutePath())) {
								if (newFile.exists()) {
									try {
										newFile.delete();
									} catch (Exception e) {
									}
								}
							}
						}
					}
					setResult(RESULT_CANCELED);
					finish();
				}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 11) {
			// photo editor
			if (resultCode == RESULT_OK) {
				if (mBitmap != null) {
					mBitmap.recycle();
					mBitmap = null;
				}
				// Missing extras give a null path, which both branches below treat as the photo
				// having been removed.
				String filePath = (data.getExtras() != null) ? data.getExtras()
						.getString("PHOTO_FILE_PATH") : null;
				// For a new entry no saved row refers to the previous photo, so it is deleted as
				// soon as it is replaced or removed, and mInitPhotoFilePath follows the latest
				// file. For an existing row the stored file is kept until saveData or cancel
				// decides.
				if (mStatus == 0) {
					if (mInitPhotoFilePath != null) {
						File initFile = new File(mInitPhotoFilePath);
						if (filePath != null) {
							File newFile = new File(filePath);
							if (!initFile.getAbsolutePath().equals(
									newFile.getAbsolutePath())) {
								if (initFile.exists()) { // clear for any
															// change
									try {
										initFile.delete();
									} catch (Exception e) {
									}
								}
							}
						} else {
							// no new photo
							if (initFile.exists()) {
								try {
									initFile.delete();
								} catch (Exception e) {
								}
							}
						}
					}
					mInitPhotoFilePath = filePath;
				}
				mPhotoFilePath = filePath;
			}
		} else if (requestCode == 12) {
			// calculator
			if (resultCode == RESULT_OK && data.getExtras() != null) {
				// The total is in cents: for example, -550 unchecks the sign and shows 5 and 50.
				long total = data.getExtras().getLong("TOTAL", 0);
				mCheckBoxPositive.setChecked((total >= 0));
				setAmount(total);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Ids for showDialog and onCreateDialog. Dialog ids and activity request codes are separate,
	 * so sharing the value 11 with the photo request does not clash.
	 */
	static final int DIALOG_DATE_PICKER = 10;
	static final int DIALOG_TIME_PICKER = 11;

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Keeps the hour and minute and sets the seconds to zero. monthOfYear is 0-based, the
			// same as Time.month.
			mTime.set(0, mTime.minute, mTime.hour, dayOfMonth, monthOfYear,
					year);
			mTextDate.setText(mDateFormat.format(new Date(mTime.toMillis(true))));
		}
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Keeps the date and replaces only the hour and minute.
			mTime.set(0, minute, hourOfDay, mTime.monthDay, mTime.month,
					mTime.year);
			mTextTime.setText(DateFormat.format(mTimeFormat, mTime
					.toMillis(true)));
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DATE_PICKER:
			// Seeded from mTime; because the click handlers call removeDialog first, the seed is
			// always the latest value.
			mDatePickerDialog = new DatePickerDialog(this, mDateSetListener,
					mTime.year, mTime.month, mTime.monthDay);
			dialog = mDatePickerDialog;
			break;
		case DIALOG_TIME_PICKER:
			mTimePickerDialog = new TimePickerDialog(this, mTimeSetListener,
					mTime.hour, mTime.minute, DateFormat.is24HourFormat(this));
			dialog = mTimePickerDialog;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Copies the chosen template into the editor and keeps every field the template leaves unset.
	 * An account or category id below 0, a null name or comment, a sign of 0 and an amount of -1
	 * or less all leave the current value in place.
	 */
	private void applyTempData() {
		long ttAcctId;
		long ttCatId;
		String ttName;
		int ttSign;
		long ttAmount;
		String ttComment;
		// mTempId is set by mDHListener2 just before this call. The database is open because
		// dialogs only run between onResume and onPause.
		Cursor c = mDB.select("transaction_templates", mTempId);
		if (c != null && c.getCount() > 0) {
			ttAcctId = c.getLong(c.getColumnIndexOrThrow("tt_acct_id"));
			ttCatId = c.getLong(c.getColumnIndexOrThrow("tt_cat_id"));
			ttName = c.getString(c.getColumnIndexOrThrow("tt_name"));
			ttSign = c.getInt(c.getColumnIndexOrThrow("tt_sign"));
			ttAmount = c.getLong(c.getColumnIndexOrThrow("tt_amount"));
			ttComment = c.getString(c.getColumnIndexOrThrow("tt_comment"));

			if (ttAcctId > -1) {
				mAcctId = ttAcctId;
				// fill accounts
				Cursor cAcct = mDB.select("accounts", mAcctId);
				if (cAcct != null && cAcct.getCount() > 0) {
					mTextAcct.setText(cAcct.getString(cAcct
							.getColumnIndexOrThrow("a_name")));
					mTextCCY.setText(cAcct.getString(cAcct
							.getColumnIndexOrThrow("a_ccy")));
				}
				if (cAcct != null) {
					cAcct.close();
				}
			}
			if (ttCatId > -1) {
				mCatId = ttCatId;
				// fill categories
				Cursor cCat = mDB.select("categories", mCatId);
				if (cCat != null && cCat.getCount() > 0) {
					mTextCat.setText(cCat.getString(cCat
							.getColumnIndexOrThrow("c_name")));
					mCatColor = cCat.getInt(cCat.getColumnIndexOrThrow("c_color"));
					mCatColor = MoneyDroidUtil.colorModifier(mCatColor);
					mImageHBar.setColorFilter(new LightingColorFilter(
							Color.WHITE, mCatColor));
					mImageHBar2.setColorFilter(new LightingColorFilter(
							Color.WHITE, mCatColor));
				}
				if (cCat != null) {
					cCat.close();
				}
			}
			// fill transaction field
			if (ttName != null) {
				mTextName.setText(ttName);
			}
			// A positive sign checks the box and a negative one unchecks it; 0 keeps whatever the
			// user chose.
			if (ttSign > 0) {
				mCheckBoxPositive.setChecked(true);
			} else if (ttSign < 0) {
				mCheckBoxPositive.setChecked(false);
			}
			if (ttAmount > -1) {
				setAmount(ttAmount);
			}
			if (ttComment != null) {
				mTextComment.setText(ttComment);
			}
		}
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Splits a cent amount into whole units and a two-digit remainder, dropping the sign, which
	 * the checkbox holds. For example, -1234 gives sign -1, integral (1234)/100 = 12 and
	 * fractional 1234 % 100 = 34.
	 */
	private void setAmount(long amount) {
		// set mTextIntegral + mTextFractional (in cents)
		long sign = (amount < 0) ? -1 : 1;
		long integralNum = sign * amount / 100;
		long fractionalNum = (sign * amount) % 100;
		mTextIntegral.setText(String.valueOf(integralNum));
		String textFractional = String.valueOf(fractionalNum);
		// Pads single digits so that 5 cents shows as "05" rather than "5".
		if (textFractional.length() < 2) {
			textFractional = "0" + textFractional;
		}
		mTextFractional.setText(textFractional);
	}

	/**
	 * Saving needs both an account and a category; null or negative ids fail.
	 */
	private boolean checkData() {
		// check for missing field
		return ((mAcctId != null && mCatId != null) && (mAcctId > -1 && mCatId > -1));
	}

	/**
	 * Rebuilds the amount in cents the same way saveData does. For example, "12" and "5" give 1200
	 * + 50 = 1250, so it is not zero; empty fields count as 0.
	 */
	private boolean checkIsAmountZero() {
		long amount;
		long fractional;
		if (mTextIntegral.getText().length() > 0) {
			amount = Long.parseLong(mTextIntegral.getText().toString()) * 100;
		} else {
			amount = 0;
		}
		String textFractional = mTextFractional.getText().toString();
		// One digit is read as tenths, so "5" means 50 cents, while "05" means 5.
		if (textFractional.length() == 2) {
			fractional = Long.parseLong(textFractional);
		} else if (textFractional.length() == 1) {
			fractional = Long.parseLong(textFractional) * 10;
		} else {
			fractional = 0;
		}
		return ((amount + fractional) == 0);
	}

	/**
	 * Asks before saving a zero amount; the negative button does nothing, so the editor stays open
	 * for correction.
	 */
	private void showConfirmSaveDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(
				R.string.tran_edit_dialog_confirm_save));
		builder.setPositiveButton(getResources().getText(R.string._button_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						saveDataAndFinish();
					}
				});
		builder.setNegativeButton(
				getResources().getText(R.string._button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Also sets the filter end time to the transaction's time and returns the row id to the
	 * caller; for a new entry that id is assigned inside saveData.
	 */
	private void saveDataAndFinish() {
		// Without an account and a category nothing can be saved, so the editor stays open.
		if (!checkData()) {
			return;
		}
		saveData();

		Intent data = new Intent();
		data.putExtra("_id", mRowId);
		mSP.edit().putLong(Preferences.FILTER_END_TIME, mTime.toMillis(true))
				.commit();
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Builds the row from the fields, moves any new photo into its dated directory, inserts or
	 * updates the transaction, refreshes the widget, and stores the time, account and category as
	 * last-used values. The next editor reads those values in onCreate.
	 */
	private void saveData() {

		// missing fields: for acct and cat; otherwise none
		if (!checkData()) {
			return;
		}

		String textName = mTextName.getText().toString();
		// An empty name falls back to the default-name preference.
		if (textName == null || textName.length() < 1) {
			textName = mPrefDefaultName;
		}

		long amount;
		if (mTextIntegral.getText().length() > 0) {
			amount = Long.parseLong(mTextIntegral.getText().toString()) * 100;
		} else {
			amount = 0;
		}
		long fractional;
		String textFractional = mTextFractional.getText().toString();
		if (textFractional.length() == 2) {
			fractional = Long.parseLong(textFractional);
		} else if (textFractional.length() == 1) {
			fractional = Long.parseLong(textFractional) * 10;
		} else {
			fractional = 0;
		}
		// For example, integral "3" and fractional "7" give 300 + 70 = 370 cents, which becomes
		// -370 when the sign box is unchecked.
		amount += fractional;
		if (!mCheckBoxPositive.isChecked()) {
			amount = -amount;
		}

		// move the photo file into the dated photo directory
		if (mStatus == 0) {
			// new transaction: keep the taken photo, if any
			if (mPhotoFilePath != null && new File(mPhotoFilePath).exists()) {
				renamePhotoFile();
			}
		} else {
			// For an existing row, a changed photo replaces the stored file: the old file is
			// deleted and the new one moved. A removed photo only deletes the old file.
			if (mInitPhotoFilePath != null) {
				// orginal photo
				File initFile = new File(mInitPhotoFilePath);
				if (mPhotoFilePath != null) {
					// if photo change, we need to rename
					File newFile = new File(mPhotoFilePath);
					if (!initFile.getAbsolutePath().equals(
							newFile.getAbsolutePath())) {
						if (initFile.exists()) {
							initFile.delete();
							mInitPhotoFilePath = null;
						}
						renamePhotoFile();
					}
				} else {
					// photo is removed, delete the file
					if (initFile.exists()) {
						initFile.delete();
						mInitPhotoFilePath = null;
					}
				}
			} else if (mPhotoFilePath != null) {
				// no initial photo
				// photo is new created
				renamePhotoFile();
			}
		}

		// store or update as new transcation
		ContentValues args = new ContentValues();
		args.put("_name", textName);
		args.put("_amount", amount);
		args.put("_time", mTime.toMillis(true));
		args.put("_photo_file_path", mPhotoFilePath);
		args.put("_comment", mTextComment.getText().toString());
		args.put("acct_id", mAcctId);
		args.put("cat_id", mCatId);
		args.put("_ext", mMarkId);

		// A new row gets its id from insert, and a result above 0 is kept so the id is returned to
		// the caller.
		if (mRowId == null) {
			long id = mDB.insert("transcations", args);
			if (id > 0) {
				mRowId = id;
			}
		} else {
			mDB.update("transcations", mRowId, args);
		}

		// update widget
		MoneyDroidUtil.updateWidget(getBaseContext(), mDB);

		// update preferences
		mSP.edit()
				.putLong(Preferences.TRANSACTION_EDITOR_LAST_TIME,
						mTime.toMillis(true))
				.putLong(Preferences.TRANSACTION_EDITOR_LAST_ACCT_ID, mAcctId)
				.putLong(Preferences.TRANSACTION_EDITOR_LAST_CAT_ID, mCatId)
				.commit();
	}

	/**
	 * Moves the current photo into a directory named from the transaction's year and month, not
	 * the current date; Time.month is 0-based, hence the +1. The file name adds the day and the
	 * current milliseconds, so several photos from the same day get distinct names.
	 */
	private void renamePhotoFile() {
		// photos are stored under <external storage>/moneydroid/photos/<year>_<month>/
		String fileRoot = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String fileChildDir = "/moneydroid/photos/" + mTime.year + "_"
				+ MoneyDroidUtil.pad(mTime.month + 1) + "/";
		File fileDir = new File(fileRoot + fileChildDir);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		String newFilePath = fileRoot + fileChildDir + mTime.year + "_"
				+ MoneyDroidUtil.pad(mTime.month + 1) + "_"
				+ MoneyDroidUtil.pad(mTime.monthDay) + "_"
				+ System.currentTimeMillis() + ".jpg";
		File newFileLoc = new File(newFilePath);
		File tempFile = new File(mPhotoFilePath);
		tempFile.renameTo(newFileLoc);

		// From here mPhotoFilePath points to the moved file, which saveData then writes into the
		// row.
		mPhotoFilePath = newFilePath;
	}

	/**
	 * A new entry without a row returns here and leaves any photo files alone; otherwise the row
	 * and both the stored and the current photo files are removed.
	 */
	private void deleteData() {
		if (mRowId == null) {
			return;
		}
		mDB.delete("transcations", mRowId);

		if (mInitPhotoFilePath != null) {
			File initFile = new File(mInitPhotoFilePath);
			if (initFile.exists()) {
				try {
					initFile.delete();
				} catch (Exception e) {
				}
			}
		}
		if (mPhotoFilePath != null) {
			File newFile = new File(mPhotoFilePath);
			if (newFile.exists()) {
				try {
					newFile.delete();
				} catch (Exception e) {
				}
			}
		}
		
		// update widget
		MoneyDroidUtil.updateWidget(getBaseContext(), mDB);
	}

	/**
	 * Receives the selection from each list dialog and updates the matching state and labels. Only
	 * the first id is used, and an empty or null result changes nothing.
	 */
	private DialogHelper2.onDialogResultListener mDHListener2 = new DialogHelper2.onDialogResultListener() {
		@Override
		public void onDialogResult(Dialog dialog, int dialogId, String[] text, Long[] id, boolean checkAll) {
			Cursor c = null;
			switch (dialogId) {
			case DialogHelper2.DIALOG_TEMP:
				// template chosen
				if (id != null && id.length > 0) {
					mTempId = id[0];
					applyTempData();
				}
				break;
			case DialogHelper2.DIALOG_ACCT:
				// account chosen
				if (id != null && id.length > 0) {
					mAcctId = id[0];
					// Looks the account up again to show its name and currency; the database is
					// open because the dialog was shown while the screen was active.
					c = mDB.select("accounts", id[0]);
					mTextAcct.setText(c.getString(c.getColumnIndexOrThrow("a_name")));
					mTextCCY.setText(c.getString(c.getColumnIndexOrThrow("a_ccy")));
				}
				break;
			case DialogHelper2.DIALOG_CAT:
				// category chosen
				if (id != null && id.length > 0) {
					mCatId = id[0];
					c = mDB.select("categories", id[0]);
					mTextCat.setText(c.getString(c.getColumnIndexOrThrow("c_name")));
					mCatColor = c.getInt(c.getColumnIndexOrThrow("c_color"));
					mCatColor = MoneyDroidUtil.colorModifier(mCatColor);
					mImageHBar.setColorFilter(new LightingColorFilter(
							Color.WHITE, mCatColor));
					mImageHBar2.setColorFilter(new LightingColorFilter(
							Color.WHITE, mCatColor));
				}
				break;
			case DialogHelper2.DIALOG_MARK:
				// mark chosen
				if (id != null && id.length > 0) {
					// The Long id is unboxed and narrowed to the int mark value.
					mMarkId = (int) (long) id[0];
					updateMarkIcon();
				}
				break;
			default:
				break;
			}
			if (c != null) {
				c.close();
			}
		}
	};

}
