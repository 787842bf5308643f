/*
 * A list row container that puts one content view over a set of action buttons. The buttons come
 * from one of two modes, chosen by addSlideView, which must run first. If the content implements
 * ISlideView, every ISlideView getter, reset and setRemoveAble forward to it. Otherwise the row
 * builds its own buttons in slideLayout at child index 1, and drawing order is swapped so the
 * content covers them. onMeasure and onLayout size child 0 from the row width and the gravity
 * field.
 */
package com.mitara.music.ui.widgets;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.music.util.DrawableLoadTask;

import com.mitara.music.R;
import com.mitara.music.entity.ShareFolder;
import com.mitara.music.utils.ISlideView;

public class DragSortItemView extends ViewGroup implements AnimationView, ISlideView {

    /**
     * Non-null only when addSlideView received an ISlideView; it then selects delegation in the
     * getters, drawing order, measuring and layout.
     */
    public ISlideView slideChild;

    public ImageButton editButton;
    public ImageButton deleteButton;
    public View removeItem;
    public LinearLayout slideLayout;
    public int layoutWidth;
    public int gravity = Gravity.TOP;
    /**
     * Read from the arrow_button_dimen dimension; built-mode content is laid out this much wider
     * than the row, and getLeftMarggin returns its negative.
     */
    public int leftMarginOffset;

    public DragSortItemView(Context context) {
        super(context);
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setBackgroundResource(R.drawable.dragsort_item_background);
        // Disable item view focus.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setClipChildren(false);
        setChildrenDrawingOrderEnabled(true);
        leftMarginOffset = this.getResources().getDimensionPixelOffset(R.dimen.arrow_button_dimen);
    }

    /**
     * Adds the content as child 0 and picks the mode; any non-ISlideView content gets an edit and
     * a delete button in a new LinearLayout at index 1. Each button's drawable loads in its own
     * DrawableLoadTask, so in that mode callback.onFinish runs twice, once per finished load, in
     * whichever order the tasks end.
     */
    public void addSlideView(View view, boolean canRemove, boolean isFavorite, DragSortListView.OnDrawableLoadedCallback callback){
        super.addView(view);
        if (view instanceof ISlideView){
            slideChild = (ISlideView) view;
            slideLayout = null;
            removeItem = null;
            // canRemove only shows or hides the delegated edit view; the delete view is left as
            // the content view has it.
            getEditView().setVisibility(canRemove ? View.VISIBLE : View.GONE);
        } else {
            slideChild = null;
            LinearLayout slideLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            final ImageButton editButton = new ImageButton(getContext());
            editButton.setVisibility(canRemove ? View.VISIBLE : View.GONE);
            editButton.setLayoutParams(params);
            this.editButton = editButton;
            editButton.setBackgroundResource(0);
            editButton.setClickable(false);
            slideLayout.addView(editButton);
            AsyncTask<Void, Void, Drawable> editTask = new DrawableLoadTask(getContext(), R.drawable.list_item_share_btn_gallery) {
                @Override
                public void onPostExecute(Drawable result) {
                    editButton.setImageDrawable(result);
                    callback.onFinish();
                }
            };
            editTask.execute();
            final ImageButton removeButton = new ImageButton(getContext());
            removeButton.setLayoutParams(params);
            this.deleteButton = removeButton;
            removeButton.setBackgroundResource(0);
            slideLayout.addView(removeButton);
            removeButton.setClickable(false);
            this.addView(slideLayout, 1);

            AsyncTask<Void, Void, Drawable> slideTask = new DrawableLoadTask(getContext(), isFavorite?R.drawable.list_item_editable_view_fav :R.drawable.list_item_editable_view_address) {
                @Override
                public void onPostExecute(Drawable result) {
                    removeButton.setImageDrawable(result);
                    callback.onFinish();
                }
            };
            slideTask.execute();
            this.slideLayout = slideLayout;
            removeItem = view;
        }
    }

    @Override
    public int getChildDrawingOrder(int childCount, int i) {
        if (slideChild != null) {
            return super.getChildDrawingOrder(childCount, i);
        }
        int order;
        switch (i) {
            case 0:
                order = 1;
                break;
            case 1:
                order = 0;
                break;
            default:
                order = i;
                break;
        }
        return order;
    }

    @Override
    public Animator getCustomAnimator() {
        View slideView = getChildAt(0);
        // Null when child 0 gives no animator of its own.
        return slideView instanceof AnimationView ? ((AnimationView) slideView).getCustomAnimator() : null;
    }

    @Override
    public View getDeleteView() {
        return slideChild == null ? deleteButton : slideChild.getDeleteView();
    }

    @Override
    public View getEditView() {
        return slideChild == null ? editButton : slideChild.getEditView();
    }

    public int getGravity() {
        return gravity;
    }

    @Override
    public View getHeaderView() {
        return slideChild == null ? null : slideChild.getHeaderView();
    }

    @Override
    public int getLeftMarggin() {
        // Negative offset, e.g. -48 for a 48 px arrow_button_dimen; reset uses it as the content's
        // X.
        return -leftMarginOffset;
    }

    @Override
    public View getRemoveItemView() {
        return slideChild == null ? removeItem : slideChild.getRemoveItemView();
    }

    @Override
    public View getSlideLayout() {
        return slideChild == null ? slideLayout : slideChild.getSlideLayout();
    }

    @Override
    public boolean hasHeader() {
        return slideChild != null && slideChild.hasHeader();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        View slideView = getChildAt(0);
        if (slideView == null) {
            return;
        }

        if (gravity == Gravity.TOP) {
            if (slideChild == null) {
                // Built mode at top gravity spans the row width plus leftMarginOffset, e.g. 1080 +
                // 48 = 1128 px, the width onMeasure gave it.
                slideView.layout(0, 0, getMeasuredWidth() + leftMarginOffset, slideView.getMeasuredHeight());
            } else {
                slideView.layout(0, 0, getMeasuredWidth(), slideView.getMeasuredHeight());
            }
            // slideLayout keeps its measured width at the left edge and takes the content's
            // height, lying under the content's leading part.
            if (slideLayout != null) {
                layoutWidth = slideLayout.getMeasuredWidth();
                slideLayout.layout(0, 0, layoutWidth, slideView.getMeasuredHeight());
            }
        } else {
            // Any other gravity bottom-aligns the content at the plain row width and leaves
            // slideLayout unpositioned.
            slideView.layout(0, getMeasuredHeight() - slideView.getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height_mode = MeasureSpec.getMode(heightMeasureSpec);

        View child = getChildAt(0);
        if (child == null) {
            setMeasuredDimension(width, 0);
            return;
        }

        // Children are re-measured only when the content has requested layout; otherwise their
        // previous measurements are reused.
        if (child.isLayoutRequested()) {
            // The fallback content is measured as wide as onLayout frames it.
            int childWidthSpec = slideChild == null && gravity == Gravity.TOP
                    ? MeasureSpec.makeMeasureSpec(width + leftMarginOffset, MeasureSpec.EXACTLY) : widthMeasureSpec;
            measureChild(child, childWidthSpec, MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED));
            // slideLayout gets the plain row width and an unspecified height, keeping its natural
            // button size.
            if (slideLayout != null) {
                measureChild(slideLayout, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED));
            }
        }

        if (height_mode == MeasureSpec.UNSPECIFIED) {
            // When unbounded, the height is the fixed layout height if set, else the content's;
            // with AT_MOST or EXACTLY the full spec size is used.
            ViewGroup.LayoutParams lp = getLayoutParams();
            height = lp.height > 0 ? lp.height : child.getMeasuredHeight();
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void onStateChanged(boolean isFavorite) {
        ShareFolder.newClickFolder(isFavorite).toast(R.string.toast_add_fav_success).call();
    }

    @Override
    public void reset() {
        if (slideChild == null) {
            slideLayout.setAlpha(0);
            int childCount = slideLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = slideLayout.getChildAt(i);
                if (child != null) {
                    child.setClickable(false);
                }
            }
            slideLayout.setClickable(false);
            removeItem.setX(getLeftMarggin());
        } else {
            slideChild.reset();
        }
    }

    public void setGravity(int gravity){
        this.gravity = gravity;
    }

    @Override
    public void setRemoveAble(boolean removeAble) {
        if (slideChild == null) {
            slideLayout.setVisibility(removeAble ? View.VISIBLE : View.GONE);
        } else {
            slideChild.setRemoveAble(removeAble);
        }
    }
}
