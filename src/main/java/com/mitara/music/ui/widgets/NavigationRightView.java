/*
 * Builds one CategoryGroupView per CollectTags entry, with thin dividers between them.
 * setCollectTagsList stores the list and rebuilds the children, passing the current click listener
 * to each group. The listener therefore has to be set before the list for the groups to receive
 * it.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.mitara.music.R;
import com.mitara.music.base.OnCollectTagClickListener;
import com.mitara.music.cloudservice.Bean.CollectTags;

import java.util.List;

public class NavigationRightView extends LinearLayout {
    public OnCollectTagClickListener clickListener;
    public List<CollectTags> collectTags;
    public NavigationRightView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public NavigationRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationRightView(Context context) {
        super(context);
    }

    public final View createDivider() {
        View returnView = new View(getContext());
        returnView.setBackgroundColor(getContext().getResources().getColor(R.color.common_bg_color));
        // Full-width divider whose thickness comes from a dimension resource.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, (int) getContext().getResources().getDimension(R.dimen.navigation_line_weight));
        returnView.setLayoutParams(params);
        return returnView;
    }

    public void populateTags() {
        // A null or empty list keeps the existing children instead of clearing them.
        if(collectTags == null || collectTags.size() ==0){
            return;
        }
        removeAllViews();
        for(int i =0; i< collectTags.size(); i++){
            CategoryGroupView groupView = new CategoryGroupView(getContext());
            addView(createDivider());
            addView(groupView);
            groupView.setCollectTagInfo(collectTags.get(i));
            groupView.setOnCollectTagClickListener(clickListener);
        }
        // A divider goes before each group and one after the last, so three tags give seven
        // children.
        addView(createDivider());
    }

    public void setOnCollectTagClickListener(
            OnCollectTagClickListener l) {
        clickListener = l;
    }

    public void setCollectTagsList(List<CollectTags> list) {
        collectTags = list;
        populateTags();
        invalidate();
    }
}
