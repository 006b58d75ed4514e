/* Stand-in for the zcw ToggleButton switch widget: a View that keeps an on/off state. A click
   flips it and tells the OnToggleChanged listener; toggleOn/toggleOff and setToggleOn/setToggleOff
   set the state from code without telling the listener. No switch graphics are drawn. */
package com.zcw.togglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private boolean toggleOn;
    private OnToggleChanged listener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A caller's own click listener replaces this one and then flips the switch itself.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(true);
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    /** Flips the state and tells the listener (animate only chose the look of the real switch). */
    public void toggle(boolean animate) {
        toggleOn = !toggleOn;
        invalidate();
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    /** Switches on (animated in the real widget) without telling the listener. */
    public void toggleOn() {
        setState(true);
    }

    /** Switches off (animated in the real widget) without telling the listener. */
    public void toggleOff() {
        setState(false);
    }

    /** Switches on at once without telling the listener. */
    public void setToggleOn() {
        setState(true);
    }

    /** Switches off at once without telling the listener. */
    public void setToggleOff() {
        setState(false);
    }

    private void setState(boolean on) {
        toggleOn = on;
        invalidate();
    }
}
