package com.valrodor.uzenith.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A row of equal-width tabs with a line under the current one, driven by a ViewPager through
 * scroll(position, offset).
 * <p>
 * setTitles builds one RelativeLayout per title. Its id is the tab's position, child 0 is the
 * ColorTrackView with the title (the first tab starts fully coloured) and child 1 is a red badge
 * dot, gone until the page shows it.
 */
public class SimpleViewPagerIndicator extends LinearLayout {

    private static final int DEFAULT_INDICATOR_COLOR = Color.parseColor("#2E8AE6");
    private static final int TITLE_COLOR = Color.parseColor("#333333");
    private static final int BADGE_COLOR = Color.parseColor("#F25454");

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int indicatorColor = DEFAULT_INDICATOR_COLOR;

    private int indicatorHeight;

    private String[] titles = new String[0];

    /**
     * Left edge of the line, as a number of tab widths from the first tab.
     */
    private float scrollPosition = 0f;

    public SimpleViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        indicatorHeight = dp(2);
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Replaces the tabs with one per title.
     */
    public void setTitles(String[] titles) {
        this.titles = titles == null ? new String[0] : titles;
        removeAllViews();
        for (int i = 0; i < this.titles.length; i++) {
            addView(createTab(i, this.titles[i]));
        }
        scrollPosition = 0f;
        invalidate();
    }

    /**
     * Colours the line and the highlighted titles.
     *
     * @param colorRes a colour resource id, e.g. R.color.main_main6
     */
    @SuppressWarnings("deprecation")
    public void setIndicatorColor(int colorRes) {
        indicatorColor = getResources().getColor(colorRes);
        indicatorPaint.setColor(indicatorColor);
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            if (tab instanceof RelativeLayout && ((RelativeLayout) tab).getChildAt(0) instanceof ColorTrackView) {
                ((ColorTrackView) ((RelativeLayout) tab).getChildAt(0)).setChangeColor(indicatorColor);
            }
        }
        invalidate();
    }

    /**
     * Moves the line to follow a pager: position is the page on the left, offset (0 to 1) how far
     * the pager has moved towards the next one.
     */
    public void scroll(int position, float offset) {
        scrollPosition = position + offset;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (titles.length == 0) {
            return;
        }
        float tabWidth = (float) getWidth() / titles.length;
        float left = tabWidth * scrollPosition;
        canvas.drawRect(left, getHeight() - indicatorHeight, left + tabWidth, getHeight(), indicatorPaint);
    }

    private RelativeLayout createTab(int index, String title) {
        Context context = getContext();
        RelativeLayout tab = new RelativeLayout(context);
        // Callers read the id back as the page index.
        tab.setId(index);
        tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        ColorTrackView titleView = new ColorTrackView(context);
        titleView.setId(View.generateViewId());
        titleView.setText(title);
        titleView.setOriginColor(TITLE_COLOR);
        titleView.setChangeColor(indicatorColor);
        titleView.setProgress(index == 0 ? 1f : 0f);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tab.addView(titleView, titleParams);

        View badge = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(BADGE_COLOR);
        badge.setBackground(dot);
        badge.setVisibility(View.GONE);
        RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(dp(7), dp(7));
        badgeParams.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
        badgeParams.addRule(RelativeLayout.ALIGN_TOP, titleView.getId());
        badgeParams.leftMargin = dp(2);
        tab.addView(badge, badgeParams);
        return tab;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
