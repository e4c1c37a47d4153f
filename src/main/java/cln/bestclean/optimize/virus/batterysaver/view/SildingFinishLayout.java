/*
 * Lets the user drag the whole parent view sideways and, on release, either slides it off-screen
 * or springs it back. onInterceptTouchEvent takes over a gesture once it moves past the touch slop
 * horizontally while staying under it vertically. onTouchEvent then scrolls the parent by each
 * move. On ACTION_UP the parent's scrollX is compared with half this layout's width. The Scroller
 * animation is applied frame by frame in computeScroll, which notifies the listener when a
 * slide-out ends. Touches need a prior layout pass, since onLayout sets the parent and width.
 */
package cln.bestclean.optimize.virus.batterysaver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * 支持左右滑动关闭界面的布局：水平滑动时父视图随手指滚动，松手时滚动距离达到宽度一半则滚出界面并通知监听，
 * 否则滚动回初始位置。
 */
public class SildingFinishLayout extends RelativeLayout {
    /**
     * The parent, not this layout, is what gets scrolled, so siblings move with the drag; it stays
     * null until onLayout sees changed bounds.
     */
    private ViewGroup             mContentView;//内容视图
    private Scroller              mScroller;//滚动器
    private OnSlidingFinishListener mOnSildingFinishListener;//滑动结束监听

    private int touchSlop;//最小滑动边界
    private int  mContentWidth;//内容的宽度
    /**
     * Updated on every ACTION_MOVE so scrollBy gets only the movement since the previous event,
     * while mDownX and mDownY stay fixed for the slop tests.
     */
    private int lastX;//上次滑动的X坐标
    private int  mDownX;//落点的X坐标
    private int  mDownY;//落点的Y坐标
    private boolean isSilding;// 是否正在滑动
    /**
     * Set when a release starts a slide-out; computeScroll reads it when the animation ends.
     */
    private boolean isFinish;// 是否正在关闭该界面

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();//获取最小滑动边界
        mScroller = new Scroller(context);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                mDownX = lastX = (int) event.getRawX();
                mDownY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE://移动
                int moveX = (int) event.getRawX();
                int deltaX = moveX - mDownX;
                int moveY = (int) event.getRawY();
                //水平移动距离大于最小滑动边界且垂直移动距离小于最小滑动边界时，返回true拦截事件
                if (Math.abs(deltaX) > touchSlop && Math.abs(moveY - mDownY) < touchSlop) {
                    // Returning true takes the rest of the gesture from the child, so later events
                    // go to onTouchEvent.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE://移动
                int moveX = (int) event.getRawX();
                // Reversed sign: a finger moving right by 10 px gives -10, and scrollBy(-10)
                // lowers scrollX so the content follows the finger.
                int deltaX = lastX - moveX;
                lastX = moveX;//重新获取移动的坐标
                int moveY = (int) event.getRawY();
                //水平移动距离大于最小滑动边界且垂直移动距离小于最小滑动边界时，开始滑动
                if (Math.abs(moveX - mDownX) > touchSlop && Math.abs(moveY - mDownY) < touchSlop) {
                    isSilding = true;
                }
                // Once set, sliding stays on until ACTION_UP or ACTION_CANCEL, even if the finger
                // later drifts vertically.
                if (isSilding) {//在滑动则滚动
                    mContentView.scrollBy(deltaX, 0);
                }
                break;
            case MotionEvent.ACTION_UP://移动结束
                isSilding = false;
                //滚动距离达到宽度一半时滚出界面，否则控制界面移动回去
                if (mContentView.getScrollX() <= -mContentWidth / 2) {
                    isFinish = true;
                    scrollToLeft();
                } else if (mContentView.getScrollX() >= mContentWidth / 2) {
                    isFinish = true;
                    scrollToRight();
                } else {
                    scrollBack();
                    isFinish = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL://手势被取消，控制界面移动回去
                isSilding = false;
                scrollBack();
                isFinish = false;
                break;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            mContentView = (ViewGroup) getParent();
            mContentWidth = getWidth();
        }
    }

    public void setOnSildingFinishListener(OnSlidingFinishListener onSildingFinishListener) {
        mOnSildingFinishListener = onSildingFinishListener;
    }

    /**
     * 向右滚动
     */
    private void scrollToRight() {
        // Ends at width - 1: width 1000 and scrollX 500 give delta 500, a 499 px run to 999
        // lasting 500 ms.
        final int delta = mContentWidth - mContentView.getScrollX();
        //调用startScroll方法来设置一些滚动的参数，接着调用postInvalidate()方法来完成实际的滚动
        mScroller.startScroll(mContentView.getScrollX(), 0, delta - 1, 0, Math.abs(delta));
        postInvalidate();
    }

    /**
     * 向左滚动
     */
    private void scrollToLeft() {
        // Mirror case ending at -(width - 1): width 1000 and scrollX -600 give delta 400 and a 400
        // ms run to -999.
        final int delta = mContentWidth + mContentView.getScrollX();
        mScroller.startScroll(mContentView.getScrollX(), 0, -delta + 1, 0, Math.abs(delta));
        postInvalidate();
    }

    /**
     * 向初始位置滚动
     */
    private void scrollBack() {
        final int delta = mContentView.getScrollX();
        mScroller.startScroll(mContentView.getScrollX(), 0, -delta, 0, Math.abs(delta));
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // The frame that reaches the end still returns true and marks the scroller finished, so
        // the finish check below runs there and not again.
        if (mScroller.computeScrollOffset()) {
            mContentView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
            if (mScroller.isFinished() && isFinish) {
                if (mOnSildingFinishListener != null) {
                    mOnSildingFinishListener.onSlidingFinish();
                } else {
                    // Without a listener the content animates back and isFinish is cleared, so the
                    // end of that return does not land here again.
                    scrollBack();
                    isFinish = false;
                }
            }
        }
    }

    public interface OnSlidingFinishListener {
        /**
         * 滑动关闭界面
         */
        void onSlidingFinish();
    }
}
