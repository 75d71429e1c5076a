/*
 * Shows patch notes in the layout that matches the stored theme, with a tinted divider bar.
 * Tapping the link text opens the change-log page in whatever app handles web URIs. Both buttons
 * close the screen. The options menu is replaced by the overlay menu activity.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class p14_patch_note extends Activity {

	private SharedPreferences mSP;

	private ImageButton mButtonCancel;
	private ImageButton mButtonOK;

	private int mThemeId;

	/**
	 * The content view and listeners are set up before super.onCreate is called. Preferences are
	 * read first because the theme decides which layout is used.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		mSP = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

		// Get Preferences
		String textThemeId = mSP.getString(Preferences.THEME_ID, "1");
		// Theme "1" selects the g1 layout and any other number selects v2.
		mThemeId = Integer.parseInt(textThemeId);

		// Initial View
		switch (mThemeId) {
		case 1:
			setContentView(R.layout.g1_p14_patch_note);
			break;
		default:
			setContentView(R.layout.v2_p14_patch_note);
			break;
		}

		int color = this.getResources().getColor(R.color.text_main);
		ImageView hBar = (ImageView) findViewById(R.id.ivBar);
		// Opaque white as the multiplier keeps the image, and the main text colour is added as a
		// tint.
		hBar.setColorFilter(new LightingColorFilter(0xFFFFFFFF, color));

		mButtonOK = (ImageButton) findViewById(R.id.btOK);
		mButtonCancel = (ImageButton) findViewById(R.id.btCancel);

		TextView link = (TextView) findViewById(R.id.tvLink);
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://app-blog.example/search/label/Change%20Log");
				// ACTION_VIEW hands the web URI to the system, which picks an app able to open it.
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		});

		initListener();
		super.onCreate(savedInstanceState);
	}

	private void initListener() {
		mButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is set here, so the caller receives the Activity default,
				// RESULT_CANCELED, the same as with Cancel.
				finish();
			}
		});

		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Preparing the menu opens the overlay menu activity and passes it this activity's intent as a
	 * URI.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		Intent i = new Intent(this, p19_overlay_menu.class);
		i.putExtra("INTENT_URI", this.getIntent().toUri(0));
		startActivity(i);
		return super.onPrepareOptionsMenu(menu);
	}
}
