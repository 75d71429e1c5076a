/*
 * Shows a start screen of six colored tiles that each open another screen, plus a title that opens
 * an info screen. onCreate reads the theme id from the default shared preferences, inflates the
 * layout, and then gives every tile its label, gradient background, touch and click listeners and
 * a slide-in animation. The index i links the tile views to mText, colorIndex, fBGCornerRadius,
 * aniTrans and mCls, so all of these must keep the same order and a length of itemCount. The
 * shared touch animations are built at the end of onCreate and are only read on later touches.
 * Preparing the options menu opens an overlay menu screen instead.
 */
package vader.moneydroidtrial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class p21_portal extends Activity{

	/**
	 * Built once and shared by every tile: the touch listener plays down on press and up on
	 * release.
	 */
	private TranslateAnimation mAniTouchDown, mAniTouchUp;
	private SharedPreferences mSP;
	/**
	 * Only a default branch exists below, so every theme id inflates the same layout. A
	 * non-numeric stored value makes parseInt throw.
	 */
	private int mThemeId;
	/**
	 * Screen density, used to turn the pixel text size from getTextSize back into the unit
	 * setTextSize expects.
	 */
	private float mDeviceScale;
	
	/**
	 * Tile labels, in the same order as mCls.
	 */
	private CharSequence[] mText; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String textThemeId = mSP.getString(Preferences.THEME_ID, "1");
		mThemeId = Integer.parseInt(textThemeId);
		
		switch(mThemeId){
		default:
			setContentView(R.layout.g1_p21_portal);
			
			mText = new CharSequence[] { 
					getResources().getText(R.string.portal_text_overview),
					getResources().getText(R.string.portal_text_income_and_expense),
					getResources().getText(R.string.portal_text_analyzer),
					getResources().getText(R.string.portal_text_transaction_editor),
					getResources().getText(R.string.portal_text_transaction_list),
					getResources().getText(R.string.portal_text_menu)
			};

			// Tile roots in display order. Index i here picks the label, color, radius, animation
			// and target screen.
			LinearLayout[] llItem = new LinearLayout[ itemCount ];
			llItem[0] = (LinearLayout)findViewById(R.id.iPI1);
			llItem[1] = (LinearLayout)findViewById(R.id.iPI2);
			llItem[2] = (LinearLayout)findViewById(R.id.iPI3);
			llItem[3] = (LinearLayout)findViewById(R.id.iPI4);
			llItem[4] = (LinearLayout)findViewById(R.id.iPI5);
			llItem[5] = (LinearLayout)findViewById(R.id.iPI6);
			
			RelativeLayout rlTitle = (RelativeLayout)findViewById(R.id.rlPTitle);
			TextView tvVersion = (TextView)findViewById(R.id.tvPVersion);

			RelativeLayout[] rlBG = new RelativeLayout[ itemCount ];
			// Corner radius per tile. The two middle tiles, 2 and 3, are rounder.
			float[] fBGCornerRadius = new float[] { 10f, 10f, 20f, 20f, 10f, 10f };

			TextView[] tvText = new TextView[ itemCount ];
			ImageView[] ivIcon = new ImageView[ itemCount ];

			for(int i=0 ; i<itemCount ; i++){

				rlBG[i] = (RelativeLayout)llItem[i].findViewById(R.id.rlPItemRoot);

				tvText[i] = (TextView)llItem[i].findViewById(R.id.tvPItemText);
				tvText[i].setText(mText[i]);
				ivIcon[i] = (ImageView)llItem[i].findViewById(R.id.ivPItemIcon);
				
				GradientDrawable grad;
				
				/* item color fading out to transparent, alternating direction */
				if(i % 2 == 0){
					// OR-ing 0xff000000 forces full alpha on the RGB entry, for example 0x66CC00
					// becomes 0xff66CC00. The end color 0 is fully transparent.
					grad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0xff000000 | colorIndex[i], 0 } );	
				}
				else{
					grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0xff000000 | colorIndex[i], 0 } );
				}
				grad.setCornerRadius(fBGCornerRadius[i]);
				rlBG[i].setBackgroundDrawable(grad);
				// The touch listener only animates and returns false, so the click listener below
				// still fires.
				rlBG[i].setOnTouchListener(mTListener);
				// The tile index, which onClick reads back to choose mCls[id].
				rlBG[i].setTag(new Integer(i));
				rlBG[i].setOnClickListener( new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						int id = ((Integer)v.getTag()).intValue();
						Intent intent = new Intent(v.getContext(), mCls[id]);
						startActivity(intent);
					}
				});
			}

			rlTitle.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent iInfo = new Intent(v.getContext(), p22_full_info.class);
					startActivity(iInfo);
				}
			});
			
			// Gets the current display scale.
			mDeviceScale = getResources().getDisplayMetrics().density;
			// getTextSize is in pixels, so dividing by density undoes the scaling and the text
			// grows 1.4 times. For example, 28 px at density 2 gives 28 * 1.4 / 2 = 19.6.
			tvText[2].setTextSize( tvText[2].getTextSize() * 1.4f / mDeviceScale);
			tvText[3].setTextSize( tvText[3].getTextSize() * 1.4f / mDeviceScale);
			
			/* animation */
			AlphaAnimation aniAlphaTitle = new AlphaAnimation(0.3f, 1f);
			aniAlphaTitle.setDuration(1300);
			// The title fades from 30% to full opacity over 1.3 s.
			rlTitle.setAnimation(aniAlphaTitle);
			
			AlphaAnimation aniAlphaVer = new AlphaAnimation(0.0f, 1f);
			// The version text stays hidden for 1 s, then fades in over 2 s, so it is fully shown
			// after 3 s.
			aniAlphaVer.setStartOffset(1000);
			aniAlphaVer.setDuration(2000);
			tvVersion.setAnimation(aniAlphaVer);
			
			TranslateAnimation[] aniTrans = new TranslateAnimation[itemCount];
			// Tiles slide in horizontally from alternating sides. The negative offsets start left
			// and the positive ones start right, and the durations are mirrored top to bottom.
			aniTrans[0] = new TranslateAnimation(-250.0f, 0.0f, 0.0f, 0.0f);
			aniTrans[0].setDuration(1300);
			aniTrans[1] = new TranslateAnimation(200.0f, 0.0f, 0.0f, 0.0f);
			aniTrans[1].setDuration(1200);
			aniTrans[2] = new TranslateAnimation(-250.0f, 0.0f, 0.0f, 0.0f);
			aniTrans[2].setDuration(1000);
			aniTrans[3] = new TranslateAnimation(250.0f, 0.0f, 0.0f, 0.0f);
			aniTrans[3].setDuration(1000);
			aniTrans[4] = new TranslateAnimation(-200.0f, 0.0f, 0.0f, 0.0f);
			aniTrans[4].setDuration(1200);
			aniTrans[5] = new TranslateAnimation(250.0f, 0.0f, 0.0f, 0.0f);
			aniTrans[5].setDuration(1300);
			
			for(int i=0 ; i<itemCount ; i++){
				rlBG[i].setAnimation(aniTrans[i]);
			}
			
			// The pressed tile shifts from 1 px to 2 px on both axes. Fill-after keeps it at 2 px
			// until release.
			mAniTouchDown = new TranslateAnimation(1, 2f, 1, 2f);
			mAniTouchDown.setFillAfter(true);
			
			// The release moves the tile back from the pressed offset to rest.
			mAniTouchUp = new TranslateAnimation(2f, 0f, 2f, 0f);
			mAniTouchUp.setFillAfter(true);
		}
		
        super.onCreate(savedInstanceState);

	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override  
    public boolean onPrepareOptionsMenu(Menu menu){  
		// Opens the overlay menu every time the menu is prepared, passing this screen's intent as
		// a URI string under "INTENT_URI".
		Intent intent = new Intent(this, p19_overlay_menu.class);
		intent.putExtra("INTENT_URI", getIntent().toUri(0));
		startActivity(intent);
		return super.onPrepareOptionsMenu(menu);
    }
	
	private View.OnTouchListener mTListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only down and up are handled. Other actions start no animation.
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				v.startAnimation(mAniTouchDown);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				v.startAnimation(mAniTouchUp);
			}
			return false;
		}
	};
	
	/**
	 * Must match the length of every per-tile array in this class.
	 */
	private static final int itemCount = 6;
	
	private static final int[] colorIndex = { 0x66CC00, 0xFFCC00, 0xFF6600, 0xCC0000, 0xff00cc, 0x003399 };

	/**
	 * Target screens, indexed by tile tag. Tile 5 opens the plain menu screen.
	 */
	private static final Class<?>[] mCls = { p01_overview.class,
											 p13_income_expense.class,
											 p04_analyzer.class,
											 p02_transaction_editor.class,
											 p03_transaction_list.class,
											 p00_menu.class };
}
