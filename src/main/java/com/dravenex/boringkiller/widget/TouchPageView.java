package com.dravenex.boringkiller.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Scroller;

import com.dravenex.boringkiller.image.BitmapCache;
import com.dravenex.boringkiller.ui.feed.FeedItem;

import java.util.ArrayList;

/**
 * Horizontal pager of full-width WebView pages; pages and pageItems are parallel lists kept in
 * step with the child views.
 */
public class TouchPageView extends ViewGroup {
    private Context context;
    private int currentPage;
    private int dragState;
    private float lastTouchX;
    private float lastTouchY;
    private PageScrollListener listener;
    private ScreenIndicator indicator;
    private ArrayList pageItems;
    private ArrayList pages;
    private int pageChanges;
    private int pendingLoads;
    private Scroller scroller;
    private int startPage;
    private int touchSlop;
    private VelocityTracker velocityTracker;

    public TouchPageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TouchPageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.startPage = 0;
        this.dragState = 0;
        this.pageChanges = 0;
        this.scroller = new Scroller(context);
        this.currentPage = this.startPage;
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        this.context = context;
        initLists();
    }

    private void initLists() {
        if (this.pages == null) {
            this.pages = new ArrayList();
        }
        if (this.pageItems == null) {
            this.pageItems = new ArrayList();
        }
    }

    public int getPageCount() {
        return this.pages.size();
    }

    @Override // android.view.View
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
            postInvalidate();
        }
    }

    public void snapToPage(int i) {
        // The target is clamped to 0 through childCount - 1; a request for the page already shown
        // does nothing, including the listener callback.
        int max = Math.max(0, Math.min(i, getChildCount() - 1));
        if (getScrollX() != getWidth() * max) {
            int width = (getWidth() * max) - getScrollX();
            // Duration is twice the pixel distance: 480 px takes 960 ms.
            this.scroller.startScroll(getScrollX(), 0, width, 0, Math.abs(width) * 2);
            if (this.currentPage < max) {
                this.pageChanges++;
            } else if (this.currentPage > max) {
                this.pageChanges--;
            }
            // Ask for more pages when close to the end
            if (this.pages.size() - this.currentPage < 3 && this.pendingLoads >= 5) {
                // This still uses currentPage before the update below; resetting pendingLoads
                // means 5 more pages must be added before the next request.
                this.listener.loadMore();
                this.pendingLoads = 0;
            }
            this.currentPage = max;
            invalidate();
            // setListener must be called before any page change, as listener is not null-checked.
            this.listener.onPageChanged();
        }
    }

    public void addPage(WebView webView, FeedItem feedItem) {
        addView(webView);
        this.pages.add(webView);
        this.pageItems.add(feedItem);
        // Each added page counts towards the 5 loads needed before more pages are requested.
        this.pendingLoads++;
    }

    // Reuses the oldest WebView as the newest page.
    public void replacePage(FeedItem newItem, String url) {
        // Child 0, pages[0] and pageItems[0] are removed together, keeping the three lists
        // aligned.
        removeViewAt(0);
        WebView remove = (WebView) this.pages.remove(0);
        remove.loadUrl(url);
        this.pages.add(remove);
        addView(remove);
        FeedItem oldItem = (FeedItem) this.pageItems.remove(0);
        // The dropped item's cached bitmap is evicted only when a non-empty url is given.
        if (!TextUtils.isEmpty(url)) {
            BitmapCache.evict(oldItem.getBigPic());
        }
        this.pageItems.add(newItem);
        // Every page shifts left by one, so the page being shown now has an index one lower.
        this.currentPage--;
        this.pageChanges = 0;
        this.pendingLoads++;
    }

    public void nextPage() {
        snapToPage(this.currentPage + 1);
    }

    public void snapToNearestPage() {
        int width = getWidth();
        // Rounds to the nearest page: width 480 and scrollX 250 give (240+250)/480 = 1.
        snapToPage((width / 2 + getScrollX()) / width);
    }

    public void setIndicator(ScreenIndicator screenIndicator) {
        this.indicator = screenIndicator;
        this.indicator.setPager(this);
    }

    public void setListener(PageScrollListener pageListener) {
        this.listener = pageListener;
    }

    public FeedItem getCurrentItem() {
        // Returns null for an empty pager.
        if (this.pageItems.size() > 0) {
            return (FeedItem) this.pageItems.get(this.currentPage);
        }
        return null;
    }

    public boolean canLoadMore() {
        // Below 15 items more may always load; from 15 on, the same near-end rule as snapToPage
        // applies.
        if (this.pageItems.size() < 15) {
            return true;
        }
        return this.pages.size() - this.currentPage < 3 && this.pendingLoads >= 5;
    }

    @Override // android.view.ViewGroup
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        boolean z = false;
        // Once a drag has started, every move is taken from the children.
        if (action == MotionEvent.ACTION_MOVE && this.dragState != 0) {
            return true;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchX = x;
                this.lastTouchY = y;
                // A touch during an unfinished scroll is intercepted at once, so the user can
                // catch the moving page.
                this.dragState = this.scroller.isFinished() ? 0 : 1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.dragState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal movement past the system touch slop starts a drag; vertical
                // moves stay with the WebView.
                if (((int) Math.abs(this.lastTouchX - x)) > this.touchSlop) {
                    this.dragState = 1;
                    break;
                }
                break;
        }
        if (this.dragState != 0) {
            z = true;
        }
        return z;
    }

    @Override // android.view.ViewGroup
    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        int childCount = getChildCount();
        int i5 = 0;
        for (int i6 = 0; i6 < childCount; i6++) {
            View childAt = getChildAt(i6);
            if (childAt.getVisibility() != View.GONE) {
                int measuredWidth = childAt.getMeasuredWidth();
                // Children are laid side by side, and gone children take no space.
                childAt.layout(i5, 0, i5 + measuredWidth, childAt.getMeasuredHeight());
                i5 += measuredWidth;
            }
        }
    }

    @Override // android.view.View
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        int size = View.MeasureSpec.getSize(i);
        // Both dimensions must be exact, or measuring throws.
        if (View.MeasureSpec.getMode(i) != View.MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ScrollLayout only canmCurScreen run at EXACTLY mode!");
        } else if (View.MeasureSpec.getMode(i2) != View.MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
        } else {
            int childCount = getChildCount();
            for (int i3 = 0; i3 < childCount; i3++) {
                getChildAt(i3).measure(i, i2);
            }
            // Scrolling again after measuring keeps the current page in view when the width
            // changes.
            scrollTo(this.currentPage * size, 0);
        }
    }

    @Override // android.view.View
    protected void onScrollChanged(int i, int i2, int i3, int i4) {
        super.onScrollChanged(i, i2, i3, i4);
        if (this.indicator != null) {
            i += this.currentPage * getWidth();
            // Keeps the indicator in step on every scroll change.
            this.indicator.setPageInfo(this.currentPage, getChildCount());
        }
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // ContentActivity hands every touch on too, so a gesture taken from the children ends
        // with a second ACTION_UP after the first has recycled the tracker: that one is ignored.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && this.velocityTracker == null) {
            return true;
        }
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        // Every event is fed to the tracker, which is created on demand and recycled on ACTION_UP.
        this.velocityTracker.addMovement(motionEvent);
        int action = motionEvent.getAction();
        float x = motionEvent.getX();
        motionEvent.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.e("TouchPageView", "event down!");
                if (!this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                }
                this.lastTouchX = x;
                break;
            case MotionEvent.ACTION_UP:
                VelocityTracker velocityTracker = this.velocityTracker;
                velocityTracker.computeCurrentVelocity(1000);
                int xVelocity = (int) velocityTracker.getXVelocity();
                // Velocity is in px per second; a fling faster than 600 moves one page, and
                // positive x velocity (finger moving right) goes back.
                if (xVelocity > 600 && this.currentPage > 0) {
                    Log.e("TouchPageView", "snap left");
                    snapToPage(this.currentPage - 1);
                } else if (xVelocity < -600 && this.currentPage < getChildCount() - 1) {
                    Log.e("TouchPageView", "snap right");
                    snapToPage(this.currentPage + 1);
                } else {
                    snapToNearestPage();
                }
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                this.dragState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Content moves opposite to the finger: a finger moving 20 px right scrolls by
                // -20.
                scrollBy((int) (this.lastTouchX - x), 0);
                this.lastTouchX = x;
                break;
            case MotionEvent.ACTION_CANCEL:
                snapToNearestPage();
                this.dragState = 0;
                break;
        }
        // Always consumes the event, so the rest of the gesture comes here.
        return true;
    }
}
