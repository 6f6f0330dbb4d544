/*
 * Pages horizontally through its children, laid side by side in one row, with drag, fling and
 * animated snapping. onInterceptTouchEvent takes over a gesture once a mostly horizontal move
 * passes half the system touch slop. onTouchEvent then scrolls by each move and, on release, picks
 * a page from velocity or distance and calls snapToScreen. snapToScreen starts a Scroller
 * animation that computeScroll plays out. In cyclic mode the animation may aim one page past
 * either end; dispatchDraw paints the wrapped neighbour there, and computeScroll jumps back to the
 * real page afterwards. The listener hears page changes and gesture start and end.
 */
package com.jalvaren.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * AutoFlingView for scrolling The unconsummed Touch Event to each independent
 * View
 */
public class AutoFlingView extends ViewGroup {

    private static final int INVALID_PAGE = -999;
    /**
     * Pointer whose velocity is read on release; both touch handlers record it on each down, and
     * it is reset to INVALID_POINTER after up or cancel.
     */
    protected int mActivePointerId = INVALID_PAGE;
    private static final String TAG = "AutoFlingView";
    /**
     * The velocity at which a fling gesture will cause us to snap to the next
     * screen
     */
    private static final int SNAP_VELOCITY = 600;
    private static final int INVALID_POINTER = -999;
    /**
     * Snap animation length in milliseconds, as passed to Scroller.startScroll.
     */
    private static final int SCROLL_DURATION = 400;
    /**
     * TOUCH_STATE_SCROLLING means this view owns the current gesture; onInterceptTouchEvent
     * returns true for any state other than rest.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    /**
     * Index of the page shown or being animated to; snapToScreen sets it to the wrapped index as
     * soon as an animation starts, not when it ends.
     */
    private int mCurrentPage;
    /**
     * Raw snap target, kept until the animation ends; in cyclic mode it may be -1 or the child
     * count, and INVALID_PAGE means no snap is pending.
     */
    private int mNextPage = INVALID_PAGE;
    private int mMaximumVelocity;
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * X of the down event, compared with the release X to choose a direction when the fling is too
     * slow.
     */
    private float mTouchDownX;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;

    private int mTouchState = TOUCH_STATE_REST;
    /**
     * Half the scaled system touch slop, set in the constructor, so a drag is recognised after
     * less movement than the platform default.
     */
    private int mTouchSlop;

    private OnPageChangedListener onPagedChangedListener = null;
    /**
     * When true, snap targets are not clamped, paging past the last child wraps to the first and
     * back, and dispatchDraw paints the wrapped neighbour.
     */
    private boolean mCycleScroll = true;// 是否周期滚动

    public AutoFlingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop() / 2;
        // Upper bound for the velocity computed on release, in pixels per second.
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public AutoFlingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFlingView(Context context) {
        this(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places visible children left to right at their measured widths from x = 0, ignoring
        // padding; snap targets use n times the view width, so pages line up only when each child
        // is that wide.
        int childLeft = 0;
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers (0 under UNSPECIFIED, since the default passed is 0),
        // then measures each child against the padded content area.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        final int measuredContentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        final int measuredContentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final LayoutParams childLayoutParams = child.getLayoutParams();
                if (childLayoutParams != null) {
                    final int childWidthSpec;
                    final int childHeightSpec;

                    final int childlayoutWidth = childLayoutParams.width;
                    // WRAP_CONTENT lets the child be up to the content width, MATCH_PARENT makes
                    // it exactly the content width, and any other value is an exact pixel width,
                    // e.g. width 300 gives EXACTLY 300.
                    if (childlayoutWidth == LayoutParams.WRAP_CONTENT) {
                        childWidthSpec = MeasureSpec.makeMeasureSpec(measuredContentWidth, MeasureSpec.AT_MOST);
                    } else {
                        final int measureWidth = childlayoutWidth == LayoutParams.MATCH_PARENT ? measuredContentWidth
                                : childlayoutWidth;
                        childWidthSpec = MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY);
                    }

                    final int childLayoutHeight = childLayoutParams.height;
                    // Height follows the same three cases as the width, against the content
                    // height.
                    if (childLayoutHeight == LayoutParams.WRAP_CONTENT) {
                        childHeightSpec = MeasureSpec.makeMeasureSpec(measuredContentHeight, MeasureSpec.AT_MOST);
                    } else {
                        final int measureHeight = childLayoutHeight == LayoutParams.MATCH_PARENT ? measuredContentHeight
                                : childLayoutHeight;
                        childHeightSpec = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY);
                    }

                    child.measure(childWidthSpec, childHeightSpec);
                }
            }
        }

        // This spec uses the content height. Children without layout params are
        // measured exactly to the content width by the content height.
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredContentHeight, MeasureSpec.EXACTLY);
        final int childCount1 = getChildCount();
        for (int i = 0; i < childCount1; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                if (child.getLayoutParams() == null) {
                    child.measure(MeasureSpec.makeMeasureSpec(measuredContentWidth, MeasureSpec.EXACTLY),
                            childHeightMeasureSpec);
                }
            }
        }
    }

    /**
     * According to the position of current layout scroll to the destination
     * page.
     */
    public void snapToDestination(boolean toRight) {
        // Moves a page only when the view is more than a fifth of a page from the current page's
        // offset, e.g. width 1000, page 2, scrollX 2300 gives |2000 - 2300| = 300 > 200, so it
        // goes to page 3 if toRight and page 1 otherwise; else it settles back on the current
        // page.
        final int screenWidth = getMeasuredWidth();
        final int whichPage = getCurrentScreen();
        boolean flag = Math.abs(getCurrentScreen() * getMeasuredWidth() - Math.abs(getScrollX())) > screenWidth
                / 5.0F;
        if (flag) {
            snapToScreen(toRight ? getCurrentScreen() + 1 : getCurrentScreen() - 1);
        } else {
            snapToScreen(whichPage);
        }
    }

    /**
     * Snap to special page.
     *
     * @param whichScreen
     */
    public void snapToScreen(int whichScreen) {
        // With no children there is no page, and the modulo below would divide by zero.
        if (getChildCount() == 0) {
            return;
        }

        if (!mScroller.isFinished()) {
            mScroller.forceFinished(false);
        }

        // In cyclic mode the target may be -1 or the child count, one page beyond either end;
        // otherwise it is clamped to a real page.
        if (!mCycleScroll) {
            whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        }
        mNextPage = whichScreen;

        // When the view already sits on the target, nothing is animated or reported, and mNextPage
        // stays set until computeScroll next runs.
        if (getScrollX() != (getWidth() * whichScreen)) {
            final int delta = getWidth() * whichScreen - getScrollX();
            mScroller.startScroll(getScrollX() /* startX */, 0 /* startY */, delta /* dx */, 0 /* dy */,
                    SCROLL_DURATION);
            // Wraps the target into range while the animation still heads past the edge: with 3
            // children, -1 becomes (-1 + 3) % 3 = 2 and 3 becomes 0. Listeners hear the new page
            // when the animation starts.
            mCurrentPage = (whichScreen + getChildCount()) % getChildCount();
            notifyScreenChanged(mCurrentPage);
            // Triggers a redraw so computeScroll starts stepping the Scroller.
            invalidate();
        }
    }

    public void setToScreen(int whichScreen) {
        // Clamps to a real page and jumps without animation; before layout getWidth() is 0, so it
        // scrolls to 0 but still records and reports the page.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        mCurrentPage = whichScreen;
        scrollTo(whichScreen * getWidth(), 0);
        notifyScreenChanged(mCurrentPage);
    }

    public int getCurrentScreen() {
        return mCurrentPage;
    }

    /**
     * @return child count
     */
    private int getPageCount() {
        return getChildCount();
    }

    @Override
    public void computeScroll() {
        // Steps the running animation and asks for another frame until it ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else if (mNextPage != INVALID_PAGE) {
            if (mNextPage == -1) {
                mCurrentPage = getChildCount() - 1;
                scrollTo(mCurrentPage * getWidth(), getScrollY());
            } else if (mNextPage == getChildCount()) {
                mCurrentPage = 0;
                scrollTo(0, getScrollY());
            } else {
                // An in-range target needs no jump, only a clamped record of the page.
                mCurrentPage = Math.max(0, Math.min(mNextPage, getPageCount() - 1));
            }
            mNextPage = INVALID_PAGE;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {

        // The tracker is created at the first event and released on ACTION_UP.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float x = ev.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                /*
                 * If being flinged and user touches, stop the fling. isFinished
                 * will be false if being flinged.
                 */
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                // Remember where the motion event started
                mActivePointerId = ev.getPointerId(0);
                mLastMotionX = x;
                mTouchDownX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, scrolling the content left by the same
                // amount; the first move after interception spans from the down point, because
                // onInterceptTouchEvent does not update mLastMotionX on moves.
                final int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                // A single page is not dragged, but the gesture is still consumed.
                if (getChildCount() > 1) {
                    scrollBy(deltaX, 0);
                }
                // Keeps ancestors from taking the drag over until it ends.
                requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                requestDisallowInterceptTouchEvent(false);
                mTouchState = TOUCH_STATE_REST;
                mActivePointerId = INVALID_POINTER;
                // A cancelled drag returns to the page recorded before it.
                snapToScreen(mCurrentPage);
                if (onPagedChangedListener != null) {
                    onPagedChangedListener.onPageGestureEnd();
                }
                mTouchDownX = 0;
                break;
            case MotionEvent.ACTION_UP:
                final int activePointerId = mActivePointerId;
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity in pixels per second, capped at mMaximumVelocity; a positive value
                // means the finger moved right, which pages back.
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                final int velocityX = (int) velocityTracker.getXVelocity(activePointerId);

                if (velocityX > SNAP_VELOCITY) {
                    // Fling hard enough to move left
                    snapToScreen(mCurrentPage - 1);
                } else if (velocityX < -SNAP_VELOCITY) {
                    // Fling hard enough to move right
                    snapToScreen(mCurrentPage + 1);
                } else {
                    // For slow releases, the finger's net direction picks the neighbour: ending
                    // left of the down point asks snapToDestination for the next page.
                    final boolean isFingerLeft = x < mTouchDownX;
                    snapToDestination(isFingerLeft);
                }

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }

                mTouchState = TOUCH_STATE_REST;
                mActivePointerId = INVALID_POINTER;
                if (onPagedChangedListener != null) {
                    onPagedChangedListener.onPageGestureEnd();
                }
                mTouchDownX = 0;
                requestDisallowInterceptTouchEvent(false);
                break;
        }

        // Returning true keeps the later events of the gesture coming here.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {

        int action = ev.getAction();
        // Once a drag is recognised, further moves are taken without rechecking the slop.
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
            // Already dragging
            return true;
        }

        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mLastMotionX = x;
                mTouchDownX = x;
                mLastMotionY = y;

                // A touch during a running snap is taken at once, so the user catches the moving
                // pager instead of tapping a child.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;

            case MotionEvent.ACTION_MOVE:
                // Distance from the down point, since mLastMotionX is not updated here.
                final int xDiff = (int) Math.abs(mLastMotionX - x);
                if (xDiff > mTouchSlop) {
                    final float xDistance = Math.abs(mLastMotionX - x);
                    final float yDistance = Math.abs(mLastMotionY - y);
                    // A slope below 1 means the move is more horizontal than vertical: 10 px
                    // across and 6 px down gives 0.6 and starts a drag, while a mostly vertical
                    // move is left to the children. The gesture-start callback fires in either
                    // case once the slop is passed.
                    float thisSlope = yDistance / xDistance;
                    if (thisSlope < 1) {
                        mTouchState = TOUCH_STATE_SCROLLING;
                    }
                    if (onPagedChangedListener != null) {
                        onPagedChangedListener.onPageGestureStart();
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // An up or cancel before a drag started leaves the event to the children.
                mTouchState = TOUCH_STATE_REST;
                break;
        }

        /*
         * The only time we want to intercept motion events is if we are in the
         * drag mode.
         */
        return mTouchState != TOUCH_STATE_REST;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int count = getChildCount();
        if (count == 0) {
            super.dispatchDraw(canvas);
        } else {
            // Scroll position in pages, e.g. scrollX -300 with width 1000 gives -0.3.
            final float scrollPos = (float) getScrollX() / (float) getMeasuredWidth();
            if (mCycleScroll) {
                // Past the left edge only the first and last children are drawn; translating by
                // -count widths moves the last child, laid at (count - 1) widths, one width left
                // of 0, e.g. 2000 - 3000 = -1000 with three 1000-wide pages.
                if (scrollPos < 0) {
                    drawChild(canvas, getChildAt(0), getDrawingTime());

                    if (getChildAt(count - 1) != null) {
                        canvas.save();
                        canvas.translate(-count * getMeasuredWidth(), 0);
                        drawChild(canvas, getChildAt(count - 1), getDrawingTime());
                        canvas.restore();
                    }
                } else if ((getChildCount() > 0) && (scrollPos > (getChildCount() - 1))) {
                    if (getChildAt(count - 1) != null) {
                        drawChild(canvas, getChildAt(count - 1), getDrawingTime());
                    }

                    canvas.save();
                    canvas.translate((count) * getMeasuredWidth(), 0);
                    drawChild(canvas, getChildAt(0), getDrawingTime());
                    canvas.restore();
                } else {
                    super.dispatchDraw(canvas);
                }
            } else {
                super.dispatchDraw(canvas);
            }
        }
    }

    private void notifyScreenChanged(int position) {
        if (onPagedChangedListener != null) {
            onPagedChangedListener.onPageChanged(position);
        }
    }

    /**
     * set listener for screen changed
     *
     * @param onPagedChangedListener
     */
    public void setOnScreenChangedListener(OnPageChangedListener onPagedChangedListener) {
        // The listener receives page changes and gesture start and end; null turns the callbacks
        // off.
        this.onPagedChangedListener = onPagedChangedListener;
    }

    /**
     * set default screen
     *
     * @param index
     */
    public void setDefaultScreen(int index) {
        // Sets the page index only, with no clamping, scrolling or notification; the view keeps
        // its scroll offset until the next snap.
        this.mCurrentPage = index;
    }
}
