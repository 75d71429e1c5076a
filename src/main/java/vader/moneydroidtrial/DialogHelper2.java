/*
 * Builds list-selection dialogs for currencies, accounts, categories, templates, transaction
 * marks, intervals, graph types and system currencies. createDialog fills parallel arrays of
 * label, sub-label, id, color and checked state, either from MoneyDroidDB cursors or from resource
 * arrays, and passes them to DialogListAdapter, which draws the rows and updates the checked array
 * in place as the user taps. The result reaches the caller through onDialogResultListener. In
 * single-selection mode a tap on a row reports and dismisses at once. In multiple-selection mode
 * the OK button reads the checked ids and texts back from the adapter.
 */
package vader.moneydroidtrial;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class DialogHelper2{
	
	/**
	 * Color used for the "all" header rows, for templates whose category lookup fails, and in
	 * getView when a dialog supplies no color array.
	 */
	private final static int DEFAULT_BAR_COLOR = 0x888888;
		
	/**
	 * Values for createDialog's selectionType: single closes on the first tap, multiple shows
	 * checkboxes with the OK/Cancel bar.
	 */
	public final static int DIALOG_SINGLE_SELECTION = 0;
	public final static int DIALOG_MULTIPLE_SELECTION = 1;
	
	/**
	 * Type codes choose how createDialog fills the list, and are handed back unchanged as the type
	 * argument of onDialogResult.
	 */
	public final static int DIALOG_CCY = 0;
	public final static int DIALOG_ACCT = 1;
	public final static int DIALOG_ACCT2 = 2;
	public final static int DIALOG_CAT = 3;
	public final static int DIALOG_TEMP = 4;
	public final static int DIALOG_COLOR = 5;
	
	public final static int DIALOG_MARK = 6;
	public final static int DIALOG_MARK_MASS_OPERATION = 7;
	
	public final static int DIALOG_DATE = 10;
	public final static int DIALOG_TIME = 11;
	
	public final static int DIALOG_FREQ = 12;

	public final static int DIALOG_GRAPH_TYPE = 13;
	public final static int DIALOG_GRAPH_SUB_TYPE = 14;
	public final static int DIALOG_GRAPH_LINE_TYPE = 15;
	public final static int DIALOG_GRAPH_BAR_TYPE = 16;
	public final static int DIALOG_GRAPH_BOX_TYPE = 17;
	public final static int DIALOG_GRAPH_PIE_TYPE = 18;
	
	public final static int DIALOG_SYSTEM_CCY = 20;
	
	Context mContext;
	MoneyDroidDB mDB;
	MoneyDroidUtil mUtil;	
	private onDialogResultListener mOnDialogResultListener;
	
	/**
	 * Receives the checked texts and ids in list order, plus the checked state of row 0 as
	 * checkAll. In header dialogs row 0 is the "all" item. When a dialog has no id array (both
	 * currency types), id arrives as an empty array.
	 */
	public interface onDialogResultListener{
		  public void onDialogResult(Dialog dialog, int type, String[] text, Long[] id, boolean checkAll);
	}
	
	public DialogHelper2(Context ctx, MoneyDroidDB db){
		mContext = ctx;
		mDB = db;
		mUtil = new MoneyDroidUtil();
		
	}
	
	/**
	 * The listener is read only when a click happens, so it may be set before or after
	 * createDialog, as long as that is before the user taps.
	 */
	public void setOnDialogResultListener(onDialogResultListener l){
		mOnDialogResultListener = l;
	}

	//type: dialog type
	//checkedId: ids of the items that start checked
	//checkedText: texts of the items that start checked (currency dialogs)
	//selectionType: DIALOG_SINGLE_SELECTION closes on the first tap, DIALOG_MULTIPLE_SELECTION uses checkboxes with OK/Cancel buttons
	//hasHeader: true to add an "all" item at the top of the list, for example: all currencies, all accounts, all categories
	//return: dialog
	
	public Dialog createDialog(int type, Long[] checkedId, String[] checkedText, int selectionType, boolean hasHeader){
		
		// Index of the first row that starts checked, used to scroll the list to it. It stays -1
		// when nothing is checked, and then no scroll is done.
		int firstCheckedPos = -1;
		
		Dialog dialog = new Dialog(mContext);
		
		String title = null;
		String[] text = null;
		String[] subText = null;
		Long[] id = null;
		int[] color = null;
		
		boolean[] isChecked = null;
		int[] intId;
		
		// The incoming arrays are copied into lists so each row can be tested with contains(); a
		// null array leaves the list empty.
		ArrayList<String> checkedTextArrayList = new ArrayList<String>();
		ArrayList<Long> checkedIdArrayList = new ArrayList<Long>();
		
		Cursor c;
		int count;
		int startCount;
		
		boolean hasFooter = false;
		
		// Each case fills text and the other arrays at the same length; text.length becomes the
		// row count of the adapter.
		switch(type){
		case DIALOG_CCY:
			
			if(checkedText != null){
				int size = checkedText.length;
				for(int i = 0; i < size; i++){
					checkedTextArrayList.add(checkedText[i]);
				}
			}
			
			title = mContext.getResources().getText(R.string.dialog_select_currency).toString();
			
			// Only the a_ccy column is read from these rows, giving one label per cursor row. A
			// null cursor is treated as zero rows.
			c = mDB.selectGroup("accounts", null, "a_ccy","a_ccy");
			
			if(c != null){
				count = c.getCount();
			}else{
				count = 0;
			}			
			
			// With a header, row 0 is the "all" item. It starts checked when its own label is
			// among checkedText or when no selection was given (null, empty, or a null first
			// element). For example, checkedText == null checks row 0, and through the OR below
			// every currency row as well.
			if(hasHeader){
				startCount = 1;
				text = new String[count + 1];
				isChecked = new boolean[count + 1];
				
				text[0] = mContext.getResources().getText(R.string.filter_ccy_all).toString();
				isChecked[0] = checkedTextArrayList.contains(text[0]) || checkedText == null ||
						checkedText.length < 1 || checkedText[0] == null;
			}else{
				startCount = 0;
				text = new String[count];
				isChecked = new boolean[count];
			}
			
			if(count > 0){
				c.moveToFirst();
				// Cursor row k fills index k + startCount, so the loop runs exactly count times
				// whether or not a header occupies index 0.
				for(int i = startCount; i < text.length; i++){
					text[i] = c.getString(c.getColumnIndexOrThrow("a_ccy"));	
					isChecked[i] = checkedTextArrayList.contains(text[i]);
					
					if(hasHeader){
						// A checked "all" item makes every row start checked, so the checkboxes
						// match the header.
						isChecked[i] = isChecked[i] || isChecked[0];
					}
					
					if(firstCheckedPos < 0 && isChecked[i]){
						firstCheckedPos = i;
					}
					
					c.moveToNext();
				}
			}
			
			// The cursor is closed here after its rows have been copied into the arrays.
			if(c != null){
				c.close();
			}
			
			break;
		case DIALOG_ACCT:
		case DIALOG_ACCT2:
			
			if(checkedId != null){
				int size = checkedId.length;
				for(int i = 0; i < size; i++){
					checkedIdArrayList.add(checkedId[i]);
				}
			}
						
			title = mContext.getResources().getText(R.string.dialog_select_account).toString();

			c = mDB.select("accounts",null, "a_priority");
			
			if(c != null){
				count = c.getCount();
			}else{
				count = 0;
			}			
			
			if(hasHeader){
				startCount = 1;
				text = new String[count + 1];
				subText = new String[count + 1];
				isChecked = new boolean[count + 1];
				id = new Long[count + 1];
				color = new int[count + 1];
				
				text[0] = mContext.getResources().getText(R.string.filter_acct_all).toString();
				subText[0] = "";
				// The header uses id -1. It starts checked when -1 is among checkedId or when no
				// ids were given, in the same way as the currency header.
				id[0] = new Long(-1);
				color[0] = DEFAULT_BAR_COLOR;
				isChecked[0] = checkedIdArrayList.contains(id[0]) || checkedId == null ||
						checkedId.length < 1 || checkedId[0] == null;
			}else{
				startCount = 0;
				text = new String[count];
				subText = new String[count];
				isChecked = new boolean[count];
				id = new Long[count];
				color = new int[count];
			}
			
			if(count > 0){
				c.moveToFirst();
				for(int i = startCount; i < text.length; i++){
					text[i] = c.getString(c.getColumnIndexOrThrow("a_name"));
					subText[i] = c.getString(c.getColumnIndexOrThrow("a_ccy"));
					id[i] = c.getLong(c.getColumnIndex("a_id"));
					color[i] = c.getInt(c.getColumnIndex("a_color"));
					// Accounts are matched by id, so checkedId must hold a_id values.
					isChecked[i] = checkedIdArrayList.contains(id[i]);
					
					if(hasHeader){
						isChecked[i] = isChecked[i] || isChecked[0];
					}
					
					if(firstCheckedPos < 0 && isChecked[i]){
						firstCheckedPos = i;
					}
					
					c.moveToNext();
				}
			}
			
			if(c != null){
				c.close();
			}
			
			break;
		case DIALOG_CAT:
			
			if(checkedId != null){
				int size = checkedId.length;
				for(int i = 0; i < size; i++){
					checkedIdArrayList.add(checkedId[i]);
				}
			}
						
			title = mContext.getResources().getText(R.string.dialog_select_category).toString();

			c = mDB.select("categories",null, "c_priority");

			if(c != null){
				count = c.getCount();
			}else{
				count = 0;
			}			
			
			if(hasHeader){
				startCount = 1;
				text = new String[count + 1];
				isChecked = new boolean[count + 1];
				id = new Long[count + 1];
				color = new int[count + 1];
				
				text[0] = mContext.getResources().getText(R.string.filter_cat_all).toString();
				id[0] = new Long(-1);
				color[0] = DEFAULT_BAR_COLOR;
				// Same "all" rule as accounts, with -1 as the header id.
				isChecked[0] = checkedIdArrayList.contains(id[0]) || checkedId == null ||
						checkedId.length < 1 || checkedId[0] == null;
			}else{
				startCount = 0;
				text = new String[count];
				isChecked = new boolean[count];
				id = new Long[count];
				color = new int[count];
			}
			
			if(count > 0){
				c.moveToFirst();
				for(int i = startCount; i < text.length; i++){
					text[i] = c.getString(c.getColumnIndexOrThrow("c_name"));
					id[i] = c.getLong(c.getColumnIndex("c_id"));
					color[i] = c.getInt(c.getColumnIndex("c_color"));
					isChecked[i] = checkedIdArrayList.contains(id[i]);
					
					if(hasHeader){
						isChecked[i] = isChecked[i] || isChecked[0];
					}
					
					if(firstCheckedPos < 0 && isChecked[i]){
						firstCheckedPos = i;
					}
					
					c.moveToNext();
				}
			}
			
			if(c != null){
				c.close();
			}

			break;
		case DIALOG_TEMP:
			
			if(checkedId != null){
				int size = checkedId.length;
				for(int i = 0; i < size; i++){
					checkedIdArrayList.add(checkedId[i]);
				}
			}
						
			title = mContext.getResources().getText(R.string.dialog_select_template).toString();

			c = mDB.select("transaction_templates",null, "tt_priority");

			if(c != null){
				count = c.getCount();
			}else{
				count = 0;
			}			
			
			// Templates never get a header row, even when hasHeader is true, and every row starts
			// unchecked, so firstCheckedPos stays -1.
			startCount = 0;
			text = new String[count];
			isChecked = new boolean[count];
			id = new Long[count];
			color = new int[count];
		
			
			if(count > 0){
				c.moveToFirst();
				for(int i = startCount; i < text.length; i++){
					text[i] = c.getString(c.getColumnIndexOrThrow("tt_label"));
					id[i] = c.getLong(c.getColumnIndex("tt_id"));
					
					long cid = c.getLong(c.getColumnIndexOrThrow("tt_cat_id"));
					
					// Each template causes one extra category query to take its bar color. A null
					// or empty result falls back to DEFAULT_BAR_COLOR, and the category cursor is
					// closed before the next template is read.
					Cursor catC = mDB.select("categories", cid);	
					
					if(catC != null && catC.getCount() > 0){
						int colorCat = catC.getInt(catC.getColumnIndexOrThrow("c_color"));
						color[i] = MoneyDroidUtil.colorModifier(colorCat);
					}else{
						color[i] = DEFAULT_BAR_COLOR;
					}
					
					if(catC != null){
						catC.close();
					}
					
					c.moveToNext();
				}
			}
			
			if(c != null){
				c.close();
			}

			break;
		// The COLOR, DATE, TIME and GRAPH_SUB_TYPE cases leave title and text null, so the adapter
		// reports zero rows.
		case DIALOG_COLOR:
			break;
		case DIALOG_MARK:
			
			if(checkedId != null){
				int size = checkedId.length;
				for(int i = 0; i < size; i++){
					checkedIdArrayList.add(checkedId[i]);
				}
			}
						
			title = mContext.getResources().getText(R.string.dialog_select_mark).toString();

			// Without a header, labels and ids come from two resource arrays matched by index, so
			// the value array needs at least as many entries as the label array.
			if(!hasHeader){
				text = mContext.getResources().getStringArray(R.array.transaction_mark);
				intId = mContext.getResources().getIntArray(R.array.transaction_mark_value);
				
				if(text != null){
					isChecked = new boolean[text.length];
					id = new Long[text.length];
					
					for(int i = 0; i < text.length; i++){
						id[i] = new Long(intId[i]);
						isChecked[i] = checkedIdArrayList.contains(id[i]);
						
						if(firstCheckedPos < 0 && isChecked[i]){
							firstCheckedPos = i;
						}
					}
				}
										
			}else{
				// With a header, the filter arrays are used. Row 0 acts as "all", and the last row
				// is a footer that "all" does not cover. Example with four entries and checkedId
				// == null: rows 0 to 2 start checked, while row 3 is checked only if its id is in
				// checkedId, which here is empty, so it starts unchecked.
				text = mContext.getResources().getStringArray(R.array.filter_mark);
				subText = mContext.getResources().getStringArray(R.array.filter_mark_sub);
				intId = mContext.getResources().getIntArray(R.array.filter_mark_value);
				
				if(text != null){
					isChecked = new boolean[text.length];
					id = new Long[text.length];
					
					// Row 0 is preset before the loop so the OR with isChecked[0] also applies to
					// row 0 itself and to every later non-footer row.
					if(checkedId == null || checkedId.length < 1 || checkedId[0] == null){
						isChecked[0] = true;
					}
					
					for(int i = 0; i < text.length - 1; i++){
						id[i] = new Long(intId[i]);
						isChecked[i] = checkedIdArrayList.contains(id[i]) || isChecked[0];	
						
						if(firstCheckedPos < 0 && isChecked[i]){
							firstCheckedPos = i;
						}
					}
					
					id[text.length - 1] = new Long(intId[text.length - 1]);
					isChecked[text.length - 1] = checkedIdArrayList.contains(id[text.length - 1]);
					
					// hasFooter tells the adapter to leave the last row out of header toggling and
					// out of the header reset.
					hasFooter = true;
				}

			}
			
			break;
			
		// Mass-operation rows all start unchecked; checkedId is not consulted.
		case DIALOG_MARK_MASS_OPERATION:
			
			title = mContext.getResources().getText(R.string.dialog_select_mark_mass_operation).toString();

			text = mContext.getResources().getStringArray(R.array.dialog_mark_mass_operation);
			subText = mContext.getResources().getStringArray(R.array.dialog_mark_mass_operation_sub);
			intId = mContext.getResources().getIntArray(R.array.dialog_mark_mass_operation_value);
			
			if(text != null){
				id = new Long[text.length];
				isChecked = new boolean[text.length];
				
				for(int i = 0; i < text.length; i++){
					id[i] = new Long(intId[i]);
					isChecked[i] = false;	
				}
			}
										
			break;
			
		case DIALOG_DATE:
			break;
		case DIALOG_TIME:
			break;
			
		case DIALOG_FREQ:
			
			if(checkedId != null){
				int size = checkedId.length;
				for(int i = 0; i < size; i++){
					checkedIdArrayList.add(checkedId[i]);
				}
			}
						
			title = mContext.getResources().getText(R.string.dialog_select_interval).toString();

			text = mContext.getResources().getStringArray(R.array.time_machine_interval);
			
			// Interval ids come from a string resource parsed with Long.valueOf, so each entry
			// must be a decimal long or a NumberFormatException is thrown.
			String[] stringId = mContext.getResources().getStringArray(R.array.time_machine_interval_value);
			
			if(text != null){
				id = new Long[text.length];
				isChecked = new boolean[text.length];
				
				for(int i = 0; i < text.length; i++){
					id[i] = Long.valueOf(stringId[i]);
					isChecked[i] = checkedIdArrayList.contains(id[i]);
					
					if(firstCheckedPos < 0 && isChecked[i]){
						firstCheckedPos = i;
					}
				}
			}

			break;

		case DIALOG_GRAPH_TYPE:
			
			if(checkedId != null){
				int size = checkedId.length;
				for(int i = 0; i < size; i++){
					checkedIdArrayList.add(checkedId[i]);
				}
			}
						
			title = mContext.getResources().getText(R.string.dialog_select_graph).toString();

			// The graph cases share one pattern: labels and int ids come from paired resource
			// arrays, and rows whose id is in checkedId start checked.
			text = mContext.getResources().getStringArray(R.array.graph_type_array);
			intId = mContext.getResources().getIntArray(R.array.graph_type_id_array);
			
			if(text != null){
				id = new Long[text.length];
				isChecked = new boolean[text.length];
				
				for(int i = 0; i < text.length; i++){
					id[i] = new Long(intId[i]);
					isChecked[i] = checkedIdArrayList.contains(id[i]);
					
					if(firstCheckedPos < 0 && isChecked[i]){
						firstCheckedPos = i;
					}
				}
			}

			break;
			
		case DIALOG_GRAPH_SUB_TYPE:
			break;
			
		case DIALOG_GRAPH_LINE_TYPE:
			
			if(checkedId != null){
				int size = checkedId.length;
				for(int i = 0; i < size; i++){
					checkedIdArrayList.add(checkedId[i]);
				}
			}
						
			title = mContext.getResources().getText(R.string.dialog_select_graph).toString();

			text = mContext.getResources().getStringArray(R.array.graph_line_sub_array);
			intId = mContext.getResources().getIntArray(R.array.graph_line_sub_id_array);
			
			if(text != null){
				id = new Long[text.length];
				isChecked = new boolean[text.length];
				
				for(int i = 0; i < text.length; i++){
					id[i] = new Long(intId[i]);
					isChecked[i] = checkedIdArrayList.contains(id[i]);
					
					if(firstCheckedPos < 0 && isChecked[i]){
						firstCheckedPos = i;
					}
				}
			}

			break;
			
		case DIALOG_GRAPH_BAR_TYPE:
			
			if(checkedId != null){
				int size = checkedId.length;
				for(int i = 0; i < size; i++){
					checkedIdArrayList.add(checkedId[i]);
				}
			}
						
			title = mContext.getResources().getText(R.string.dialog_select_graph).toString();

			text = mContext.getResources().getStringArray(R.array.graph_bar_sub_array);
			intId = mContext.getResources().getIntArray(R.array.graph_bar_sub_id_array);
			
			if(text != null){
				id = new Long[text.length];
				isChecked = new boolean[text.length];
				
				for(int i = 0; i < text.length; i++){
					id[i] = new Long(intId[i]);
					isChecked[i] = checkedIdArrayList.contains(id[i]);
					
					if(firstCheckedPos < 0 && isChecked[i]){
						firstCheckedPos = i;
					}
				}
			}

			break;
			
		case DIALOG_GRAPH_BOX_TYPE:
			
			if(checkedId != null){
				int size = checkedId.length;
				for(int i = 0; i < size; i++){
					checkedIdArrayList.add(checkedId[i]);
				}
			}
						
			title = mContext.getResources().getText(R.string.dialog_select_graph).toString();

			text = mContext.getResources().getStringArray(R.array.graph_box_sub_array);
			intId = mContext.getResources().getIntArray(R.array.graph_box_sub_id_array);
			
			if(text != null){
				id = new Long[text.length];
				isChecked = new boolean[text.length];
				
				for(int i = 0; i < text.length; i++){
					id[i] = new Long(intId[i]);
					isChecked[i] = checkedIdArrayList.contains(id[i]);
					
					if(firstCheckedPos < 0 && isChecked[i]){
						firstCheckedPos = i;
					}
				}
			}

			break;
			
		case DIALOG_GRAPH_PIE_TYPE:
			
			if(checkedId != null){
				int size = checkedId.length;
				for(int i = 0; i < size; i++){
					checkedIdArrayList.add(checkedId[i]);
				}
			}
						
			title = mContext.getResources().getText(R.string.dialog_select_graph).toString();

			text = mContext.getResources().getStringArray(R.array.graph_pie_sub_array);
			// Only the pie variant adds a sub-label array, shown under each label.
			subText = mContext.getResources().getStringArray(R.array.graph_pie_sub_array2);
			intId = mContext.getResources().getIntArray(R.array.graph_pie_sub_id_array);
			
			if(text != null){
				id = new Long[text.length];
				isChecked = new boolean[text.length];
				
				for(int i = 0; i < text.length; i++){
					id[i] = new Long(intId[i]);
					isChecked[i] = checkedIdArrayList.contains(id[i]);
					
					if(firstCheckedPos < 0 && isChecked[i]){
						firstCheckedPos = i;
					}
				}
			}

			break;
			
		// System currencies are matched by text, not id. id stays null, so getItemId falls back to
		// the position and getCheckedId returns an empty array.
		case DIALOG_SYSTEM_CCY:
			
			if(checkedText != null){
				int size = checkedText.length;
				for(int i = 0; i < size; i++){
					checkedTextArrayList.add(checkedText[i]);
				}
			}
			
			title = mContext.getResources().getText(R.string.dialog_select_currency).toString();
			
			text = mContext.getResources().getStringArray(R.array.ccy_id_array);
			subText = mContext.getResources().getStringArray(R.array.ccy_name_array);
			
			if(text != null){
				isChecked = new boolean[text.length];
				
				for(int i = 0; i < text.length; i++){
					isChecked[i] = checkedTextArrayList.contains(text[i]);
					
					if(firstCheckedPos < 0 && isChecked[i]){
						firstCheckedPos = i;
					}
				}
			}

			break;
		default:
			break;
		}
		
		// The layout must provide android.R.id.list, R.id.tab_ok_cancel, R.id.btOK and
		// R.id.btCancel; the lookups below cast these views directly.
		dialog.setContentView(R.layout.v2_dialog_style_2);
		dialog.setTitle(title);
		
		ListView listview = (ListView) dialog.findViewById(android.R.id.list);
		// The adapter keeps the isChecked array it is given, so every later toggle changes that
		// same array.
		DialogListAdapter adapter = new DialogListAdapter(mContext, dialog, type, text, subText, id, color, isChecked, selectionType, hasHeader, hasFooter);

		listview.setAdapter(adapter);
		
		if(firstCheckedPos > -1){
			listview.setSelection(firstCheckedPos);
		}
	
		// Single selection needs no OK/Cancel bar, because the row's checkbox listener reports the
		// result and dismisses.
		if(selectionType == DIALOG_SINGLE_SELECTION){
			View bottom = (View)dialog.findViewById(R.id.tab_ok_cancel);
			bottom.setVisibility(View.GONE);
		}else{
			// One tag object carries the dialog, the list and the type, so both button handlers
			// can reach them from the clicked view.
			ListDialogTag tagLD = new ListDialogTag();
			tagLD.dialog = dialog;
			tagLD.listview = listview;
			tagLD.type = type;
			
			ImageButton buttonOK = (ImageButton) dialog.findViewById(R.id.btOK);
			buttonOK.setTag(tagLD);
			buttonOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					Dialog dialog = ((ListDialogTag) v.getTag()).dialog;
					ListView lv = ((ListDialogTag) v.getTag()).listview;
					int type = ((ListDialogTag) v.getTag()).type;
					
					// The check state lives in the adapter's array, so the adapter is read back
					// from the ListView rather than from the row views.
					DialogListAdapter sa = (DialogListAdapter) lv.getAdapter();
					
					Long[] id = sa.getCheckedId(); 
					String[] text = sa.getCheckedText();
					boolean isFirst = sa.isFirstSelected();
					
					// Without a listener, OK still dismisses the dialog but the choice is dropped.
					if(mOnDialogResultListener != null)
						mOnDialogResultListener.onDialogResult(dialog, type, text, id, isFirst);
					
					dialog.dismiss();
					
				}
			});
			
			ImageButton buttonCancel = (ImageButton) dialog.findViewById(R.id.btCancel);
			buttonCancel.setTag(tagLD);
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					Dialog dialog = ((ListDialogTag) v.getTag()).dialog;
					
					// Cancel closes the dialog without calling the listener, so the caller sees no
					// result.
					dialog.cancel();
				}
			});
		}
		
		dialog.setCancelable(true);
		
		return dialog;		
	}
	
	/**
	 * Holder set as the tag of the OK and Cancel buttons.
	 */
	public class ListDialogTag{
		public Dialog dialog;
		public ListView listview;
		public int type;
		
	}
	
	/**
	 * Draws each row and owns the check state. mIsChecked is the single source of truth. mCheckBox
	 * keeps the most recently created checkbox for each position, so a tap on one row can also
	 * update the boxes of other rows.
	 */
	private class DialogListAdapter extends BaseAdapter{
		private LayoutInflater mFactory;
		private String[] mText;
		private String[] mSubText;
		private Long[] mId;
		private int[] mColor;
		private boolean[] mIsChecked;
		private int mSelectionType;
		private int mType;
		private CheckBox[] mCheckBox;
		private boolean mHasHeader;
		private boolean mHasFooter;
		
		private Dialog mDialog;
		
		private DialogListAdapter mThisAdapter;
		
		public DialogListAdapter(Context context, Dialog dialog, int type, String[] text, String[] subText, Long[] id, int[] color, boolean[] isChecked, int selection, boolean hasHeader, boolean hasFooter)
		{
			// Saved so the anonymous listeners built in getView can call this adapter's getters.
			mThisAdapter = this;
			
			mDialog = dialog;
			mType = type;
			
			mFactory = LayoutInflater.from(context);
			
			mText = text;
			mSubText = subText;
			mId = id;
			mColor = color;
			mIsChecked = isChecked;
			
			mSelectionType = selection; 
			mHasHeader = hasHeader;
			mHasFooter = hasFooter;
			
			// mCheckBox stays null when there are no labels; getCount is then 0, so getView, which
			// writes into it, is not called.
			if(mText != null){
				mCheckBox = new CheckBox[mText.length];
			}
			
			
		}
		
		/**
		 * Collects the ids of checked rows in list order. Returns an empty array when the dialog
		 * has no id array.
		 */
		public Long[] getCheckedId(){
			ArrayList<Long> checkedId = new ArrayList<Long>();
			
			if(mId != null){
				for(int i = 0; i < mId.length; i++){
					if(mIsChecked[i]){
						checkedId.add(mId[i]);
					}
				}
			}
			
			return checkedId.toArray(new Long[0]);
		}
		
		/**
		 * Collects the labels of checked rows in list order; mText and mIsChecked are walked by
		 * the same index.
		 */
		public String[] getCheckedText(){
			ArrayList<String> checkedText = new ArrayList<String>();
			
			for(int i = 0; i < mText.length; i++){
				if(mIsChecked[i]){
					checkedText.add(mText[i]);
				}
			}
			return checkedText.toArray(new String[0]);
		}
		
		/**
		 * Reports row 0's state, which is the "all" item when a header exists; an absent or empty
		 * array gives false.
		 */
		public boolean isFirstSelected(){
			return mIsChecked != null && mIsChecked.length > 0? mIsChecked[0] : false;
		}

		@Override
		public int getCount() {
			return mText != null? mText.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return mText != null? mText[position] : null;
		}

		@Override
		public long getItemId(int position) {
			// Without ids the position itself serves as the item id.
			return mId != null? mId[position] : position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, so convertView is not reused and
			// mCheckBox[pos] is replaced by the newest checkbox for that position.
			View view = mFactory.inflate(R.layout.v2_dialog_item_2, parent, false);
			
			String text = mText[pos]; 
			String subText = mSubText != null? mSubText[pos] : null; 
			boolean isChecked = mIsChecked[pos];
			// The color goes through colorModifier; dialogs without a color array use
			// DEFAULT_BAR_COLOR for every row.
			int color = MoneyDroidUtil.colorModifier(mColor != null? mColor[pos] : DEFAULT_BAR_COLOR);
			
			TextView textView = (TextView) view.findViewById(R.id.tvText);				
			TextView subTextView = (TextView) view.findViewById(R.id.tvSubText);
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.cbCheck);
			ImageView imageHBar = (ImageView) view.findViewById(R.id.ivHBar);
			Button click = (Button)view.findViewById(R.id.click);
	
			// A white multiplier leaves the bar image's own channels unchanged, and the row color
			// is then added to each channel, tinting the bar.
			imageHBar.setColorFilter(new LightingColorFilter(Color.WHITE, color));
		
			mCheckBox[pos] = checkbox;
	
			textView.setText(text);
			
			// The sub-label is set and shown only when present; otherwise the view keeps whatever
			// visibility the layout gives it.
			if(subText != null){
				subTextView.setVisibility(View.VISIBLE);
				subTextView.setText(subText);
			}
			
			checkbox.setChecked(isChecked);
			// The position is stored on the checkbox so the shared listener knows which row was
			// tapped.
			checkbox.setTag(new Integer(pos));
			
			checkbox.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					int pos = (Integer)v.getTag();
					
					// Single selection marks the tapped row, clears every other checked row and
					// its visible box, reports the now single checked item, then dismisses.
					// Tapping row 2 when row 0 was checked reports only row 2, with isFirst false.
					if(mSelectionType == DIALOG_SINGLE_SELECTION){
						
						for(int i = 0; i < mIsChecked.length; i++){
							if(i == pos){
								mIsChecked[i] = true;
								
							}else{
								if(mIsChecked[i]){
									mIsChecked[i] = false;
									
									if(mCheckBox[i] != null){
										mCheckBox[i].setChecked(false);
									}
								}
							}
						}
						
						DialogListAdapter sa = mThisAdapter;
						
						Long[] id = sa.getCheckedId();
						String[] text = sa.getCheckedText();
						boolean isFirst = sa.isFirstSelected();
						
						if(mOnDialogResultListener != null){
							mOnDialogResultListener.onDialogResult(mDialog, mType, text, id, isFirst);
						}
						
						mDialog.dismiss();
						
					}else{
						if(mHasHeader){
							if(pos == 0){
								// Tapping the header flips it and copies its new state to every
								// row after it except the footer. With five rows and a footer, i
								// is 1, so rows 1 to 3 follow the header and row 4 keeps its
								// state.
								mIsChecked[0] = !mIsChecked[0];
								
								// the footer item is not toggled together with the header
								int i = mHasFooter? 1:0;
								
								for(int j = 1; j < mIsChecked.length - i; j++){
									mIsChecked[j] = mIsChecked[0];
									
									if(mCheckBox[j] != null){
										mCheckBox[j].setChecked(mIsChecked[j]);
									}
								}
							}else{
								// Changing any non-footer row clears the "all" header, even if
								// that change leaves every row checked; the footer row changes
								// only itself.
								mIsChecked[pos] = !mIsChecked[pos];
								
								if(mHasFooter && pos == mIsChecked.length - 1){
									
								}else{
									mIsChecked[0] = false;

									if(mCheckBox[0] != null){
										mCheckBox[0].setChecked(false);
									}
								}
							}
						}else{
							// Without a header each row toggles on its own.
							mIsChecked[pos] = !mIsChecked[pos];
						}
					}
				}
			});
			
			// The overlay button forwards taps to the checkbox. performClick toggles the box and
			// then runs its listener, so a tap anywhere on the row updates mIsChecked in the same
			// way as a tap on the box.
			click.setTag(checkbox);
			click.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					CheckBox checkbox = (CheckBox) v.getTag();
					
					checkbox.performClick();
				}
			});
					
			return view;
		}
		
	}
	
}
