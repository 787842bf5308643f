/*
 * Linear layout that shows up to two tappable zone labels for the routers reported by MusicUtils2.
 * After inflation it binds both child text views and listens for their clicks. refreshZones hides
 * both labels, then fills and shows one per router when the count is 1 or 2. Each label gets the
 * router's name, an icon chosen by router type and selection, and a colour chosen by selection.
 * Tapping a label selects router 0 or 1 through MusicUtils2.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.music.util.MusicUtils2;

import com.mitara.music.R;

public class RouterZoneLayout extends LinearLayout implements View.OnClickListener {

    public TextView firstZoneView;
    public TextView secondZoneView;

    public RouterZoneLayout(Context context) {
        super(context);
    }

    public RouterZoneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The inflated children must include both zone ids; otherwise findViewById returns null and
     * setting the click listener throws.
     */
    public final void bindViews() {
        this.firstZoneView = (TextView) findViewById(R.id.first_zone_view);
        this.secondZoneView = (TextView) findViewById(R.id.second_zone_view);
        this.firstZoneView.setOnClickListener(this);
        this.secondZoneView.setOnClickListener(this);
    }

    /**
     * Uses the views bound in onFinishInflate, so it must run after inflation. Any router count
     * other than 1 or 2 leaves both labels hidden.
     */
    public void refreshZones() {
        int routerCount = MusicUtils2.getRouterCount();
        this.firstZoneView.setVisibility(View.GONE);
        this.secondZoneView.setVisibility(View.GONE);
        switch (routerCount) {
            case 2:
                updateZoneView(this.firstZoneView, 0);
                updateZoneView(this.secondZoneView, 1);
                break;
            case 1:
                updateZoneView(this.firstZoneView, 0);
                break;
            default:
                break;
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.first_zone_view) {
            MusicUtils2.selectRouter(0);
        } else if (id == R.id.second_zone_view) {
            MusicUtils2.selectRouter(1);
        }
    }

    public void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Puts the icon above the text; when there is no icon (-1), the top drawable is cleared. The
     * spacing dimension is truncated to whole pixels before it is used as padding.
     */
    public final void updateZoneView(TextView zoneView, int routerIndex) {
        String routerName = MusicUtils2.getRouterName(routerIndex);
        int iconRes = getZoneIconRes(routerIndex);
        if (iconRes > 0) {
            zoneView.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(iconRes), null, null);
        }
        zoneView.setText(routerName);
        zoneView.setTextColor(getResources().getColor(getZoneColorRes(routerIndex)));
        zoneView.setCompoundDrawablesWithIntrinsicBounds(null,
                iconRes > 0 ? getResources().getDrawable(iconRes) : null, null, null);
        zoneView.setCompoundDrawablePadding((int) getResources().getDimension(
                R.dimen.router_zone_spacing));
        zoneView.setVisibility(View.VISIBLE);
    }

    /**
     * Router types 0, 1 and 2 map to the speaker, earphone and tv icons, each with a _sel variant
     * when that router is selected. Any other type gives -1, which updateZoneView treats as no
     * icon.
     */
    public final int getZoneIconRes(int routerIndex) {
        boolean isSelected = MusicUtils2.isRouterSelected(routerIndex);
        switch (MusicUtils2.getRouterType(routerIndex)) {
            case 0:
                if (!isSelected) {
                    return R.drawable.speaker;
                } else {
                    return R.drawable.speaker_sel;
                }
            case 1:
                if (!isSelected) {
                    return R.drawable.earphone;
                } else {
                    return R.drawable.earphone_sel;
                }
            case 2:
                if (!isSelected) {
                    return R.drawable.tv;
                } else {
                    return R.drawable.tv_sel;
                }
            default:
                break;
        }
        return -1;
    }

    /**
     * Returns a colour resource id, not a colour; updateZoneView resolves it through the
     * resources.
     */
    public int getZoneColorRes(int pos) {
        if (MusicUtils2.isRouterSelected(pos)){
            return R.color.text_router_enabled;
        } else {
            return R.color.text_router_disabled;
        }
    }
}
