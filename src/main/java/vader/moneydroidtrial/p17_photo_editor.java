/*
 * Lets the user take, preview, delete and return a photo, with the incoming "PHOTO_FILE_PATH"
 * extra as the starting file. mTempFilePath is the photo now shown, and the camera writes a new
 * tmp_ file through EXTRA_OUTPUT. onActivityResult then makes that file current, deleting the
 * previous file unless it is the initial one. onResume, which runs after onActivityResult, decodes
 * the current file into the capture button. OK returns the current path; Cancel deletes a new
 * capture and returns RESULT_CANCELED; Delete opens a confirmation that OK accepts and Cancel
 * leaves.
 */
package vader.moneydroidtrial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class p17_photo_editor extends Activity {

	private ImageButton mbtCapturePhoto;
	private ImageButton mButtonOK;
	private ImageButton mButtonDelete;
	private ImageButton mButtonCancel;
	private ViewGroup mLayoutMsg;
	private TextView mTextMsgTitle;
	private TextView mTextMsg;
	
	/**
	 * Never deleted here; temp files are compared with it by absolute path before any delete.
	 */
	private String mInitFilePath;
	/**
	 * Null when no photo is current; equals mInitFilePath until a new capture replaces it.
	 */
	private String mTempFilePath;
	private Uri mOutputFileUri;
	private Bitmap mBitmap;
	
	// 0: no photo, 1: existing photo, 2: waiting for delete confirmation
	private int mStatus;
	/**
	 * Status from before the delete confirmation, restored when OK or Cancel leaves status 2.
	 */
	private int mPreStatus;
	
	private SharedPreferences mSP;
	private int mThemeId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mSP = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		// The theme is stored as a string, default "1". Theme 1 picks the g1 layout and any other
		// number picks v2; a non-numeric value makes parseInt throw.
		String textThemeId = mSP.getString(Preferences.THEME_ID, "1");
		mThemeId = Integer.parseInt(textThemeId);
		
		switch (mThemeId) {
		case 1:
			this.setContentView(R.layout.g1_p17_photo_editor);
			break;
			
		default:
			this.setContentView(R.layout.v2_p17_photo_editor);
			break;
		}
		
		mInitFilePath = null;
		if (getIntent().getExtras() != null) {
			mInitFilePath = getIntent().getExtras().getString("PHOTO_FILE_PATH");
		}
		
		this.mbtCapturePhoto = (ImageButton) this.findViewById(R.id.btCapturePhoto);
		this.mLayoutMsg = (ViewGroup) this.findViewById(R.id.itemMsg);
		this.mTextMsgTitle = (TextView) this.mLayoutMsg.findViewById(R.id.tvTitle);
		this.mTextMsg = (TextView) this.mLayoutMsg.findViewById(R.id.tvText);
		this.mLayoutMsg.setVisibility(View.GONE);
		this.mButtonOK = (ImageButton) this.findViewById(R.id.btOK);
		this.mButtonDelete = (ImageButton) this.findViewById(R.id.btDelete); 
		this.mButtonCancel = (ImageButton) this.findViewById(R.id.btCancel);
		
		if (mInitFilePath != null) {
			mTempFilePath = mInitFilePath;
			mStatus = 1;
			mButtonDelete.setVisibility(View.VISIBLE);
		} else {
			mTempFilePath = null;
			mStatus = 0;
			mButtonDelete.setVisibility(View.GONE);
		}
		
		// A capture started before the activity was recreated still writes to this file.
		if (savedInstanceState != null) {
			mOutputFileUri = savedInstanceState.getParcelable("OUTPUT_FILE_URI");
		}
		
		this.initListener();
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the capture URI is kept. After recreation, onCreate resets mTempFilePath to the
		// initial path, and a pending camera result sets it again from this URI.
		outState.putParcelable("OUTPUT_FILE_URI", mOutputFileUri);
	}
	
	public void initListener() {
		this.mbtCapturePhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Photos go in moneydroid/photos under external storage, created if missing; each
				// capture is named tmp_<millis>.jpg.
				String photoDirPath = Environment.getExternalStorageDirectory().getParent() + "/" + Environment.getExternalStorageDirectory().getName() + "/moneydroid/photos/";
				
				File photoDir = new File(photoDirPath);
				if (!photoDir.exists()) photoDir.mkdirs();
				
				String fileName = "tmp_" + System.currentTimeMillis() +".jpg";			
				File img = new File(photoDir, fileName);
				
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				mOutputFileUri = Uri.fromFile(img);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
				// Request code 10 is the only one onActivityResult handles.
				startActivityForResult(intent, 10);	
			}
		});
		
		this.mButtonOK.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// In status 2, OK confirms the delete. The temp file is removed only if it exists
				// and is not the initial file, and the bitmap decoded from it is recycled first.
				if (mStatus == 2) {
					if (mInitFilePath != null) {
						if (mTempFilePath != null) {
							File fInit = new File(mInitFilePath);
							File fTemp = new File(mTempFilePath);
							if (!fInit.getAbsolutePath().equals(fTemp.getAbsolutePath())) {
								if (fTemp.exists()) {
									mBitmap.recycle();
									mBitmap = null;
									fTemp.delete();
								}
							}
						}
					} else {
						if (mTempFilePath != null) {
							File fTemp = new File(mTempFilePath);
							if (fTemp.exists()) {
								mBitmap.recycle();
								mBitmap = null;
								fTemp.delete();
							}
						}
					}
					
					
					
					// Clearing the path means a later OK returns no photo path, and the button
					// falls back to the take-photo image.
					mTempFilePath = null;
					mbtCapturePhoto.setImageResource(R.drawable.v2_take_photo_large);
					mStatus = mPreStatus;
					mLayoutMsg.setVisibility(View.INVISIBLE);
					mButtonDelete.setVisibility(View.INVISIBLE);
					
				} else {
					// Outside confirmation, OK ends with RESULT_OK, adding the path extra only
					// when a photo is current.
					Intent iResult = new Intent();
					if (mTempFilePath != null) {
						iResult.putExtra("PHOTO_FILE_PATH", mTempFilePath);
					}
					setResult(RESULT_OK, iResult); 
					finish();
				}
			}
		});
		
		this.mButtonDelete.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Remembers the current status so that leaving the confirmation can restore it.
				mPreStatus = mStatus;
				mStatus = 2;
				
				mButtonDelete.setVisibility(View.GONE);
				mLayoutMsg.setVisibility(View.VISIBLE);
				mTextMsgTitle.setText(R.string._title_delete);
				mTextMsg.setText(R.string.photo_edit_msg_delete_1);
			}
		});
		
		this.mButtonCancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// In confirmation, Cancel only closes the message. Otherwise it deletes a capture
				// that is not the initial file and cancels the activity.
				if (mStatus == 2) {
					mStatus = mPreStatus;
					mLayoutMsg.setVisibility(View.INVISIBLE);
					mButtonDelete.setVisibility(View.VISIBLE);
				} else {
					if (mInitFilePath != null) {
						if (mTempFilePath != null) {
							File fInit = new File(mInitFilePath);
							File fTemp = new File(mTempFilePath);
							if (!fInit.getAbsolutePath().equals(fTemp.getAbsolutePath())) {
								if (fTemp.exists()) {
									mBitmap.recycle();
									mBitmap = null;
									fTemp.delete();
								}
							}
						}
					} else {
						if (mTempFilePath != null) {
							File fTemp = new File(mTempFilePath);
							if (fTemp.exists()) {
								mBitmap.recycle();
								mBitmap = null;
								fTemp.delete();
							}
						}
					}
					setResult(RESULT_CANCELED);      
					finish();
				}
				
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed capture leaves the current photo and mTempFilePath unchanged.
		if(resultCode == RESULT_OK) {
			if (requestCode == 10) {
				// The previous capture is being replaced, so its file is deleted, but the initial
				// file never is.
				if (mTempFilePath != null) {
					
					File fTemp = new File(mTempFilePath);
					if (mInitFilePath != null) {
						File fInit = new File(mInitFilePath);
						if (!fTemp.getAbsolutePath().equals(fInit.getAbsolutePath())) {
							if (fTemp.exists()) {
								mBitmap.recycle();
								mBitmap = null;
								fTemp.delete();
							}
						}
					} else {
						if (fTemp.exists()) {
							mBitmap.recycle();
							mBitmap = null;
							fTemp.delete();
						}
					}
				}
				
				// The new file becomes current, and onResume, which runs next, decodes it into the
				// button.
				mTempFilePath = mOutputFileUri.getPath();
				mButtonDelete.setVisibility(View.VISIBLE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override 
	protected void  onResume() {
		if (mTempFilePath != null) {
			File f = new File(mTempFilePath);
			if (f.exists() && !f.isDirectory()) {
				InputStream in;
				try {
					BitmapFactory.Options option = new BitmapFactory.Options();
					// The sample size from MoneyDroidUtil.getFitSampleSize keeps the decoded
					// preview small.
					option.inSampleSize = MoneyDroidUtil.getFitSampleSize(mTempFilePath, this.mbtCapturePhoto, 300, 4); 
					option.inPurgeable = true;
					in = new FileInputStream(mTempFilePath);
					mBitmap = BitmapFactory.decodeStream(in,null,option);
					in.close();
				} catch (Exception e) {
					// If decoding throws, mBitmap keeps its earlier value; if decodeStream returns
					// null, the button keeps its image.
					e.printStackTrace();
				}
				if (mBitmap != null) {
					mbtCapturePhoto.setImageBitmap(mBitmap);
				}
			}
		}
		super.onResume();
	}
	
	/**
	 * Each time the options menu is prepared, the p19_overlay_menu activity is started with this
	 * activity's intent as a URI string.
	 */
	public boolean onPrepareOptionsMenu(Menu m) {
		Intent i = new Intent(this, p19_overlay_menu.class);
		i.putExtra("INTENT_URI", this.getIntent().toUri(0));

		this.startActivity(i);
				
		return super.onPrepareOptionsMenu(m);
	}
}
