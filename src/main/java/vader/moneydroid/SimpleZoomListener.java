package vader.moneydroid;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the photo viewer: a drag zooms (vertical movement) or pans the ZoomState,
 * as the control type says.
 */
public class SimpleZoomListener implements View.OnTouchListener {

	public enum ControlType {
		PAN, ZOOM
	}

	private ControlType mControlType = ControlType.ZOOM;
	private ZoomState mState;
	private float mX, mY;

	public void setZoomState(ZoomState state) {
		mState = state;
	}

	public void setControlType(ControlType controlType) {
		mControlType = controlType;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mX = x;
			mY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			final float dx = (x - mX) / v.getWidth();
			final float dy = (y - mY) / v.getHeight();
			if (mControlType == ControlType.ZOOM) {
				// Dragging up enlarges, dragging down shrinks.
				mState.setZoom(mState.getZoom() * (float) Math.pow(20, -dy));
			} else {
				// The image follows the finger.
				mState.setPanX(mState.getPanX() - dx / mState.getZoom());
				mState.setPanY(mState.getPanY() - dy / mState.getZoom());
			}
			mState.notifyObservers();
			mX = x;
			mY = y;
			break;
		}
		return true;
	}
}
