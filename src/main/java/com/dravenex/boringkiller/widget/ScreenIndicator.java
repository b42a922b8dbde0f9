/*
 * Draws page dots for an attached TouchPageView, highlighting the current page and cross-fading
 * towards the neighbour the pager is scrolling to. The pager passes currentPage and pageCount
 * through setPageInfo from its scroll callback, and onDraw reads the pager's scroll position and
 * the current child's bounds directly. When the view is wider than tall, the dots run in a row
 * along the top; otherwise they stack in a column with page 0 at the bottom. The view also listens
 * to an animation and becomes visible when its own animation starts.
 */
package com.dravenex.boringkiller.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.dravenex.boringkiller.ui.BaseTabActivity;

public final class ScreenIndicator extends View implements Animation.AnimationListener {
    Animation animation;
    private int currentPage;
    private TouchPageView pager;
    private int pageCount;
    /**
     * Colour for the dots that are not highlighted; it is static, so it is shared by all
     * instances, and onDraw reassigns it.
     */
    static int inactiveColor = -1087163597;
    private Paint paint = new Paint();

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public ScreenIndicator(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
    }

    /**
     * Ignored unless page is a valid index below a positive count and a pager is attached; the
     * earlier values then stay.
     */
    void setPageInfo(int page, int count) {
        if (page < count && count > 0 && this.pager != null) {
            this.currentPage = page;
            this.pageCount = count;
        }
    }

    public void setPager(TouchPageView touchPageView) {
        this.pager = touchPageView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Only this view's own animation makes it visible.
        if (this.animation == animation) {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.pageCount != 0 && this.pager != null) {
            int scrollX = this.pager.getScrollX();
            View currentView = this.pager.getChildAt(this.currentPage);
            int left = currentView.getLeft();
            int width = currentView.getWidth();
            // Neighbouring page the pager is scrolling towards
            int targetPage = ((scrollX > left ? 1 : -1) + this.currentPage + this.pageCount) % this.pageCount;
            // Pixels the pager has moved away from the current page; this drives both fades. With
            // 5 pages, current page 4, and a scroll past its left edge, the target wraps to
            // (1+4+5)%5 = 0, and going back from page 0 it wraps to page 4.
            int offset = Math.abs(left - scrollX);
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            int highlightColor = Color.WHITE;
            // Read mode 1 highlights in green, and any other value in white.
            if (BaseTabActivity.readMode == 1) {
                inactiveColor = -1087163597;
                highlightColor = Color.GREEN;
            } else {
                inactiveColor = -1087163597;
            }
            // Row layout: the dots are 15 px apart, with radius 5 at y = 5, centred on the current
            // page's width rather than on this view's. For example, width 480 and 4 pages put the
            // first dot at (480-60)/2 = 210.
            if (viewWidth > viewHeight) {
                int dot = 0;
                while (dot < this.pageCount) {
                    // Every dot is drawn in the inactive colour first, and the current and target
                    // dots are then drawn over it; setColor also resets the alpha, so the inactive
                    // colour keeps its own.
                    this.paint.setColor(inactiveColor);
                    canvas.drawCircle(((width - (this.pageCount * 15)) / 2) + (dot * 15), 5.0f, 5.0f, this.paint);
                    if (dot == this.currentPage) {
                        this.paint.setColor(highlightColor);
                        // The current dot fades as the scroll leaves it: width 480 and offset 120
                        // give alpha 255*360/480 = 191.
                        this.paint.setAlpha((255 * (width - offset)) / width);
                        canvas.drawCircle(((width - (this.pageCount * 15)) / 2) + (dot * 15), 5.0f, 5.0f, this.paint);
                    } else if (dot == targetPage) {
                        this.paint.setColor(highlightColor);
                        // The target dot fades in as the current one fades out: offset 120 of
                        // width 480 gives 255*120/480 = 63.
                        this.paint.setAlpha((255 * offset) / width);
                        canvas.drawCircle(((width - (this.pageCount * 15)) / 2) + (dot * 15), 5.0f, 5.0f, this.paint);
                    }
                    dot++;
                }
                return;
            }
            // The column layout reverses the order, so page 0 takes the bottom slot; with 5 pages,
            // page 0 is slot 4.
            int currentSlot = (this.pageCount - this.currentPage) - 1;
            int targetSlot = (this.pageCount - targetPage) - 1;
            // Each dot gets an equal share of the height and is drawn with radius 10 at the slot's
            // centre; height 300 and 5 pages give centres at 30, 90, 150, 210 and 270.
            int slotHeight = viewHeight / this.pageCount;
            int slotY = 0;
            int dot = 0;
            while (dot < this.pageCount) {
                this.paint.setColor(inactiveColor);
                // Unlike the row layout, each dot is drawn once, in whichever colour applies to
                // it.
                if (dot == currentSlot) {
                    this.paint.setColor(highlightColor);
                    this.paint.setAlpha((255 * (width - offset)) / width);
                } else if (dot == targetSlot) {
                    this.paint.setColor(highlightColor);
                    this.paint.setAlpha((255 * offset) / width);
                }
                canvas.drawCircle(viewWidth / 2, slotY + (slotHeight / 2), 10.0f, this.paint);
                dot++;
                slotY += slotHeight;
            }
        }
    }
}
