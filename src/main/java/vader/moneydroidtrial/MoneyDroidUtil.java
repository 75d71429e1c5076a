/*
 * Formatting and scaling helpers for amounts, ratios, chart axes and bitmaps, plus a trial-limit
 * check and a widget refresh routine. updateWidget computes a balance and the in/out totals for
 * the current period from the database and writes them to the default shared preferences. It then
 * broadcasts a force-update action to each of the three widget provider classes, and
 * MoneyDroidWidget.updateInfo renders those stored values. getGraduation depends on getScale and
 * the two parallel graduation tables to choose a round tick step for an axis.
 */
package vader.moneydroidtrial;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import vader.moneydroid.TimeMachine;

public class MoneyDroidUtil {
    /**
     * Span limits for getGraduation, paired by index with GRADUATION; both arrays hold 30 entries
     * and each cap is exactly five times its step (125 pairs with 25), so a chosen step gives
     * about five intervals across the span.
     */
    private static final int[] GRADUATION_CAP = {5, 10, 15, 25, 50, 75, 100,
            125, 150, 250, 375, 500, 750, 1000, 1250, 1500, 2500, 3750, 5000,
            7500, 10000, 12500, 15000, 25000, 37500, 50000, 75000, 100000,
            150000, 250000};
    /**
     * Tick steps in unscaled units; the entry at index i is used when the span fits under
     * GRADUATION_CAP[i] times the scale.
     */
    private static final int[] GRADUATION = {1, 2, 3, 5, 10, 15, 20, 25, 30,
            50, 75, 100, 150, 200, 250, 300, 500, 750, 1000, 1500, 2000, 2500,
            3000, 5000, 7500, 10000, 15000, 20000, 30000, 50000};

    /**
     * Picks a unit divisor from the magnitude, switching to a larger unit only once the value
     * exceeds carry_cap of that unit: 2,500,000 gives 1,000,000 with carry_cap 1, but gives 1,000
     * with carry_cap 10 because 2,500,000 is not above 10,000,000.
     */
    public static double getScale(double num, double carry_cap) {
        double scale;

        if (num < 0) {
            num = -num;
        }
        if (num > 1000000000d * carry_cap) {
            scale = 1000000000d;
        } else if (num > 1000000d * carry_cap) {
            scale = 1000000d;
        } else if (num > 1000d * carry_cap) {
            scale = 1000d;
        } else {
            scale = 1;
        }
        return scale;
    }

    /**
     * Same thresholds as the two-argument overload, but it also rewrites the caller's formatter
     * pattern with a B, M or K suffix, so the formatter must be used with the returned divider.
     */
    public static double getScale(double num, double carry_cap,
            DecimalFormat formatter) {
        double scale;

        if (num < 0) {
            num = -num;
        }
        if (num > 1000000000d * carry_cap) {
            formatter.applyPattern("#,##0B");
            scale = 1000000000d;
        } else if (num > 1000000d * carry_cap) {
            formatter.applyPattern("#,##0M");
            scale = 1000000d;
        } else if (num > 1000d * carry_cap) {
            formatter.applyPattern("#,##0K");
            scale = 1000d;
        } else {
            formatter.applyPattern("#,##0");
            scale = 1;
        }
        return scale;
    }

    /**
     * Returns tick values from a rounded-up top down to a rounded-down bottom. For example, min 0,
     * max 120 and carry_cap 1 give scale 1 and span 120; the first cap at or above 120 is 125 at
     * index 7, so the step is 25 and the result is 125, 100, 75, 50, 25, 0.
     */
    public static Double[] getGraduation(double min, double max,
            double carry_cap) {
        int i;
        double gMin, gMax, gTmp, gThis, graduation;
        double scale;

        graduation = max - min;

        // look for scale

        gTmp = max > -min ? max : -min;
        if (gTmp < 0) {
            gTmp = -gTmp;
        }
        // The scale comes from whichever of max and -min has the larger magnitude, so a mostly
        // negative range is scaled by its negative end.
        scale = getScale(gTmp, carry_cap);

        // Stops at the first cap that covers the span; the span must not exceed 250000 times the
        // scale, otherwise i ends at 30, past the last index of GRADUATION.
        for (i = 0; i < GRADUATION_CAP.length; i++) {
            if (graduation <= GRADUATION_CAP[i] * scale) {
                break;
            }
        }

        // generate graduation

        ArrayList<Double> gArray = new ArrayList<Double>();

        // Top and bottom are rounded outward to multiples of the step, so the ticks always enclose
        // min and max.
        gMax = Math.ceil(max / (GRADUATION[i] * scale)) * GRADUATION[i]
                * scale;
        gMin = Math.floor(min / (GRADUATION[i] * scale)) * GRADUATION[i]
                * scale;
        gThis = gMax;

        // When both ends round to the same value (for example min = max = 0 with step 1), one step
        // is added above and one below, giving 1, 0, -1, so an axis always has at least three
        // ticks.
        if (gMax == gMin) {
            gArray.add(gThis + GRADUATION[i] * scale);
        }

        for (; gThis >= gMin; gThis -= GRADUATION[i] * scale) {
            gArray.add(gThis);
        }

        if (gMax == gMin) {
            gArray.add(gThis);
        }

        return gArray.toArray(new Double[] {});
    }

    /**
     * Only the exact value 0x00ffffff is mapped to 0x00a0a0a0; every other color passes through
     * unchanged.
     */
    public static int colorModifier(int color) {
        if (color == 0x00ffffff) {
            return 0x00a0a0a0;
        } else {
            return color;
        }
    }

    /**
     * Left-pads values below 10 with a zero, so 7 becomes "07" and 12 stays "12".
     */
    public static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * Returns a BitmapFactory sample size that shrinks the image at filePath toward the view's
     * size. If the path is null, is missing, is a directory, or reading fails, the caller's
     * sampleSize comes back unchanged because the exception is swallowed.
     */
    public static int getFitSampleSize(String filePath, View v, int defaultSize,
            int sampleSize) {
        File file;
        BitmapFactory.Options options;
        int dmH, dmW, imgH, imgW;

        // get view size & image size
        dmH = v.getHeight();
        dmW = v.getWidth();
        // A view that has not been laid out reports zero size, so defaultSize is used for both
        // sides instead.
        if (dmH <= 0 || dmW <= 0) {
            // use default value
            dmH = defaultSize;
            dmW = defaultSize;
        }

        if (filePath != null) {
            file = new File(filePath);
            if (file.exists() && !file.isDirectory()) {
                try {
                    options = new BitmapFactory.Options();
                    // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
                    options.inJustDecodeBounds = true;
                    FileInputStream in = new FileInputStream(filePath);
                    BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    imgH = options.outHeight;
                    imgW = options.outWidth;
                    // calculate scale
                    sampleSize = (int) Math.floor((imgH / dmH > imgW / dmW) ? imgW
                            / dmW
                            : imgH / dmH);
                    // The ratios use integer division and the smaller one is kept: a 4000x3000
                    // image in a 500x500 view gives 8 and 6, so the result is 6. A view larger
                    // than the image yields 0, which is raised to 1 here.
                    if (sampleSize < 1) {
                        sampleSize = 1;
                    }
                } catch (Exception e) {
                }
            }
        }

        return sampleSize;
    }

    /**
     * Scales uniformly by the smaller of the two factors so the result fits inside newWidth by
     * newHeight with its aspect ratio kept; note that height comes before width. A 200x100 bitmap
     * fitted into 50x50 gets factor 0.25 and becomes 50x25.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        if (scaleWidth > scaleHeight) {
            scaleWidth = scaleHeight;
        } else {
            scaleHeight = scaleWidth;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, false);
        return resizedBitmap;
    }

    /**
     * Produces a new w by h ARGB bitmap with bmImage drawn at the origin, clipped to a rectangle
     * with corner radius r. Pixels outside the rounded corners or beyond bmImage stay transparent,
     * and bmImage is not scaled to fit.
     */
    public static Bitmap drawRoundRectBitmap(int w, int h, float r,
            Bitmap bmImage) {
        int bmW = w;
        int bmH = h;
        Bitmap bm = Bitmap.createBitmap(bmW, bmH, Bitmap.Config.ARGB_8888);
        RectF rectBM = new RectF(0f, 0f, bmW, bmH);
        Path path = new Path();
        Canvas canvas = new Canvas(bm);
        path.reset();
        canvas.clipPath(path);
        path.addRoundRect(rectBM, r, r, Path.Direction.CCW);
        // REPLACE discards the earlier clip, so only the rounded rectangle limits drawing.
        canvas.clipPath(path, Region.Op.REPLACE);
        canvas.drawBitmap(bmImage, 0, 0, null);

        return bm;
    }

    /**
     * Sets both the signed text and the sign-dependent color; zero counts as positive.
     */
    public static void setNumText(Context context, TextView v, double num) {
        v.setText(getNumText(num));
        v.setTextColor(getNumColor(context, num));
    }

    /**
     * The explicit positive pattern puts a plus sign on zero and positives: 0 gives "+0.00" and
     * -1234.5 gives "-1,234.50".
     */
    public static String getNumText(double num) {
        DecimalFormat df = new DecimalFormat("+#,##0.00;-#,##0.00");
        return df.format(num);
    }
    
    /**
     * Returns the decimal separator of the default locale's number format as a one-character
     * string.
     */
    public static CharSequence getDotText() {
        DecimalFormat df = new DecimalFormat();
        CharSequence ret = String.valueOf(df.getDecimalFormatSymbols().
                getDecimalSeparator());
        return ret;
    }
    
    /**
     * Negative values use the negative color resource; zero and positives use the positive one.
     */
    public static int getNumColor(Context context, double num) {
        int i;

        if (num < 0) {
            i = R.color.text_negative_num;
        } else {
            i = R.color.text_positive_num;
        }
        return context.getResources().getColor(i);
    }

    public static void setNumText(Context context, TextView v, double num,
            int theme) {
        v.setText(getNumText(num));
        v.setTextColor(getNumColor(context, num, theme));
    }

    /**
     * Theme 1 selects the g1 color pair; any other theme value falls back to the default pair.
     */
    public static int getNumColor(Context context, double num, int theme) {
        int i;
        int colorP, colorN;

        switch (theme) {
        case 1:
            colorP = R.color.g1_text_positive_num;
            colorN = R.color.g1_text_negative_num;
            break;
        default:
            colorP = R.color.text_positive_num;
            colorN = R.color.text_negative_num;
        }

        if (num < 0) {
            i = colorN;
        } else {
            i = colorP;
        }
        return context.getResources().getColor(i);
    }

    /**
     * The percent pattern multiplies by 100 and keeps no decimals, so 0.256 becomes "26%".
     */
    public static String getRatioText(double ratio) {
        DecimalFormat df = new DecimalFormat("#0%");
        return df.format(ratio);
    }

    /**
     * Any decimal above 1 gives two places and 1 gives one place (0.1234 becomes "12.3%"); zero or
     * negative values fall back to the whole-percent form.
     */
    public static String getRatioText(double ratio, int decimal) {
        String s = null;
        DecimalFormat df;
        if (decimal > 1) {
            df = new DecimalFormat("#0.00%");
            s = df.format(ratio);
        } else if (decimal == 1) {
            df = new DecimalFormat("#0.0%");
            s = df.format(ratio);
        } else {
            s = getRatioText(ratio);
        }
        return s;
    }
    
    /**
     * The package named by STANDARD_PACKAGE_NAME is never limited; any other package stays valid
     * only while getFastCount(null) is below 60.
     */
    public static boolean isValid(Context context, MoneyDroidDB mDB) {
        final int MAX_TRIAL_COUNT = 60;

        if (MoneyDroidUtil.STANDARD_PACKAGE_NAME.equals(context
                .getPackageName())) {
            return true;
        } else {
            return mDB.getFastCount(null) < MAX_TRIAL_COUNT;
        }
    }

    /**
     * The package name for which isValid skips the count limit.
     */
    public final static String STANDARD_PACKAGE_NAME = "vader.moneydroid";

    /**
     * Each amount from getWidgetSum is divided by 100, and the in and out sums are limited by the
     * period filter from TimeMachine.getFilter plus the sign of _amount. The balance uses only the
     * "_ext<3" condition, so it is not restricted to the period.
     */
    public static void updateWidget(Context context, MoneyDroidDB mDB) {
        final String qExcludingVoid = "_ext<3";

        SharedPreferences mSP = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The stored frequency is a string index into the time_machine_interval array; its label
        // is saved under WIDGET_FREQ_TEXT.
        int freq = Integer.parseInt(mSP.getString(Preferences.WIDGET_FREQ, "0"));
        final String[] freqTextArray = context.getResources()
                .getStringArray(R.array.time_machine_interval);
        final String freqText = freqTextArray[freq];

        mSP.edit().putString(Preferences.WIDGET_FREQ_TEXT, freqText).commit();

        // save changes

        Time t = new Time();
        t.setToNow();
        TimeMachine tm = new TimeMachine(context);
        String qTimeString = tm.getFilter(t, freq);
        String baseCCY = mDB.getBaseCCY();
        // Sums come back in hundredths, so 12345 becomes 123.45.
        double amountBalance = mDB.getWidgetSum(qExcludingVoid, baseCCY) / 100d;
        double amountIn = mDB.getWidgetSum(qTimeString + " AND "
                + qExcludingVoid + " AND " + "_amount" + ">=0",
                baseCCY) / 100d;
        double amountOut = mDB.getWidgetSum(qTimeString + " AND "
                + qExcludingVoid + " AND " + "_amount" + "<0",
                baseCCY) / 100d;

        // Net change for the period; amountOut is already negative, so adding it subtracts the
        // outflow.
        double amount = amountIn + amountOut;
        // commit writes synchronously, so the widgets receiving the broadcasts below read the new
        // values. The interval end is saved so updateInfo can zero a stale change figure.
        mSP.edit()
                .putLong(Preferences.WIDGET_INTERVAL_END,
                        tm.getIntervalEnd(t, freq).toMillis(true))
                .putFloat(Preferences.WIDGET_BALANCE_CHANGES, (float) amount)
                .putFloat(Preferences.WIDGET_BALANCE_CHANGES_IN,
                        (float) amountIn)
                .putFloat(Preferences.WIDGET_BALANCE_CHANGES_OUT,
                        (float) amountOut)
                .putFloat(Preferences.WIDGET_BALANCE, (float) amountBalance)
                .putString(Preferences.WIDGET_CCY, baseCCY).commit();

        // resend broadcast
        
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);

        ComponentName thisWidget = new ComponentName(context,
                MoneyDroidWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        // Three broadcasts go out, one per widget class, each carrying that class's current
        // instance ids and its own FORCE_WIDGET_UPDATE action.
        Intent intent_b = new Intent();
        intent_b.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        intent_b.setAction(MoneyDroidWidget.FORCE_WIDGET_UPDATE);
        context.sendBroadcast(intent_b);

        ComponentName thisWidget2x1 = new ComponentName(context,
                MoneyDroidWidget2x1.class);
        int[] appWidgetIds2x1 = appWidgetManager.getAppWidgetIds(thisWidget2x1);

        Intent intent2x1_b = new Intent();
        intent2x1_b.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                appWidgetIds2x1);
        intent2x1_b.setAction(MoneyDroidWidget2x1.FORCE_WIDGET_UPDATE);
        context.sendBroadcast(intent2x1_b);

        ComponentName thisWidget1x1 = new ComponentName(context,
                MoneyDroidWidget1x1.class);
        int[] appWidgetIds1x1 = appWidgetManager.getAppWidgetIds(thisWidget1x1);

        Intent intent1x1_b = new Intent();
        intent1x1_b.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                appWidgetIds1x1);
        intent1x1_b.setAction(MoneyDroidWidget1x1.FORCE_WIDGET_UPDATE);
        context.sendBroadcast(intent1x1_b);
    }
    
    /**
     * Same value as the local limit used in isValid.
     */
    public static final int MAX_TRIAL_COUNT = 60;
}
