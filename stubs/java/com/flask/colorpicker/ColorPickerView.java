package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the colour picker view (not served by any registry): WHEEL_TYPE is what the app
 * uses; the rest is what the stand-in ColorPickerDialogBuilder needs. It shows density-many round
 * colour swatches in rows, exactly one of them selected (ringed), and a tap selects another.
 */
public class ColorPickerView extends LinearLayout
{
    public enum WHEEL_TYPE
    {
        FLOWER
    }

    private static final int SWATCHES_PER_ROW = 4;
    private static final int SWATCH_SIZE_DP = 48;
    private static final int SWATCH_MARGIN_DP = 6;
    private static final int SELECTED_RING_COLOR = 0xFF333333;
    private static final int RING_COLOR = 0xFFBBBBBB;

    private final Integer[] mColors;
    private final GradientDrawable[] mSwatchDrawables;
    private final float mDensityScale;
    private int mSelectedIndex = 0;

    /**
     * The first swatch is initialColor itself and is selected at the start; the others step
     * evenly round the hue circle from its hue at full saturation and brightness.
     */
    public ColorPickerView(Context context, int initialColor, int density)
    {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        mDensityScale = context.getResources().getDisplayMetrics().density;
        int padding = dp(16);
        setPadding(padding, padding, padding, padding);

        int count = Math.max(1, density);
        mColors = new Integer[count];
        mSwatchDrawables = new GradientDrawable[count];

        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        mColors[0] = initialColor;
        for (int i = 1; i < count; i++)
        {
            float hue = (hsv[0] + 360f * i / count) % 360f;
            mColors[i] = Color.HSVToColor(new float[] { hue, 1f, 1f });
        }

        LinearLayout row = null;
        for (int i = 0; i < count; i++)
        {
            if (i % SWATCHES_PER_ROW == 0)
            {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                row.setGravity(Gravity.CENTER);
                addView(row, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            row.addView(createSwatch(context, i));
        }

        updateSwatches();
    }

    public int getSelectedColor()
    {
        return mColors[mSelectedIndex];
    }

    /**
     * All offered colours, in swatch order.
     */
    public Integer[] getAllColors()
    {
        return mColors.clone();
    }

    private View createSwatch(Context context, final int index)
    {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(mColors[index]);
        mSwatchDrawables[index] = drawable;

        View swatch = new View(context);
        swatch.setBackground(drawable);
        swatch.setClickable(true);
        swatch.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mSelectedIndex = index;
                updateSwatches();
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(SWATCH_SIZE_DP), dp(SWATCH_SIZE_DP));
        int margin = dp(SWATCH_MARGIN_DP);
        params.setMargins(margin, margin, margin, margin);
        swatch.setLayoutParams(params);
        return swatch;
    }

    /**
     * Rings the selected swatch thickly and the others thinly.
     */
    private void updateSwatches()
    {
        for (int i = 0; i < mSwatchDrawables.length; i++)
        {
            if (i == mSelectedIndex)
            {
                mSwatchDrawables[i].setStroke(dp(4), SELECTED_RING_COLOR);
            }
            else
            {
                mSwatchDrawables[i].setStroke(dp(1), RING_COLOR);
            }
        }
    }

    private int dp(int value)
    {
        return Math.round(value * mDensityScale);
    }
}
