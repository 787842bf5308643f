/*
 * Arranges children left to right and wraps a child onto a new line when it would pass the
 * available width, margins included. onMeasure measures every child and adds up the wrapped lines
 * to get the view's own size. onLayout redoes the wrapping against the final width and records
 * each line in lines and lineHeights. It then styles the children on the first five lines, hides
 * the rest, and places the visible ones row by row. Every child's layout params must be
 * MarginLayoutParams, or the casts fail.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mitara.music.R;
import java.util.ArrayList;
import java.util.List;

public class SearchFlowLayout extends ViewGroup {

    /**
     * Parallel lists rebuilt in every onLayout: entry i of lineHeights is the tallest child height
     * plus vertical margins on line i of lines.
     */
    public List<Integer> lineHeights = new ArrayList<Integer>();
    public List<List<View>> lines = new ArrayList<List<View>>();

    public SearchFlowLayout(Context context) {
        this(context, null);
    }

    public SearchFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Inflated children get margin-aware params here, which the MarginLayoutParams casts in
        // onMeasure and onLayout rely on.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cleared first because each pass appends to these lists; otherwise earlier lines would be
        // laid out again.
        lineHeights.clear();
        lines.clear();
        final int width = getWidth();
        int lineWidth = 0;
        // this line's height
        int lineHeight = 0;
        List<View> lineViews = new ArrayList<View>();
        int cCount = getChildCount();
        int lineCount = 0;
        View child;
        MarginLayoutParams lp;
        int childWidth;
        int childHeight;
        for (int i = 0; i < cCount; i++) {
            child = getChildAt(i);
            if (child == null) { continue; }
            lp = (MarginLayoutParams) child.getLayoutParams();
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();

            // If the first child alone is wider than the view, an empty line of height zero is
            // recorded ahead of it.
            if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin > width) {
                lineHeights.add(lineHeight);
                lines.add(lineViews);
                lineWidth = 0;
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                lineViews = new ArrayList<View>();
                lineCount++;
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
            lineViews.add(child);
            // children past the fifth line are hidden
            if (lineCount <= 4)
                child.setBackgroundResource(R.drawable.search_flow_item_bg);
            else
                child.setVisibility(View.GONE);
        }
        // The last line never meets the wrap test, so it is added after the loop.
        lineHeights.add(lineHeight);
        lines.add(lineViews);
        int left = 0;
        int top = 0;
        int lineNum = lines.size();
        for (int i = 0; i < lineNum; i++) {
            lineViews = lines.get(i);
            lineHeight = lineHeights.get(i);
            for (int j = 0; j < lineViews.size(); j++) {
                child = lineViews.get(j);
                // Children set GONE keep their slot in lines but are not positioned and do not
                // advance left.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                lp = (MarginLayoutParams) child.getLayoutParams();

                int liftForChild = left + lp.leftMargin;
                int topForChild = top + lp.topMargin;
                child.layout(liftForChild,
                        topForChild,
                        liftForChild + child.getMeasuredWidth(),
                        topForChild + child.getMeasuredHeight()
                );

                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            left = 0;
            // Each row restarts at the left edge and drops by the tallest margined child of the
            // row above.
            top += lineHeight;
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        /**
         * 1. 父控件对该控件测量
         */
        int szWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);

        int szHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        /**
         * 2.1 将所有的子元素测量
         */
        int cCount = getChildCount();
        int cWidth = 0;
        int cHeight = 0;

        MarginLayoutParams cParams = null;

        int realWidth = 0;
        int realHeight = 0;

        // 用于计算每一行的宽度和高度
        int lineWidth = 0;
        int lineHeight = 0;
        View cChild = null;
        for (int i = 0; i < cCount; i++) {
            cChild = getChildAt(i);
            if (cChild == null) { continue; }
            measureChild(cChild, widthMeasureSpec, heightMeasureSpec);
            // 得到了孩子的宽和高
            cParams = (MarginLayoutParams) cChild.getLayoutParams();
            cWidth = cChild.getMeasuredWidth() + cParams.leftMargin + cParams.rightMargin;
            cHeight = cChild.getMeasuredHeight() + cParams.topMargin + cParams.bottomMargin;

            /**
             * 换行
             */
            if (lineWidth + cWidth > szWidth) {

                // 拿到最大的行宽
                realWidth = Math.max(realWidth, lineWidth);


                // store the line's height
                realHeight += lineHeight;

                // 新起一行
                lineWidth = cWidth;
                lineHeight = cHeight;
            } else // 没有换行
            {
                lineWidth += cWidth;
                // 拿到 最高高度
                lineHeight = Math.max(lineHeight, cHeight);
            }

            /**
             * 处理最后一行
             */
            if (i == cCount - 1) {
                // 拿到最大的行宽
                realWidth = Math.max(realWidth, lineWidth);

                // 最后一行 的高度
                realHeight += lineHeight;
            }
        }
        // With no children nothing is added, so a dimension that is not EXACTLY measures 0; an
        // EXACTLY dimension keeps the parent's size regardless of content.
        setMeasuredDimension((modeWidth == MeasureSpec.EXACTLY) ? szWidth
                : realWidth,
                (modeHeight == MeasureSpec.EXACTLY) ? szHeight : realHeight);
    }
}
