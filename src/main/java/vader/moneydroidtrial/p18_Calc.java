/*
 * Runs a chained two-decimal calculator and hands its result back to the calling activity. Digit
 * and point keys append to the operand text. Each operator key first folds a usable operand into
 * the total through compute, using the operator held in mOperatorState, and then stores the newly
 * pressed operator. Apart from that operator, the only state is the two displayed texts: compute
 * parses both with Double.parseDouble and rewrites the total, so the total text must stay in the
 * plain "#0.00" form. OK converts the total, or the operand when the total is empty, to hundredths
 * for the caller, while Cancel returns no data.
 */
package vader.moneydroidtrial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Calculator screen. mtvTotal holds the running total and mtvOperand the number being typed. The
 * pending operator is applied when an operator or equals key is pressed. OK returns the result to
 * the caller in hundredths as the long extra "TOTAL".
 */
public class p18_Calc extends Activity{
    
    /**
     * Codes for the pending operator. compute and setOperatorState switch on these values, and any
     * other value would apply no arithmetic and keep the old icon.
     */
    private static final int OP_PLUS = 1;
    private static final int OP_MINUS = 2;
    private static final int OP_MULTIPLY = 3;
    private static final int OP_DIVIDE = 4;

    private TextView mtvTotal;
    private TextView mtvOperand;
    private ImageView mivOperator;

    private ImageButton mib0;
    private ImageButton mib1;
    private ImageButton mib2;
    private ImageButton mib3;
    private ImageButton mib4;
    private ImageButton mib5;
    private ImageButton mib6;
    private ImageButton mib7;
    private ImageButton mib8;
    private ImageButton mib9;
    private ImageButton mibPoint;

    private ImageButton mibEqual;
    private ImageButton mibPlus;
    private ImageButton mibMinus;
    private ImageButton mibMultiply;
    private ImageButton mibDivide;

    private ImageButton mibC;
    private ImageButton mibAC;
    private ImageButton mibCSign;

    private ImageButton mbtOK;
    private ImageButton mbtCancel;

    private SharedPreferences mSP;
    private int mThemeId;
    
    /**
     * Starts as plus, so the first operand is added to the displayed total, which compute reads as
     * 0 when empty. For example, typing 7 and pressing × gives 0 + 7 = 7.00, and the calculator
     * then waits to multiply.
     */
    private int mOperatorState = OP_PLUS;

    private View.OnClickListener mNumberClickListener = new View.OnClickListener(){
        public void onClick(View v){
            // The tag is the one character set in initListener, a digit or ".", and is appended as
            // typed; a second "." in the same entry is ignored.
            String num = (String)v.getTag();
            if (num.equals(".") && mtvOperand.getText().toString().contains(".")){
                return;
            }
            mtvOperand.append(num);
        }
    };
    
    protected void onCreate(Bundle savedInstanceState){
        // Load theme
        mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The theme is stored as a string and defaults to "1". Integer.parseInt throws
        // NumberFormatException if the stored text is not a number.
        String textThemeId = mSP.getString(Preferences.THEME_ID, "1");
        mThemeId = Integer.parseInt(textThemeId);
        // Theme 1 selects the g1 layout and every other id selects the v2 layout. Both layouts
        // must define every view id looked up below, because findViewById returns null for a
        // missing id and initListener dereferences each button.
        switch (mThemeId){
            case 1: {
                setContentView(R.layout.g1_p18_calc);
            }
            break;
            default:{
                setContentView(R.layout.v2_p18_calc);
            }
        }

        // assign resources
        mtvTotal = (TextView) findViewById(R.id.tvTotalValue);
        mtvOperand = (TextView) findViewById(R.id.tvOperantValue);
        mivOperator = (ImageView) findViewById(R.id.ivOperator);

        mib0 = (ImageButton) findViewById(R.id.ib0);
        mib1 = (ImageButton) findViewById(R.id.ib1);
        mib2 = (ImageButton) findViewById(R.id.ib2);
        mib3 = (ImageButton) findViewById(R.id.ib3);
        mib4 = (ImageButton) findViewById(R.id.ib4);
        mib5 = (ImageButton) findViewById(R.id.ib5);
        mib6 = (ImageButton) findViewById(R.id.ib6);
        mib7 = (ImageButton) findViewById(R.id.ib7);
        mib8 = (ImageButton) findViewById(R.id.ib8);
        mib9 = (ImageButton) findViewById(R.id.ib9);
        mibPoint = (ImageButton) findViewById(R.id.ibPoint);

        mibEqual = (ImageButton) findViewById(R.id.ibEqual);
        mibPlus = (ImageButton) findViewById(R.id.ibPlus);
        mibMinus = (ImageButton) findViewById(R.id.ibMinus);
        mibMultiply = (ImageButton) findViewById(R.id.ibMultiply);
        mibDivide = (ImageButton) findViewById(R.id.ibDivide);

        mibC = (ImageButton) findViewById(R.id.ibC);
        mibAC = (ImageButton) findViewById(R.id.ibAC);
        mibCSign = (ImageButton) findViewById(R.id.ibCSign);

        mbtOK = (ImageButton) findViewById(R.id.btOK);
        mbtCancel = (ImageButton) findViewById(R.id.btCancel);

        // Listeners are attached only after every button field has been looked up, because
        // initListener uses all of them.
        initListener();

        super.onCreate(savedInstanceState);
    }
    
    /**
     * Tags each number key with the text it appends and wires all keys. The operator keys share
     * one pattern: apply the pending operator if the operand is usable, then switch to the new
     * operator.
     */
    private void initListener(){
        mib0.setTag("0");
        mib1.setTag("1");
        mib2.setTag("2");
        mib3.setTag("3");
        mib4.setTag("4");
        mib5.setTag("5");
        mib6.setTag("6");
        mib7.setTag("7");
        mib8.setTag("8");
        mib9.setTag("9");
        mibPoint.setTag(".");
        
        mib0.setOnClickListener(mNumberClickListener);
        mib1.setOnClickListener(mNumberClickListener);
        mib2.setOnClickListener(mNumberClickListener);
        mib3.setOnClickListener(mNumberClickListener);
        mib4.setOnClickListener(mNumberClickListener);
        mib5.setOnClickListener(mNumberClickListener);
        mib6.setOnClickListener(mNumberClickListener);
        mib7.setOnClickListener(mNumberClickListener);
        mib8.setOnClickListener(mNumberClickListener);
        mib9.setOnClickListener(mNumberClickListener);
        mibPoint.setOnClickListener(mNumberClickListener);

        mibC.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // C clears only the number being typed. The total and the pending operator stay,
                // so the next entry is applied to the same total.
                mtvOperand.setText(null);
            }
        });
        mibAC.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // AC restores the starting state: total "0.00", no operand and operator plus. It
                // uses the same US-symbol format as compute, so the total still parses afterwards.
                DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                mtvTotal.setText(df.format(0));
                mtvOperand.setText(null);
                setOperatorState(OP_PLUS);
            }
        });
        mibCSign.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Toggles a leading minus on the typed operand, so "12" becomes "-12" and back
                // again. An empty operand is left alone, which means a sign cannot be entered
                // before a digit.
                CharSequence operand = mtvOperand.getText();
                if (operand!=null && operand.length()>0){
                    if (operand.charAt(0)!='-'){
                        mtvOperand.setText("-"+operand);
                    }
                    else{
                        mtvOperand.setText(operand.subSequence(1, operand.length()));
                    }
                }
            }
        });
        
        //==========
        // Operator
        //==========
        mibEqual.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Equals applies the pending operator but keeps it. compute clears the operand, so
                // pressing equals a second time finds it empty and does nothing.
                CharSequence operand = mtvOperand.getText();
                if (checkOperand(operand)){
                    compute();
                }
            }
        });
        mibPlus.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                CharSequence operand = mtvOperand.getText();
                if (checkOperand(operand)){
                    compute();
                }
                // The operator is switched even when no operand was applied. Pressing + and then −
                // with nothing typed simply replaces the pending operator.
                setOperatorState(OP_PLUS);
            }
        });
        mibMinus.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                CharSequence operand = mtvOperand.getText();
                if (checkOperand(operand)){
                    compute();
                }
                setOperatorState(OP_MINUS);
            }
        });
        mibMultiply.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                CharSequence operand = mtvOperand.getText();
                if (checkOperand(operand)){
                    compute();
                }
                setOperatorState(OP_MULTIPLY);
            }
        });
        mibDivide.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                CharSequence operand = mtvOperand.getText();
                if (checkOperand(operand)){
                    compute();
                }
                setOperatorState(OP_DIVIDE);
            }
        });

        //=============
        // O.K / Cancel
        //=============
        mbtOK.setOnClickListener(new View.OnClickListener(){
            // The result is read from the displayed total and is not recomputed. An operand still
            // being typed is ignored when the total has text, so a total of "12.34" with operand
            // "5" returns 1234.
            public void onClick(View v){
                Intent data = new Intent();
                double dTotal;
                long lTotal;
                CharSequence charTotal = mtvTotal.getText();
                if (charTotal!=null && charTotal.length()>0){
                    dTotal = Double.parseDouble(charTotal.toString());
                    // Math.round turns the value into whole hundredths. A product that lands just
                    // below a whole number still gives the intended value, for example 12.34
                    // becomes 1234.
                    lTotal = Math.round(dTotal*100);
                    data.putExtra("TOTAL", lTotal);
                }
                else{
                    // When the total is empty, the typed operand is returned instead, scaled the
                    // same way. With neither present, 0 is returned.
                    charTotal = mtvOperand.getText();
                    if (charTotal!=null && charTotal.length()>0){
                        dTotal = Double.parseDouble(charTotal.toString());
                        lTotal = Math.round(dTotal*100);
                        data.putExtra("TOTAL", lTotal);
                    }
                    else{
                        data.putExtra("TOTAL", 0L);
                    }
                }
                
                // The caller always receives RESULT_OK with "TOTAL" present as a long.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        mbtCancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Cancel sets no data Intent.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
    
    /**
     * Decides whether the operand text can be applied. It rejects empty text, a lone "-", anything
     * starting with "." and exactly "-.". It accepts forms such as "5.", "-.5" and "-5", which
     * Double.parseDouble reads.
     */
    private boolean checkOperand(CharSequence operand){
        if (operand!=null && operand.length()>0){
            if ((operand.length()==1 && operand.charAt(0)=='-') ||
                (operand.charAt(0)=='.')){
                // invalid length
                return false;
            }
            else if (operand.length()==2 && operand.charAt(0)=='-' &&
                     operand.charAt(1)=='.'){
                // invalid operand
                return false;
            }
            else{
                return true;
            }
        }
        else{
            // no input
            return false;
        }
    }
    
    /**
     * Applies mOperatorState to the total and the operand, rounds to hundredths and clamps the
     * magnitude. It then writes the formatted total back and clears the operand, reading either
     * text as 0 when empty.
     */
    private void compute(){
        CharSequence operand = mtvOperand.getText();
        if (operand== null || operand.length()<1){
            operand = "0";
        }
        
        CharSequence total = mtvTotal.getText();
        if(total == null || total.length()<1){
            total = "0";
        }
        
        double dTotal = Double.parseDouble(total.toString());
        double dOperand = Double.parseDouble(operand.toString());
        
        switch(mOperatorState){
            case OP_PLUS:       dTotal += dOperand; break;
            case OP_MINUS:      dTotal -= dOperand; break;
            case OP_MULTIPLY:   dTotal *= dOperand; break;
            // Division by zero leaves the total unchanged rather than producing an infinity, so
            // 8.00 ÷ 0 stays 8.00.
            case OP_DIVIDE:     if(dOperand != 0) dTotal = dTotal/dOperand; break;
        }
        
        // round to 2 decimal places
        dTotal = Math.round(dTotal * 100);
        // Rounding happens on every step. For example, 10 ÷ 3 = 3.333… gives round(333.33…) = 333,
        // which is 3.33, so a following × 3 gives 9.99 rather than 10.
        dTotal = dTotal / 100;
        
        // check limit
        double absTotal = dTotal<0?-dTotal:dTotal;
        // Results of 10^13 or more in magnitude are clamped to ±9999999999999. That value is exact
        // in a double, and 100 times it, as computed by the OK handler, stays well within a long.
        if (absTotal >= 10000000000000L){
            // Exceed the maximum limit
            if (dTotal<0){
                // negative value
                dTotal = -9999999999999L;
            }
            else{
                // positive value
                dTotal = 9999999999999L;
            }
        }
        
        // Always shows two decimals with at least one integer digit, e.g. 0.5 -> "0.50", with a
        // "." in every locale, as Double.parseDouble reads the total back.
        DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
        mtvTotal.setText(df.format(dTotal));
        // Clearing the operand makes the next key start a new number and stops a repeated equals
        // from applying it again.
        mtvOperand.setText(null);
    }
    
    /**
     * Stores the operator for the next compute and shows its icon. The icon is the only visible
     * sign of which operator is pending.
     */
    private void setOperatorState(int operator){
        mOperatorState = operator;
        switch (mOperatorState){
            case OP_PLUS:       mivOperator.setImageResource(R.drawable.ic_plus); break;
            case OP_MINUS:      mivOperator.setImageResource(R.drawable.ic_minus); break;
            case OP_MULTIPLY:   mivOperator.setImageResource(R.drawable.ic_multiply); break;
            case OP_DIVIDE:     mivOperator.setImageResource(R.drawable.ic_divide); break;
        }
    }
}
