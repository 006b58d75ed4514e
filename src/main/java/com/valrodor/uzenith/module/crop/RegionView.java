package com.valrodor.uzenith.module.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The crop frame laid over a PortraitImageView: a clipWidth x clipHeight region centred in this
 * view, with the area around it dimmed. It takes no touches, so they pass to the image view
 * below. getBitmap() cuts out what the region shows and scales it to the finish size.
 */
public class RegionView extends View {

    private static final int MASK_COLOR = 0x99000000;

    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF region = new RectF();

    private PortraitImageView imageView;
    private int clipWidth = 600;
    private int clipHeight = 600;
    private int finishWidth = 600;
    private int finishHeight = 600;

    /**
     * Without an image view only the frame is drawn, and getBitmap() returns null.
     */
    public RegionView(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * Without an image view only the frame is drawn, and getBitmap() returns null.
     */
    public RegionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * @param imageView    the view showing the image, below this one in the same window
     * @param clipWidth    width of the region on screen, in pixels
     * @param clipHeight   height of the region on screen, in pixels
     * @param finishWidth  width of the bitmap getBitmap() returns
     * @param finishHeight height of the bitmap getBitmap() returns
     */
    public RegionView(Context context, PortraitImageView imageView, int clipWidth, int clipHeight,
                      int finishWidth, int finishHeight) {
        super(context);
        this.imageView = imageView;
        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;
        this.finishWidth = finishWidth;
        this.finishHeight = finishHeight;
        init();
    }

    private void init() {
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(MASK_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Recomputes the region, centred in this view, in this view's coordinates.
     */
    private void updateRegion() {
        float left = (getWidth() - clipWidth) / 2f;
        float top = (getHeight() - clipHeight) / 2f;
        region.set(left, top, left + clipWidth, top + clipHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateRegion();
        int w = getWidth();
        int h = getHeight();
        // Dims the four bands around the region and leaves the region itself clear.
        canvas.drawRect(0, 0, w, region.top, maskPaint);
        canvas.drawRect(0, region.bottom, w, h, maskPaint);
        canvas.drawRect(0, region.top, region.left, region.bottom, maskPaint);
        canvas.drawRect(region.right, region.top, w, region.bottom, maskPaint);
        canvas.drawRect(region, borderPaint);
    }

    /**
     * The part of the image inside the region, as a new finishWidth x finishHeight bitmap. The
     * region is mapped into the image view's content area and through its image matrix back to
     * bitmap pixels, so the result is exactly what the frame shows. Null without an image.
     */
    public Bitmap getBitmap() {
        Bitmap source = imageView != null ? imageView.getImageBitmap() : null;
        if (source == null) {
            return null;
        }
        updateRegion();

        // Offset from this view's origin to the image view's content origin, in window pixels.
        int[] regionLocation = new int[2];
        int[] imageLocation = new int[2];
        getLocationInWindow(regionLocation);
        imageView.getLocationInWindow(imageLocation);
        float offsetX = regionLocation[0] - imageLocation[0] - imageView.getPaddingLeft();
        float offsetY = regionLocation[1] - imageLocation[1] - imageView.getPaddingTop();

        Bitmap result = Bitmap.createBitmap(finishWidth, finishHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The crop is saved as JPEG, which has no transparency; white backs any uncovered pixel.
        canvas.drawColor(Color.WHITE);
        canvas.scale(finishWidth / region.width(), finishHeight / region.height());
        canvas.translate(-(region.left + offsetX), -(region.top + offsetY));
        canvas.concat(imageView.getImageMatrix());
        canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
