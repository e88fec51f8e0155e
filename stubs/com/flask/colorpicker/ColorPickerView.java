// Stand-in for the QuadFlask colour picker (com.flask.colorpicker), which no registry here serves:
// a grid of colour swatches (one row per brightness, `density` hues a row); a tap selects one.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {

    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private int selectedColor;
    private View selectedSwatch;
    private OnColorSelectedListener listener;

    /**
     * Unlike the library's view, which draws a colour wheel, this stub lays out three brightness
     * rows and one grey row of density swatches each.
     */
    public ColorPickerView(Context context, int initialColor, int density) {
        super(context);
        setOrientation(VERTICAL);
        selectedColor = initialColor;
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        float[] values = {1f, 0.7f, 0.4f};
        for (float value : values) {
            LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < density; i++) {
                addSwatch(row, Color.HSVToColor(new float[]{360f * i / density, 1f, value}), size);
            }
            addView(row);
        }
        LinearLayout greys = new LinearLayout(context);
        for (int i = 0; i < density; i++) {
            int grey = Math.round(255f * i / Math.max(1, density - 1));
            addSwatch(greys, Color.rgb(grey, grey, grey), size);
        }
        addView(greys);
    }

    private void addSwatch(LinearLayout row, final int color, int size) {
        final View swatch = new View(getContext());
        swatch.setBackgroundColor(color);
        LayoutParams params = new LayoutParams(size, size);
        params.setMargins(2, 2, 2, 2);
        row.addView(swatch, params);
        swatch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSwatch != null) {
                    selectedSwatch.setAlpha(1f);
                }
                selectedSwatch = v;
                v.setAlpha(0.5f);
                selectedColor = color;
                if (listener != null) {
                    listener.onColorSelected(color);
                }
            }
        });
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }
}
