/*
 * Draws a grid of tag names in fixed columns and reports taps on a cell to a listener.
 * setCollectTagInfo turns the tag list into row and column cells and sets the view height.
 * onMeasure fixes the cell width from the measured width. Each cell computes its own bounds while
 * drawing, and touch handling uses those bounds to track one pressed cell per gesture.
 */
package com.mitara.music.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mitara.music.R;
import com.mitara.music.base.OnCollectTagClickListener;
import com.mitara.music.cloudservice.Bean.CollectTag;
import com.mitara.music.cloudservice.Bean.CollectTags;

import java.util.ArrayList;
import java.util.List;

public class CategoryChildView extends View implements View.OnClickListener {

    /**
     * Only the initial value is shown; layout math divides by it, so it must stay positive.
     */
    public int columnCount = 4;// default column is 4
    public int rowCount;
    public float cellWidth;
    public float cellHeight;

    public int viewWidth;
    public int viewHeight;

    public float textSize;
    public int textColor;
    public int selectedColor;

    public int dividerColor;
    public int lineWidth;

    public Paint textPaint = new Paint();
    public Paint linePaint = new Paint();
    public ArrayList<TagCell> tagCells = new ArrayList<>();
    public TagCell pressedCell = null;
    public OnCollectTagClickListener onCollectTagClickListener;

    /**
     * One tag placed at a row and column. Its bounds stay empty until the first draw computes
     * them, so hit tests fail for a cell that has never been drawn.
     */
    public class TagCell {
        public CollectTag tag;
        public Rect bounds = new Rect();
        public boolean pressed;
        public int row;
        public int column;

        /**
         * Redraws only this cell's rectangle, and only when the state actually changes.
         */
        public void setPressed(boolean pressed) {
            if (this.pressed != pressed) {
                this.pressed = pressed;
                invalidate(bounds);
            }
        }

        public void setTag(CollectTag tag) {
            this.tag = tag;
        }

        public boolean hitTest(int x, int y) {
            if (bounds == null) {
                return false;
            }
            return bounds.contains(x, y);
        }

        public void draw(Canvas canvas) {
            String tagName = tag.getName();
            textPaint.setTextSize(textSize);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float tagHeight = fontMetrics.bottom - fontMetrics.top;
            float tagWidth = textPaint.measureText(tagName);
            // Centres the text in the cell: tagX is half the spare width, and tagY turns the
            // vertically centred box into a baseline by subtracting the negative top metric.
            float tagX = (cellWidth - tagWidth) / 2;
            float tagY = (cellHeight - tagHeight) / 2 - fontMetrics.top;

            // if column change, means cell width change
            if (bounds != null && bounds.width() != cellWidth) {
                int left = (int) (column * cellWidth);
                int top = (int) (row * cellHeight);
                int right = (int) (left + cellWidth);
                int bottom = (int) (top + cellHeight);
                bounds.set(left, top, right, bottom);
            }
            // A pressed cell gets a filled rectangle in the selected colour, and the paint colour
            // is reset so the text keeps the normal colour.
            if (pressed && bounds != null) {
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setColor(selectedColor);
                canvas.drawRect(bounds, textPaint);
                textPaint.setColor(textColor);
            }
            canvas.drawText(tagName, 0, tagName.length(), column * cellWidth
                    + tagX, row * cellHeight + tagY, textPaint);
            textPaint.setColor(textColor);
        }
    }

    /**
     * Linear scan that returns the first cell whose bounds contain the point, or null when no cell
     * has been drawn there yet.
     */
    public TagCell cellAt(float x, float y) {
        for (int i = 0; i < tagCells.size(); i++) {
            TagCell cell = tagCells.get(i);
            if (cell.hitTest((int) x, (int) y)) {
                return cell;
            }
        }
        return null;
    }

    public CategoryChildView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CategoryChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CategoryChildView(Context context) {
        super(context);
        init();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Draws a horizontal line at the top of each row, including y = 0, and vertical lines only
     * between columns. There is no line at the bottom or at the outer sides: 3 rows give lines at
     * 0, cellHeight and 2 × cellHeight.
     */
    public final void drawGrid(Canvas canvas) {
        for (int row = 0; row < rowCount; ++row) {
            int left = 0;
            int top = (int) (row * cellHeight);
            int bottom = top + lineWidth;
            int right = viewWidth;
            canvas.drawRect(left, top, right, bottom, linePaint);
        }
        for (int column = 1; column < columnCount; ++column) {
            int left = (int) (column * cellWidth);
            int top = 0;
            int bottom = viewHeight;
            int right = left + lineWidth;
            canvas.drawRect(left, top, right, bottom, linePaint);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < tagCells.size(); i++) {
            TagCell tagCell = tagCells.get(i);
            tagCell.draw(canvas);
        }
        drawGrid(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // A positive height in the layout params, normally the one set by setCollectTagInfo,
        // overrides the parent's height spec.
        if (params.height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(params.height,
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        // viewWidth / columnCount is integer division before the result becomes a float, so 1081
        // px over 4 columns gives a cell width of 270.
        cellWidth = viewWidth / columnCount;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Returning true only when the down event lands on a cell keeps the rest of that
            // gesture coming here; a miss falls through to the default handling.
            pressedCell = cellAt(event.getX(), event.getY());
            if (pressedCell != null) {
                pressedCell.setPressed(true);
                invalidate();
                return true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (pressedCell != null) {
                pressedCell.setPressed(false);
                pressedCell = null;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Moving off the cell clears its highlight but keeps pressedCell, so the up event
            // still decides. The highlight is not restored when the finger moves back in.
            if (pressedCell != null) {
                if (!pressedCell.hitTest((int) event.getX(),
                        (int) event.getY())) {
                    pressedCell.setPressed(false);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            if (pressedCell != null) {
                // The listener fires only when the up event is still inside the pressed cell. The
                // cell is unpressed either way.
                boolean contained = pressedCell.hitTest((int) event.getX(),
                        (int) event.getY());
                pressedCell.setPressed(false);
                if (contained && onCollectTagClickListener != null) {
                    onCollectTagClickListener.onCollectTagClick(pressedCell.tag);
                }
                pressedCell = null;
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The row count is the tag count divided by columns, rounded up: 10 tags in 4 columns give 3
     * rows, and the last row holds 2 cells in columns 0 and 1. An empty list gives 0 rows and
     * height 0. The result is written into the layout params height, which onMeasure then applies
     * exactly.
     */
    public void setCollectTagInfo(CollectTags collectTags) {
        tagCells.clear();
        List<CollectTag> tagList = collectTags.getTagList();
        rowCount = (tagList.size() + columnCount - 1) / columnCount;
        for (int row = 0; row < rowCount; ++row) {
            int startIndex = columnCount * row;
            for (int i = startIndex, column = 0; i < tagList.size()
                    && column < columnCount; ++i, ++column) {
                TagCell cell = new TagCell();
                cell.row = row;
                cell.column = column;
                cell.setTag(tagList.get(i));
                tagCells.add(cell);
            }
        }

        viewHeight = 0;
        int size = tagCells.size();
        int rowCount = (size + columnCount - 1) / columnCount;
        for (int index = 0; index < rowCount; index++) {
            viewHeight += cellHeight;
        }
        getLayoutParams().height = viewHeight;
    }

    public void setOnCollectTagClickListener(OnCollectTagClickListener listener) {
        this.onCollectTagClickListener = listener;
    }

    /**
     * The default layout params exist so that setCollectTagInfo can set a height before the view
     * is attached. cellHeight must come from resources here because the height calculation uses
     * it.
     */
    public final void init() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textSize = getContext().getResources().getDimension(
                R.dimen.secondary_text_size);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        cellHeight = getContext().getResources().getDimension(
                R.dimen.imported_playlist_item_height);
        textColor = getResources().getColor(R.color.theme_color_d3d2d4_7f7f80);
        selectedColor = getResources().getColor(
                R.color.tw_switch_background_color_white);
        textPaint.setColor(textColor);
        dividerColor = getResources().getColor(
                R.color.search_edit_text_spacing_border_color);
        lineWidth = (int) getResources().getDimension(
                R.dimen.nav_divider_height);
        linePaint.setColor(dividerColor);
    }
}
