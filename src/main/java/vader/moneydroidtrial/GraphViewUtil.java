/*
 * Lets a caller set or step the selected column and read graph bounds.
 */
package vader.moneydroidtrial;

import android.graphics.Rect;

public interface GraphViewUtil {
	public void setHitX(int col);
	public boolean OffsetHitX(int offset);
	public android.graphics.Rect getGraphRect();
}
