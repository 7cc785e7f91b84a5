/*
 * Lays out child views left to right in rows, wrapping to a new row when the next child would pass
 * the right edge, with a fixed gap around and between children. onMeasure walks the children once
 * to estimate the widest row and the summed row heights, and onLayout then places each child using
 * the measured sizes it stored. Both passes read the two spacing fields, which are set once from
 * XML attributes at construction.
 */
package com.alrero.eachword.presentation.custom.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alrero.eachword.R;

public class FlowLayout extends ViewGroup {
    /**
     * Gap in pixels between children in a row, also added inside the left and right padding;
     * defaults to 5 when the attribute is absent.
     */
    private int horizontalSpacing;
    /**
     * Gap in pixels between rows, also added inside the top and bottom padding; defaults to 5.
     */
    private int verticalSpacing;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        this.horizontalSpacing = 5;
        this.verticalSpacing = 5;
        if (attrs != null) {
            // Style attributes are read by index 0 and 3 of the styleable array, and the array is
            // recycled once both values are copied out.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.attrIds, 0, 0);
            this.horizontalSpacing = typedArray.getDimensionPixelSize(0, this.horizontalSpacing);
            this.verticalSpacing = typedArray.getDimensionPixelSize(3, this.verticalSpacing);
            typedArray.recycle();
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Drawing starts one spacing in from the padding, and children are clipped one spacing
        // short of the far padding, so with width 300, right padding 10 and spacing 5, maxRight is
        // 285.
        int startX = getPaddingLeft() + this.horizontalSpacing;
        int startY = getPaddingTop() + this.verticalSpacing;
        int maxRight = getWidth() - getPaddingRight() - this.horizontalSpacing;
        int maxBottom = getHeight() - getPaddingBottom() - this.verticalSpacing;
        int currentY = startY;
        int currentX = startX;
        int rowHeight = 0;
        for (int index = 0; ; index++) {
            if (index >= getChildCount())
                return;
            View child = getChildAt(index);
            int lineHeight = rowHeight;
            int x = currentX;
            int y = currentY;
            // A child wraps when its right edge would pass maxRight; the new row starts one
            // spacing below the tallest child of the row just finished.
            if (x + child.getMeasuredWidth() > maxRight) {
                // Wrap to the next row; stop once rows no longer fit vertically.
                y = currentY + (lineHeight + this.verticalSpacing);
                if (y > maxBottom)
                    break;
                x = startX;
                lineHeight = 0;
            }
            // The right and bottom edges are clamped, so a child wider or taller than the
            // remaining space is cut to fit rather than drawn past the padding.
            child.layout(x, y, Math.min(x + child.getMeasuredWidth(), maxRight), Math.min(y + child.getMeasuredHeight(), maxBottom));
            currentX = x + (child.getMeasuredWidth() + this.horizontalSpacing);
            // lineHeight is reset to 0 on a wrap, so rowHeight tracks only the tallest child
            // placed in the current row.
            rowHeight = Math.max(lineHeight, child.getMeasuredHeight());
            currentY = y;
        }
    }


    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        // Each child counts as its width plus one spacing; with inner width 100 and spacing 5 this
        // leaves 90, so two 40-pixel children (45 each) sum to 90 and fit, while a third makes 135
        // and wraps.
        int availableWidth = innerWidth - this.horizontalSpacing - this.horizontalSpacing;
        int childCount = getChildCount();
        int totalHeight = 0;
        int maxRowWidth = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth() + this.horizontalSpacing;
            // Row heights also carry one vertical spacing each, and one more is added after the
            // loop for the gap below the last row.
            int childHeight = child.getMeasuredHeight() + this.verticalSpacing;
            rowWidth += childWidth;
            if (rowWidth > availableWidth) {
                maxRowWidth = Math.max(maxRowWidth, Math.max(rowWidth - childWidth, childWidth));
                totalHeight += rowHeight;
                rowWidth = childWidth;
                rowHeight = 0;
            }
            // The last row is never closed by a wrap, so its height is added here when the final
            // child is reached.
            if (index == childCount - 1)
                totalHeight += Math.max(rowHeight, childHeight);
            rowHeight = Math.max(rowHeight, childHeight);
        }
        int contentHeight = totalHeight + this.verticalSpacing;
        int desiredWidth = maxRowWidth + (getPaddingLeft() + getPaddingRight());
        int desiredHeight = contentHeight + (getPaddingTop() + getPaddingBottom());
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // EXACTLY keeps the size from the spec, AT_MOST caps the desired size at it, and any other
        // mode takes the desired size as is.
        if (widthMode != MeasureSpec.EXACTLY) {
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(desiredWidth, width);
            } else {
                width = desiredWidth;
            }
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(desiredHeight, height);
            } else {
                height = desiredHeight;
            }
        }
        setMeasuredDimension(width, height);
    }


}
