/*
 * Wraps a plain Button that fills the frame and keeps its background in step with two colours.
 * Changing either the fill or the touch ripple rebuilds the whole RippleDrawable.
 */
package com.brilavan.ad.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * A call-to-action button: an inner Button in the button colour, with a ripple colour on touch.
 */
public class DYButtonView extends FrameLayout {
    private final Button button;
    /**
     * The default fill is opaque; the ripple default is the same colour with alpha 0x80, about
     * half transparent.
     */
    private int buttonColor = Color.parseColor("#FF6A00");
    private int ripplesColor = Color.parseColor("#80FF6A00");

    public DYButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        button = new Button(context);
        button.setTextColor(Color.WHITE);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyColors();
    }

    public Button getButtonView() {
        return button;
    }

    public void setButtonColor(int color) {
        buttonColor = color;
        applyColors();
    }

    public void setRipplesColor(int color) {
        ripplesColor = color;
        applyColors();
    }

    /**
     * A new drawable is built on each change. With no mask layer, the ripple is clipped to the
     * ColorDrawable content.
     */
    private void applyColors() {
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(ripplesColor), new ColorDrawable(buttonColor), null));
    }
}
