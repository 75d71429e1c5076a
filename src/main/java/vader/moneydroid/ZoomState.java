package vader.moneydroid;

import java.util.Observable;

/**
 * Pan and zoom of the photo viewer. Pan 0.5/0.5 is the image centre, zoom 1 fits the whole
 * image. Each setter marks the state changed, so one notifyObservers after them redraws.
 */
public class ZoomState extends Observable {
	private float mPanX, mPanY, mZoom;

	public float getPanX() {
		return mPanX;
	}

	public float getPanY() {
		return mPanY;
	}

	public float getZoom() {
		return mZoom;
	}

	public void setPanX(float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}
}
