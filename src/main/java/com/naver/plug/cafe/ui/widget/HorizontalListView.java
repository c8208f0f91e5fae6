/*
 * Lays out every adapter row in a single left-to-right row and scrolls it by touch. populate
 * rebuilds all child views whenever the adapter is set or its data changes. onMeasure and onLayout
 * size and place those views and record contentWidth, which the touch handlers use through clamp
 * to keep the scroll inside the content. onInterceptTouchEvent and onTouchEvent share the start
 * point, the last x and the scrolling flag. A release that never scrolled maps the touch x to a
 * row and calls performItemClick.
 */
package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A one-row list that scrolls sideways. All rows of the adapter are laid out side by side, spaced
 * by the divider width; a tap that did not scroll clicks the row under it.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_IDLE,
            SCROLL_STATE_TOUCH_SCROLL
        }

        void onScrollStateChanged(ScrollState scrollState);
    }

    public interface OnItemClickListener {
        class Item {
            public final int position;

            public Item(int position) {
                this.position = position;
            }
        }

        void onItemClick(Item item);
    }

    public interface OnItemSelectListener {
        class SelectedItem {
            public final int position;

            public SelectedItem(int position) {
                this.position = position;
            }
        }

        void onItemSelected(SelectedItem item);
    }

    public interface OnEndReachedListener {
        void onEndReached();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    private ListAdapter adapter;
    private int dividerWidth;
    /**
     * Width of the laid-out rows plus horizontal padding, set in onLayout; clamp uses it as the
     * scroll limit.
     */
    private int contentWidth;
    /**
     * X of the previous move event; each move scrolls by the distance from it.
     */
    private float lastX;
    /**
     * X where the touch began; a drag counts as a scroll only once it moves past the touch slop
     * from here.
     */
    private float downX;
    /**
     * True from the moment a drag passes the slop until the finger lifts or the gesture is
     * cancelled; while true, a release is not treated as a tap.
     */
    private boolean scrolling;
    private OnScrollStateChangedListener scrollStateListener;
    private OnTouchListener customTouchListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unhooked first so its later data changes no longer rebuild this list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
        requestLayout();
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        this.scrollStateListener = listener;
    }

    /**
     * Sees every touch that starts on this list before it is handled.
     */
    public void setOnCustomTouchEvent(OnTouchListener listener) {
        this.customTouchListener = listener;
    }

    /**
     * Creates a fresh view for every adapter row with no recycling, so the cost grows with the
     * adapter count. Rows without layout params get wrap-content width and match-parent height.
     * The scroll returns to the start because the old offset may not fit the new content.
     */
    private void populate() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        scrollTo(0, 0);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A row with a fixed positive width gets exactly that width; wrap or match widths are
            // measured unbounded, so a match-parent row takes its own natural width.
            int childWidthSpec = child.getLayoutParams().width > 0
                    ? MeasureSpec.makeMeasureSpec(child.getLayoutParams().width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // Rows may be at most the offered height; the list's own height is the tallest row
            // plus vertical padding.
            int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + dividerWidth;
        }
        // The last row's trailing divider is taken back out: three rows 100 wide with a divider of
        // 10 and no padding end at x = 330, so contentWidth is 320.
        contentWidth = x - (getChildCount() > 0 ? dividerWidth : 0) + getPaddingRight();
        // Keeps the current offset valid after the content or the view changed size.
        scrollTo(clamp(getScrollX()), 0);
    }

    private int clamp(int scrollX) {
        // Limits the offset to 0..contentWidth - width. With contentWidth 320 in a view 200 wide
        // the offset can run from 0 to 120; when the content is narrower than the view, the upper
        // bound is negative and the max makes it 0.
        return Math.max(0, Math.min(scrollX, contentWidth - getWidth()));
    }

    private void setScrolling(boolean scrolling) {
        // Listeners hear only real transitions, not repeated moves within the same state.
        if (this.scrolling != scrolling) {
            this.scrolling = scrolling;
            if (scrollStateListener != null) {
                scrollStateListener.onScrollStateChanged(scrolling
                        ? OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL
                        : OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The down event is never taken from the children; the custom listener sees it first and
        // the start point is recorded.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (customTouchListener != null) {
                customTouchListener.onTouch(this, event);
            }
            downX = lastX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            // Once the drag passes the slop the list takes the gesture from the child, and later
            // moves arrive in onTouchEvent.
            setScrolling(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true claims the gesture, so the moves and the release come here.
                downX = lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrolling || Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    setScrolling(true);
                    // Moving the finger left makes lastX - x positive, which scrolls the content
                    // toward its end.
                    scrollTo(clamp(getScrollX() + (int) (lastX - event.getX())), 0);
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!scrolling) {
                    // The touch x is turned into content coordinates by adding the scroll offset,
                    // matching the rows' layout positions.
                    clickAt((int) event.getX() + getScrollX());
                }
                setScrolling(false);
                return true;
            case MotionEvent.ACTION_CANCEL:
                setScrolling(false);
                return true;
            default:
                return true;
        }
    }

    /**
     * Finds the first row whose span holds x; a tap in a divider gap hits no row, and a hit passes
     * the adapter's item id with the position.
     */
    private void clickAt(int x) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight()) {
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }
}
