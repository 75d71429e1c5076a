/*
 * Builds the main menu screen. It picks one of two layouts from the stored theme id, fills titled
 * sections with items that start other screens when clicked, and wires three text links in an
 * about strip that is then hidden. Each item keeps its target Intent as its view tag, and one
 * shared listener starts whatever Intent the clicked view carries. mColor must be read before any
 * setTitle call because the section bars are tinted with it. Preparing the options menu opens an
 * overlay screen.
 */
package vader.moneydroidtrial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class p00_menu extends Activity {

	/**
	 * The link listeners open these URIs with ACTION_VIEW, which hands them to whichever app
	 * handles the scheme.
	 */
	private static final String URI_FIND_MORE = "market://search?q=pub:EXAMPLE_PUBLISHER";
	private static final String URI_RATING = "market://details?id=vader.moneydroid";
	private static final String URI_WEBSITE = "http://app-blog.example/";
	private static final String URI_MANUAL = URI_WEBSITE + "search/label/Manuals";
	
	int mColor;
	private int mThemeId;
	private SharedPreferences mSP;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String textThemeId = mSP.getString(Preferences.THEME_ID, "1");
        // A stored value that is not numeric makes parseInt throw before any layout is set.
        mThemeId = Integer.parseInt(textThemeId);

		// Only 1 selects the g1 layout; every other value, such as 0 or 2, falls to the v2 layout.
		// Both layouts must contain all the view ids looked up below.
		switch (mThemeId) {
		case 1: setContentView(R.layout.g1_p00_menu); break;
		default: setContentView(R.layout.v2_p00_menu); break;
		}

    	// Read before the setTitle calls, which use it to tint the section bars.
    	mColor = getResources().getColor(R.color.text_main);
    	
		setTitle(R.id.titleAdd, R.string.menu_title_add);
		setItem(R.id.itemAddTransaction, R.string.menu_item_add_transaction, R.string.menu_sub_add_transaction, new Intent(this, p02_transaction_editor.class), R.drawable.v2_btn_add);

		setTitle(R.id.titleOverview, R.string.menu_title_summary);
		setItem(R.id.itemOverviewSummary, R.string.menu_item_overview, R.string.menu_sub_overview, new Intent(this, p01_overview.class), R.drawable.v2_btn_overview);
		setItem(R.id.itemOverviewInE, R.string.menu_item_income_expense, R.string.menu_sub_income_expense, new Intent(this, p13_income_expense.class), R.drawable.v2_btn_ine);

		setTitle(R.id.titleGraph, R.string.menu_title_graph);
		// One analyzer screen serves all four graph items; the graph type travels as an extra
		// under GRAPH_TYPE_INDEX.
		Intent intentLine = new Intent(this, p04_analyzer.class);
		intentLine.putExtra(p04_analyzer.GRAPH_TYPE_INDEX, p04_analyzer.GRAPH_TYPE.LINE);
		setItem(R.id.itemGraphLine, R.string.menu_item_line, R.string.menu_sub_line, intentLine, R.drawable.v2_btn_graph);

		Intent intentBar = new Intent(this, p04_analyzer.class);
		intentBar.putExtra(p04_analyzer.GRAPH_TYPE_INDEX, p04_analyzer.GRAPH_TYPE.BAR);
		setItem(R.id.itemGraphBar, R.string.menu_item_bar, R.string.menu_sub_bar, intentBar, R.drawable.v2_btn_bar);

		Intent intentBox = new Intent(this, p04_analyzer.class);
		intentBox.putExtra(p04_analyzer.GRAPH_TYPE_INDEX, p04_analyzer.GRAPH_TYPE.BOX);
		setItem(R.id.itemGraphBox, R.string.menu_item_box, R.string.menu_sub_box, intentBox, R.drawable.v2_btn_box);

		Intent intentPie = new Intent(this, p04_analyzer.class);
		intentPie.putExtra(p04_analyzer.GRAPH_TYPE_INDEX, p04_analyzer.GRAPH_TYPE.PIE);
		setItem(R.id.itemGraphPie, R.string.menu_item_pie, R.string.menu_sub_pie, intentPie, R.drawable.v2_btn_pie);

		setTitle(R.id.titleManage, R.string.menu_title_management);
		setItem(R.id.itemManageTransaction, R.string.menu_item_transaction, R.string.menu_sub_transaction, new Intent(this, p03_transaction_list.class), R.drawable.v2_btn_list);
		setItem(R.id.itemManageAcct, R.string.menu_item_account, R.string.menu_sub_account, new Intent(this, p05_acct_list.class), R.drawable.v2_btn_acct);
		setItem(R.id.itemManageCat, R.string.menu_item_category, R.string.menu_sub_category, new Intent(this, p07_cat_list.class), R.drawable.v2_btn_cat);
		setItem(R.id.itemManageTemp, R.string.menu_item_template, R.string.menu_sub_template, new Intent(this, p09_temp_list.class), R.drawable.v2_btn_temp);
		setItem(R.id.itemManageTransfer, R.string.menu_item_transfer, R.string.menu_sub_transfer, new Intent(this, p20_transfer.class), R.drawable.v2_btn_transfer);

		setTitle(R.id.titleSettings, R.string.menu_title_settings);
		setItem(R.id.itemSettingsCCY,   R.string.menu_item_currency, R.string.menu_sub_currency, new Intent(this, p11_ccy_setup.class), R.drawable.v2_btn_ccy);
		setItem(R.id.itemSettingsPref,  R.string.menu_item_preference, R.string.menu_sub_preference, new Intent(this, Preferences.class), R.drawable.v2_btn_ok);
		setItem(R.id.itemSettingsBackup,R.string.menu_item_backup, R.string.menu_sub_backup, new Intent(this, p12_backup.class), R.drawable.v2_btn_backup);
			
		setTitle(R.id.titleInfo, R.string.menu_title_info);
		setItem(R.id.itemInfoPatchNote, R.string.menu_item_version, R.string.menu_sub_version, new Intent(this, p14_patch_note.class), R.drawable.v2_btn_ver);

		setItem(R.id.itemInfoAbout, R.string.menu_item_about, R.string.menu_sub_about, new Intent(this, p15_info.class), R.drawable.v2_btn_help);

		ViewGroup layoutRoot = (ViewGroup)findViewById(R.id.about);
		// The strip is hidden but its links are still wired below.
		layoutRoot.setVisibility(View.INVISIBLE);
		TextView textFindMore    = (TextView)layoutRoot.findViewById(R.id.tvItem1);
		TextView textRateIt   = (TextView)layoutRoot.findViewById(R.id.tvItem2);
		TextView textAbout = (TextView)layoutRoot.findViewById(R.id.tvItem3);
		textFindMore.setText(R.string.menu_tab_find_more);
		textRateIt.setText(R.string.menu_tab_rate_it);
		textAbout.setText(R.string.menu_tab_about);
		
		textFindMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {	
		        Uri uri = Uri.parse(URI_FIND_MORE);
		        Intent it = new Intent(Intent.ACTION_VIEW, uri);
		        startActivity(it);	
            }			
		});
		
		textRateIt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {	
		        Uri uri = Uri.parse(URI_RATING);
		        Intent it = new Intent(Intent.ACTION_VIEW, uri);
		        startActivity(it);
            }			
		});
		textAbout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {	
            	Intent it = new Intent(v.getContext(), p15_info.class);
            	startActivity(it);
            }
		});

		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Two-int overload that fills one section header; it is separate from Activity's own setTitle.
	 */
	private void setTitle(int rid, int text) {
		ViewGroup layout = (ViewGroup)findViewById(rid);

		TextView   textview= (TextView) layout.findViewById(R.id.tvText);
		ImageView    hBar = (ImageView) layout.findViewById(R.id.ivBar);

		// Multiplying by all-ones keeps each pixel's channels, then mColor is added and the result
		// is clamped, so the bar is lightened toward the text color.
		hBar.setColorFilter(new LightingColorFilter(0xFFFFFFFF, mColor));
		
		textview.setText(text);
	}
	
	private void setItem(int rid, int text, int subtext, Intent intent, int ridIcon) {
		ViewGroup layout = (ViewGroup)findViewById(rid);

		TextView   textview= (TextView) layout.findViewById(R.id.tvText);
		TextView   subtextview= (TextView) layout.findViewById(R.id.tvSubText);
		ImageButton button = (ImageButton) layout.findViewById(R.id.btAction);

		textview.setText(text);
		subtextview.setText(subtext);
		// the item's intent is started on click
		layout.setTag(intent);
		// One listener object serves every item, because the target comes from the tag set just
		// above.
		layout.setOnClickListener(mOnClickListener);
		
		button.setImageResource(ridIcon);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The cast relies on setItem being the only place that attaches this listener, always
			// with an Intent tag.
			Intent intent = (Intent)v.getTag();
			startActivity(intent);
		}
	};
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the system prepares the options menu, this starts the overlay screen. It
		// passes this activity's intent, serialized with toUri(0), as the "INTENT_URI" extra.
		Intent i = new Intent(this, p19_overlay_menu.class);
		i.putExtra("INTENT_URI", this.getIntent().toUri(0));
		this.startActivity(i);
        return super.onPrepareOptionsMenu(menu);
    }
}
