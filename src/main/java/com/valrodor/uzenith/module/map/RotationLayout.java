package com.valrodor.uzenith.module.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The first child of a marker layout. MarkerBitmapFactory turns the marker itself while drawing
 * it into a bitmap, so this layout only holds the marker's views.
 */
public class RotationLayout extends FrameLayout {

    public RotationLayout(Context context) {
        super(context);
    }

    public RotationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
