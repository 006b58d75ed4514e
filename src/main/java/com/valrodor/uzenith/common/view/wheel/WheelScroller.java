/*
 * Turns touch input into vertical scroll distances for a listener. Finger drags are forwarded
 * directly from handleTouchEvent, while flings and programmatic scrolls run on a Scroller that a
 * Handler polls, passing each step's change to onScroll2. When such an animation ends, onJustify
 * is called and a justify message polls the scroller again until it settles, after which
 * onScrollEnd fires. The isScrolling flag makes onScrollStart and onScrollEnd each fire once per
 * scroll, and lastScrollY and lastTouchY carry the previous positions between steps.
 */
package com.valrodor.uzenith.common.view.wheel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 使用Scrolling/Handling 事件的滚动实体
 */
public class WheelScroller {

    /**
     * Scrolling listener interface
     */
    public interface ScrollListener {
        /**
         * 开始滚动回调
         */
        void onScrollStart();

        /**
         * 滚动回调
         * @param distance 滚动的距离
         */
        void onScroll2(int distance);

        /**
         * 结束滚动回调
         */
        void onScrollEnd();

        /**
         * 滚动停止后需要校正位置时回调
         */
        void onJustify();
    }

    /**
     * Gesture listener
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Drags are handled in handleTouchEvent itself, so this only marks the event as
            // consumed.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastScrollY = 0;
            // The velocity is negated so that a downward fling (positive velocityY) lowers currY,
            // and the Handler's lastScrollY - currY then gives positive distances, the same sign
            // as a downward drag. The bounds of ±0x7FFFFFFF leave the fling effectively unclamped.
            scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
            // 0 is messageScroll, so the justify phase follows once the fling stops.
            sendScrollMessage(0);
            return true;
        }
    };

    /**
     * Scrolling messages
     */
    private final int messageScroll = 0;
    private final int messageJustify = 1;

    /**
     * Context 实体上下文
     */
    private Context context;

    /**
     * Scrolling listener 滚动监听
     */
    private ScrollListener listener;

    /**
     * Gesture detector 手势侦听
     */
    private GestureDetector gestureDetector;

    /**
     * Scroller 滚动元素
     */
    protected Scroller scroller;

    /**
     * 最后一次滚动的 y 值
     */
    private int lastScrollY;
    /**
     * 最后一个touch事件y值
     */
    private float lastTouchY;

    /**
     * Is scrolling performed
     */
    private boolean isScrolling;

    /**
     * 构造方法
     * @param context the current context
     * @param listener the scrolling listener
     */
    public WheelScroller(Context context, ScrollListener listener) {
        gestureDetector = new GestureDetector(context, gestureListener);
        // Long press is turned off so that a finger held still produces no long-press gesture.
        gestureDetector.setIsLongpressEnabled(false);

        scroller = new Scroller(context);

        this.listener = listener;
        this.context = context;
    }

    /**
     * 设置插入式滚动元素回调
     * @param interpolator the interpolator
     */
    public void setInterpolator(Interpolator interpolator) {
        // The running animation is stopped first because the old Scroller is replaced and could
        // not be stopped later.
        scroller.forceFinished(true);
        scroller = new Scroller(context, interpolator);
    }

    /**
     * 滚动至指定 y-值
     * @param distance 滚动距离
     * @param time 滚动时间(毫秒)，为 0 时使用 400
     */
    public void startScroll(int distance, int time) {
        scroller.forceFinished(true);
        // The animation starts at 0, so lastScrollY is reset to 0 to measure the first delta from
        // the start. Example: distance 100 over the default 400 ms moves currY from 0 to 100, and
        // the Handler's deltas add up to -100.
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, time != 0 ? time : 400);
        sendScrollMessage(0);
        notifyScrollStart();
    }

    /**
     * 停止滚动
     */
    public void stopScrolling() {
        scroller.forceFinished(true);
    }

    /**
     * 处理Touch事件
     * @param event the motion event
     * @return 事件是否被处理
     */
    public boolean handleTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // Touching down halts any fling or animation, and removing queued messages keeps
                // the Handler from reporting further steps.
                scroller.forceFinished(true);
                removeScrollMessages();
                break;

            case MotionEvent.ACTION_MOVE:
                // 自定义拖动以实现非刷动
                int distanceY = (int) (event.getY() - lastTouchY);
                // lastTouchY moves only after at least one whole pixel, so slow sub-pixel moves
                // add up instead of being truncated to 0 on every event.
                if (distanceY != 0) {
                    notifyScrollStart();
                    listener.onScroll2(distanceY);
                    lastTouchY = event.getY();
                }
                break;
        }

        // A fling makes the detector return true, so justifying on lift happens only when no fling
        // started. A fling reaches justify through the Handler once it stops.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            finishScrolling();
        }
        // Every event is reported as handled, including actions not matched above.
        return true;
    }

    /**
     * 发送指定消息至handler
     * @param distance 消息类型 (messageScroll 或 messageJustify)
     */
    private void sendScrollMessage(int distance) {
        // At most one message of either kind is queued at a time.
        removeScrollMessages();
        // The argument is used as the message's what code, messageScroll or messageJustify.
        handler.sendEmptyMessage(distance);
    }

    /**
     * 移除滚动消息
     */
    private void removeScrollMessages() {
        handler.removeMessages(messageScroll);
        handler.removeMessages(messageJustify);
    }

    /**
     * 完成滚动进行
     */
    private void finishScrolling() {
        listener.onJustify();
        sendScrollMessage(messageJustify);
    }

    /**
     * 滚动元素 Handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message advances the animation one step and reports how far it moved since the
            // previous step.
            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            int delta = lastScrollY - currY;
            lastScrollY = currY;
            if (delta != 0) {
                listener.onScroll2(delta);
            }

            // 滚动是否完成?
            if (Math.abs(currY - scroller.getFinalY()) < 1) {
                currY = scroller.getFinalY();
                scroller.forceFinished(true);
            }
            // While the scroller runs, the same message is queued again, so polling continues at
            // the speed of the queue. A finished scroll message starts justifying, and a finished
            // justify message ends the scroll.
            if (!scroller.isFinished()) {
                handler.sendEmptyMessage(msg.what);
            } else if (msg.what == messageScroll) {
                finishScrolling();
            } else {
                notifyScrollEnd();
            }
        }
    };

    /**
     * Notify listener that scrolling is started
     */
    private void notifyScrollStart() {
        // The flag keeps repeated drag moves from calling onScrollStart more than once per scroll.
        if (!isScrolling) {
            isScrolling = true;
            listener.onScrollStart();
        }
    }

    /**
     * Notify listener that scrolling is finished
     */
    void notifyScrollEnd() {
        if (isScrolling) {
            // The flag is cleared so that the next drag or animation reports a new start.
            listener.onScrollEnd();
            isScrolling = false;
        }
    }

}
