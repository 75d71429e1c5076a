/*
 * Shows a photo in a zoomable view and lays a fading overlay of zoom, pan and reset buttons over
 * it. The file path comes from the "PHOTO_FILE_PATH" extra, and the launcher icon is shown when
 * there is no usable image. One ZoomState is given to both the touch listener and the view, so
 * gestures and the reset button change what the view draws. Any touch-down restarts the overlay
 * animation, which shows the buttons, keeps them opaque for 3 s, fades them over 3 s and then
 * hides them.
 */
package vader.moneydroidtrial;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.io.File;

import vader.moneydroid.ImageZoomView;
import vader.moneydroid.SimpleZoomListener;
import vader.moneydroid.ZoomState;

public class p16_photo_view extends Activity {
	
	private SimpleZoomListener mZoomListener;
	private ZoomState mZoomState;
	private ImageZoomView mZoomView;
	private Bitmap mBitmap;
	
	private RelativeLayout mOverlay;
	private ImageButton mbtZoom;
	private ImageButton mbtPan;
	private ImageButton mbtReset;
	private AnimationSet mControllerAnimation;
	
	/**
	 * True while zoom mode is selected. It keeps the button highlight and the listener's control
	 * type in step, so tapping the button that is already active does nothing.
	 */
	private boolean mIsZoom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.v2_p16_photo_view);
		
		mZoomState = new ZoomState();
		
		String photoFilePath = null;
		if (this.getIntent().getExtras() != null) {
			photoFilePath = this.getIntent().getExtras().getString("PHOTO_FILE_PATH");
		}
		// Decoded first so the launcher icon stays as the image when no path is passed, the file
		// does not exist or it cannot be decoded.
		mBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.ic_launcher);
		if (photoFilePath != null) {
			File f = new File(photoFilePath);
			if (f.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options(); 
				// Asks the decoder for purgeable pixel memory, since a full-size photo may be
				// large.
				options.inPurgeable = true;
				Bitmap photo = BitmapFactory.decodeFile(photoFilePath, options);
				if (photo != null) {
					mBitmap = photo;
				}
			}
		}
		
		mZoomListener = new SimpleZoomListener();
		mZoomListener.setZoomState(mZoomState);
		
		mZoomView = (ImageZoomView) findViewById(R.id.zoomview);
		mZoomView.setZoomState(mZoomState);
		mZoomView.setImage(mBitmap);
		mZoomView.setOnTouchListener(mZoomListener);
		
		mOverlay = (RelativeLayout)findViewById(R.id.overlay);
		mbtZoom  = (ImageButton)findViewById(R.id.btZoom);
		mbtPan	 = (ImageButton)findViewById(R.id.btPan);
		mbtReset = (ImageButton)findViewById(R.id.btReset);
		
		initAnimation();
		initListener();
		
		// Starts from the same state the reset button restores, with zoom highlighted and pan's
		// background cleared (0 is a transparent colour).
		resetZoomState();
		mIsZoom = true;
		mbtZoom.setBackgroundResource(R.drawable.v2_photo_ctlr_bg);
		mbtPan.setBackgroundColor(0);
	}
	
	/**
	 * Clearing first makes the set run from its beginning again. The overlay turns visible in
	 * onAnimationStart and stays opaque for the 3000 ms start offset before fading.
	 */
	private void makeOpaque() {
		this.mOverlay.clearAnimation();
		this.mOverlay.startAnimation(this.mControllerAnimation);
	}
	
	private void initListener() {
		this.mOverlay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				makeOpaque();
			}
		});
		
		this.mbtZoom.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				makeOpaque();
				// Switches only when pan mode is current; the pan handler below mirrors this.
				if (mIsZoom!=true) {
					mIsZoom = true;
					
					mbtZoom.setBackgroundResource(R.drawable.v2_photo_ctlr_bg);
					mbtPan.setBackgroundColor(0);
					mZoomListener.setControlType(SimpleZoomListener.ControlType.ZOOM);
				}
			}	
		});
		
		this.mbtPan.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				makeOpaque();
				if (mIsZoom!=false) {
					mbtPan.setBackgroundResource(R.drawable.v2_photo_ctlr_bg);
					mbtZoom.setBackgroundColor(0);
					mIsZoom = false;
					mZoomListener.setControlType(SimpleZoomListener.ControlType.PAN);
				}
			}	
		});
		
		this.mbtReset.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				makeOpaque();
				resetZoomState();
			}
		});
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the bitmap, detaches the touch listener and drops every observer of the shared
		// state, so nothing keeps the view alive after the activity ends.
		mBitmap.recycle();
		mZoomView.setOnTouchListener(null);
		mZoomState.deleteObservers();
	}
	
	private void resetZoomState() {
		// Pan 0.5 on both axes with zoom 1 is the state onCreate starts from and reset returns to.
		mZoomState.setPanX(0.5f);
		mZoomState.setPanY(0.5f);
		mZoomState.setZoom(1f);
		mZoomState.notifyObservers();
	}
	
	private void initAnimation() {
		// With false, each child keeps its own interpolator. Alpha goes from 1 to 0 after a 3000
		// ms offset over 3000 ms, so the overlay is hidden 6 s after the last touch.
		this.mControllerAnimation = new AnimationSet(false);
		AlphaAnimation hidingAnimation = new AlphaAnimation(1,0);
		hidingAnimation.setDuration(3000);
		hidingAnimation.setStartOffset(3000);
		this.mControllerAnimation.addAnimation(hidingAnimation);
		this.mControllerAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				// Without fillAfter the view would snap back to full alpha when the fade ends, so
				// it is set GONE instead and stops taking clicks.
				mOverlay.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				mOverlay.setVisibility(View.VISIBLE);	
			}
		});
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// Runs before normal dispatch, so the controls reappear even when the touch goes to the
		// zoom view. The super call still delivers the event.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {			
			mOverlay.startAnimation(this.mControllerAnimation);
		}		
		return super.dispatchTouchEvent(ev);
	}


}
