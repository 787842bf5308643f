/*
 * Builds one list row that stacks an optional header or a shadow strip above the item view, with a
 * divider and a strip holding edit and delete buttons behind it. Children are measured and laid
 * out wider than the row by slideOffset, and reset() moves the item left by that amount so the
 * extra width starts off-screen. setItemViews must supply the item before the row is measured,
 * laid out or reset, since those steps use it unconditionally. deleteMode picks the delete icon
 * and makes the header clickable.
 */
package com.mitara.widget.smartList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mitara.music.R;
import com.mitara.music.entity.ShareFolder;
import com.mitara.music.utils.AsyncLoadResDrawable;
import com.mitara.music.utils.ISlideView;

public class WrapperView extends ViewGroup implements ISlideView {

    public View removeItemView;
    public View headerView;
    public View dividerView;
    /**
     * Read by initViews and setItemViews, so the constructor sets it before initViews runs.
     */
    public boolean deleteMode = false;
    public LinearLayout slideLayout;
    /**
     * Extra child width in pixels, read from a dimension resource; with a 720 px row and a 120 px
     * offset, children are 840 px wide.
     */
    public int slideOffset;
    /**
     * Refreshed in each layout pass from the button strip's measured width.
     */
    public int contentWidth;
    public ImageButton deleteButton;
    public ImageButton editButton;


    public Drawable shadowDrawable;
    public int shadowHeight;

    public WrapperView(Context context) {
        super(context);
        initViews();
    }

    public WrapperView(Context context, boolean deleteMode) {
        super(context);
        this.deleteMode = deleteMode;
        initViews();
    }

    /**
     * Creates the divider and button strip only once, guarded by null checks, so a repeated call
     * only rereads slideOffset.
     */
    public final void initViews() {
        setClipChildren(false);
        if (dividerView == null) {
            dividerView = new View(getContext());
            addView(dividerView);
        }
        if (slideLayout == null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;

            slideLayout = new LinearLayout(getContext());

            editButton = new ImageButton(getContext());
            editButton.setBackgroundResource(0);
            editButton.setLayoutParams(lp);
            AsyncLoadResDrawable.load(editButton, R.drawable.phone_list_item_edit);
            slideLayout.addView(editButton);
            editButton.setClickable(false);

            deleteButton = new ImageButton(getContext());
            deleteButton.setLayoutParams(lp);
            deleteButton.setBackgroundResource(0);
            // The icon depends on deleteMode, so it must be set before this point.
            AsyncLoadResDrawable.load(deleteButton, deleteMode ? R.drawable.phone_list_item_remove_from_mycollect : R.drawable.phone_list_item_delete);
            slideLayout.addView(deleteButton);
            deleteButton.setClickable(false);
            addView(slideLayout);
        }
        slideOffset = getResources().getDimensionPixelOffset(R.dimen.list_item_width_offset);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The shadow is drawn only when there is no header, matching the space reserved for it in
        // onMeasure and onLayout.
        if (headerView == null && shadowDrawable != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // Before Honeycomb the canvas is clipped to the shadow strip so the drawable
                // cannot paint over the item.
                canvas.clipRect(0, 0, getWidth(), shadowHeight);
            }
            shadowDrawable.draw(canvas);
        }
    }

    public View getDeleteView() {
        return deleteButton;
    }

    public View getEditView() {
        return editButton;
    }

    public View getHeaderView() {
        return headerView;
    }

    public int getLeftMarggin() {
        return 0;
    }

    public View getRemoveItemView() {
        return removeItemView;
    }

    public View getSlideLayout() {
        return slideLayout;
    }

    public boolean hasHeader() {
        return headerView != null;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // children are laid out wider than this view by the slide offset
        int offset = slideOffset;
        int x = getWidth() + offset;
        int y = getHeight();
        if (slideLayout != null) {
            contentWidth = slideLayout.getMeasuredWidth();
            // The button strip starts below the header when there is one and keeps its own
            // measured width at the left edge, under the item.
            slideLayout.layout(0, headerView == null ? 0 : headerView.getMeasuredHeight(),
                    contentWidth, y);
        }
        if (headerView != null) {
            headerView.layout(0, 0, x, headerView.getMeasuredHeight());
            // The item takes the rest of the height below the header, or below the shadow strip in
            // the next case; e.g. a 40 px header in a 120 px row leaves 80 px for the item.
            removeItemView.layout(0, headerView.getMeasuredHeight(), x, y);
        } else if (shadowDrawable != null) {
            shadowDrawable.setBounds(0, 0, x, shadowHeight);
            removeItemView.layout(0, shadowHeight, x, y);
        } else {
            removeItemView.layout(0, 0, x, y);
        }
        if (dividerView != null) {
            // The divider covers the same area as the item, from below any header to the bottom of
            // the row.
            dividerView.layout(0, headerView == null ? 0 : headerView.getMeasuredHeight(), x, y);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Every child except the button strip gets an exact width of the row plus slideOffset.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width + slideOffset, MeasureSpec.EXACTLY);
        int childHeightSpec;
        int totalHeight = 0;
        if (headerView != null) {
            ViewGroup.LayoutParams lp = headerView.getLayoutParams();
            // A fixed positive height in the layout params is honoured exactly; anything else lets
            // the header pick its own height.
            if (lp != null && lp.height > 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            headerView.measure(childWidthSpec, childHeightSpec);
            totalHeight += headerView.getMeasuredHeight();
        } else if (shadowDrawable != null) {
            // Without a header, a shadow still reserves shadowHeight pixels above the item.
            totalHeight += shadowHeight;
        }

        ViewGroup.LayoutParams lp = removeItemView.getLayoutParams();
        if (lp != null && lp.height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        removeItemView.measure(childWidthSpec, childHeightSpec);
        totalHeight += removeItemView.getMeasuredHeight();

        if (slideLayout != null) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // Unlike the other children, the strip is measured against the row's own width spec,
            // not the widened one.
            measureChild(slideLayout, widthMeasureSpec, childHeightSpec);
        }
        if (dividerView != null) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            dividerView.measure(childWidthSpec, childHeightSpec);
        }

        // The row's height is the header or shadow height plus the item height; the button strip
        // and divider do not add to it.
        setMeasuredDimension(width, totalHeight);
    }

    public void onStateChanged(boolean isExpanded) {
        // Passes the expanded flag to ShareFolder.newClickFolder and runs the resulting call with
        // the share-folder toast string attached.
        ShareFolder.newClickFolder(isExpanded).toast(R.string.share_folder_toast).call();
    }

    /**
     * Hides the button strip by making it transparent and unclickable, then moves the item
     * slideOffset pixels left, so with a 120 px offset its leftmost 120 px lie off-screen.
     */
    public void reset() {
        slideLayout.setAlpha(0);
        int count = slideLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = slideLayout.getChildAt(i);
            if (child != null)
                child.setClickable(false);
        }
        slideLayout.setClickable(false);
        removeItemView.setX(-slideOffset);
    }

    public void setRemoveAble(boolean removeAble) {
        slideLayout.setVisibility(removeAble ? View.VISIBLE : View.GONE);
    }

    /**
     * The item replaces any previous one and is first removed from another parent, because a view
     * can have only one parent.
     */
    public final void setItemViews(View item, View header, Drawable shadow, int shadowHeight) {
        if (item == null) {
            throw new NullPointerException("List view item must not be null.");
        }

        if (removeItemView != item) {
            removeView(removeItemView);
            removeItemView = item;
            ViewParent parent = item.getParent();
            if ((parent != null) && (parent != this) && (parent instanceof ViewGroup)) {
                ((ViewGroup) parent).removeView(item);
            }
            addView(item);
        }
        if (headerView != header) {
            if (headerView != null) {
                removeView(headerView);
            }
            headerView = header;
            // A header that is not VISIBLE is dropped and the field cleared, so the row then lays
            // out as if it had no header.
            if (header != null && header.getVisibility() == View.VISIBLE) {
                addView(headerView);
                headerView.setClickable(deleteMode);
            } else {
                headerView = null;
            }
        }

        // shadowHeight is taken only when the drawable itself changes; a new height with the same
        // drawable is not stored.
        if (shadowDrawable != shadow) {
            shadowDrawable = shadow;
            this.shadowHeight = shadowHeight;
            invalidate();
        }
    }

}
