package vader.moneydroidtrial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

public class p22_full_info extends Activity {
	
	Button mFindMore, mRateIt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Blurs the activity shown behind this window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
	                     WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		setContentView(R.layout.g1_p22_full_info);
		
		mFindMore = (Button)findViewById(R.id.btFindMore);
		mRateIt = (Button)findViewById(R.id.btRateIt);
		mFindMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Call Google Play Store with Publisher's name.
				Uri uri = Uri.parse("market://search?q=pub:ExampleDev");
				// If no app handles market: URIs, startActivity throws ActivityNotFoundException,
				// and the tap does nothing. The same applies to the rating button.
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(it);
				} catch (ActivityNotFoundException e) {
				}
			}
		});
		mRateIt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Call Google Play Store with Application's package name.
				Uri uri = Uri.parse("market://details?id=vader.moneydroidtrial");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(it);
				} catch (ActivityNotFoundException e) {
				}
			}
		});
		
		super.onCreate(savedInstanceState);
	}
}
