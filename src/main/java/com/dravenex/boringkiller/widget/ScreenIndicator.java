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
    static int inactiveColor = -1087163597;
    private Paint paint = new Paint();

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationRepeat(Animation animation) {
    }

    public ScreenIndicator(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
    }

    /**
     * Ignored unless i is a valid index below a positive count and a pager is attached; the
     * earlier values then stay.
     */
    void setPageInfo(int i, int i2) {
        if (i < i2 && i2 > 0 && this.pager != null) {
            this.currentPage = i;
            this.pageCount = i2;
        }
    }

    public void setPager(TouchPageView touchPageView) {
        this.pager = touchPageView;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {
        // Only this view's own animation makes it visible.
        if (this.animation == animation) {
            setVisibility(View.VISIBLE);
        }
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // pageCount changes only through setPageInfo, which never stores 0, so the modulo below
        // cannot divide by zero once drawing starts.
        if (this.pageCount != 0 && this.pager != null) {
            int scrollX = this.pager.getScrollX();
            View childAt = this.pager.getChildAt(this.currentPage);
            int left = childAt.getLeft();
            int width = childAt.getWidth();
            childAt.getHeight();
            // Neighbouring page the pager is scrolling towards
            int i = ((scrollX > left ? 1 : -1) + this.currentPage + this.pageCount) % this.pageCount;
            // 0 when the current page is settled, width when it is a full page away.
            int abs = Math.abs(left - scrollX);
            int width2 = getWidth();
            int height2 = getHeight();
            int i2 = Color.WHITE;
            // Only readMode 1 changes the highlight colour; the inactive colour is the same in
            // both branches.
            if (BaseTabActivity.readMode == 1) {
                inactiveColor = -1087163597;
                i2 = Color.GREEN;
            } else {
                inactiveColor = -1087163597;
            }
            // Views wider than tall draw a horizontal row of dots; otherwise the vertical branch
            // runs.
            if (width2 > height2) {
                int i3 = width2 / this.pageCount;
                int i4 = 0;
                int i5 = 0;
                while (i5 < this.pageCount) {
                    this.paint.setColor(inactiveColor);
                    // Dots are 15 px apart and centred on the page width: 4 pages at width 480 put
                    // the first dot at x 210.
                    canvas.drawCircle(((width - (this.pageCount * 15)) / 2) + (i5 * 15), 5.0f, 5.0f, this.paint);
                    if (i5 == this.currentPage) {
                        this.paint.setColor(i2);
                        // The current dot fades as the scroll leaves it: width 480 and abs 120
                        // give alpha 255*360/480 = 191.
                        this.paint.setAlpha((255 * (width - abs)) / width);
                        canvas.drawCircle(((width - (this.pageCount * 15)) / 2) + (i5 * 15), 5.0f, 5.0f, this.paint);
                    } else if (i5 == i) {
                        this.paint.setColor(i2);
                        // The target dot gets the complement, 255*120/480 = 63, so the two alphas
                        // sum to about 255.
                        this.paint.setAlpha((255 * abs) / width);
                        canvas.drawCircle(((width - (this.pageCount * 15)) / 2) + (i5 * 15), 5.0f, 5.0f, this.paint);
                    }
                    i5++;
                    i4 += i3;
                }
                return;
            }
            // Indices are mirrored (pageCount - 1 - page), so page 0 matches the last slot.
            int i6 = (this.pageCount - this.currentPage) - 1;
            int i7 = (this.pageCount - i) - 1;
            int i8 = height2 / this.pageCount;
            int i9 = 0;
            int i10 = 0;
            while (i10 < this.pageCount) {
                this.paint.setColor(inactiveColor);
                if (i10 == i6) {
                    this.paint.setColor(i2);
                    this.paint.setAlpha((255 * (width - Math.abs(left - scrollX))) / width);
                } else if (i10 == i7) {
                    this.paint.setColor(i2);
                    this.paint.setAlpha((255 * Math.abs(left - scrollX)) / width);
                }
                canvas.drawCircle(width2 / 2, i9 + (i8 / 2), 10.0f, this.paint);
                i10++;
                i9 += i8;
            }
        }
    }
}
