/*
 * Activity that adds, edits or deletes one row of the categories table, picked by a cat_id from
 * saved state or the launching Intent. onCreate chooses a layout from the theme preference and
 * wires the views. It then either fills the form from the row or starts a blank one with a random
 * palette color. The delete button switches the screen into a confirm state (mStatus 2), which the
 * OK and Cancel buttons read. In that state the user chooses between deleting the category's
 * transactions or moving them to another category first. The database helper is opened in onResume
 * and closed in onPause, so the setup methods open and close it themselves.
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

public class p08_cat_editor extends Activity {

	private EditText mTextName;
	private int mColor;
	/**
	 * Id of the category being edited; null while adding, and set to the new row id after an
	 * insert that returns a positive id.
	 */
	private Long mCatId;
	/**
	 * Category that receives the transactions when deleting with transfer; it starts as the
	 * current row of the other-categories cursor and can be changed through the category dialog.
	 */
	private Long mNewCatId;
	private ImageButton mButtonOK, mButtonDelete, mButtonCancel, mButtonColor;
	private ImageView mImageHBarColor;

	// 0 = add, 1 = edit, 2 = delete
	private int mStatus;
	/**
	 * State held just before entering delete mode, so Cancel can return to it.
	 */
	private int mPreStatus;

	private MoneyDroidDB mDB;
	private SharedPreferences mSP;

	private static final int OPTION_DEL = 0;
	private static final int OPTION_TRANSFER_THEN_DEL = 1;

	private TextView mTextMsgTitle, mTextNewCat, mTextMsg;
	private ViewGroup mLayoutMsg;
	private CheckBox mCheckBoxOption1, mCheckBoxOption2;

	private DialogHelper2 mDialogHelper2;
	/**
	 * Chooses which delete path OK takes; set by the delete button and by the two check boxes.
	 */
	private int mDelOption = OPTION_DEL;
	private int mThemeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String textThemeId = mSP.getString(Preferences.THEME_ID, "1");
		// Theme 1 uses the g1 layout; any other number uses the v2 layout.
		mThemeId = Integer.parseInt(textThemeId);
		switch (mThemeId) {
		case 1:
			setContentView(R.layout.g1_p08_cat_editor);
			break;
		default:
			setContentView(R.layout.v2_p08_cat_editor);
			break;
		}

		mTextName = (EditText) findViewById(R.id.tvName);
		mButtonColor = (ImageButton) findViewById(R.id.btColor);
		mImageHBarColor = (ImageView) findViewById(R.id.ivBarColor);

		ViewGroup layoutMsg = (ViewGroup) findViewById(R.id.itemMsg);
		mLayoutMsg = layoutMsg;
		mTextMsgTitle = (TextView) layoutMsg.findViewById(R.id.tvTitle);
		mTextMsg = (TextView) layoutMsg.findViewById(R.id.tvText);
		mCheckBoxOption1 = (CheckBox) layoutMsg.findViewById(R.id.cbOption1);
		mCheckBoxOption2 = (CheckBox) layoutMsg.findViewById(R.id.cbOption2);
		mTextNewCat = (TextView) layoutMsg.findViewById(R.id.tvNew);
		mLayoutMsg.setVisibility(View.GONE);

		ViewGroup tabOkDeleteCancel = (ViewGroup) findViewById(R.id.tab_ok_delete_cancel);
		mButtonOK = (ImageButton) tabOkDeleteCancel.findViewById(R.id.btOK);
		mButtonDelete = (ImageButton) tabOkDeleteCancel
				.findViewById(R.id.btDelete);
		mButtonCancel = (ImageButton) tabOkDeleteCancel
				.findViewById(R.id.btCancel);

		mDB = new MoneyDroidDB(this);

		mDialogHelper2 = new DialogHelper2(this, mDB);
		mDialogHelper2.setOnDialogResultListener(mDHListener2);

		// Option 1 capitalizes sentences, 2 capitalizes words, and any other number leaves the
		// name uncapitalized.
		int prefCapText = Integer.parseInt(mSP.getString(
				Preferences.INPUT_CAP_TEXT_OPTION, "1"));
		switch (prefCapText) {
		case 1:
			mTextName.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			break;
		case 2:
			mTextName.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			break;
		default:
			mTextName.setRawInputType(InputType.TYPE_CLASS_TEXT);
		}

		// Bundle.getLong returns 0 when the key is absent, so once a bundle exists mCatId is not
		// null; an id that matches no row is handled by populateFields falling back to a blank
		// form.
		mCatId = (savedInstanceState != null) ? savedInstanceState
				.getLong("cat_id") : null;
		if (mCatId == null) {
			Bundle extras = getIntent().getExtras();
			mCatId = (extras != null) ? extras.getLong("cat_id") : null;
		}

		if (mCatId == null) {
			initFields();
		} else {
			populateFields();
		}
		initListener();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		// Closed on every pause and reopened in onResume; exceptions from close are ignored.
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
		mDB.open();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate, so a recreated editor keeps editing the same category.
		if (mCatId != null) {
			outState.putLong("cat_id", mCatId);
		}
	}

	private void initFields() {
		mStatus = 0;
		mButtonDelete.setEnabled(false);
		mButtonDelete.setVisibility(View.GONE);

		mCatId = null;
		mDB.open();
		Random rGenerator = new Random();
		// nextInt() % length lies between -(length-1) and length-1, and Math.abs maps it into
		// 0..length-1; for example, with 12 colors a remainder of -5 gives index 5.
		int iRandom = Math.abs(rGenerator.nextInt() % ColorPicker.ColorIndex.length);
		mColor = ColorPicker.ColorIndex[iRandom];

		updateColor();
		if (mDB != null) {
			try {
				mDB.close();
			} catch (Exception e) {
			}
		}
		mTextName.setText(null);
	}

	private void populateFields() {
		mDB.open();
		Cursor c = mDB.select("categories", mCatId.longValue());
		// A null or empty cursor means the id has no row, and the editor falls back to add mode
		// through initFields.
		if (c != null && c.getCount() > 0) {
			mStatus = 1;
			mCatId = c.getLong(c.getColumnIndexOrThrow("c_id"));
			mTextName.setText(c.getString(c
					.getColumnIndexOrThrow("c_name")));
			mColor = c.getInt(c.getColumnIndexOrThrow("c_color"));
			updateColor();
			c.close();
			if (mDB != null) {
				try {
					mDB.close();
				} catch (Exception e) {
				}
			}
		} else { // invalid record
			if (c != null) {
				c.close();
			}
			if (mDB != null) {
				try {
					mDB.close();
				} catch (Exception e) {
				}
			}
			initFields();
		}

	}

	private void initListener() {

		mButtonColor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_COLOR_PICKER);

			}
		});

		mButtonOK.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Transfer runs before delete so the transactions are moved off the old category
				// before deleteData removes those still under it; in the other order every one of
				// them would be deleted.
				if (mStatus == 2) {
					if (mDelOption == OPTION_TRANSFER_THEN_DEL) {
						transferData();
						deleteData();
						setResult(RESULT_OK);
						finish();
					} else {
						deleteData();
						setResult(RESULT_OK);
						finish();
					}
				} else {
					// Add and edit both save, and the resulting id goes back to the caller as the
					// cat_id extra.
					saveData();
					Intent data = new Intent();
					data.putExtra("cat_id", mCatId);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});

		mButtonDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mPreStatus = mStatus;
				mStatus = 2;

				mButtonDelete.setVisibility(View.GONE);
				mLayoutMsg.setVisibility(View.VISIBLE);
				mTextMsgTitle.setText(R.string._title_delete);

				// The number of records under this category decides whether the user must choose
				// what happens to them.
				int count = mDB.getFastCount("cat_id=" + String.valueOf(mCatId));
				if (count < 1) {
					mCheckBoxOption1.setVisibility(View.GONE);
					mCheckBoxOption2.setVisibility(View.GONE);
					mTextNewCat.setVisibility(View.GONE);
					mTextMsg.setText(R.string.cat_edit_msg_delete_1);
					mDelOption = OPTION_DEL;
				} else {
					// Other categories ordered by c_priority; the cursor's current row supplies
					// the default transfer target and its name, and with 3 records the message
					// reads prefix, then "3", then suffix.
					Cursor c = mDB.select("categories",
							"c_id<>" + String.valueOf(mCatId),
							"c_priority");
					if (c != null && c.getCount() > 0) {
						mCheckBoxOption1.setVisibility(View.VISIBLE);
						mCheckBoxOption2.setVisibility(View.VISIBLE);
						mTextNewCat.setVisibility(View.VISIBLE);
						mCheckBoxOption1.setChecked(false);
						mCheckBoxOption2.setChecked(true);
						mDelOption = OPTION_TRANSFER_THEN_DEL;

						mTextMsg.setText(getResources().getText(
								R.string.cat_edit_msg_delete_2_prefix_1)
								.toString()
								+ String.valueOf(count)
								+ getResources().getText(
										R.string.cat_edit_msg_delete_2_suffix_1)
										.toString());

						mCheckBoxOption1
								.setText(R.string.cat_edit_msg_delete_2_option_1);

						mCheckBoxOption2
								.setText(R.string.cat_edit_msg_delete_2_option_2);

						mTextNewCat
								.setText(c.getString(c
										.getColumnIndexOrThrow("c_name")));

						mNewCatId = c.getLong(c
								.getColumnIndexOrThrow("c_id"));
						c.close();
					} else {
						if (c != null) {
							c.close();
						}
						mDelOption = OPTION_DEL;
						mCheckBoxOption1.setVisibility(View.GONE);
						mCheckBoxOption2.setVisibility(View.GONE);
						mTextNewCat.setVisibility(View.GONE);
						mTextMsg.setText(R.string.cat_edit_msg_delete_3);
					}
				}

				MoneyDroidUtil.updateWidget(view.getContext(), mDB);
			}

		});

		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Cancel in delete mode only leaves the confirm state; the delete button and
				// hidden message panel come back only when the earlier state was not add.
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

		// The two check boxes act as a radio pair: each click forces its own box on and the other
		// off.
		mCheckBoxOption1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mCheckBoxOption1.setChecked(true);
				mCheckBoxOption2.setChecked(false);
				mDelOption = OPTION_DEL;
			}
		});

		mCheckBoxOption2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mCheckBoxOption2.setChecked(true);
				mCheckBoxOption1.setChecked(false);
				mDelOption = OPTION_TRANSFER_THEN_DEL;
			}
		});

		// Opens the category chooser preselected on the current target; the choice comes back
		// through mDHListener2.
		mTextNewCat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Dialog d = mDialogHelper2.createDialog(
						DialogHelper2.DIALOG_CAT,
						new Long[] { new Long(mNewCatId) }, null, 0, false);
				d.show();
			}
		});
	}

	/* ==================================== */
	/* color picker */
	/* ==================================== */

	final static int DIALOG_COLOR_PICKER = 5;

	private void updateColor() {
		// Searches the palette from the end for mColor; a color not in the palette leaves i at -1
		// and is replaced by index 0, so mColor always ends as a palette entry with a matching
		// icon.
		int i = ColorPicker.ColorIndex.length - 1;
		for (; i > -1; i--) {
			if (mColor == ColorPicker.ColorIndex[i]) {
				break;
			}
		}
		if (i < 0) {
			i = 0;
		}
		mButtonColor.setImageResource(ColorPicker.ColorPickerSIcon[i]);
		mColor = ColorPicker.ColorIndex[i];

		int color = MoneyDroidUtil.colorModifier(mColor);
		// Multiplying by white keeps the bar image's own color and the modified color is added on
		// top, tinting the bar.
		mImageHBarColor.setColorFilter(new LightingColorFilter(0xffffffff,
				color));
	}

	private ColorPickerDialog.OnColorSetListener mColorSetListener = new ColorPickerDialog.OnColorSetListener() {
		public void onColorSet(ColorPicker v, int color) {
			mColor = color;
			updateColor();
		}
	};

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;
		switch (dialogId) {
		case DIALOG_COLOR_PICKER:
			// The dialog opens on the current color; a pick reaches updateColor through
			// mColorSetListener.
			dialog = new ColorPickerDialog(this, mColorSetListener, mColor);
			break;
		}
		return dialog;
	}

	/* ==================================== */
	/* general methods */
	/* ==================================== */

	private void saveData() {
		String textName = mTextName.getText().toString();
		// An empty name is saved as the default name resource.
		if (textName == null || textName.length() < 1) {
			textName = getResources().getText(R.string._default_name)
					.toString();
		}

		ContentValues args = new ContentValues();
		args.put("c_name", textName);
		args.put("c_color", mColor);

		if (mCatId == null) { // insert
			// A new category gets one more than the value getMaxPriority returns, placing it after
			// the others in c_priority order.
			args.put("c_priority", mDB.getMaxPriority("categories") + 1);

			long id = mDB.insert("categories", args);
			// When the insert reports no positive id, mCatId stays null and the result extra
			// carries no id.
			if (id > 0) {
				mCatId = id;
			}
		} else { // update
			mDB.update("categories", mCatId.longValue(), args);
		}

		// update widget
		MoneyDroidUtil.updateWidget(getBaseContext(), mDB);

	}

	private void deleteData() {
		if (mCatId != null) {
			// delete all transactions of this category
			mDB.delete("transcations", "cat_id=" + mCatId.longValue());
			// delete this category
			mDB.delete("categories", mCatId.longValue());

			// update widget
			MoneyDroidUtil.updateWidget(getBaseContext(), mDB);
		}
	}

	private void transferData() {
		// Transfers only when a non-negative target is set; otherwise deleteData removes the
		// transactions along with the category.
		if (mCatId != null && mNewCatId != null && mNewCatId > -1) {
			ContentValues args = new ContentValues();
			args.put("cat_id", mNewCatId);
			mDB.update("transcations", "cat_id=" + mCatId.longValue(), args);
		}
	}

	/* ==================================== */
	/* dialog */
	/* ==================================== */

	private DialogHelper2.onDialogResultListener mDHListener2 = new DialogHelper2.onDialogResultListener() {

		public void onDialogResult(Dialog dialog, int type, String[] text,
				Long[] id, boolean checkAll) {
			switch (type) {
			case DialogHelper2.DIALOG_CAT:
				// Only the first returned id and its label become the new target.
				if (id != null && id.length > 0) {
					mNewCatId = id[0];
					mTextNewCat.setText(text[0]);
				}
				break;
			}

		}
	};

}
