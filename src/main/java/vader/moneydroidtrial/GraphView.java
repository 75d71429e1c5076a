package vader.moneydroidtrial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base view of the analyzer's line, bar and pie graphs. The host steps the selection through
 * GraphViewUtil and hears of taps and long presses through the two listeners.
 */
public abstract class GraphView extends View implements GraphViewUtil {

	public interface OnHitChangedListener {
		public void OnHitChanged(GraphView gv, int hit, String dataX, String dataX2,
				double value, float figure, int color);
	}

	public interface OnLongPressListener {
		public void OnLongPress(GraphView gv);
	}

	public GraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
