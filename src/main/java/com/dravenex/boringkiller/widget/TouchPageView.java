/*
 * Horizontal pager that lays its WebView children side by side, each one view wide, and shows one
 * at a time by scrolling to currentPage times the width. A drag scrolls directly; on release, a
 * fast fling moves one page and a slow one snaps to the nearest page, animated by a Scroller that
 * computeScroll advances frame by frame. pages and pageItems are parallel lists, and replacePage
 * reuses the oldest WebView as the newest page, so the page count stays the same. Page moves are
 * reported to the PageScrollListener, which is also asked to load more near the end, and scroll
 * changes update the attached ScreenIndicator.
 */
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

public class TouchPageView extends ViewGroup {
    private Context context;
    private int currentPage;
    /**
     * 0 while no drag is in progress and 1 once this view has taken the gesture from its children;
     * it is cleared on up and on cancel.
     */
    private int dragState;
    private float lastTouchX;
    private float lastTouchY;
    private PageScrollListener listener;
    private ScreenIndicator indicator;
    /**
     * The FeedItem shown by the entry of pages at the same index.
     */
    private ArrayList pageItems;
    private ArrayList pages;
    /**
     * Net count of page moves: up by one for each move to a later page, down by one for each move
     * to an earlier page, and reset to 0 by replacePage.
     */
    private int pageChanges;
    /**
     * Pages added since the listener was last asked to load more; snapToPage resets it to 0 after
     * asking.
     */
    private int pendingLoads;
    private Scroller scroller;
    private int startPage;
    private int touchSlop;
    private VelocityTracker velocityTracker;

    public TouchPageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TouchPageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.startPage = 0;
        this.dragState = 0;
        this.pageChanges = 0;
        this.scroller = new Scroller(context);
        this.currentPage = this.startPage;
        // Distance in pixels, set by the system, that a touch may travel before it counts as a
        // scroll.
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

    @Override
    public void computeScroll() {
        // The framework calls this while drawing; each call moves to the Scroller's next position
        // and requests another frame until the animation ends.
        if (this.scroller.computeScrollOffset()) {
            scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
            postInvalidate();
        }
    }

    public void snapToPage(int page) {
        // Clamped to the existing children, so a request past the last page goes to the last page
        // and a negative one goes to page 0.
        int target = Math.max(0, Math.min(page, getChildCount() - 1));
        // When the scroll already sits exactly on the target, nothing happens and onPageChanged is
        // not called.
        if (getScrollX() != getWidth() * target) {
            int distance = (getWidth() * target) - getScrollX();
            // The animation lasts 2 ms per pixel: going from scrollX 700 to page 2 at width 480
            // covers 260 px in 520 ms.
            this.scroller.startScroll(getScrollX(), 0, distance, 0, Math.abs(distance) * 2);
            if (this.currentPage < target) {
                this.pageChanges++;
            } else if (this.currentPage > target) {
                this.pageChanges--;
            }
            // Ask for more pages when close to the end
            if (this.pages.size() - this.currentPage < 3 && this.pendingLoads >= 5) {
                // The test uses the page being left, since currentPage has not been updated yet.
                // The listener must be set before any page move, because it is called here and
                // below.
                this.listener.loadMore();
                this.pendingLoads = 0;
            }
            // currentPage jumps to the target at once, while the scroll is still animating towards
            // it.
            this.currentPage = target;
            invalidate();
            this.listener.onPageChanged();
        }
    }

    public void addPage(WebView webView, FeedItem feedItem) {
        // Appended as the last child, so the new view becomes the rightmost page.
        addView(webView);
        this.pages.add(webView);
        this.pageItems.add(feedItem);
        this.pendingLoads++;
    }

    // Reuses the oldest WebView as the newest page.
    public void replacePage(FeedItem newItem, String url) {
        // Child 0 and the first entry of pages are the same view, so removing both keeps the child
        // list and pages in step.
        removeViewAt(0);
        WebView webView = (WebView) this.pages.remove(0);
        webView.loadUrl(url);
        this.pages.add(webView);
        addView(webView);
        FeedItem oldItem = (FeedItem) this.pageItems.remove(0);
        // The removed item's big picture is passed to BitmapCache.evict only when a non-empty url
        // was given.
        if (!TextUtils.isEmpty(url)) {
            BitmapCache.evict(oldItem.getBigPic());
        }
        this.pageItems.add(newItem);
        // Every remaining page has shifted one slot left, so decrementing keeps the same page
        // current; the layout request from removing and adding views leads onMeasure to re-align
        // the scroll to it.
        this.currentPage--;
        this.pageChanges = 0;
        this.pendingLoads++;
    }

    public void nextPage() {
        snapToPage(this.currentPage + 1);
    }

    public void snapToNearestPage() {
        int width = getWidth();
        // Rounds the scroll to the nearest page: width 480 and scrollX 700 give (240+700)/480 = 1,
        // while scrollX 730 gives 2.
        snapToPage((width / 2 + getScrollX()) / width);
    }

    public void setIndicator(ScreenIndicator screenIndicator) {
        this.indicator = screenIndicator;
        // The link goes both ways, because the indicator draws only once it has a pager.
        this.indicator.setPager(this);
    }

    public void setListener(PageScrollListener pageListener) {
        this.listener = pageListener;
    }

    public FeedItem getCurrentItem() {
        // With items present, currentPage must be a valid index into them.
        if (this.pageItems.size() > 0) {
            return (FeedItem) this.pageItems.get(this.currentPage);
        }
        return null;
    }

    public boolean canLoadMore() {
        // With fewer than 15 items, more can always be loaded; after that, the same near-the-end
        // test as in snapToPage applies.
        if (this.pageItems.size() < 15) {
            return true;
        }
        return this.pages.size() - this.currentPage < 3 && this.pendingLoads >= 5;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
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
                // A touch that lands while the Scroller is still settling is taken at once, so the
                // moving pages can be caught.
                this.dragState = this.scroller.isFinished() ? 0 : 1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.dragState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal movement counts, measured from the down point, because
                // lastTouchX is not updated here.
                if (((int) Math.abs(this.lastTouchX - x)) > this.touchSlop) {
                    this.dragState = 1;
                    break;
                }
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent instead of to the WebView
        // under the finger.
        return this.dragState != 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int childLeft = 0;
        // Children are placed left to right at their measured widths; GONE children take no space.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int measuredWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + measuredWidth, child.getMeasuredHeight());
                childLeft += measuredWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        // Both dimensions must be exact, or measuring throws.
        if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
        } else if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
        } else {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Each child gets this view's exact width and height, so every page is as wide as
                // the pager.
                getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
            }
            // Re-aligns the scroll to the current page after a size change or a page replacement.
            scrollTo(this.currentPage * size, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.indicator != null) {
            // The child count is passed as the page count; the indicator keeps its old values
            // unless currentPage is below it.
            this.indicator.setPageInfo(this.currentPage, getChildCount());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // ContentActivity hands every touch on too, so a gesture taken from the children ends
        // with a second ACTION_UP after the first has recycled the tracker: that one is ignored.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && this.velocityTracker == null) {
            return true;
        }
        if (this.velocityTracker == null) {
            // One tracker lives from the first event of a gesture until ACTION_UP recycles it.
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(motionEvent);
        int action = motionEvent.getAction();
        float x = motionEvent.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.e("TouchPageView", "event down!");
                if (!this.scroller.isFinished()) {
                    // Stopping the snap animation lets the finger take over from wherever the
                    // pages are at that moment.
                    this.scroller.abortAnimation();
                }
                this.lastTouchX = x;
                break;
            case MotionEvent.ACTION_UP:
                // Velocity is in pixels per second, and a positive value means the finger moved
                // right, towards the earlier page. A fling over 600 px/s moves one page if there
                // is one in that direction; anything slower snaps to the nearest page.
                this.velocityTracker.computeCurrentVelocity(1000);
                int xVelocity = (int) this.velocityTracker.getXVelocity();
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
                // The content follows the finger: moving left by 20 px gives lastTouchX - x = 20
                // and scrolls 20 px to the right.
                scrollBy((int) (this.lastTouchX - x), 0);
                this.lastTouchX = x;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture settles on the nearest page without using the velocity.
                snapToNearestPage();
                this.dragState = 0;
                break;
        }
        return true;
    }
}
