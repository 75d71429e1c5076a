/*
 * Draws a donut-style pie chart of PieItem slices, bends each slice's label along a surrounding
 * ring, shows a total or the selected slice's numbers in the center, and lets the user select a
 * slice by tapping. setData must run before the first draw: it stores the items, builds their
 * formatted percent and value strings, and clears the selection. onDraw recomputes every radius
 * and oval from the current view size on each pass, and the tap handler reads those same ovals and
 * radii to map a touch back to a slice. Taps, setHitX and OffsetHitX all report selection changes
 * through notifyHitChanged; horizontal flings go to the swipe listener.
 */
package vader.moneydroidtrial;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.text.DecimalFormat;

public class AnalysisPieGraphView extends GraphView implements GraphView.OnHitChangedListener, GraphView.OnLongPressListener {
	//========================================================================================
	//Fields
	//========================================================================================
	private static final float START_ANGLE = -45;
	/**
	 * Running start angle of the next slice during onDraw, reset to START_ANGLE on each pass.
	 */
	private float mStartAngle;
	
	private GraphView.OnHitChangedListener mOnHitChangedListener;
	private GraphView.OnLongPressListener mOnLongPressListener;
	
	//Private
	final float mDeviceScale = this.getContext().getResources().getDisplayMetrics().density;
	
	private Context mContext;
	private SharedPreferences mSP;
	private int mThemeId;
	
	private int mViewW;
	private int mViewH;
	
	private float mOuterTextSize;
	private float mPaddingPieAndRing;
	private float mOuterRingTextOffset;
	private float mUnitTextOffset;
	private float mArcLengthOffset;
	private float mRingInnerRadius;
	private float mRingOuterRadius;
	private float mPieRadius;
	private float mRingWidth;
	
	/**
	 * Items in drawing order; Percent is a fraction of the whole, so 0.25 draws a 90 degree slice.
	 */
	private PieItem[] mDataArray;
	/**
	 * Formatted strings index-aligned with mDataArray and rebuilt only by setData.
	 */
	private PieItemDisplay[] mDataDisplayArray;
	private String mUnit;
	
	private RectF mRectPieChart;
	private RectF mOvalsPie;
	private RectF mOvalsOuterRing;
	private RectF mOvalsInnerRing;
	
	/**
	 * A selected slice draws a thicker band and a filled center, and its own numbers replace the
	 * totals in the middle.
	 */
	private int mHitColumnX = -1;				//-1=no hit
	
	/**
	 * Every touch from onTouchEvent is routed to MyGestureDetector.
	 */
	GestureDetector mGestureDetector = new GestureDetector(new MyGestureDetector());
	
	//Paints
	private Paint mpFillPie;
	private Paint mpTotalPercent;
	private Paint mpTotalPercentReverse;
	private Paint mpTotalValue;
	private Paint mpTotalValueReverse;
	private Paint mpEachPercent;
	private Paint mpEachPercentSmall;
	private Paint mpEachValue;
	private Paint mpUnit;
	
	private int mColorEach;
	private int mColorTotal;
	private int mColorTotalReverse;
	private int mColorTotalValue;
	private int mColorTotalValueReverse;
	private int mColorFillPie;
	
	private int mColorTextMain;
	private int mColorTextSub;
	
	//========================================================================================
	//Constructors
	//========================================================================================
	public AnalysisPieGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mSP = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		String textThemeId = mSP.getString(Preferences.THEME_ID, "1");
		mThemeId = Integer.parseInt(textThemeId);
		
		// Theme 1 gets its own colors and any other id gets the default set; the colors must be
		// chosen before initPaint, which copies them into the paints.
		switch(mThemeId) {
		case 1:
			mColorEach = 0xffffffff;
			mColorTotal = 0xffefefef;
			mColorTotalReverse = 0xffefefef; 
			mColorTotalValue = 0xffc0c0c0;
			mColorTotalValueReverse = 0xffc0c0c0;
			mColorFillPie = 0xffffffff;
			
			mColorTextMain = getResources().getColor(R.color.g1_text_main);
			mColorTextSub = getResources().getColor(R.color.g1_text_main_reverse);
			break;
		default:
			mColorEach = 0xffffffff; 
			mColorTotal = 0xff555555;
			mColorTotalReverse = 0xffffffff;
			mColorTotalValue = 0xff777777;
			mColorTotalValueReverse = 0xffcccccc;
			mColorFillPie = 0xffffffff;
			
			mColorTextMain = getResources().getColor(R.color.text_main);
			mColorTextSub = getResources().getColor(R.color.text_main_reverse);
			break;
		}
		
		initPaint();
		// initConstant allocates the ovals that onDraw later only fills in with set.
		initConstant();
	}

	public AnalysisPieGraphView(Context context) {
		// Both shorter constructors lead to the three-argument one with defStyle 0.
		this(context, null);
	}

	public AnalysisPieGraphView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	
	//========================================================================================
	//Overrides
	//========================================================================================
	private OnSwipeXListener mCallBack;
	@Override
	protected void onDraw(Canvas canvas) {
		mViewW = this.getWidth();
		mViewH = this.getHeight();
		mOuterTextSize = mpEachValue.getTextSize();
		
		mRectPieChart = new RectF(0, 0, mViewW, mViewH);
		
		// The outer ring radius is half the smaller side, so the chart fits both ways; a 400x600
		// px view gives 200.
		if (mRectPieChart.height() > mRectPieChart.width())
			mRingOuterRadius = mRectPieChart.width()/2;
		else
			mRingOuterRadius = mRectPieChart.height()/2;
		
		// Percent text scales with the chart: 200/7 is about 28.6 px.
		mpEachPercent.setTextSize(mRingOuterRadius/7);
		
		// The ring is one line of label text thick: at 12 dp and density 2 that is 24 px, giving
		// inner radius 176 and pie radius 172 for the 400x600 example.
		mRingWidth = mOuterTextSize;
		
		mRingInnerRadius = mRingOuterRadius - mRingWidth;
		mPieRadius = mRingInnerRadius - mPaddingPieAndRing;
		
		// Half the label text size is held back from each slice's arc so a label does not run into
		// its neighbour; this replaces the 8 set in initConstant.
		mArcLengthOffset = mOuterTextSize/2;
		
		// The pie's top sits ring width plus padding down, which puts its center at top plus outer
		// radius, the same center as both ring ovals; all three are centered horizontally and sit
		// at the top of a tall view.
		mOvalsPie.set(
				mRectPieChart.centerX()-mPieRadius, 
				mRectPieChart.top+mRingWidth+mPaddingPieAndRing,
				mRectPieChart.centerX()+mPieRadius, 
				mRectPieChart.top+mRingWidth+mPaddingPieAndRing + (mPieRadius*2));
		// Shrunk by 4 px on each side so text along the outer ring stays inside the view.
		mOvalsOuterRing.set(
				mRectPieChart.centerX()-mRingOuterRadius + mOuterRingTextOffset,
				mRectPieChart.top + mOuterRingTextOffset,
				mRectPieChart.centerX()+mRingOuterRadius - mOuterRingTextOffset,
				mRectPieChart.top + (mRingOuterRadius*2) - mOuterRingTextOffset);
		mOvalsInnerRing.set(
				mRectPieChart.centerX()-mRingInnerRadius,
				mRectPieChart.top + mRingWidth,
				mRectPieChart.centerX()+mRingInnerRadius,
				mRectPieChart.top + mRingWidth + (mRingInnerRadius*2));
		
		mStartAngle = START_ANGLE;
		
		for(int i = 0; i < mDataArray.length; i++) {
			// The OR with a full alpha byte below makes the slice opaque whatever alpha Color
			// carries.
			int iColor = MoneyDroidUtil.colorModifier(mDataArray[i].Color);
			//draw shadow for selected
			int iColorList[];
			float iColorListPos[];
			
			// Transparent gradient stops carve the donut: a normal slice is colored from 55% to
			// 95% of the pie radius, a selected one from 35%, so it reads as thicker.
			if (mHitColumnX == i) {
				iColorList = new int[] { 
						0x00000000, 0x00000000, 
						0xff000000 | iColor, 0xff000000 | iColor, 
						0x00000000 };
				iColorListPos = new float[] { 0.0f, 0.3f, 0.35f, 0.95f, 1.0f };
				
				// The selected slice first paints a full disk colored out to 45% of the radius and
				// gone by 50%, a backdrop for the center text.
				int iColorList2[] = new int[] {
						0xff000000 | iColor,
						0xff000000 | iColor,
						0x00000000,
						0x00000000
				};
				float iColorListPos2[] = new float[] {
						0.f, 0.45f, 0.5f, 1.f
				};
				RadialGradient iFillShader = new RadialGradient(
						mOvalsPie.centerX(), 
						mOvalsPie.centerY(), 
						mPieRadius, 
						iColorList2, 
						iColorListPos2, 
						Shader.TileMode.CLAMP);
				mpFillPie.setShader(iFillShader);
				canvas.drawArc(mOvalsPie, 0, 360, true, mpFillPie);
			}
			else {
				iColorList = new int[] { 
						0x00000000, 0x00000000, 
						0xff000000 | iColor, 0xff000000 | iColor, 
						0x00000000 };
				iColorListPos = new float[] { 0.0f, 0.5f, 0.55f, 0.95f, 1.0f };
			}
			
			//draw pie chart
			RadialGradient sFill = new RadialGradient(
					mOvalsPie.centerX(),
					mOvalsPie.centerY(),
					mPieRadius,
					iColorList,
					iColorListPos,
					Shader.TileMode.CLAMP);
			mpFillPie.setShader(sFill);
			// Sweep in degrees; with fractions summing to 1, the last slice ends at 315, back at
			// the start.
			float iSweepAngle = mDataArray[i].Percent * 360;
			canvas.drawArc(mOvalsPie, mStartAngle, iSweepAngle, true, mpFillPie);
			// The percent label sits three quarters of the pie radius out along the slice's middle
			// angle, inside the colored band.
			float x = (float) (mOvalsPie.centerX() + (mPieRadius * (3.0f/4)) * Math.cos(Math.toRadians(mStartAngle + iSweepAngle/2)));
			float y = (float) (mOvalsPie.centerY() + (mPieRadius * (3.0f/4)) * Math.sin(Math.toRadians(mStartAngle + iSweepAngle/2)));
			// Slices of 6% or more get full-size percent text, 2% to under 6% get text shrunk in
			// proportion (4% gives two thirds of radius/7), and below 2% get none; the selected
			// slice's percent shows in the center instead.
			if (mDataArray[i].Percent >= 0.06f) {
				if (mHitColumnX != i)
					canvas.drawText(mDataDisplayArray[i].Percent, x, y + mpEachPercent.getTextSize()/2, mpEachPercent);
			} 
			else if (mDataArray[i].Percent >= 0.02f) {
				if (mHitColumnX != i) {
					mpEachPercentSmall.setTextSize(mRingOuterRadius/7 * mDataArray[i].Percent/0.06f);
					canvas.drawText(mDataDisplayArray[i].Percent, x, y + mpEachPercentSmall.getTextSize()/2, mpEachPercentSmall);
				}
			}
			//draw label string on ring
			Path iCurPath = new Path();
			// A sine of 0 or more means the slice's middle points into the lower half, since y
			// grows downward; there the path runs backwards on the outer ring so the text reads
			// upright, while upper-half labels run forward along the inner ring, both ending
			// inside the ring band.
			if (Math.sin(Math.toRadians(mStartAngle + iSweepAngle/2)) >= 0.0) {
				iCurPath.addArc(mOvalsOuterRing, mStartAngle + iSweepAngle, -iSweepAngle);
			}
			else {
				iCurPath.addArc(mOvalsInnerRing, mStartAngle, iSweepAngle);
			}
			int iWordLen = 0;
			// Room for the label is the slice's arc length on the inner ring minus
			// mArcLengthOffset; inner radius 176 and a 36 degree slice give about 110.6 - 12 =
			// 98.6 px.
			float ringPercentWidth = (float)(2*Math.PI*mRingInnerRadius * iSweepAngle/360.0) - mArcLengthOffset;
			// A null Label draws no ring text.
			if (mDataArray[i].Label != null) {
				float[] iWidthArray = new float[mDataArray[i].Label.length()]; 
				mpEachValue.getTextWidths(mDataArray[i].Label, 0, mDataArray[i].Label.length(), iWidthArray);
				// Characters are taken from the front while their widths still fit, so a long
				// label is cut at the first character that would overflow, and one whose first
				// character does not fit draws as an empty string.
				for (int j = 0; j < iWidthArray.length; j++) {
					if (ringPercentWidth >= iWidthArray[j]) {
						ringPercentWidth -= iWidthArray[j];
						iWordLen++;
					}
					else
						break;
				}
				String iDrawString = mDataArray[i].Label.substring(0, iWordLen);
				canvas.drawTextOnPath(iDrawString, iCurPath, 0f, 0f, mpEachValue);
			}
			mStartAngle += iSweepAngle;
		}
		
		// With no items, two thin rings in the main text color stand in for the pie; the center
		// still shows 100% and a total of 0.
		if (mDataArray.length < 1) {
			int iColor = mColorTextMain;
			int iColorList[] = { 
					0x00000000, 0x00000000, 
					0xff000000 | iColor, 0x00000000, 
					0x00000000, 0xff000000 | iColor, 
					0x00000000 };
			float iColorListPos[] = { 0.0f, 0.5f, 0.55f, 0.6f, 0.9f, 0.95f, 1.0f };
			
			//draw pie chart
			RadialGradient sFill = new RadialGradient(
					mOvalsPie.centerX(),
					mOvalsPie.centerY(),
					mPieRadius,
					iColorList,
					iColorListPos,
					Shader.TileMode.CLAMP);
			mpFillPie.setShader(sFill);
			canvas.drawArc(mOvalsPie, mStartAngle, 360, true, mpFillPie);
		}
		
		//Draw sum text
		if (mHitColumnX > -1) {
			canvas.drawText(mDataDisplayArray[mHitColumnX].Percent, mOvalsPie.centerX(), mOvalsPie.centerY(), mpTotalPercentReverse);
			canvas.drawText(mDataDisplayArray[mHitColumnX].Value, mOvalsPie.centerX(), mOvalsPie.centerY() + mpTotalPercent.getTextSize(), mpTotalValueReverse);
		}
		else {
			canvas.drawText("100%", mOvalsPie.centerX(), mOvalsPie.centerY(), mpTotalPercent);
			canvas.drawText(getTotalText(), mOvalsPie.centerX(), mOvalsPie.centerY() + mpTotalPercent.getTextSize(), mpTotalValue);
		}
		
		super.onDraw(canvas);
	}
	
	
	
	//========================================================================================
	//Methods
	//========================================================================================
	private void initConstant() {
		mPaddingPieAndRing = 4; //padding between pie and its ring
		mOuterRingTextOffset = 4; //outer ring text offset relative to outer rect
		mUnitTextOffset = 5;
		mArcLengthOffset = 8;
		
		mOvalsPie = new RectF();
		mOvalsOuterRing = new RectF();
		mOvalsInnerRing = new RectF();
	}
	
	private void initPaint() {
		mpFillPie = new Paint(Paint.ANTI_ALIAS_FLAG);
		mpFillPie.setStyle(Paint.Style.FILL);
		mpFillPie.setColor(mColorFillPie);
		
		mpTotalPercent = new Paint(Paint.ANTI_ALIAS_FLAG);
		mpTotalPercent.setTextSize(20 * mDeviceScale);
		mpTotalPercent.setTextAlign(Paint.Align.CENTER);
		mpTotalPercent.setColor(mColorTotal);
		
		mpTotalPercentReverse = new Paint(mpTotalPercent);
		mpTotalPercentReverse.setColor(mColorTotalReverse);
		
		mpTotalValue = new Paint(Paint.ANTI_ALIAS_FLAG);
		mpTotalValue.setTextSize(18 * mDeviceScale);
		mpTotalValue.setTextAlign(Paint.Align.CENTER);
		mpTotalValue.setColor(mColorTotalValue);
		
		mpTotalValueReverse = new Paint(mpTotalValue);
		mpTotalValueReverse.setColor(mColorTotalValueReverse);
		
		mpEachPercent = new Paint(Paint.ANTI_ALIAS_FLAG);
		mpEachPercent.setTextSize(16 * mDeviceScale);
		mpEachPercent.setTextAlign(Paint.Align.CENTER);
		mpEachPercent.setColor(mColorEach);
		
		mpEachPercentSmall = new Paint(mpEachPercent);
		mpEachPercentSmall.setTextSize(8 * mDeviceScale);
		
		mpEachValue = new Paint(Paint.ANTI_ALIAS_FLAG);
		mpEachValue.setTextSize(12 * mDeviceScale);
		mpEachValue.setTextAlign(Paint.Align.CENTER);
		mpEachValue.setColor(mColorTextMain);
		
		mpUnit = new Paint(Paint.ANTI_ALIAS_FLAG);
		mpUnit.setColor(mColorTextSub);
		mpUnit.setTextSize(12 * mDeviceScale);
		mpUnit.setTextAlign(Paint.Align.CENTER);
	}
	
	/**
	 * The array is kept by reference, not copied. Every value is divided by the one scale picked
	 * for the total, so all slices share the total's K, M or B suffix: with a total of 250,000 the
	 * scale is 1000 and an item of 12,345 shows as 12K, and a Percent of 0.237 shows as 24%. The
	 * selection is cleared and the listener is told.
	 */
	public void setData(PieItem[] dataArray, String unit) {
		mDataArray = dataArray;
		mUnit = unit;
		mDataDisplayArray = new PieItemDisplay[mDataArray.length];
		DecimalFormat iPercentFormatter = new DecimalFormat("0%");
		DecimalFormat iScaleFormatter = new DecimalFormat();
		double iScale = getScaleFormatter(getTotal(), iScaleFormatter);
		for(int i = 0; i < mDataArray.length; i++) {
			mDataDisplayArray[i] = new PieItemDisplay();
			mDataDisplayArray[i].Value = iScaleFormatter.format(mDataArray[i].Value / iScale);
			mDataDisplayArray[i].Percent = iPercentFormatter.format(mDataArray[i].Percent);
		}
		mHitColumnX = -1;
		notifyHitChanged();
	}
	
	public void setOnSwipeXListener(OnSwipeXListener l){ 
		this.mCallBack = l; 
		} 
	
	/**
	 * Raw sum of the values, recomputed on every draw and on every no-selection notify.
	 */
	private double getTotal() {
		double iTotal = 0;
		for(int i = 0; i < mDataArray.length; i++) {
			iTotal += mDataArray[i].Value;
		}
		return iTotal;
	}
	
	private String getTotalText() {
		double iTotal = getTotal();
		DecimalFormat iFormatter = new DecimalFormat();
		double iScale = getScaleFormatter(iTotal, iFormatter);
		return iFormatter.format(iTotal / iScale);
	}
	
	/**
	 * Picks a divisor one step below each strict threshold: above 100 billion divides by a billion
	 * (B), above 100 million by a million (M), above 100 thousand by a thousand (K), so exactly
	 * 100,000 stays 100,000. The sign is ignored, and the pattern is written into df, so callers
	 * must divide by the returned scale and format with that same df.
	 */
	private double getScaleFormatter(double num, DecimalFormat df) {
		double iScale = 1;
		double temp = Math.abs(num);
		if (temp > 100000000000.0) {
			iScale = 1000000000.0;
			df.applyPattern("#,##0B"); //e.g. 99B
		} else if (temp > 100000000.0) {
			iScale = 1000000.0;
			df.applyPattern("#,##0M"); //e.g. 9M
		} else if (temp > 100000.0) {
			iScale = 1000.0;
			df.applyPattern("#,##0K"); //e.g. 100K
		} else {
			df.applyPattern("#,##0"); //e.g. 9999
		}
		return iScale;
	}
	
	//Implement GraphViewUtil
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's return decides whether later events of the gesture keep coming to this
		// view.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void setHitX(int col) {
		// Values of -1 or below mean no selection, as notifyHitChanged reads an item only for
		// values above -1.
		mHitColumnX = col;
		notifyHitChanged();
	}

	@Override
	public boolean OffsetHitX(int offset) {
		// Moves the selection by offset with wraparound; from no selection it goes to the first
		// item whatever the offset, and with no items it returns false and changes nothing.
		boolean iRet = false;
		if (mDataArray != null && mDataArray.length > 0) {
			if (mHitColumnX < 0) {
				mHitColumnX = 0;
			} else {
				// Java % keeps the sign, so a step of -1 from 0 in 5 items gives -1, which the
				// fix-up turns into 4.
				mHitColumnX = (mHitColumnX + offset) % mDataArray.length;
				if (mHitColumnX < 0)
					mHitColumnX += mDataArray.length;
			}
			iRet = true;
			notifyHitChanged();
		}
		return iRet;
	}
	
	//Implement Touch Event Detector
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Raw pixels and pixels per second, not scaled by density.
		 */
		private static final int SWIPE_MIN_DISTANCE = 40;
		private static final int SWIPE_THRESHOLD_VELOCITY = 5;
		
		@Override
	    public boolean onDown(MotionEvent e) {
			// Returning true claims the gesture; otherwise the view would get no events after
			// ACTION_DOWN, and flings and taps would never fire.
			return true;
		}
		
        @Override 
        public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	
        	if(mCallBack != null){
	        	// A fling left by more than 40 px reports 1 and a fling right reports -1; shorter
	        	// or slower flings report nothing.
	        	if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && 
	                    Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	        		
	        		mCallBack.OnSwipeX(1);
	            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && 
	                    Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	            	mCallBack.OnSwipeX(-1);
	            }
        	}
            
            return super.onFling(e1, e2, velocityX, velocityY);
        }
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			float iTouchX = e.getX();
			float iTouchY = e.getY();
			float dx = iTouchX - mOvalsPie.centerX();
			float dy = iTouchY - mOvalsPie.centerY();
			float touchR = (float)Math.sqrt(dx*dx + dy*dy);
			double touchAngle;
			
			// Taps within half the pie radius hit the center text and clear the selection, taps in
			// the rest of the pie pick a slice, and taps beyond the pie radius only redraw.
			if (touchR <= mPieRadius * 0.5f) {
				 mHitColumnX = -1; //click on center, no hit
				 notifyHitChanged();
			}
			else if (touchR <= mPieRadius) {
				// Converts the touch to degrees clockwise from the first slice's start: getAngle
				// gives -90 to 270, subtracting START_ANGLE adds 45, and the wrap keeps it from 0
				// up to 360. A tap straight above the center gives -90 + 45 = -45, wrapped to 315,
				// the last slice of a full pie.
				touchAngle = getAngle(dx, dy) - START_ANGLE;
				if (touchAngle < 0) 
					touchAngle = 360 + touchAngle;
				float iStartAngle = 0;
				// Walks the running slice ends; a point on a boundary goes to the earlier slice,
				// tapping the selected slice again deselects it, and an angle past the summed
				// percents matches nothing.
				for(int i = 0; i < mDataArray.length; i++) {
					if (touchAngle >= iStartAngle) {
						iStartAngle += mDataArray[i].Percent*360;
						if (touchAngle <= iStartAngle) {
							if (mHitColumnX != i)
								mHitColumnX = i;
							else
								mHitColumnX = -1;
							notifyHitChanged();
							break;
						}
					}
				}
			}
			// Redraws after every tap, matched or not.
			invalidate();
			return super.onSingleTapUp(e);
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			notifyLongPress();
			super.onLongPress(e);
		}
	}
	
	public void setOnHitChangedListener(GraphView.OnHitChangedListener l) {
		mOnHitChangedListener = l;
	}

	private void notifyHitChanged() {
		// With a selection the listener gets that item's label, value, percent and color; without
		// one it gets col -1, the total, percent 1 and color 0. labelRow is always null here.
		if (mHitColumnX > -1)
			OnHitChanged(this, mHitColumnX, mDataArray[mHitColumnX].Label, null, mDataArray[mHitColumnX].Value, mDataArray[mHitColumnX].Percent, mDataArray[mHitColumnX].Color);
		else
			OnHitChanged(this, mHitColumnX, null, null, getTotal(), 1.0f, 0);
	}
	
	@Override
	public void OnHitChanged(GraphView gv, int col, String labelCol, String labelRow, double value, float percent, int color) {
		// The view is its own hit listener and relays to the listener set from outside; with none
		// set the event is dropped.
		if (mOnHitChangedListener != null)
			mOnHitChangedListener.OnHitChanged(gv, col, labelCol, labelRow, value, percent, color);
	}

	public void setOnLongPressListener(GraphView.OnLongPressListener l) {
		mOnLongPressListener = l;
	}

	private void notifyLongPress() {
		OnLongPress(this);
	}
	
	@Override
	public void OnLongPress(GraphView gv) {
		if (mOnLongPressListener != null)
			mOnLongPressListener.OnLongPress(gv);
	}
	
	/**
	 * Angle in degrees of (dx, dy) with y down: atan covers the right half and adding 180 the left
	 * half, giving -90 to 270. A dx of 0 divides to an infinity, which atan maps to plus or minus
	 * 90; callers reach this only outside the center disk, so dx and dy are not both 0.
	 */
	private double getAngle(float dx, float dy) {
		return ((dx >= 0) ? (Math.toDegrees(Math.atan(dy / dx))) : (180 + Math.toDegrees(Math.atan(dy / dx))));
	}
	
	@Override
	public Rect getGraphRect() {
		// Outer ring oval cut to whole pixels; before the first onDraw the oval is empty, so all
		// four edges are 0.
		Rect r = new Rect();
		r.set((int)mOvalsOuterRing.left, (int)mOvalsOuterRing.top,
				(int)mOvalsOuterRing.right, (int)mOvalsOuterRing.bottom);
		return r;
	}
	
	
	//========================================================================================
	//Inner Classes
	//========================================================================================
	public class PieItem {
		/**
		 * Value is the raw amount used for totals and scaling; Percent is this item's fraction,
		 * from 0 to 1, of the whole pie.
		 */
		public double Value;
		public float Percent;
		public String Label;
		public int Color;
	}
	
	private class PieItemDisplay {
		public String Value;
		public String Percent;
	}
	
	public interface OnSwipeXListener {
		public void OnSwipeX(int mode); //1=swipe left, -1=swipe right
	}
}
