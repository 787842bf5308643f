/*
 * Builds a rounded, vertical card with a header (title and icon) inflated from a layout, then
 * appends a tag grid for one category. Call setCollectTagInfo before setOnCollectTagClickListener,
 * because the grid, and so childView, exists only after the first of these calls.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.base.OnCollectTagClickListener;
import com.mitara.music.cloudservice.Bean.CollectTags;

public class CategoryGroupView extends RoundedRectLinearLayout {

    public TextView titleView;
    public ImageView iconView;
    public CategoryChildView childView;

    public CategoryGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CategoryGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CategoryGroupView(Context context) {
        super(context);
        init();
    }

    public final void init() {
        setRadius(32.0F);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout.inflate(getContext(), R.layout.online_category_section_item_layout, this);
        titleView = (TextView) findViewById(R.id.section_title);
        iconView = (ImageView) findViewById(R.id.icon_view);
        // The section layout carries this group as its view tag, which gives a click handler on
        // that view a way back to the group.
        View clickView = findViewById(R.id.section_layout);
        clickView.setTag(this);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void bindHeader(CollectTags collectTags) {
        titleView.setText(collectTags.getTitle());
        iconView.setBackgroundResource(collectTags.getIconDrawable());
    }

    /**
     * Each call creates and appends a new grid, so calling it twice adds a second grid below the
     * first rather than replacing it.
     */
    public void setCollectTagInfo(CollectTags collectTags) {
        bindHeader(collectTags);
        childView = new CategoryChildView(getContext());
        childView.setCollectTagInfo(collectTags);
        addView(childView);
    }

    public void setOnCollectTagClickListener(OnCollectTagClickListener listener) {
        childView.setOnCollectTagClickListener(listener);
    }
}
