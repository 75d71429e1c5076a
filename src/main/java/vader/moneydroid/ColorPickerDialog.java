/*
 * Shows a ColorPicker in an AlertDialog with OK and Cancel buttons. The picker starts at the given
 * color with this dialog as its listener. Only OK runs onClick, which passes the picker's current
 * color to the OnColorSetListener; Cancel has no listener and just closes the dialog. The selected
 * color is kept across state save and restore under the "color" key.
 */
package vader.moneydroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import vader.moneydroidtrial.R;

/**
 * A simple dialog containing an {@link ColorPicker}.
 */
public class ColorPickerDialog extends AlertDialog implements ColorPicker.OnColorChangedListener, DialogInterface.OnClickListener {
    private static final String COLOR = "color";

    private final ColorPicker mColorPicker;
    private final OnColorSetListener mCallBack;

	private int mInitColor;

    
    /**颜色设置回调接口类型*/
    public interface OnColorSetListener {
        //颜色设置回调接口函数
        void onColorSet(ColorPicker view, int color);
    }
    
    public ColorPickerDialog(Context context, OnColorSetListener callBack, int color) {
        super(context);

        mCallBack = callBack;
        mInitColor = color;

        //获取相应的资源对象
        Resources res = context.getResources();
        // OK is the only button wired to onClick, so onClick does not check which.
        setButton(res.getText(R.string._button_ok), this);
        setButton2(res.getText(R.string._button_cancel), (DialogInterface.OnClickListener) null);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //加载对话框显示布局
        View layout = inflater.inflate(R.layout.cpd, null);
        setView(layout);

        //加载ColorPicker
        mColorPicker = (ColorPicker) layout.findViewById(R.id.colorPicker);
        mColorPicker.init(mInitColor, this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mCallBack != null) {
            mColorPicker.clearFocus();
            // getColor returns 0xRRGGBB with no alpha byte, or white when nothing is selected.
            mCallBack.onColorSet(mColorPicker, mColorPicker.getColor());
        }
    }

    /**
     * Picker changes are not passed on here; the caller learns the color only when OK is pressed.
     */
    public void OnColorChanged(ColorPicker view, int color) {
        //当在ColorPicker里面的颜色被改变时将会调用
        //目前没有什么都要做的
    }
    
    public void updateColor(int color)
    {
    	mInitColor = color;
    	// init also clears the previously selected swatch.
    	mColorPicker.init(color, this);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt(COLOR, mColorPicker.getColor());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Bundle.getInt gives 0 when the key is missing, and 0 selects black, index 4 of
        // ColorIndex.
        int color = savedInstanceState.getInt(COLOR);
        mColorPicker.init(color, this);
    }
}
