package com.valrodor.uzenith.module.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows the image to crop. One finger pans it, two fingers zoom it. The image always covers the
 * clip region, a rectangle of the clip rect's size centred in the view, so the crop never takes
 * in anything outside the image.
 * <br/>The image is placed through the image matrix (getImageMatrix()), which maps bitmap pixels
 * to the view's content area; RegionView reads it to cut the crop.
 */
public class PortraitImageView extends ImageView {

    /**
     * The largest zoom, as a multiple of the smallest one (the image just covering the clip).
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix displayMatrix = new Matrix();
    private final RectF clipRegion = new RectF();
    private final RectF mappedBounds = new RectF();
    private final float[] matrixValues = new float[9];

    private Bitmap bitmap;
    private Rect clipRect;
    private float minScale = 1f;
    private float maxScale = MAX_ZOOM;

    private ScaleGestureDetector scaleDetector;
    private float lastFocusX;
    private float lastFocusY;

    public PortraitImageView(Context context) {
        super(context);
        init(context);
    }

    public PortraitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomBy(detector.getScaleFactor(),
                                detector.getFocusX() - getPaddingLeft(),
                                detector.getFocusY() - getPaddingTop());
                        return true;
                    }
                });
    }

    /**
     * Sets the size of the crop region; only its width and height count, the region is centred
     * in the view. Without a clip rect the whole content area is the region.
     */
    public void setClipRect(Rect clipRect) {
        this.clipRect = clipRect;
        fitImage();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        this.bitmap = bm;
        super.setImageBitmap(bm);
        fitImage();
    }

    /**
     * The bitmap last given to setImageBitmap, or null.
     */
    public Bitmap getImageBitmap() {
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Recomputes the clip region in content coordinates from the current size.
     */
    private void updateClipRegion() {
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float clipWidth = clipRect != null ? clipRect.width() : contentWidth;
        float clipHeight = clipRect != null ? clipRect.height() : contentHeight;
        float left = (contentWidth - clipWidth) / 2f;
        float top = (contentHeight - clipHeight) / 2f;
        clipRegion.set(left, top, left + clipWidth, top + clipHeight);
    }

    /**
     * Zooms the image out until it just covers the clip region and centres it on the region.
     * Waits for the first layout and for a bitmap.
     */
    private void fitImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        updateClipRegion();
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        minScale = Math.max(clipRegion.width() / bw, clipRegion.height() / bh);
        maxScale = minScale * MAX_ZOOM;
        displayMatrix.setScale(minScale, minScale);
        displayMatrix.postTranslate(clipRegion.centerX() - bw * minScale / 2f,
                clipRegion.centerY() - bh * minScale / 2f);
        setImageMatrix(displayMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);

        // Panning follows the centre of all fingers, so adding or lifting a finger does not make
        // the image jump.
        int action = event.getActionMasked();
        boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
        int skipIndex = pointerUp ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (i == skipIndex) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
        }
        int div = pointerUp ? count - 1 : count;
        float focusX = sumX / div;
        float focusY = sumY / div;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
            case MotionEvent.ACTION_MOVE:
                panBy(focusX - lastFocusX, focusY - lastFocusY);
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
            default:
                break;
        }
        return true;
    }

    private void panBy(float dx, float dy) {
        displayMatrix.postTranslate(dx, dy);
        keepClipCovered();
        setImageMatrix(displayMatrix);
    }

    /**
     * Zooms by a factor about a point in content coordinates, staying within the zoom limits.
     */
    private void zoomBy(float factor, float px, float py) {
        displayMatrix.getValues(matrixValues);
        float scale = matrixValues[Matrix.MSCALE_X];
        float target = Math.max(minScale, Math.min(maxScale, scale * factor));
        displayMatrix.postScale(target / scale, target / scale, px, py);
        keepClipCovered();
        setImageMatrix(displayMatrix);
    }

    /**
     * Moves the image back so that its edges lie on or outside the clip region.
     */
    private void keepClipCovered() {
        mappedBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        displayMatrix.mapRect(mappedBounds);
        float dx = 0;
        float dy = 0;
        if (mappedBounds.left > clipRegion.left) {
            dx = clipRegion.left - mappedBounds.left;
        } else if (mappedBounds.right < clipRegion.right) {
            dx = clipRegion.right - mappedBounds.right;
        }
        if (mappedBounds.top > clipRegion.top) {
            dy = clipRegion.top - mappedBounds.top;
        } else if (mappedBounds.bottom < clipRegion.bottom) {
            dy = clipRegion.bottom - mappedBounds.bottom;
        }
        displayMatrix.postTranslate(dx, dy);
    }
}
