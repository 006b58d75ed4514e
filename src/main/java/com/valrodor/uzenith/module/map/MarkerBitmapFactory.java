/*
 * Renders an inflated marker layout, holding text and an icon, offscreen into a Bitmap used as a
 * map marker icon. One view tree is reused for every render, so text and icon stay as last set.
 * renderBitmap measures the layout at its natural size, lays it out, and draws it into a
 * transparent bitmap turned by the stored number of quarter turns.
 */
package com.valrodor.uzenith.module.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.utils.ViewHelper;

public class MarkerBitmapFactory {
    private ViewGroup markerView;
    private TextView textView;
    private ImageView iconView;
    /**
     * Read only by renderBitmap, where any value other than 0, 1 or 2 takes the switch's default
     * 270-degree branch.
     */
    private int rotation;
    private RotationLayout rotationLayout;
    private float anchorX = 0.5f;
    private float anchorY = 1.0f;

    public MarkerBitmapFactory(Context context) {
        // Inflated with no parent, so the view is sized only by the measure pass in renderBitmap.
        // The layout's first child must be a RotationLayout, because it is cast directly.
        markerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_map_marker, null);
        rotationLayout = (RotationLayout) markerView.getChildAt(0);
        textView = (TextView) ViewHelper.findView(markerView, R.id.text);
        iconView = (ImageView) ViewHelper.findView(markerView, R.id.icon);
    }

    /**
     * If the layout has no text view, the bitmap is rendered with whatever text the layout already
     * holds.
     */
    public Bitmap renderWithText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
        return renderBitmap();
    }

    public Bitmap renderBitmap() {
        // UNSPECIFIED lets the view take its natural size, so a view measured at 120x80 produces a
        // 120x80 bitmap when unrotated.
        final int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        markerView.measure(spec, spec);
        int width = markerView.getMeasuredWidth();
        int height = markerView.getMeasuredHeight();

        markerView.layout(0, 0, width, height);
        // rotation counts quarter turns: 1 = 90, 2 = 180, 3 = 270 degrees
        if (rotation == 1 || rotation == 3) {
            // For a quarter or three-quarter turn the bitmap's sides swap, so a 120x80 view gives
            // an 80x120 bitmap.
            final int sw = width;
            width = height;
            height = sw;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor(0) clears every pixel to fully transparent before drawing.
        bitmap.eraseColor(0);
        Canvas canvas = new Canvas(bitmap);
        switch (rotation) {
            case 0:
                break;
            case 1:
                // Translating by the new width before the 90-degree turn keeps the turned view
                // inside the bitmap instead of off its left edge.
                canvas.translate(width, 0);
                canvas.rotate(90.0f);
                break;
            case 2:
                canvas.rotate(180.0f, width / 2, height / 2);
                break;
            default:
                // Mirror of case 1: the origin moves to the bottom-left before the 270-degree
                // turn.
                canvas.translate(0, height);
                canvas.rotate(270.0f);
                break;
        }
        markerView.draw(canvas);
        return bitmap;
    }

    public void setIconResource(int drawable) {
        iconView.setImageResource(drawable);
    }
}
