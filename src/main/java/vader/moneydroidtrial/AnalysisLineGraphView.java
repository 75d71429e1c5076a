/*
 * Draws one numeric series as a line graph over labelled columns and turns taps, long presses and
 * flings into column selection and swipe callbacks. setData stores the series and its inclusive
 * valid range, adjustAxisY derives gridline values and labels from that range, and updateDrawVar
 * sizes points and strokes by column count. onDraw recomputes the layout each time, then paints
 * bands, X labels, the selected column, gridlines, segments and point markers in that order. The
 * selected column lives in mHitColumnX, with -1 meaning none, and every change to it is reported
 * through notifyHitChanged.
 */
package vader.moneydroidtrial;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.text.DecimalFormat;

/**
 * Implements both listener interfaces itself so that its own notifications can be relayed to
 * externally registered listeners.
 */
public class AnalysisLineGraphView extends GraphView implements GraphView.OnHitChangedListener, GraphView.OnLongPressListener {

	// Graph Var
	private String[] mDataName = {"d1", "d2", "d3", "d4", "d5"};
	/**
	 * Column labels. Their count sets the number of columns in onDraw and picks the zoom tier
	 * compared against p04_analyzer.ZOOM_SIZE.
	 */
	private String[] mDataX = {"2001", "2002", "2003", "2004", "2005"};
	/**
	 * Optional second label row. When null, its row height is added to the first row instead, so
	 * the graph top does not move.
	 */
	private String[] mDataX2 = {"20-01", "20-02", "20-03", "20-04", "20-05"};
	/**
	 * One value per column. Bands and labels divide the width by mDataX.length while points divide
	 * it by mDataY.length, so both arrays need the same length for points to sit in their columns.
	 */
	private double[] mDataY = {3500, 3500, 9999, -1, 3500};
	private String mLabelAxisY = "USD";
	/**
	 * Inclusive index range of mDataY that is plotted and used for the axis minimum and maximum.
	 */
	private int mValidStartX = 0;
	private int mValidEndX = mDataX.length-1;
	/**
	 * The longer of the first and last Y labels, measured in onDraw to place the graph's left
	 * edge.
	 */
	private String mAbsMaxText;
	
	// View Parameter
	private int mViewH;
	private int mViewW;
	private RectF mRectGraph;
	private int mPadLeftGraph;
	private int mPadTopGraph;
	private int mPadDownGraph;
	private RectF mRectVbar;
	private float mTextSizeLabelX;
	private float mTextSizeLabelX2;
	private Rect mRectLabelY; // get from biggest label
	private float mTextHeightLabelY;
	private int mTextSizeLabelX2Offset;
	private int mPointHeight;
	/**
	 * Selected column index, or -1 when nothing is selected.
	 */
	private int mHitColumnX = -1;
	/**
	 * Distance by which each segment stops short of a point centre so the marker stays uncovered.
	 */
	private float mPointRadius;
	private float mPointRadiusOffset;
	
	// Graduation
	private Double[] mAxisY;
	private String[] mLabelY;
	private double mRangeY; // in user value
	
	// Color
	private int mThemeId;
	private int mColorPositive;
	private int mColorNegative;
	private int mColorMixed;
	private int mColorHit;
	private int mColorVBar;
	private int mColorTextNegative;
	private int mColorTextPositive;
	private int mColorTextMain;
	private int mColorTextSub;
	private Paint mpGrayLabelX;
	private Paint mpGrayLabelX2;
	
	// Constant
	private static final int CARRY_CAP = 100;
	
	// Resource
	private Context mContext;
	private SharedPreferences mSP;
	private Paint mpVBar;
	private Paint mpHLine;
	private Paint mpPositiveLine;
	private Paint mpNegativeLine;
	private Paint mpMixedLine;
	private Paint mpLabelX;
	private Paint mpLabelX2;
	private Paint mpHDotLine;
	private Paint mpLabelAxisY;
	private Paint mpHitVBar;
	private Paint mpLabelPositiveY;
	private Paint mpLabelNegativeY;
	private Drawable mDrawablePointPlus;
	private Drawable mDrawablePointZero;
	private Drawable mDrawablePointMinus;
	
	// System
	final float mDeviceScale = getContext().getResources().getDisplayMetrics().density;

	public AnalysisLineGraphView(Context context) {
		this(context, null);
	}

	public AnalysisLineGraphView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * The theme preference is stored as a string, so a non-numeric value makes parseInt throw.
	 */
	public AnalysisLineGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mSP = PreferenceManager.getDefaultSharedPreferences(mContext);
		String textThemeId = mSP.getString(Preferences.THEME_ID, "1");
		mThemeId = Integer.parseInt(textThemeId);
		
		// Init Color and Resource
		switch (mThemeId) {
		case 1:
			mColorPositive = 0xFF6699CC; 
			mColorNegative = 0xFFCC6666; 
			mColorMixed = 0xFF606060;
			mColorHit = 0xFFFFCC00; 
			mColorVBar = 0x406060A0;
			mColorTextNegative = getResources().getColor(R.color.g1_text_negative_num);
			mColorTextPositive = getResources().getColor(R.color.g1_text_positive_num);
			mColorTextMain = getResources().getColor(R.color.g1_text_main);
			mColorTextSub = getResources().getColor(R.color.g1_text_main_reverse);
			break;
		default:
			mColorPositive = 0xFF6699CC; 
			mColorNegative = 0xFFCC6666; 
			mColorMixed = 0xFF404040;
			mColorHit = 0xFFFFCC00; 
			mColorVBar = 0x40404080;
			mColorTextNegative = getResources().getColor(R.color.text_negative_num);
			mColorTextPositive = getResources().getColor(R.color.text_positive_num);
			mColorTextMain = getResources().getColor(R.color.text_main);
			mColorTextSub = getResources().getColor(R.color.text_main_reverse);
			break;
		}
		
		// adjustAxisY runs last on the built-in sample data, so mAxisY, mLabelY and mAbsMaxText,
		// which onDraw reads without checks, exist before any setData call.
		initDrawable();
		initPaint();
		initConstant();
		adjustAxisY();
	}
	
	/**
	 * onFling passes 1 for right-to-left or upward flings and -1 for the opposite directions.
	 */
	public interface OnSwipeListener {
		void OnSwipeY(int direction);
		void OnSwipeX(int direction);
    }
	
	private OnSwipeListener mCallBack;

	public void setOnSwipeListener(OnSwipeListener listener) {
		mCallBack = listener;
    }
	
	/**
	 * Bounds must be set because onDraw takes the point height from getBounds. updateDrawVar later
	 * resizes these same bounds per zoom tier.
	 */
	private void initDrawable() {
		mDrawablePointPlus = getResources().getDrawable(R.drawable.g_point_plus);
		mDrawablePointPlus.setBounds(0, 0, mDrawablePointPlus.getIntrinsicWidth(), mDrawablePointPlus.getIntrinsicHeight());
		mDrawablePointZero = getResources().getDrawable(R.drawable.g_point_zero);
		mDrawablePointZero.setBounds(0, 0, mDrawablePointZero.getIntrinsicWidth(), mDrawablePointZero.getIntrinsicHeight());
		mDrawablePointMinus = getResources().getDrawable(R.drawable.g_point_minus);
		mDrawablePointMinus.setBounds(0, 0, mDrawablePointMinus.getIntrinsicWidth(), mDrawablePointMinus.getIntrinsicHeight());
	}
	
	private void initPaint() {
		mpLabelX = new Paint(Paint.ANTI_ALIAS_FLAG);
		mpLabelX.setTextSize(18 * mDeviceScale);
		mpLabelX.setColor(mColorTextMain);
		mpLabelX.setTextAlign(Paint.Align.CENTER);
		mpLabelX2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mpLabelX2.setTextSize(16 * mDeviceScale);
		mpLabelX2.setColor(mColorTextMain);
		mpLabelX2.setTextAlign(Paint.Align.CENTER);
		// The gray copies keep the size and alignment of their source paint and change only the
		// colour. They are used for the alternate labels.
		mpGrayLabelX = new Paint(mpLabelX);
		mpGrayLabelX.setColor(mColorTextSub);
		mpGrayLabelX2 = new Paint(mpLabelX2);
		mpGrayLabelX2.setColor(mColorTextSub);
		
		mpVBar = new Paint();
		mpVBar.setColor(mColorVBar);
		mpVBar.setStyle(Paint.Style.FILL);
		mpHitVBar = new Paint();
		mpHitVBar.setColor(mColorHit);
		mpHitVBar.setStyle(Paint.Style.FILL);
		mpLabelAxisY = new Paint(Paint.ANTI_ALIAS_FLAG);
		mpLabelAxisY.setColor(mColorTextSub);
		mpLabelAxisY.setTextSize(12 * mDeviceScale);
		mpLabelAxisY.setTextAlign(Paint.Align.LEFT);
		mpLabelPositiveY = new Paint(Paint.ANTI_ALIAS_FLAG);
		mpLabelPositiveY.setTextSize(18 * mDeviceScale);
		mpLabelPositiveY.setColor(mColorTextPositive);
		mpLabelPositiveY.setTextAlign(Paint.Align.RIGHT);
		mpLabelNegativeY = new Paint(mpLabelPositiveY);
		mpLabelNegativeY.setColor(mColorTextNegative);
		mpHLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		mpHLine.setColor(mColorTextMain);
		mpHDotLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		mpHDotLine.setColor(mColorTextSub);
		mpHDotLine.setStrokeWidth(2);
		// The dash pattern draws 2 pixels and skips 4 pixels, giving the dotted inner gridlines.
		mpHDotLine.setPathEffect(new DashPathEffect(new float [] {2,4}, 0));
		mpPositiveLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		mpPositiveLine.setColor(mColorPositive);
		mpPositiveLine.setStrokeWidth(8);
		mpNegativeLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		mpNegativeLine.setColor(mColorNegative);
		mpNegativeLine.setStrokeWidth(8);
		mpMixedLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		mpMixedLine.setColor(mColorMixed);
		mpMixedLine.setStrokeWidth(8);
	}

	/**
	 * These paddings and offsets are raw pixels and are not scaled by mDeviceScale.
	 */
	private void initConstant() {
		mTextSizeLabelX2Offset = 2;
		mPadLeftGraph = 5;
		mPadTopGraph = 5;
		mPadDownGraph = 5;
		mPointRadiusOffset = 4;
		mRectGraph = new RectF();
		mRectVbar = new RectF();
		mRectLabelY = new Rect();
	}
	
	/**
	 * Each float edge of the graph rectangle is truncated toward zero when it is converted to an
	 * int.
	 */
	@Override
	public Rect getGraphRect() {
		Rect ret = new Rect();
		ret.set((int)mRectGraph.left, (int)mRectGraph.top, (int)mRectGraph.right, (int)mRectGraph.bottom);
		return ret;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		mViewH = getHeight();
		mViewW = getWidth();	
		mRangeY = mAxisY[0] - mAxisY[mAxisY.length-1];
		mpLabelPositiveY.getTextBounds(mAbsMaxText, 0, mAbsMaxText.length(), mRectLabelY);
		
		// mTextSizeLabelX serves as the baseline y of the first label row, and the second row sits
		// mTextSizeLabelX2 below it.
		mpLabelX.setTextSize(18 * mDeviceScale);
		mTextSizeLabelX 	= mpLabelX.getTextSize();
		// without dataX2 its height is added to the first label row, keeping the graph top unchanged
		mTextSizeLabelX2	= mDataX2 != null ? (mpLabelX2.getTextSize() + mTextSizeLabelX2Offset) : 0;
		mTextSizeLabelX		+= mDataX2 != null? 0: (mpLabelX2.getTextSize() + mTextSizeLabelX2Offset);
		mTextHeightLabelY	= mRectLabelY.height();
		mPointHeight		= mDrawablePointPlus.getBounds().height();
		// The left edge is the right side of the widest Y label plus padding. Top and bottom leave
		// half of the larger of label height and point height so edge labels and points are not
		// clipped. Example at density 2: 36 + 34 + max(26, 30)/2 + 5 = 90 for the top.
		mRectGraph.set(	mRectLabelY.right + mPadLeftGraph, 
						mTextSizeLabelX + mTextSizeLabelX2 + Math.max(mTextHeightLabelY, mPointHeight)/2.0f + mPadTopGraph, 
						mViewW, 
						mViewH - Math.max(mTextHeightLabelY, mPointHeight)/2.0f - mPadDownGraph);
		
		// Fewest columns: every other column gets a band, and every column gets a label,
		// alternating between normal and gray paint.
		if (mDataX.length <= p04_analyzer.ZOOM_SIZE[0]) {
			for (int i = 0; i < mDataX.length; i ++) {
				if (i % 2 == 0) {
					mRectVbar.set(mRectGraph.left + mRectGraph.width()/mDataX.length * i, mRectGraph.top, mRectGraph.left + mRectGraph.width()/mDataX.length * (i+1), mRectGraph.bottom);
					canvas.drawRect(mRectVbar, mpVBar);
					// Column centre is left + width/n*(i+0.5). For example, a width of 500 with 5
					// columns puts column 2 at left+250.
					canvas.drawText(mDataX[i], (float)(mRectGraph.left + mRectGraph.width()/mDataX.length * (i+0.5)) , mTextSizeLabelX, mpLabelX);
					if (mDataX2 != null) {
						canvas.drawText(mDataX2[i], (float)(mRectGraph.left + mRectGraph.width()/mDataX.length * (i+0.5)) , mTextSizeLabelX + mTextSizeLabelX2, mpLabelX2);
					}
				}
				else {
					canvas.drawText(mDataX[i], (float)(mRectGraph.left + mRectGraph.width()/mDataX.length * (i+0.5)) , mTextSizeLabelX, mpGrayLabelX);
					if (mDataX2 != null) {
						canvas.drawText(mDataX2[i], (float)(mRectGraph.left + mRectGraph.width()/mDataX.length * (i+0.5)) , mTextSizeLabelX + mTextSizeLabelX2, mpGrayLabelX2);
					}
				}
	 		}
		}
		else if (mDataX.length <= p04_analyzer.ZOOM_SIZE[1]) {
			for (int i = 0; i < mDataX.length; i ++) {
				if (i % 2 != 1) {
					mRectVbar.set(mRectGraph.left + mRectGraph.width()/mDataX.length * i, mRectGraph.top, mRectGraph.left + mRectGraph.width()/mDataX.length * (i+1), mRectGraph.bottom);
					canvas.drawRect(mRectVbar, mpVBar);
				}
				if (i % 4 == 0) {
					canvas.drawText(mDataX[i], (float)(mRectGraph.left + mRectGraph.width()/mDataX.length * (i+0.5)) , mTextSizeLabelX, mpLabelX);
					if (mDataX2 != null) {
						canvas.drawText(mDataX2[i], (float)(mRectGraph.left + mRectGraph.width()/mDataX.length * (i+0.5)) , mTextSizeLabelX + mTextSizeLabelX2, mpLabelX2);
					}
				}
				else if ( i % 4 == 2){
					canvas.drawText(mDataX[i], (float)(mRectGraph.left + mRectGraph.width()/mDataX.length * (i+0.5)) , mTextSizeLabelX, mpGrayLabelX);
					if (mDataX2 != null) {
						canvas.drawText(mDataX2[i], (float)(mRectGraph.left + mRectGraph.width()/mDataX.length * (i+0.5)) , mTextSizeLabelX + mTextSizeLabelX2, mpGrayLabelX2);
					}
				}
	 		}
		}
		else if (mDataX.length <= p04_analyzer.ZOOM_SIZE[2]) {
			for (int i = 0; i < mDataX.length; i ++) {
				if (i % 2 != 1) {
					mRectVbar.set(mRectGraph.left + mRectGraph.width()/mDataX.length * i, mRectGraph.top, mRectGraph.left + mRectGraph.width()/mDataX.length * (i+1), mRectGraph.bottom);
					canvas.drawRect(mRectVbar, mpVBar);
				}
				if (i % 8 == 0) {
					canvas.drawText(mDataX[i], (float)(mRectGraph.left + mRectGraph.width()/mDataX.length * (i+0.5)) , mTextSizeLabelX, mpLabelX);
					if (mDataX2 != null) {
						canvas.drawText(mDataX2[i], (float)(mRectGraph.left + mRectGraph.width()/mDataX.length * (i+0.5)) , mTextSizeLabelX + mTextSizeLabelX2, mpLabelX2);
					}
				}
				else if ( i % 8 == 4){
					canvas.drawText(mDataX[i], (float)(mRectGraph.left + mRectGraph.width()/mDataX.length * (i+0.5)) , mTextSizeLabelX, mpGrayLabelX);
					if (mDataX2 != null) {
						canvas.drawText(mDataX2[i], (float)(mRectGraph.left + mRectGraph.width()/mDataX.length * (i+0.5)) , mTextSizeLabelX + mTextSizeLabelX2, mpGrayLabelX2);
					}
				}
	 		}
		}
		else {
			for (int i = 0; i < mDataX.length; i ++) {
				if (i % 2 != 1) {
					mRectVbar.set(mRectGraph.left + mRectGraph.width()/mDataX.length * i, mRectGraph.top, mRectGraph.left + mRectGraph.width()/mDataX.length * (i+1), mRectGraph.bottom);
					canvas.drawRect(mRectVbar, mpVBar);
				}
				if (i % 16 == 0) {
					canvas.drawText(mDataX[i], (float)(mRectGraph.left + mRectGraph.width()/mDataX.length * (i+0.5)) , mTextSizeLabelX, mpLabelX);
					if (mDataX2 != null) {
						canvas.drawText(mDataX2[i], (float)(mRectGraph.left + mRectGraph.width()/mDataX.length * (i+0.5)) , mTextSizeLabelX + mTextSizeLabelX2, mpLabelX2);
					}
				}
				else if ( i % 16 == 8){
					canvas.drawText(mDataX[i], (float)(mRectGraph.left + mRectGraph.width()/mDataX.length * (i+0.5)) , mTextSizeLabelX, mpGrayLabelX);
					if (mDataX2 != null) {
						canvas.drawText(mDataX2[i], (float)(mRectGraph.left + mRectGraph.width()/mDataX.length * (i+0.5)) , mTextSizeLabelX + mTextSizeLabelX2, mpGrayLabelX2);
					}
				}
	 		}
		}
		
		// The highlight is painted after the bands so it covers them, and before the lines and
		// points so those stay visible on top.
		if (mHitColumnX > -1) {
			mRectVbar.set(mRectGraph.left + mRectGraph.width()/mDataX.length * mHitColumnX, mRectGraph.top, mRectGraph.left + mRectGraph.width()/mDataX.length * (mHitColumnX + 1), mRectGraph.bottom);
			canvas.drawRect(mRectVbar, mpHitVBar);
		}
		
		for (int i = 0; i < mLabelY.length; i ++) {
			// Example: gridlines {10000, 5000, 0, -5000} give a range of 15000. With a height of
			// 300, the 5000 line lands at top+100.
			float y = (float) (mRectGraph.top + ((mAxisY[0] - mAxisY[i]) / mRangeY) * mRectGraph.height());
			// Only the outermost gridlines are solid. The inner ones use the dotted paint.
			if (i == 0 || i == mLabelY.length-1) {
				canvas.drawLine(mRectGraph.left, y, mRectGraph.right, y, mpHLine);
			}
			else {
				canvas.drawLine(mRectGraph.left, y, mRectGraph.right, y, mpHDotLine);
			}
			if (mAxisY[i] < 0) {
				// Labels are right-aligned at the widest label's right edge. Shifting the baseline
				// down by half the text height centres each label on its line.
				canvas.drawText(mLabelY[i], mRectLabelY.right, y + mTextHeightLabelY/2.0f, mpLabelNegativeY);
			}
			else {
				canvas.drawText(mLabelY[i], mRectLabelY.right, y + mTextHeightLabelY/2.0f, mpLabelPositiveY);
			}
		}
		
		// mPointHeight/2 is integer division before the offset is added. For example, a height of
		// 30 with offset 4 gives a radius of 19.
		mPointRadius = mPointHeight / 2 + mPointRadiusOffset;
		
		// Each pass joins point i to point i+1, so the last index covered is mValidEndX.
		for (int i = mValidStartX; i < mValidEndX; i ++) {
			float x0 = (float) (mRectGraph.left + mRectGraph.width()/mDataY.length * (i+0.5));
			float y0 = (float) (mRectGraph.top + ((mAxisY[0] - mDataY[i]) / mRangeY) * mRectGraph.height());
			float x1 = (float) (mRectGraph.left + mRectGraph.width()/mDataY.length * ((i+1)+0.5));
			float y1 = (float) (mRectGraph.top + ((mAxisY[0] - mDataY[i+1]) / mRangeY) * mRectGraph.height());
			// The shift is the unit direction from point i to point i+1, scaled by the radius.
			// Adding it at the start and subtracting it at the end pulls both ends in toward each
			// other.
			float x_shift = (float) (mPointRadius * (x1-x0) / Math.sqrt(Math.pow(x1-x0, 2) + Math.pow(y1-y0, 2)));
			float y_shift = (float) (mPointRadius * (y1-y0) / Math.sqrt(Math.pow(x1-x0, 2) + Math.pow(y1-y0, 2)));
			// A segment gets the negative or positive colour only when both ends share that strict
			// sign. Any zero or sign change uses the mixed colour.
			if (mDataY[i] < 0 && mDataY[i+1] < 0) {
				canvas.drawLine(x0 + x_shift, y0 + y_shift, x1 - x_shift, y1 - y_shift, mpNegativeLine);
			}
			else if (mDataY[i] > 0 && mDataY[i+1] > 0) {
				canvas.drawLine(x0 + x_shift, y0 + y_shift, x1 - x_shift, y1 - y_shift, mpPositiveLine);
			}
			else {
				canvas.drawLine(x0 + x_shift, y0 + y_shift, x1 - x_shift, y1 - y_shift, mpMixedLine);
			}
		}

		// The end bound is inclusive, so every valid point gets a marker. In the two densest tiers
		// the bounds are zero and nothing visible is drawn.
		for (int i = mValidStartX; i < mValidEndX+1; i ++) {
			float cx = (float) (mRectGraph.left + mRectGraph.width()/mDataY.length * (i+0.5));
			float cy = (float) (mRectGraph.top + ((mAxisY[0] - mDataY[i]) / mRangeY) * mRectGraph.height());
			canvas.save();
			// The translation puts the drawable's top-left corner half a point height up and left
			// of the centre, so the marker is centred on the value.
			canvas.translate(cx - mPointHeight/2, cy - mPointHeight/2);
			if (mDataY[i] < 0) {
				mDrawablePointMinus.draw(canvas);
			}
			else if (mDataY[i] > 0) {
				mDrawablePointPlus.draw(canvas);
			}
			else {
				mDrawablePointZero.draw(canvas);
			}
			canvas.restore();
		}
		
		// The base class draws last, on top of everything painted above.
		super.onDraw(canvas);
	}
	
	/**
	 * Treats the whole array as valid, from index 0 through dataX.length - 1.
	 */
	public void setData(String[] dataName, String[] dataX, String[] dataX2, double[] dataY, String labelOfAxisY) {
		setData(dataName, dataX, dataX2, dataY, 0, dataX.length - 1, labelOfAxisY);
	}

	/**
	 * The axis is recomputed before updateDrawVar. The selection is then cleared and the listener
	 * is told with null values.
	 */
	public void setData(String[] dataName, String[] dataX, String[] dataX2, double[] dataY, int validStartX, int validEndX, String labelOfAxisY) {
		mDataName = dataName;
		mDataX = dataX;
		mDataX2 = dataX2;
		mDataY = dataY;
		mValidStartX = validStartX;
		mValidEndX = validEndX;
		mLabelAxisY = labelOfAxisY;
		adjustAxisY();
		updateDrawVar();
		mHitColumnX = -1;
		notifyHitChanged();
	}
	
	@Override
	public void setHitX(int hitColumnX) {
		mHitColumnX = hitColumnX;
		notifyHitChanged();
	}
	
	@Override
	public boolean OffsetHitX(int offset) {
		boolean ret = true;
		if (mDataY != null) {
			if (mHitColumnX < 0) {
				mHitColumnX = mDataY.length/2;
				notifyHitChanged();
			}
			else {
				if (mHitColumnX + offset < 0) {
					ret = false;
				}
				else {
					if (mHitColumnX + offset >= mDataY.length) {
						ret = false;
					}
					else {
						mHitColumnX += offset;
						notifyHitChanged();
					}
				}
			}
		}
		else {
			ret = false;
		}
		return ret;
	}
	
    /**
     * The colour follows the value's sign, with zero taking the mixed colour. speedY is always
     * sent as 0. With no selection, nulls and zeros are sent.
     */
    private void notifyHitChanged() {
    	if (mHitColumnX > -1) {
    		int color;
    		if (mDataY[mHitColumnX] > 0) {
    			color = mColorPositive;
    		}
    		else if (mDataY[mHitColumnX] < 0) {
    			color = mColorNegative;
    		}
    		else {
    			color = mColorMixed;
    		}
    		String dataX2 = null;
    		if (mDataX2 != null) {
    			dataX2 = mDataX2[mHitColumnX];
    		}
    		OnHitChanged(this, mHitColumnX, mDataX[mHitColumnX], dataX2, mDataY[mHitColumnX], 0, color);
    	}
    	else {
    		OnHitChanged(this, mHitColumnX, null, null, 0, 0, 0);
    	}
    }
    
    private OnHitChangedListener mOnHitChangedListener;

    public void setOnHitChangedListener(OnHitChangedListener l) {
    	mOnHitChangedListener = l;
    }

	@Override
	public void OnHitChanged(GraphView gv, int hit, String dataX, String dataX2, double dataY, float speedY, int color) {
		if (mOnHitChangedListener != null) {
			mOnHitChangedListener.OnHitChanged(gv, hit, dataX, dataX2, dataY, speedY, color);
		}
	}
	
	/**
	 * Tier 0 uses full-size points, stroke 8 and offset 4. Tier 1 halves the point size and uses 4
	 * and 2. Denser tiers set zero bounds, so mPointHeight becomes 0, which both hides the markers
	 * and shrinks the vertical padding in onDraw.
	 */
	private void updateDrawVar() {
		if (mDataX.length <= p04_analyzer.ZOOM_SIZE[0]) {
			mDrawablePointPlus.setBounds(0, 0, mDrawablePointPlus.getIntrinsicWidth(), mDrawablePointPlus.getIntrinsicHeight());
			mDrawablePointZero.setBounds(0, 0, mDrawablePointZero.getIntrinsicWidth(), mDrawablePointZero.getIntrinsicHeight());
			mDrawablePointMinus.setBounds(0, 0, mDrawablePointMinus.getIntrinsicWidth(), mDrawablePointMinus.getIntrinsicHeight());
			mpPositiveLine.setStrokeWidth(8);	
			mpNegativeLine.setStrokeWidth(8);	
			mpMixedLine.setStrokeWidth(8);
			mPointRadiusOffset = 4;
		}
		else if (mDataX.length <= p04_analyzer.ZOOM_SIZE[1]) {
			mDrawablePointPlus.setBounds(0, 0, mDrawablePointPlus.getIntrinsicWidth()/2, mDrawablePointPlus.getIntrinsicHeight()/2);
			mDrawablePointZero.setBounds(0, 0, mDrawablePointZero.getIntrinsicWidth()/2, mDrawablePointZero.getIntrinsicHeight()/2);
			mDrawablePointMinus.setBounds(0, 0, mDrawablePointMinus.getIntrinsicWidth()/2, mDrawablePointMinus.getIntrinsicHeight()/2);
			mpPositiveLine.setStrokeWidth(4);	
			mpNegativeLine.setStrokeWidth(4);	
			mpMixedLine.setStrokeWidth(4);
			mPointRadiusOffset = 2;
		}
		else if (mDataX.length <= p04_analyzer.ZOOM_SIZE[2]) {
			mDrawablePointPlus.setBounds(0, 0, 0, 0);	
			mDrawablePointZero.setBounds(0, 0, 0, 0);
			mDrawablePointMinus.setBounds(0, 0, 0, 0);
			mpPositiveLine.setStrokeWidth(2);	
			mpNegativeLine.setStrokeWidth(2);	
			mpMixedLine.setStrokeWidth(2);
			mPointRadiusOffset = 0;
		}
		else {
			mDrawablePointPlus.setBounds(0, 0, 0, 0);	
			mDrawablePointZero.setBounds(0, 0, 0, 0);
			mDrawablePointMinus.setBounds(0, 0, 0, 0);
			mpPositiveLine.setStrokeWidth(2);	
			mpNegativeLine.setStrokeWidth(2);	
			mpMixedLine.setStrokeWidth(2);
			mPointRadiusOffset = 0;
		}
	}
	
	/**
	 * Gridlines come from the min and max of the valid range only. formatter is passed to getScale
	 * before any label is formatted, so everything done to it there applies to every label. If no
	 * graduation comes back, mAxisY, mLabelY and mAbsMaxText keep their previous values.
	 */
	private void adjustAxisY() {
		double scale;
		double maxY, minY, absMax;
		maxY = getDataMax();
		minY = getDataMin();
		// Example: a maximum of 9999 and a minimum of -1 give absMax 9999, the magnitude from
		// which getScale derives the label divisor.
		absMax = maxY > -minY ? maxY: -minY;
		DecimalFormat formatter = new DecimalFormat();	
		Double[] axisY = MoneyDroidUtil.getGraduation(minY, maxY, CARRY_CAP);
		scale = MoneyDroidUtil.getScale(absMax, CARRY_CAP, formatter);
		if (axisY != null && axisY.length > 0) {
			mAxisY = axisY;
			mLabelY = new String[mAxisY.length];
			for (int i = 0; i < mAxisY.length; i ++) {
				mLabelY[i] = formatter.format(mAxisY[i]/scale);
			}
			// The comparison uses character count, so a leading minus sign can make the bottom
			// label the wider one.
			mAbsMaxText = mLabelY[mLabelY.length-1].length() > mLabelY[0].length()? mLabelY[mLabelY.length-1]: mLabelY[0];
		}
	}
	
	private double getDataMax() {
		// Starting at -Double.MAX_VALUE lets any value replace it. Null or empty data returns this
		// sentinel unchanged.
		double ret = -Double.MAX_VALUE;
		if (mDataY != null && mDataY.length > 0) {
			for (int i = mValidStartX; i < mValidEndX + 1; i ++) {
				if (mDataY[i] > ret) {
					ret = mDataY[i];
				}
			}
		}
		return ret;
	}
	
	private double getDataMin() {
		// Mirrors getDataMax, starting at Double.MAX_VALUE and also scanning the inclusive valid
		// range.
		double ret = Double.MAX_VALUE;
		if (mDataY != null && mDataY.length > 0) { 
			for (int i = mValidStartX; i < mValidEndX + 1; i ++) {
				if (mDataY[i] < ret) {
					ret = mDataY[i];
				}
			}
		}
		return ret;
	}
	
	GestureDetector mGestureDetector = new GestureDetector(new MyGestureDetector());
	
	@Override  
    public boolean onTouchEvent(MotionEvent e) {  
        // Every touch event goes to the detector, so taps, flings and long presses are recognised
        // there rather than by the base view.
        return mGestureDetector.onTouchEvent(e);
    }
	
    private OnLongPressListener mOnLongPressListener;

    public void setOnLongPressListener(OnLongPressListener l) {
    	mOnLongPressListener = l;
    }

    private void notifyLongPress() {
    	OnLongPress(this);
    }

	@Override
	public void OnLongPress(GraphView gv) {
		if (mOnLongPressListener != null) {
			mOnLongPressListener.OnLongPress(gv);
		}		
	}
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {  
        /**
         * Both thresholds are raw pixels, and pixels per second for the velocity, with no density
         * scaling.
         */
        private static final int SWIPE_MIN_DISTANCE = 40;    
        private static final int SWIPE_THRESHOLD_VELOCITY = 5;  

        @Override  
        public boolean onDown(MotionEvent e) {
            // Returning true on the down event keeps the rest of the gesture coming, without which
            // no fling or tap would be detected.
            return true;  
        } 
        
        @Override  
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	if (mCallBack != null) {
        		// Horizontal directions are tested first, so a diagonal fling that passes both
        		// thresholds counts as a horizontal swipe.
        		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {  
                	// Right to left
	    			mCallBack.OnSwipeX(1);
	            } 
	            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {  
	            	// Left to right
	            	mCallBack.OnSwipeX(-1);
	            }
	            else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {  
	                // Down to up
	    			mCallBack.OnSwipeY(1);      
	            } 
	            else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {  
	            	// Up to down
	            	mCallBack.OnSwipeY(-1);      
	            } 
        	}
            return super.onFling(e1, e2, velocityX, velocityY);  
        } 
        
        @Override  
        public boolean onSingleTapUp(MotionEvent e) {  
        	float x = e.getX();
        	float y = e.getY();
        	// Only the top and left edges of the graph are checked. The column is the offset
        	// divided by the column width; with a width of 500 and 5 columns, a tap 250 px in
        	// selects column 2.
        	if (y > mRectGraph.top && x > mRectGraph.left) {
        		float blockwidth = mRectGraph.width() / mDataX.length; 
    	    	int thisHit = (int) ((x - mRectGraph.left) / blockwidth);
    	    	if (mHitColumnX != thisHit) {
    	    		mHitColumnX = thisHit;
    	    	}
    	    	else {
    	    		// Tapping the already selected column clears the selection.
    	    		mHitColumnX = -1;
    	    	} 
    	    	notifyHitChanged();
    	    	invalidate();
        	}
        	return super.onSingleTapUp(e);  
        }
        
        @Override  
        public void onLongPress(MotionEvent e) {  
        	// The long press is reported through this view's own OnLongPress, which relays it to
        	// the registered listener.
        	notifyLongPress();
            super.onLongPress(e);
        }
    }
	
}
