/*
 * Robolectric tests of the photo flow. The editor opens the photo screen with request code 11, and
 * the photo screen starts a camera capture. The test plays the camera by writing a JPEG to the
 * EXTRA_OUTPUT path, and MediaStoreHost answers the scanner call that follows. Saving the
 * transaction moves the picture into moneydroid/photos, and the transaction list's thumbnail opens
 * a zoom viewer whose pixels are probed. The shared helpers carry state between steps: photoScreen
 * fills the caller's request holder so the photo screen's result can later go back to the editor
 * under that request.
 */
package vader.moneydroidtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * NATIVE graphics mode makes Bitmap drawing and compression produce real pixels, which the red,
 * blue and alpha probes below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

	/**
	 * The host's media store: Android hands the file EXTRA_OUTPUT of a camera intent to its scanner
	 * (apps that target before R) and sends the URI the scanner answers. This one answers with the
	 * file's own URI.
	 */
	public static class MediaStoreHost extends ContentProvider {
		/**
		 * Every call gets the same answer, whatever the method and extras: the given path wrapped
		 * as a file URI under EXTRA_STREAM.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		/**
		 * Returning true reports the provider as loaded.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining operations answer nothing: null for queries, types and inserts, and 0 rows
		 * for deletes and updates.
		 */
		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	/** The camera's part: a 200x100 picture, left half red, right half blue. */
	static void shoot(String path) throws Exception {
		Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// Blue fills the whole canvas first; only after that does the clip limit red to columns 0
		// to 99. In the reverse order everything would end up blue.
		c.drawColor(Color.BLUE);
		c.clipRect(0, 0, 100, 100);
		c.drawColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(path)) {
			// The red and blue checks below use ranges rather than exact values, which leaves room
			// for JPEG's lossy colours.
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}

	/** Opens the photo screen from the editor; the controller plays its pauses. */
	static ActivityController<p17_photo_editor> photoScreen(Activity editor, ShadowActivity.IntentForResult[] req) {
		editor.findViewById(R.id.btPhoto).performClick();
		// The request is stored in req[0] so the caller can later hand the photo screen's result
		// back with the same intent and request code.
		req[0] = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(11, req[0].requestCode);
		// setup() runs create, start and resume, so the returned controller can pause and resume
		// the screen later.
		return Robolectric.buildActivity(p17_photo_editor.class, req[0].intent).setup();
	}

	static void ok(Activity editor) {
		// The search is scoped to the tab_ok_delete_cancel bar, so it finds that bar's OK button;
		// in these tests the click saves the transaction.
		editor.findViewById(R.id.tab_ok_delete_cancel).findViewById(R.id.btOK).performClick();
	}

	static String photoOfOnlyRow() {
		MoneyDroidDB db = Screens.db();
		Cursor c = db.selectTransaction(null, null);
		// Exactly one transaction row must exist. The returned path is null when the row has no
		// photo, as the delete test expects.
		assertEquals(1, c.getCount());
		String path = c.getString(c.getColumnIndexOrThrow("_photo_file_path"));
		c.close();
		db.close();
		return path;
	}

	static void drag(Activity a, View v, float x0, float y0, float x1, float y1) {
		int[] at = new int[2];
		// MotionEvents sent to the activity use window coordinates, so the view-relative points
		// are shifted by the view's position. For example, with the view at (0, 50), a point at y0
		// = 10 becomes y = 60.
		v.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// The gesture is a down, a single move straight to the end point, and an up, 10 ms apart.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x0, at[1] + y0, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, at[0] + x1, at[1] + y1, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, at[0] + x1, at[1] + y1, 0));
	}

	static Bitmap drawn(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		// Areas the view leaves undrawn stay at alpha 0 in the fresh bitmap; the "empty" probes
		// rely on this.
		v.draw(new Canvas(b));
		return b;
	}

	/** How many of the process's file descriptors are open on the file. */
	static long openFiles(String path) throws Exception {
		// Each entry under /proc/self/fd is a symlink to an open file, and the count covers those
		// that resolve to the real path. An entry that cannot be read, for example one closed
		// while the list is walked, counts as no match.
		Path file = Paths.get(path).toRealPath();
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(file);
				} catch (Exception e) {
					return false;
				}
			}).count();
		}
	}

	static boolean red(int px) {
		return Color.red(px) > 200 && Color.blue(px) < 60;
	}

	static boolean blue(int px) {
		return Color.blue(px) > 200 && Color.red(px) < 60;
	}

	@Test
	public void takeKeepShowAndZoomAPhoto() throws Exception {
		// The provider must be registered before the capture so that the scan after the camera's
		// result gets an answer.
		Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
		Activity editor = Screens.fromMenu(R.id.itemAddTransaction);
		((TextView) editor.findViewById(R.id.tvIntegral)).setText("3");
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		ActivityController<p17_photo_editor> screen = photoScreen(editor, req);
		p17_photo_editor photo = screen.get();

		photo.findViewById(R.id.btCapturePhoto).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Pausing before the camera writes and resuming after the result mirrors leaving the app
		// for the camera; the result is delivered while the screen is paused.
		screen.pause();
		shoot(out.getPath());
		// The result intent is empty; the picture exists only as the file at EXTRA_OUTPUT.
		shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		screen.resume();
		assertTrue(((ImageButton) photo.findViewById(R.id.btCapturePhoto)).getDrawable() instanceof BitmapDrawable);

		photo.findViewById(R.id.btOK).performClick();
		// The original request intent is passed so that the editor sees request code 11.
		shadowOf(editor).receiveResult(req[0].intent, shadowOf(photo).getResultCode(),
				shadowOf(photo).getResultIntent());
		ok(editor);
		String kept = photoOfOnlyRow();
		assertTrue(kept, kept.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/moneydroid/photos/"));
		assertTrue(new File(kept).isFile());
		// After saving, the capture exists only at the kept location under moneydroid/photos.
		assertFalse(new File(out.getPath()).exists());

		// The baseline is taken before the list opens. The later check uses <= so that descriptors
		// open now may close meanwhile.
		long open = openFiles(kept);
		Activity list = Screens.fromMenu(R.id.itemManageTransaction);
		TransactionListTest.idle();
		View thumb = ((ListView) list.findViewById(android.R.id.list)).getChildAt(0)
				.findViewById(R.id.imagePhoto);
		assertEquals(View.VISIBLE, thumb.getVisibility());
		assertTrue(openFiles(kept) <= open); // the list's card closes what it reads
		thumb.performClick();
		Animation a = thumb.getAnimation();
		long t = SystemClock.uptimeMillis();
		// The first call sets the animation's start time to t; the second, a second later,
		// finishes an animation of up to that length. Only after this does the list start the
		// viewer that Screens.started picks up.
		a.getTransformation(t, new Transformation());
		a.getTransformation(t + 1000, new Transformation());
		TransactionListTest.idle();
		Activity viewer = Screens.started(list);
		assertTrue(viewer instanceof p16_photo_view);
		TransactionListTest.idle();

		View zoom = viewer.findViewById(R.id.zoomview);
		int w = zoom.getWidth(), h = zoom.getHeight();
		// fitted: the whole picture across the width, empty above and below it
		Bitmap b = drawn(zoom);
		// Fitted to width w, the 2:1 picture is w/2 tall and centred, spanning h/2 - w/4 to h/2 +
		// w/4. With w = 480 and h = 800 that is y 280 to 520, so the alpha probe at y 260 lies 20
		// px above the picture.
		assertTrue(red(b.getPixel(w / 4, h / 2)));
		assertTrue(blue(b.getPixel(w * 3 / 4, h / 2)));
		assertEquals(0, Color.alpha(b.getPixel(w / 2, h / 2 - w / 4 - 20)));

		// dragging up zooms in about the centre
		drag(viewer, zoom, w / 2, h * 3 / 4, w / 2, h / 4);
		b = drawn(zoom);
		// Once zoomed, the former empty probe row falls inside the picture, and 40 px left of
		// centre is still the red half, because the split stays at the centre.
		assertTrue(red(b.getPixel(w / 2 - 40, h / 2 - w / 4 - 20)));
		assertTrue(blue(b.getPixel(w / 2 + 40, h / 2)));

		// in pan mode the picture follows the finger to the left
		viewer.findViewById(R.id.btPan).performClick();
		// The finger moves w/2 to the left. The blue half then covers a point left of centre.
		drag(viewer, zoom, w * 3 / 4, h / 2, w / 4, h / 2);
		assertTrue(blue(drawn(zoom).getPixel(w / 2 - 40, h / 2)));

		viewer.findViewById(R.id.btReset).performClick();
		// Reset brings back the fitted view, so the fitted probes apply again.
		b = drawn(zoom);
		assertTrue(red(b.getPixel(w / 4, h / 2)));
		assertEquals(0, Color.alpha(b.getPixel(w / 2, h / 2 - w / 4 - 20)));
	}

	@Test
	public void removingThePhotoDeletesItsFile() throws Exception {
		// The picture is written straight into the photos folder and linked to a row inserted
		// directly into the database, bypassing the camera.
		File dir = new File(Environment.getExternalStorageDirectory(), "moneydroid/photos/2024_03");
		dir.mkdirs();
		File pic = new File(dir, "2024_03_10_1.jpg");
		shoot(pic.getPath());
		MoneyDroidDB db = Screens.db();
		ContentValues v = new ContentValues();
		v.put("_name", "Receipt");
		v.put("_amount", -500);
		v.put("_time", TransactionEditorTest.now());
		v.put("_photo_file_path", pic.getPath());
		v.put("acct_id", 1);
		v.put("cat_id", 1);
		v.put("_ext", 0);
		long id = db.insert("transcations", v);
		db.close();

		Activity editor = Screens.start(new Intent(Screens.enter(), p02_transaction_editor.class).putExtra("_id", id));
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		p17_photo_editor photo = photoScreen(editor, req).get();
		// The delete button is shown only because the row has a photo.
		assertEquals(View.VISIBLE, photo.findViewById(R.id.btDelete).getVisibility());
		photo.findViewById(R.id.btDelete).performClick();
		photo.findViewById(R.id.btOK).performClick();
		// After a delete, the first OK leaves the screen open; only the second finishes it.
		assertFalse(photo.isFinishing());
		photo.findViewById(R.id.btOK).performClick();
		assertTrue(photo.isFinishing());
		shadowOf(editor).receiveResult(req[0].intent, shadowOf(photo).getResultCode(),
				shadowOf(photo).getResultIntent());
		ok(editor);
		assertNull(photoOfOnlyRow());
		// Saving the transaction clears its photo path and removes the file from disk.
		assertFalse(pic.exists());
	}

	@Test
	public void captureArrivesAfterThePhotoScreenIsRecreated() throws Exception {
		Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
		Activity editor = Screens.fromMenu(R.id.itemAddTransaction);
		ActivityController<p17_photo_editor> screen = photoScreen(editor, new ShadowActivity.IntentForResult[1]);
		screen.get().findViewById(R.id.btCapturePhoto).performClick();
		Uri out = shadowOf(screen.get()).getNextStartedActivityForResult().intent
				.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The screen is recreated between starting the camera and receiving its result, as a
		// configuration change would do.
		p17_photo_editor photo = screen.recreate().get();
		shoot(out.getPath());
		// onActivityResult is called directly with request code 10, since the new instance has no
		// record of starting the camera.
		shadowOf(photo).callOnActivityResult(10, Activity.RESULT_OK, new Intent());
		photo.findViewById(R.id.btOK).performClick();
		// The capture path is handed back under PHOTO_FILE_PATH, so it survived the recreation.
		assertEquals(out.getPath(), shadowOf(photo).getResultIntent().getStringExtra("PHOTO_FILE_PATH"));
	}
}
