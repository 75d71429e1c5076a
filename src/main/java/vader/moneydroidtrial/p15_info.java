/*
 * Shows an info window over a blurred background, always using the g1 layout. Its two buttons open
 * app-store URIs: one searches for the publisher's apps and the other opens this app's details
 * page by package name.
 */
package vader.moneydroidtrial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class p15_info extends Activity {

	Button mFindMore;
	Button mRateIt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Blur what is behind the window
		Window w = getWindow();
		// The same flag is passed as both the value and the mask, so blur-behind is turned on
		// without changing any other window flag.
		w.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		setContentView(R.layout.g1_p22_full_info);

		mFindMore = (Button) findViewById(R.id.btFindMore);
		mRateIt = (Button) findViewById(R.id.btRateIt);

		mFindMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("market://search?q=pub:ExamplePublisher");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				// Without an app for market: URIs the tap does nothing.
				try {
					startActivity(it);
				} catch (ActivityNotFoundException e) {
				}
			}
		});
		
		mRateIt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("market://details?id=vader.moneydroidtrial");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				// Without an app for market: URIs the tap does nothing.
				try {
					startActivity(it);
				} catch (ActivityNotFoundException e) {
				}
			}
		});

		// Called only after the view and listeners are in place.
		super.onCreate(savedInstanceState);
	}

}
