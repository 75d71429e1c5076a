package vader.moneydroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws a bitmap at a ZoomState's pan and zoom, and redraws whenever that state changes.
 */
public class ImageZoomView extends View implements Observer {
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mRectSrc = new Rect();
	private final Rect mRectDst = new Rect();
	private Bitmap mBitmap;
	private ZoomState mState;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		if (mState != null) mState.deleteObserver(this);
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mState == null || getWidth() == 0 || getHeight() == 0) return;
		final int bitmapW = mBitmap.getWidth(), bitmapH = mBitmap.getHeight();
		final int viewW = getWidth(), viewH = getHeight();
		// At zoom 1 the whole bitmap fits the view; each axis is scaled by the aspect ratios.
		final float aspect = ((float) bitmapW / bitmapH) / ((float) viewW / viewH);
		final float zoomX = mState.getZoom() * Math.min(1f, aspect) * viewW / bitmapW;
		final float zoomY = mState.getZoom() * Math.min(1f, 1f / aspect) * viewH / bitmapH;

		// The source window is centred on the pan point, in bitmap pixels.
		mRectSrc.left = (int) (mState.getPanX() * bitmapW - viewW / (zoomX * 2));
		mRectSrc.top = (int) (mState.getPanY() * bitmapH - viewH / (zoomY * 2));
		mRectSrc.right = (int) (mRectSrc.left + viewW / zoomX);
		mRectSrc.bottom = (int) (mRectSrc.top + viewH / zoomY);
		mRectDst.set(0, 0, viewW, viewH);

		// Parts of the window outside the bitmap are cut from both rectangles.
		if (mRectSrc.left < 0) {
			mRectDst.left += -mRectSrc.left * zoomX;
			mRectSrc.left = 0;
		}
		if (mRectSrc.right > bitmapW) {
			mRectDst.right -= (mRectSrc.right - bitmapW) * zoomX;
			mRectSrc.right = bitmapW;
		}
		if (mRectSrc.top < 0) {
			mRectDst.top += -mRectSrc.top * zoomY;
			mRectSrc.top = 0;
		}
		if (mRectSrc.bottom > bitmapH) {
			mRectDst.bottom -= (mRectSrc.bottom - bitmapH) * zoomY;
			mRectSrc.bottom = bitmapH;
		}
		canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
	}
}
