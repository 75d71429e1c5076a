/*
 * Draws a themed bar chart on a canvas, with column labels across the top, a graduated Y axis on
 * the left, and one bar per data point, and turns touches into column selection, swipe and
 * long-press callbacks. The constructor reads the theme preference, picks colours, builds paints
 * and computes an initial axis from sample data, so onDraw never meets a null axis. setData
 * replaces the arrays, recomputes the axis through MoneyDroidUtil, resizes bar details by zoom
 * tier and clears the selection. onDraw lays out the graph rectangle from measured label sizes,
 * then paints stripes and labels, the highlighted column, grid lines, and bars in accumulation or
 * difference mode. Taps, flings and long presses reach a GestureDetector, whose listener updates
 * mHitColumnX or calls the registered listeners.
 */
package vader.moneydroidtrial;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.text.DecimalFormat;

/**
 * Implements its own hit and long-press listener interfaces so that its callbacks can be forwarded
 * to whichever outside listener is registered.
 */
public class AnalysisBarGraphView extends GraphView implements
		GraphView.OnHitChangedListener, GraphView.OnLongPressListener {

	/**
	 * Display density; text sizes are multiplied by it, for example 18 becomes 36 pixels at
	 * density 2.
	 */
	private final float mDeviceScale;
	private Context mContext;
	private SharedPreferences mSP;
	private int mThemeId;
	/**
	 * Positive, negative and mixed colours hold RGB only, and an alpha is ORed in when drawing
	 * (0xc0000000|color); the hit and stripe colours already carry their own alpha.
	 */
	private int mColorPositive, mColorNegative, mColorMixed, mColorHit, mColorVBar,
			mColorTextNegative, mColorTextPositive,
			mColorTextMain, mColorTextSub;
	
	/**
	 * Passed both to MoneyDroidUtil.getGraduation and to getScale when the Y axis is built.
	 */
	private static final int CARRY_CAP=100;
	
	/**
	 * Sample data shown until setData is called; the constructor builds the axis from these
	 * values.
	 */
	private String[] mDataName = { "d1", "d2", "d3", "d4", "d5" };
	private String[] mDataX = { "2001", "2002", "2003", "2004", "2005" };
	private String[] mDataX2 = { "20-01", "20-02", "20-03", "20-04", "20-05" };
	private double[] mDataY = { 5000, -100, 150, 152, 152 };
	/**
	 * Level the first difference bar starts from; in difference mode it is also included in the
	 * max and min scan.
	 */
	private double mDataInitY=120;
	private String mLabelAxisY = "USD";

	private Paint mpLabelX, mpLabelX2, mpGrayLabelX, mpGrayLabelX2, mpVBar, mpLabelAxisY,
			mpLabelPositiveY,mpLabelNegativeY,mpHitVBar;
	
	private Paint mpHLine,mpHDotLine,mpBarChart,mpBarHLine;
	
	private int mViewW,mViewH;
	/**
	 * Inclusive index range of bars drawn and scanned for max and min; stripes and labels still
	 * cover every entry of mDataX.
	 */
	private int mValidStartX=0,mValidEndX=mDataX.length-1; //display only data in this range
	private float mTextSizeLabelX,mTextSizeLabelX2,mTextHeightLabelY;
	private float mBarChartInPadding;
	/**
	 * Defaults only; updateDrawVar overwrites them per zoom tier on each setData.
	 */
	private float mBarCornerRadius=8,mBarHeightThreshold=4;
	private int mType=TYPE_ACCU;
	/**
	 * Selected column index, or -1 when nothing is selected.
	 */
	private int mHitColumnX=-1;
	
	private OnLongPressListener		mOnLongPressListener;
	private OnHitChangedListener 	mOnHitChangedListener;
	private int mTextSizeLabelX2Offset,mPadLeftGraph,mPadTopGraph,mPadDownGraph;
	private Rect mRectLabelY;
	private RectF mRectGraph,mRectVbar;
	/**
	 * The drawing code treats index 0 as the top (largest) graduation and the last index as the
	 * bottom.
	 */
	private Double[] mAxisY;
	private String[] mLabelY;
	/**
	 * The longer of the first and last Y labels, measured in onDraw to size the label column.
	 */
	private String mAbsMaxText;
	
	/**
	 * Value span between top and bottom graduations, the divisor that maps values to pixels.
	 */
	private double mRangeY;
	
	/**
	 * TYPE_ACCU draws each bar from a common baseline; TYPE_DIFF draws each bar from the previous
	 * value to the current one.
	 */
	public static final int TYPE_ACCU=0,TYPE_DIFF=1;
	
	private OnSwipeListener mCallBack;
	
	public AnalysisBarGraphView(Context context) {
		this(context, null);
	}

	public AnalysisBarGraphView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AnalysisBarGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mDeviceScale = getContext().getResources().getDisplayMetrics().density;
		mContext = context;
		mSP = PreferenceManager.getDefaultSharedPreferences(mContext);
		String textThemeId = mSP.getString(Preferences.THEME_ID, "1");
		// The theme is stored as a string; a value that is not an integer string makes parseInt
		// throw NumberFormatException.
		mThemeId = Integer.parseInt(textThemeId);
    	// Theme 1 takes the g1 colour resources; any other id falls to the default set.
    	switch(mThemeId){
    	case 1:
    		mColorPositive=0x6699cc;
    		mColorNegative=0xcc6666;
    		mColorMixed=0x808080;
    		mColorHit=0xffffcc00;
    		mColorVBar=0x406060a0;
    		mColorTextNegative=getResources().getColor(R.color.g1_text_negative_num);
    		mColorTextPositive=getResources().getColor(R.color.g1_text_positive_num);
    		mColorTextMain=getResources().getColor(R.color.g1_text_main);
    		mColorTextSub=getResources().getColor(R.color.g1_text_main_reverse);
    		break;
    	default:
    		mColorPositive=0x6699cc;
    		mColorNegative=0xcc6666;
    		mColorMixed=0x404040;
    		mColorHit=0xffffcc00;
    		mColorVBar=0x40404080;
    		mColorTextNegative=getResources().getColor(R.color.text_negative_num);
    		mColorTextPositive=getResources().getColor(R.color.text_positive_num);
    		mColorTextMain=getResources().getColor(R.color.text_main);
    		mColorTextSub=getResources().getColor(R.color.text_main_reverse);
    		break;
    	}
    	
		// Order matters: paints need the colours above, initConstant creates the rectangles onDraw
		// fills, and adjustAxisY fills mAxisY, mLabelY and mAbsMaxText, which onDraw dereferences.
		initPaint();
		initConstant();
		adjustAxisY();
	}
	
	public void setOnSwipeListener(OnSwipeListener l) {
		mCallBack = l;
	}
	
	private void initPaint() {

		mpLabelX = new Paint(Paint.ANTI_ALIAS_FLAG);
		mpLabelX.setTextSize(18*mDeviceScale);
		mpLabelX.setColor(mColorTextMain);
		mpLabelX.setTextAlign(Paint.Align.CENTER);
		mpLabelX2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mpLabelX2.setTextSize(16*mDeviceScale);
		mpLabelX2.setColor(mColorTextMain);
		mpLabelX2.setTextAlign(Paint.Align.CENTER);
		// The copy keeps size and centre alignment; only the colour changes, giving the grey
		// labels of alternate columns.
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
		mpLabelAxisY.setTextSize(12*mDeviceScale);
		mpLabelAxisY.setTextAlign(Paint.Align.LEFT);

		mpLabelPositiveY = new Paint(Paint.ANTI_ALIAS_FLAG);
		mpLabelPositiveY.setTextSize(18*mDeviceScale);
		mpLabelPositiveY.setColor(mColorTextPositive);
		// Right alignment makes every Y label end at mRectLabelY.right, the left edge of the
		// graph.
		mpLabelPositiveY.setTextAlign(Paint.Align.RIGHT);
		
		mpLabelNegativeY = new Paint(mpLabelPositiveY);
		mpLabelNegativeY.setColor(mColorTextNegative);
		
		mpHLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		mpHLine.setColor(mColorTextMain);
		
		mpHDotLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		mpHDotLine.setColor(mColorTextSub);
		mpHDotLine.setStrokeWidth(2);
		// Dashes of 2 pixels on and 4 off, used for the inner grid lines.
		mpHDotLine.setPathEffect(new DashPathEffect(new float []{2,4},0));

		mpBarChart=new Paint(Paint.ANTI_ALIAS_FLAG);
		mpBarChart.setStyle(Paint.Style.FILL);
		
		// Colour and stroke width are set per bar while drawing.
		mpBarHLine=new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	private void initConstant() {
		// Plain pixel paddings, not multiplied by density.
		mTextSizeLabelX2Offset=2;
		mPadLeftGraph=5;
		mPadTopGraph=5;
		mPadDownGraph=5;
		mBarChartInPadding=5;
		mRectGraph=new RectF();
		mRectVbar=new RectF();
		mRectLabelY=new Rect();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mViewH = getHeight();
		mViewW = getWidth();

		mRangeY = mAxisY[0]-mAxisY[mAxisY.length - 1];
		// The widest label's bounds fix the width of the label column; its right edge becomes the
		// graph's left offset.
		mpLabelPositiveY.getTextBounds(mAbsMaxText, 0, mAbsMaxText.length(), mRectLabelY);
		
		mTextSizeLabelX=mpLabelX.getTextSize();
		if(mDataX2!=null) mTextSizeLabelX2=mpLabelX2.getTextSize()+mTextSizeLabelX2Offset;
		else mTextSizeLabelX2=0;
		
		// Without a second label row, the first row's baseline drops by the second row's height,
		// so the header keeps its height: at density 1 the graph top is 5+18+18 either way, plus
		// half a label height.
		if(mDataX2==null) mTextSizeLabelX+=mpLabelX2.getTextSize()+mTextSizeLabelX2Offset;
		mTextHeightLabelY=mRectLabelY.height();
		// Half the Y label height is added at the top and removed at the bottom so that labels
		// centred on the outer grid lines stay on screen.
		mRectGraph.set(
				mPadLeftGraph+mRectLabelY.right,
				mPadTopGraph+mTextSizeLabelX+mTextSizeLabelX2+mTextHeightLabelY/2,
				mViewW, 
				mViewH-mTextHeightLabelY/2-mPadDownGraph);
		
		//draw x-axis labels with vertical background bars 
		if(mDataX.length<=p04_analyzer.ZOOM_SIZE[0]) {
			// Fewest columns: each column is width/length wide with its labels at the centre
			// (i+0.5); even columns get a stripe and main-colour labels, odd columns grey labels.
			for(int i=0;i<mDataX.length;i++) {
				if(i%2==0) {	
					mRectVbar.set(
							mRectGraph.left+mRectGraph.width()/mDataX.length*i,
							mRectGraph.top,
							mRectGraph.left+mRectGraph.width()/mDataX.length*(i+1),
							mRectGraph.bottom);
					canvas.drawRect(mRectVbar, mpVBar);
					canvas.drawText(mDataX[i], (float)(mRectGraph.left+mRectGraph.width()/mDataX.length*(i+0.5)), 
							mTextSizeLabelX, mpLabelX);
					if(mDataX2!=null)
						canvas.drawText(mDataX2[i], (float)(mRectGraph.left+mRectGraph.width()/mDataX.length*(i+0.5)), 
								mTextSizeLabelX+mTextSizeLabelX2, mpLabelX2);
				}else {
					canvas.drawText(mDataX[i], (float)(mRectGraph.left+mRectGraph.width()/mDataX.length*(i+0.5)), 
							mTextSizeLabelX, mpGrayLabelX);
					if(mDataX2!=null)
						canvas.drawText(mDataX2[i], (float)(mRectGraph.left+mRectGraph.width()/mDataX.length*(i+0.5)), 
								mTextSizeLabelX+mTextSizeLabelX2, mpGrayLabelX2);
				}
			}
		}else if(mDataX.length<=p04_analyzer.ZOOM_SIZE[1]) {
			// Second tier: stripes stay on even columns, but only every second column is labelled,
			// alternating main colour (i%4==0) and grey (i%4==2).
			for(int i=0;i<mDataX.length;i++) {
				if(i%2!=1) {
					mRectVbar.set(
							mRectGraph.left+mRectGraph.width()/mDataX.length*i,
							mRectGraph.top,
							mRectGraph.left+mRectGraph.width()/mDataX.length*(i+1),
							mRectGraph.bottom);
					canvas.drawRect(mRectVbar, mpVBar);
				}
				if(i%4==0) {	
					canvas.drawText(mDataX[i], (float)(mRectGraph.left+mRectGraph.width()/mDataX.length*(i+0.5)), 
							mTextSizeLabelX, mpLabelX);
					if(mDataX2!=null)
						canvas.drawText(mDataX2[i], (float)(mRectGraph.left+mRectGraph.width()/mDataX.length*(i+0.5)),
								mTextSizeLabelX+mTextSizeLabelX2, mpLabelX2);
				}else if(i%4==2) {
					canvas.drawText(mDataX[i], (float)(mRectGraph.left+mRectGraph.width()/mDataX.length*(i+0.5)), 
							mTextSizeLabelX, mpGrayLabelX);
					if(mDataX2!=null)
						canvas.drawText(mDataX2[i], (float)(mRectGraph.left+mRectGraph.width()/mDataX.length*(i+0.5)), 
								mTextSizeLabelX+mTextSizeLabelX2, mpGrayLabelX2);
				}
			}
		}else if(mDataX.length<=p04_analyzer.ZOOM_SIZE[2]) {
			// Third tier: labels on every fourth column, alternating main and grey by i%8.
			for(int i=0;i<mDataX.length;i++) {
				if(i%2!=1) {
					mRectVbar.set(
							mRectGraph.left+mRectGraph.width()/mDataX.length*i,
							mRectGraph.top,
							mRectGraph.left+mRectGraph.width()/mDataX.length*(i+1),
							mRectGraph.bottom);
					canvas.drawRect(mRectVbar, mpVBar);
				}
				if(i%8==0) {	
					canvas.drawText(mDataX[i], (float)(mRectGraph.left+mRectGraph.width()/mDataX.length*(i+0.5)), 
							mTextSizeLabelX, mpLabelX);
					if(mDataX2!=null)
						canvas.drawText(mDataX2[i], (float)(mRectGraph.left+mRectGraph.width()/mDataX.length*(i+0.5)), 
								mTextSizeLabelX+mTextSizeLabelX2, mpLabelX2);
				}else if(i%8==4) {
					canvas.drawText(mDataX[i], (float)(mRectGraph.left+mRectGraph.width()/mDataX.length*(i+0.5)), 
							mTextSizeLabelX, mpGrayLabelX);
					if(mDataX2!=null)
						canvas.drawText(mDataX2[i], (float)(mRectGraph.left+mRectGraph.width()/mDataX.length*(i+0.5)),
								mTextSizeLabelX+mTextSizeLabelX2, mpGrayLabelX2);
				}
			}
		}else { 
			// Densest tier: labels on every eighth column, alternating by i%16.
			for(int i=0;i<mDataX.length;i++) {	
				if(i%2!=1) {
					mRectVbar.set(
							mRectGraph.left+mRectGraph.width()/mDataX.length*i,
							mRectGraph.top,
							mRectGraph.left+mRectGraph.width()/mDataX.length*(i+1),
							mRectGraph.bottom);
					canvas.drawRect(mRectVbar, mpVBar);
				}
				if(i%16==0) {
					canvas.drawText(mDataX[i], (float)(mRectGraph.left+mRectGraph.width()/mDataX.length*(i+0.5)), 
							mTextSizeLabelX, mpLabelX);
					if(mDataX2!=null)
						canvas.drawText(mDataX2[i], (float)(mRectGraph.left+mRectGraph.width()/mDataX.length*(i+0.5)),
								mTextSizeLabelX+mTextSizeLabelX2, mpLabelX2);
				}else if(i%16==8) {
					canvas.drawText(mDataX[i], (float)(mRectGraph.left+mRectGraph.width()/mDataX.length*(i+0.5)), 
							mTextSizeLabelX, mpGrayLabelX);
					if(mDataX2!=null)
						canvas.drawText(mDataX2[i],(float)(mRectGraph.left+mRectGraph.width()/mDataX.length*(i+0.5)),
								mTextSizeLabelX+mTextSizeLabelX2, mpGrayLabelX2);
				}
			}
		}
		
		// The highlight goes over the stripes but before grid lines and bars, so those stay
		// visible on top of it.
		if(mHitColumnX>-1) {
			mRectVbar.set(
					mRectGraph.left+mRectGraph.width()/mDataX.length*mHitColumnX,
					mRectGraph.top,
					mRectGraph.left+mRectGraph.width()/mDataX.length*(mHitColumnX+1),
					mRectGraph.bottom);
			canvas.drawRect(mRectVbar, mpHitVBar);
		}
		
		//draw y-axis scales
		for(int i=0;i<mLabelY.length;i++) {
			// Maps a value linearly into the graph: with axis {200,100,0,-100}, top 50 and height
			// 300, the value 0 lands at 50+200/300*300=250.
			float tmpY=(float)(mRectGraph.top+(mAxisY[0]-mAxisY[i])/mRangeY*mRectGraph.height());
			// Only the outer grid lines are solid; inner ones are dashed.
			if(i==0||i==mLabelY.length-1) canvas.drawLine(mRectGraph.left,tmpY,mRectGraph.right, tmpY, mpHLine);
			else canvas.drawLine(mRectGraph.left,tmpY,mRectGraph.right, tmpY,mpHDotLine);
			// Baseline shifted by half the text height so the label is centred vertically on its
			// line; the colour follows the sign.
			if(mAxisY[i]<0) canvas.drawText(mLabelY[i], mRectLabelY.right, tmpY+mTextHeightLabelY/2, mpLabelNegativeY);
			else canvas.drawText(mLabelY[i], mRectLabelY.right, tmpY+mTextHeightLabelY/2, mpLabelPositiveY);
		}
		
		
		//draw bars
		float x1,y1,x2,y2;
		// Gradient stops: full colour up to two thirds of the bar width, then a fade to the
		// lighter alpha at the right edge.
		float[] colorPos= {0.0f,0.6667f,1.0f};
		RectF barchartRect;
		int []colorList;
		int color;
		GradientDrawable dGrad = null;
		LinearGradient sFill;
		// Seeds the first difference bar; in accumulation mode it is reset on every iteration.
		double dataLastY=mDataInitY;
		// Bar x positions divide by mDataY.length while stripes and labels divide by
		// mDataX.length, so bars align with label columns only when both arrays have the same
		// length.
		for(int i=mValidStartX;i<=mValidEndX;i++) {
			
			// The baseline is the top grid line when the top graduation is negative, the bottom
			// one when the bottom graduation is positive, and zero otherwise.
			if(mType==TYPE_ACCU) {
				//accumulation: every bar starts from a common baseline
				if(mAxisY[0]<0) {
					dataLastY=mAxisY[0];//baseline at the top grid line if all data negative
				}else if(mAxisY[mAxisY.length-1]>0) {
					dataLastY=mAxisY[mAxisY.length-1];//baseline at the bottom grid line if all data positive
				}else {
					dataLastY=0; //default draw zeroline if mixed data
				}
				x1=mRectGraph.left+mRectGraph.width()/mDataY.length*i+mBarChartInPadding;
				y1=(float)(mRectGraph.top+(mAxisY[0]-mDataY[i])/mRangeY*mRectGraph.height());
				x2=mRectGraph.left+mRectGraph.width()/mDataY.length*(i+1)-mBarChartInPadding;
				y2=(float)(mRectGraph.top+(mAxisY[0]-dataLastY)/mRangeY*mRectGraph.height());
				// A bar no taller than the threshold becomes a horizontal line of that thickness
				// at its middle, coloured by comparison with the baseline, so tiny values stay
				// visible.
				if(Math.abs(y1-y2)<=mBarHeightThreshold){
					if(mDataY[i]>dataLastY) color=mColorPositive;
					else if(mDataY[i]<dataLastY) color=mColorNegative;
					else color=mColorMixed;
					mpBarHLine.setColor(0xc0000000|color);
					mpBarHLine.setStrokeWidth(mBarHeightThreshold);
					canvas.drawLine(x1, (y1+y2)/2, x2, (y1+y2)/2, mpBarHLine);
				}else if(mDataY[i]>0) {
					color=mColorPositive;
					colorList=new int[]{0xc0000000|color, 0xc0000000|color, 0xc0000000|color, 0x80000000|color};
					
					dGrad=new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorList);
					float roundRadius=Math.min(mBarCornerRadius,Math.abs(y1-y2));
			 		dGrad.setCornerRadii(
			 				new float[] { roundRadius, roundRadius, roundRadius, roundRadius,
			 						0,0,0,0 });
					dGrad.setBounds((int)x1, (int)y1, (int)x2, (int)y2);
					dGrad.draw(canvas);
				}else if(mDataY[i]<0) {
					color=mColorNegative;
					colorList=new int[]{0xc0000000|color, 0xc0000000|color, 0xc0000000|color, 0x80000000|color};
					
					dGrad=new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorList);
					float roundRadius=Math.min(mBarCornerRadius,Math.abs(y1-y2));
			 		dGrad.setCornerRadii(
			 				new float[] { 0,0,0,0,
			 						roundRadius, roundRadius, roundRadius, roundRadius});
					dGrad.setBounds((int)x1, (int)y2, (int)x2, (int)y1);
					dGrad.draw(canvas);
				}else {
					mpBarHLine.setColor(0xc0000000|mColorMixed);
					mpBarHLine.setStrokeWidth(mBarHeightThreshold);
					canvas.drawLine(x1, y1, x2, y2, mpBarHLine);
				}
				
			}else {//normal case
				// Difference mode: the bar spans from the previous value (or mDataInitY for the
				// first bar) to the current one.
				x1=mRectGraph.left+mRectGraph.width()/mDataY.length*i+mBarChartInPadding;
				y1=(float)(mRectGraph.top+(mAxisY[0]-mDataY[i])/mRangeY*mRectGraph.height());
				x2=mRectGraph.left+mRectGraph.width()/mDataY.length*(i+1)-mBarChartInPadding;
				y2=(float)(mRectGraph.top+(mAxisY[0]-dataLastY)/mRangeY*mRectGraph.height());

				barchartRect=new RectF();
				
				if(Math.abs(y1-y2)<=mBarHeightThreshold){
					if(mDataY[i]>dataLastY) color=mColorPositive;
					else if(mDataY[i]<dataLastY) color=mColorNegative;
					else color=mColorMixed;
					mpBarHLine.setColor(0xc0000000|color);
					mpBarHLine.setStrokeWidth(mBarHeightThreshold);
					canvas.drawLine(x1, (y1+y2)/2, x2, (y1+y2)/2, mpBarHLine);
					
				}else if(mDataY[i]>dataLastY) {
					color=mColorPositive;
					colorList=new int[]{0xc0000000|color, 0xc0000000|color, 0x80000000|color};
					
					// The gradient runs horizontally across the bar; the shader stays set on
					// mpBarChart until the next bar replaces it.
					sFill=new LinearGradient(x1,0,x2,0, colorList, colorPos, Shader.TileMode.CLAMP);
					mpBarChart.setShader(sFill);
					barchartRect.set(x1, y1, x2, y2);
					// Radius capped at half the height so the rounded ends cannot exceed the
					// rectangle.
					float roundRadius=Math.min(mBarCornerRadius, Math.abs(y1-y2)/2);
					canvas.drawRoundRect(barchartRect, roundRadius, roundRadius, mpBarChart);
				}else if(mDataY[i]<dataLastY) {
					color=mColorNegative;
					colorList=new int[]{0xc0000000|color, 0xc0000000|color, 0x80000000|color};
					
					sFill=new LinearGradient(x1,0,x2,0, colorList, colorPos, Shader.TileMode.CLAMP);
					mpBarChart.setShader(sFill);
					// For a falling value y1 is lower on screen than y2, so top and bottom are
					// given in swapped order.
					barchartRect.set(x1, y2, x2, y1);
					float roundRadius=Math.min(mBarCornerRadius, Math.abs(y1-y2)/2);
					canvas.drawRoundRect(barchartRect, roundRadius, roundRadius, mpBarChart);
				}else {
					mpBarHLine.setColor(0xc0000000|mColorMixed);
					mpBarHLine.setStrokeWidth(mBarHeightThreshold);
					canvas.drawLine(x1, y1, x2, y2, mpBarHLine);
				}
				// The current value becomes the next bar's start.
				dataLastY=mDataY[i];
			}
		}
		
		// Runs after this view's own drawing, so anything the parent draws lands on top.
		super.onDraw(canvas);
	}
	
	/**
	 * Shortest form: difference mode, start level 0, every column valid.
	 */
	public void setData(String[] dataName,String[] dataX,String[] dataX2,
			double[] dataY, String labelOfAxisY) {
		setData(dataName,dataX,dataX2,0,dataY,0,dataX.length-1,labelOfAxisY,TYPE_DIFF);
	}
	public void setData(String[] dataName,String[] dataX,String[] dataX2,
			double dataInitY,double[] dataY, String labelOfAxisY,int type) {
		setData(dataName,dataX,dataX2,dataInitY,dataY,0,dataX.length-1,labelOfAxisY,type);
	}
	/**
	 * Fields are assigned before adjustAxisY, because the max and min scan reads the type, start
	 * level and valid range; nothing here calls invalidate.
	 */
	public void setData(String[] dataName,String[] dataX,String[] dataX2,
			double dataInitY,double[] dataY,int validStartX,int validEndX,
			String labelOfAxisY, int type){
		mDataName=dataName;
		mDataX=dataX;
		mDataX2=dataX2;
		mDataInitY=dataInitY;
		mDataY=dataY;
		mValidStartX=validStartX;
		mValidEndX=validEndX;
		mLabelAxisY=labelOfAxisY;
		mType=type;
		
		adjustAxisY();//calculate max min first
		updateDrawVar();
		
		// The old index may not exist in the new data, so the selection is cleared and listeners
		// are told with -1.
		this.mHitColumnX=-1;
		notifyHitChanged();
	}
	
	/**
	 * Uses the same ZOOM_SIZE tiers as onDraw's labels: more columns get narrower gaps, a thinner
	 * minimum bar and, from the third tier, square corners.
	 */
	private void updateDrawVar(){
		if(mDataX.length<=p04_analyzer.ZOOM_SIZE[0]) {
			mBarChartInPadding=5;
			mBarHeightThreshold=4;
			mBarCornerRadius=8;
		}else if(mDataX.length<=p04_analyzer.ZOOM_SIZE[1]) {
			mBarChartInPadding=2.5f;
			mBarHeightThreshold=2;
			mBarCornerRadius=4;
		}else if(mDataX.length<=p04_analyzer.ZOOM_SIZE[2]) {
			mBarChartInPadding=1f;
			mBarHeightThreshold=1;
			mBarCornerRadius=0;
		}else {
			mBarChartInPadding=0.5f;
			mBarHeightThreshold=0.5f;
			mBarCornerRadius=0;
		} 
	}
	
	private void adjustAxisY() {
		
		double max=getDataMax();
		double min=getDataMin();
		// Larger magnitude of the two extremes: max 150 and min -300 give 300.
		double absMax=((max>-min)?max:-min); 
		DecimalFormat formatter=new DecimalFormat();
		// The same formatter goes to getScale before labels are formatted with it, and each label
		// is the graduation divided by that scale.
		Double[] axisY=MoneyDroidUtil.getGraduation(min,max,CARRY_CAP);//get proposed grads
		double scale= MoneyDroidUtil.getScale(absMax,CARRY_CAP,formatter);
		
		// If no graduation is returned, the previous axis, labels and mAbsMaxText are kept.
		if(axisY==null||axisY.length<=0) return;
		mAxisY=axisY;
		mLabelY=new String[mAxisY.length];
		for(int i=0;i<mAxisY.length;i++) {
			mLabelY[i]=formatter.format(mAxisY[i]/scale);
		}
		// Picks the longer of the extreme labels, for example a negative bottom label with its
		// minus sign.
		mAbsMaxText=mLabelY[mLabelY.length-1].length()>mLabelY[0].length()?
				mLabelY[mLabelY.length-1]:mLabelY[0];
	}

	/**
	 * Accumulation seeds with -Double.MAX_VALUE so only data counts; difference mode seeds with
	 * mDataInitY so the first bar's start lies within the axis. With no data, the seed itself is
	 * returned.
	 */
	private double getDataMax(){
		double ret;
		if(mType==TYPE_ACCU) {
			ret=-Double.MAX_VALUE; 
		}else {
			ret=mDataInitY;
		}
		if(mDataY==null||mDataY.length<=0)
			return ret;
		// The loop includes mValidEndX, so the range must be valid indexes into mDataY.
		for(int i=mValidStartX;i<mValidEndX+1;i++) {
			ret= mDataY[i]>ret?mDataY[i]:ret;
		}
		return ret;
	}
	/**
	 * Mirror of getDataMax, seeded with Double.MAX_VALUE in accumulation mode.
	 */
	private double getDataMin(){
		double ret;
		if(mType==TYPE_ACCU) {
			ret=Double.MAX_VALUE;
		}else {
			ret=mDataInitY;
		}
		if(mDataY==null||mDataY.length<=0)
			return ret;
		for(int i=mValidStartX;i<mValidEndX+1;i++) { 
			ret= mDataY[i]<ret?mDataY[i]:ret;
		}
		return ret;
	}

	@Override
	public Rect getGraphRect() {
		// Integer copy of the graph area; before the first onDraw it is all zeros, from the empty
		// RectF built in initConstant.
		Rect ret=new Rect();
		ret.set((int)mRectGraph.left, (int)mRectGraph.top,
				(int)mRectGraph.right, (int)mRectGraph.bottom);
		return ret;
	}

	@Override
	public void setHitX(int hit) {
		// No range check: notifyHitChanged indexes the data arrays with this value, so it must be
		// -1 or a valid column.
		mHitColumnX=hit;
		notifyHitChanged();
	}

	@Override
	public boolean OffsetHitX(int offset) {
		// Returns whether the selection moved. With no selection it jumps to the middle column (5
		// columns give 2) and ignores the offset; a move that would leave 0..length-1 is refused.
		boolean ret=false;
		if(mDataY==null) ret=false;
		else if (mHitColumnX<0) {
			mHitColumnX=mDataY.length/2;
			notifyHitChanged();
			ret=true;
		}else if (mHitColumnX+offset<0) {
			ret=false;
		}else if (mHitColumnX+offset>=mDataY.length) {
			ret=false;
		}else {
			mHitColumnX+=offset; 
			notifyHitChanged();
			ret=true;
		}
		return ret;
	}

	private void notifyHitChanged(){
		if(mHitColumnX>-1)
		{
			double value;
			// Difference mode reports the change from the previous column, or from mDataInitY for
			// the first column of the valid range, where the drawn bar starts. Accumulation
			// reports the raw value. figure is always 0.
			if(mType==TYPE_DIFF){
				// Difference from the previous column, or from mDataInitY at or before the start
				// of the valid range: start level 120 and first value 150 give 30.
				value = mDataY[mHitColumnX]-(
						mHitColumnX<=mValidStartX?mDataInitY:mDataY[mHitColumnX-1]);
			}else {
				value = mDataY[mHitColumnX];
			}
			int color;
			// The reported colour follows the sign of the reported value.
			if(value>0) color=mColorPositive;
			else if(value<0) color=mColorNegative;
			else color=mColorMixed;
			String dataX2=mDataX2!=null?mDataX2[mHitColumnX]:null;
			// The figure argument is always 0 here.
			OnHitChanged(this, mHitColumnX, mDataX[mHitColumnX],dataX2, value, 0, color);
		}else {
			// Deselection is reported with nulls and zeros.
			OnHitChanged(this, mHitColumnX, null, null, 0, 0, 0);
		}
	}
	
	public void setOnHitChangedListener(OnHitChangedListener l) {
		mOnHitChangedListener=l;
	}

	@Override
	public void OnHitChanged(GraphView gv,int hit,String dataX,String dataX2,double value,float figure,int color) {
		if(mOnHitChangedListener!=null) mOnHitChangedListener.OnHitChanged(gv, hit, dataX,dataX2,value,figure,color);
	}
	
	/**
	 * Built when the view is constructed, so it exists before the first touch.
	 */
	GestureDetector mGestureDetector=new GestureDetector(new MyGestureDetector());
	
	@Override
	public boolean  onTouchEvent(MotionEvent event)   
	{   
		// Every touch goes through the detector; its result is what this view returns.
		return mGestureDetector.onTouchEvent(event);
	}   
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 40;
        private static final int SWIPE_THRESHOLD_VELOCITY = 5;

        @Override
        public boolean onDown(MotionEvent e) {
          // Returning true accepts the gesture, so the detector keeps receiving the following
          // events.
          return true;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
              float velocityY) {
        	// Horizontal travel is tested first, so a diagonal fling that passes both tests
        	// reports only the X direction; distances are raw pixels.
        	if(mCallBack!=null) {
        		// Fling left
        		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
        				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
        			mCallBack.OnSwipeX(1);
        		}
        		// Fling right
        		else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
        				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
        			mCallBack.OnSwipeX(-1);
        		}
        		// Fling top
        		else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
        				&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
        			mCallBack.OnSwipeY(1);
        		}
        		// Fling down
				else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
					mCallBack.OnSwipeY(-1);
				}
        	}
        	// SimpleOnGestureListener's default returns false, so the fling is not reported as
        	// consumed.
        	return super.onFling(e1, e2, velocityX, velocityY);
        }
        
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
        	final float x=e.getX();
        	final float y=e.getY();
        	// Taps above or left of the graph are ignored. The column is the offset divided by
        	// column width: width 500 with 5 columns gives 100, so x=left+250 selects column 2;
        	// tapping the selected column clears it.
        	if(y>mRectGraph.top && x>mRectGraph.left) {
        		final float blockwidth=mRectGraph.width()/mDataX.length;
        		int thisHit=(int)((x-mRectGraph.left)/blockwidth);
        		
        		if(mHitColumnX!=thisHit) {
        			mHitColumnX=thisHit;
        		}else {
        			mHitColumnX=-1;
        		}
        		notifyHitChanged();
        		// Redraws so the highlight follows the selection.
        		invalidate();
        	}
        	return super.onSingleTapUp(e);
        }
        
        @Override
        public void onLongPress(MotionEvent e) {
        	notifyLongPress();
        	super.onLongPress(e);
        }
	}
	
	public void setOnLongPressListener(OnLongPressListener l) {
		mOnLongPressListener=l;
	}
	
	private void notifyLongPress()
	{
		// Goes through this view's own OnLongPress, which forwards to the registered listener if
		// any.
		OnLongPress(this);
	}
	@Override
	public void OnLongPress(GraphView gv) {
		if(mOnLongPressListener!=null) mOnLongPressListener.OnLongPress(gv);
	}
	
	/**
	 * Implemented by the host; each fling calls at most one of these methods, with the direction
	 * shown in each comment.
	 */
	public interface OnSwipeListener {
		public void OnSwipeX(int dir); //1 --> fling left, -1 --> fling right
		public void OnSwipeY(int dir); //1 --> fling up, -1 --> fling down
	}
}
