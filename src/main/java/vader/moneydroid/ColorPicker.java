/*
 * A palette of 15 fixed color swatches. Clicking one, or calling init or updateColor, marks that
 * swatch selected, paints the whole view in its color and reports the color to the listener. One
 * index is shared by ColorIndex, iColorIDList, ivColorList and both icon arrays, and
 * mLastSelectColorIndex holds the selected index or -1. updateSelection does the shared repaint
 * and notification, while the previous swatch is reset by the click handler and by init. The
 * chosen color survives state save and restore through SavedState.
 */
package vader.moneydroid;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import vader.moneydroidtrial.R;

/**
 * <p>颜色选择器
 */
public class ColorPicker extends FrameLayout {
    public interface OnColorChangedListener {//当改变颜色时回调此接口
        void OnColorChanged(ColorPicker ccpPalette, int color);
    }

    /**
     * Colors are plain 0xRRGGBB with no alpha byte; index 10 is white, the starting selection.
     */
    public final static int[] ColorIndex = {
        	0xCC0000, 0xFF0066, 0xFF00CC, 0xFF6600, 0x000000, 0x6600CC,    
            0xFFCC00, 0x404040, 0x003399, 0x66CC00, 0xFFFFFF, 0x0066CC,    
            0x669900, 0x00CC66, 0x00CCCC
    	};
    //下面映射数组，使在利用指针索引的时候循环按照最佳的顺序进行
    public final static int[] ColorGoodSeqMapping = {
    		0, 1, 2, 5, 8, 11, 14, 13, 12, 9, 6, 3, 4, 7, 10
    	};
    /**
     * View ids of the swatch images, in the same index order as ColorIndex; the click handler
     * finds a swatch's index by matching v.getId() against this array.
     */
    private int[] iColorIDList = {
    		R.id.ivCP00, R.id.ivCP01, R.id.ivCP02, R.id.ivCP10, R.id.ivCP11, R.id.ivCP12,    
            R.id.ivCP20, R.id.ivCP21, R.id.ivCP22, R.id.ivCP30, R.id.ivCP31, R.id.ivCP32,    
            R.id.ivCP40, R.id.ivCP41, R.id.ivCP42
    	};
    private ImageView[] ivColorList = new ImageView[iColorIDList.length];
    
    public final static int[] ColorPickerNIcon = {//15个颜色块背景图片（普通效果Normal）
        	R.drawable.ci_cc0000_n, R.drawable.ci_ff0066_n, R.drawable.ci_ff00cc_n, R.drawable.ci_ff6600_n, R.drawable.ci_000000_n, R.drawable.ci_6600cc_n,    
            R.drawable.ci_ffcc00_n, R.drawable.ci_404040_n, R.drawable.ci_003399_n, R.drawable.ci_66cc00_n, R.drawable.ci_ffffff_n, R.drawable.ci_0066cc_n,    
            R.drawable.ci_669900_n, R.drawable.ci_00cc66_n, R.drawable.ci_00cccc_n   		
    	};
    public final static int[] ColorPickerSIcon = {//15个颜色块背景图片（被选中效果Selected）
	    	R.drawable.ci_cc0000_s, R.drawable.ci_ff0066_s, R.drawable.ci_ff00cc_s, R.drawable.ci_ff6600_s, R.drawable.ci_000000_s, R.drawable.ci_6600cc_s,    
	        R.drawable.ci_ffcc00_s, R.drawable.ci_404040_s, R.drawable.ci_003399_s, R.drawable.ci_66cc00_s, R.drawable.ci_ffffff_s, R.drawable.ci_0066cc_s,    
	        R.drawable.ci_669900_s, R.drawable.ci_00cc66_s, R.drawable.ci_00cccc_s   		
        };    

    private OnColorChangedListener mOnColorChangedListener;
    private int mColor;
	private int mLastSelectColorIndex = -1;//记录上一个选择的颜色块索引

    public ColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the swatch layout directly to this FrameLayout, so findViewById below can reach
        // the swatch ImageViews.
        inflater.inflate(R.layout.cp, this, true);

        //侦听15个颜色块的触碰事件		
		mivClickListener = new View.OnClickListener() {  
		    public void onClick(View v) { //颜色块被单击后的处理方法   
		        //先清除以前选择的颜色边框
                if (mLastSelectColorIndex != -1) {    
                    ivColorList[mLastSelectColorIndex].setImageResource ( ColorPickerNIcon[mLastSelectColorIndex] );   //将以前选择的颜色块进行常态显示    
                }    
                
                //更新被选中的颜色块及边框效果
                int curSelectItemID = v.getId();//返回当前触碰事件的颜色块的id
                // Scans from the last index down until the clicked view's id matches; a click on
                // R.id.ivCP12, for example, stops at index 5.
                mLastSelectColorIndex = iColorIDList.length - 1;
                //根据iColorIDList数组中的id来定位
                while ( (iColorIDList[mLastSelectColorIndex] != curSelectItemID) && (mLastSelectColorIndex > -1) ) {    
                	mLastSelectColorIndex--;
                }    

                // Clicks go straight to updateSelection rather than updateColor, so the listener
                // hears each click once.
                updateSelection();
		    } //onClick()       
	    }; //new  
		for (int i = 0; i < ivColorList.length; i++) {
			ivColorList[i] = (ImageView) findViewById(iColorIDList[i]);
			ivColorList[i].setImageResource(ColorPickerNIcon[i]);
			ivColorList[i].setOnClickListener( mivClickListener );	
		}
		
		// mLastSelectColorIndex is still -1 and mColor 0 here, so init only selects: updateColor
		// finds white at index 10, shows its selected icon and paints the background 0xFFFFFFFF.
		// No listener is set yet, so nothing is notified.
		init( ColorIndex[10], null );//初始化白色为初始选择
    }
	
    private View.OnClickListener mivClickListener;   
    
    public void updateColor(int value) {
		if (mColor != value) {
			// Searches ColorIndex from the end; a value not in the palette falls back to index 0,
			// so 0x123456 becomes 0xCC0000.
			int i = ColorIndex.length - 1;
			for (; (i > -1) && (ColorIndex[i] != value); i--)
				;
			if (i < 0) {
				i = 0;
				value = ColorIndex[i];
			}

			// The old swatch keeps its selected icon here; init resets it before calling this
			// method.
			mLastSelectColorIndex = i;

			mColor = value;
			updateSelection();

			// updateSelection has already notified, so a changed color reaches the listener twice
			// through this method.
			notifyColorChanged();
		}
	}
	
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Restores only this view's own state and not the swatch ImageViews', leaving
        // onRestoreInstanceState to reselect from the saved color.
        dispatchThawSelfOnly(container);    
    }    
    
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();    
        return new SavedState(superState, mColor);    
    }    

    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());    
        // init clears the swatch selected at construction, then selects the restored color.
        init(ss.getColor(), mOnColorChangedListener);
    }    

    /**
     * Initialize the color picker with the given initial color value
     * @param color     The initial value of this picker
     * @param listener  A callback to be invoked when the picker's value changes
     */
    public void init(int color, OnColorChangedListener listener) {
        //先清除以前选择的颜色边框
        // The same color keeps its swatch selected, as updateColor then changes nothing.
        if (mLastSelectColorIndex != -1 && mColor != color) {
        	ivColorList[mLastSelectColorIndex].setImageResource ( ColorPickerNIcon[mLastSelectColorIndex] );   //将以前选择的颜色块进行常态显示 
        }
        
        updateColor(color);
    	
        // Stored after updateColor, so a change made by this call reaches the previous listener,
        // if any, and not the new one.
        mOnColorChangedListener = listener;
    }
    
    private void updateSelection() {
        // With no selection (-1) nothing is repainted or notified.
        if ((mLastSelectColorIndex > -1) && (mLastSelectColorIndex < ColorIndex.length)) {    
        	ivColorList[mLastSelectColorIndex].setImageResource ( ColorPickerSIcon[mLastSelectColorIndex] );
            // Adds a full alpha byte because ColorIndex holds only RGB; 0x66CC00 becomes
            // 0xFF66CC00.
            setBackgroundColor( 0xFF000000 | ColorIndex[mLastSelectColorIndex] );
            mColor = ColorIndex[mLastSelectColorIndex];

            notifyColorChanged();
        }
    }      
    
    /**
     * 返回选择的颜色值
     * 
     * @return Hex value of the currently selected color
     */
    public int getColor() {
        // Reads from the index rather than mColor and gives white 0xFFFFFF when no swatch is
        // selected.
        return (mLastSelectColorIndex > -1) && (mLastSelectColorIndex < ColorIndex.length) ?    
        			ColorIndex[mLastSelectColorIndex] : 0xFFFFFF;
    }
    
    /**
     * 返回选择颜色的索引值 
     * 
     * @return 选择的颜色索引号 
     */
    public int getLastSelectColorIndex() {
        return mLastSelectColorIndex;
    }
    
    private void notifyColorChanged() {
        if (mOnColorChangedListener != null) {
            mOnColorChangedListener.OnColorChanged(this, mColor);
        }
    }
    
    private static class SavedState extends BaseSavedState {
        private final int mColor;
        
        private SavedState(Parcelable superState, int color) {
            super(superState);
            mColor = color;
        }
        
        /**
         * Reads the parent state first and then the int, the order writeToParcel writes them; the
         * two must stay in step.
         */
        private SavedState(Parcel in) {
            super(in);
            mColor = in.readInt();
        }
        
        public int getColor() {
            return mColor;
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);    
            dest.writeInt(mColor);    
        }    
        
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {    
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);    
            }    
            
            public SavedState[] newArray(int size) {
                return new SavedState[size];    
            }    
        };    
    }    
    
}
