/*
 * Pull-up-to-load container: the footer is added in the constructor and laid out just below this
 * view's bottom edge, and the first other child becomes the scrolling content. Vertical drags are
 * intercepted and handled in onTouchEvent, which either forwards them to the content, opening with
 * a synthetic down event, or scrolls this whole layout up to reveal the footer. Pulling the footer
 * fully into view sets isLoading, switches the footer to LOADING and calls OnLoadListener.onLoad.
 * The caller then calls finishLoading, which animates the scroll back to 0 and restores the
 * footer, while isAnimating blocks touch handling.
 */
package com.ixdafen.rxdrone.ui.widget.refreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 上拉加载更多view
 *
 */
public class PullRefreshLayout extends ViewGroup {
    private String tag = PullRefreshLayout.class.getSimpleName();
    private LoadingFooterView footerView = null;
    private View contentView = null;
    private OnLoadListener refreshListener = null;
    private float downX;
    private float downY;
    /**
     * Accumulated finger travel of the current pull in px; it is damped before becoming the scroll
     * offset and is reset on up, cancel, a pull back below zero and finishLoading.
     */
    private float pullDistance; //滑动距离
    private boolean touchLocked; //触摸锁,true时禁止事件传递到子控件
    private boolean isLoading; //是否正在加载
    private boolean isAnimating; //是否在动画过程中
    private float lastY;
    /**
     * Set once a synthetic down has been sent to contentView; while set, further moves go straight
     * through, and up or cancel forward the final event and then clear it.
     */
    private boolean isChildTouchDispatched; //是否已给子控件发送touch事件

    private int mode = 2;    //刷新模式,2或3时启用上拉加载

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The footer is added before any children inflated from XML, and findContentView later
        // skips it by identity rather than by index.
        addFooter();
    }

    public PullRefreshLayout(Context context) {
        this(context, null);
    }
    /**
     * 复位动画
     */
    private void animateReset() {
        // With a non-zero scroll, scrollY is animated to 0 over 300 ms with an
        // AccelerateInterpolator of factor 3, and the loading state is cleared only when it ends;
        // already at 0, it is cleared at once.
        if (getScrollY() != 0) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(getScrollY(), 0);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (Integer) animation.getAnimatedValue();
                    scrollTo(0, animatedValue);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // While isAnimating is set, onTouchEvent swallows every event and
                    // finishLoading does nothing.
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isAnimating = false;
                    isLoading = false;
                    footerView.setLoadStatus(LoadingFooterView.PullUpLoadStatus.PULL_UP_LOAD);
                    // The content is then nudged: an AbsListView gets smoothScrollBy with a 100 px
                    // distance over 200 ms, and a ScrollView gets a smoothScrollBy call with the
                    // same two arguments.
                    if(contentView instanceof AbsListView) {
                        ((AbsListView) contentView).smoothScrollBy(100,200);
                    } else if (contentView instanceof  ScrollView) {
                        ((ScrollView) contentView).smoothScrollBy(100,200);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // A cancel clears only isAnimating, so isLoading stays true and the footer
                    // keeps its LOADING state.
                    isAnimating = false;
                }
            });
            valueAnimator.setDuration(300);
            valueAnimator.setInterpolator(new AccelerateInterpolator(3));
            valueAnimator.start();
        } else {
            isLoading = false;
            footerView.setLoadStatus(LoadingFooterView.PullUpLoadStatus.PULL_UP_LOAD);
        }
    }

    private void addFooter() {
        footerView = new LoadingFooterView(getContext());
        addView(footerView);
    }

    /**
     * Runs from onMeasure until content is found: the first child that is not the footer becomes
     * the content and has its overscroll effect turned off; further children are neither measured
     * nor laid out by this class.
     */
    private void findContentView() {
        if (contentView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View tmp = getChildAt(i);
                if (!tmp.equals(footerView)) {
                    contentView = tmp;
                    contentView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean consume = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastY = downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveY = ev.getY();
                float moveX = ev.getX();
                float dx = moveX - downX;
                float dy = moveY - downY;
                if (Math.abs(dy) > Math.abs(dx)) {
                    consume = true;
                }
                break;
        }
        return consume;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Content fills the padded box and the footer's top sits at the full measured height; for
        // example, with height 1000, no padding and a 120 px footer, the footer spans 1000 to
        // 1120, so a scrollY of 120 shows all of it.
        int contentHeight = height - paddingTop - paddingBottom;
        contentView.layout(paddingLeft, paddingTop,
                width - paddingLeft - paddingRight + paddingLeft, paddingTop + contentHeight);

        int footerHeight = footerView.getMeasuredHeight();
        int footerWidth = footerView.getMeasuredWidth();
        footerView.layout(paddingLeft, paddingTop + contentHeight + paddingBottom,
                paddingLeft + footerWidth,
                paddingTop + contentHeight + paddingBottom + footerHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets only this view's own size from the specs; the content is then
        // measured to exactly the padded size, and the footer to the padded width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (contentView == null) {
            findContentView();
        }
        View contentChild = contentView;
        if (contentChild == null) {
            return;
        }
        contentChild.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                        MeasureSpec.EXACTLY));

        measureFooter(footerView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked or animating, every event is consumed and dropped, so a drag cannot disturb
        // the reset animation.
        if (touchLocked || isAnimating) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isAnimating && !touchLocked) {
                    handleMove(event);
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // On release without a load in progress, a partial pull springs back; during a
                // load the layout stays where it is.
                if (!isLoading && getScrollY() > 0) {
                    animateReset();
                }
                pullDistance = 0;
                // A forwarded gesture gets this up or cancel, so the child's own touch sequence is
                // closed.
                if (isChildTouchDispatched) {
                    contentView.dispatchTouchEvent(event);
                    isChildTouchDispatched = false;
                }
                break;
        }
        return true;
    }

    private void measureFooter(View footerView) {
        if (footerView == null) {
            return;
        }
        final ViewGroup.LayoutParams lp = footerView.getLayoutParams();
        // Without params the footer counts as match width and wrap height; a positive fixed height
        // is applied exactly, while a wrap or match height is measured unbounded, so the footer
        // takes its natural height.
        final ViewGroup.LayoutParams pLp = lp == null ? new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT) : lp;
        int childHeightSpec;
        if (pLp.height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(pLp.height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        footerView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY),
                childHeightSpec);
    }

    private void handleMove(MotionEvent event) {
        // deltaY is the movement since the previous event, positive when the finger goes up;
        // onTouchEvent updates lastY after this returns.
        int scrollY = getScrollY();
        float moveY = event.getY();
        float deltaY = lastY - moveY;
        //正在加载情况下
        if (isLoading) {
            // During a load the layout drags between 0 and the footer height. At 0 it moves only
            // when an upward drag meets content that cannot scroll further; otherwise the move
            // goes to the content.
            if (scrollY == 0) {
                //向上滑动且内容不能继续向下滚动时移动布局
                if (deltaY > 0 && !canScrollDown()) {
                    moveContent((int) deltaY, scrollY);
                } else {
                    dispatchTouch(event);
                }
            } else {
                moveContent((int) deltaY, scrollY);
            }
        } else {
            // A new pull starts only when the finger goes up and the content is at its end, or it
            // continues while the layout is still scrolled; mode values other than 2 and 3 leave
            // such moves unhandled.
            if ((deltaY > 0 && !canScrollDown()) || getScrollY() > 0) {
                if (mode == 2 || mode == 3) {
                    pullDistance += deltaY;
                    if(pullDistance > 0) {
                        float h = pullDistance;
                        // The pull is damped as h / max(1, log20(h)), so pulls under 20 px move
                        // 1:1; for example, 400 px of finger travel
                        // gives 400 / 2 = 200 px of scroll, and 8000 gives 8000 / 3 ≈ 2667.
                        double a = Math.log(h) /Math.log(20);
                        //让滑动更顺畅
                        h = (float) (h/Math.max(a, 1));
                        // Example with a 100 px footer: a pullDistance of 150 gives 150 / 1.67 ≈
                        // 89 px of scroll, while 200 gives 200 / 1.77 ≈ 113, which is clamped to
                        // 100 and starts the load.
                        h = Math.min(Math.max(0, h), footerView.getHeight());
                        scrollTo(0, (int) h);
                        // Only a full reveal triggers loading; because isLoading is then set,
                        // later moves take the loading branch, so onLoad is called once per pull.
                        if(h == footerView.getHeight()) {
                            footerView.setLoadStatus(LoadingFooterView.PullUpLoadStatus.LOADING);
                            isLoading = true;
                            if(refreshListener != null) {
                                refreshListener.onLoad();
                            }
                        }
                    } else {
                        // Pulling back past the start snaps the layout to 0 and restarts the
                        // count.
                        scrollTo(0, 0);
                        pullDistance = 0;
                    }
                }
            } else if (canScrollDown() || !(deltaY > 0)) {
                dispatchTouch(event);
            }
        }
    }

    /**
     * True when the content can scroll further in the positive direction; with no content it
     * reports false, which lets a pull start.
     */
    public boolean canScrollDown() {
        if (contentView == null) {
            return false;
        }
        return contentView.canScrollVertically(1);
    }

    private void dispatchTouch(MotionEvent event) {
        // The first forwarded move is copied and turned into a down at the current point, so the
        // content sees a fresh gesture where the pull handling handed over; later moves pass
        // through unchanged.
        if (isChildTouchDispatched) {
            contentView.dispatchTouchEvent(event);

        } else {
            isChildTouchDispatched = true;
            MotionEvent newEvent = MotionEvent.obtain(event);
            newEvent.setAction(MotionEvent.ACTION_DOWN);
            contentView.dispatchTouchEvent(newEvent);
        }
    }

    private void moveContent(int deltaY, int scrollY) {
        // Keeps the scroll within 0 to the footer height: from scrollY 80 with a 100 px footer,
        // deltaY 30 becomes 20, and deltaY -90 becomes -80.
        int newScrollY = deltaY + scrollY;
        if(newScrollY > footerView.getHeight()) {
            deltaY = footerView.getHeight() - scrollY;
        } else if (newScrollY < 0) {
            deltaY = -scrollY;
        }
        scrollBy(0, deltaY);
    }
    /**
     * 设置刷新模式
     *
     * @param mode
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 设置刷新回调
     *
     * @param l
     */
    public void setOnRefreshListener(OnLoadListener l) {
        this.refreshListener = l;
    }

    /**
     * 结束加载
     */
    public void finishLoading() {
        // Does nothing unless a load is running and no reset is animating; after onLoad, the
        // caller uses this call to end the load and bring the layout back.
        if (isLoading && !isAnimating) {
            pullDistance = 0;
            animateReset();
        }
    }
}
