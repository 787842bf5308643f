/*
 * A RelativeLayout that inflates a menu layout holding an ArcLayout of items, a center icon and a
 * click mask. Tapping the mask toggles the arc and starts the icon's frame animation, and while
 * the arc is open any touch that reaches this view's onTouchEvent closes it. XML angle and
 * child-size attributes are forwarded to the ArcLayout, and individual items are addressed by
 * their index in it.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitara.music.R;

public class ArcMenu extends RelativeLayout {

    public ArcLayout arcLayout;
    public ImageView menuIcon;

    public ViewGroup clickMask;

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        applyAttributes(attrs);
    }

    public ArcMenu(Context context) {
        super(context);
        initViews(context);
    }

    public final void initViews(Context context) {
        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated directly into this view, so the findViewById calls below search the new
        // children.
        inflater.inflate(R.layout.menu_layout, this);
        arcLayout = (ArcLayout)findViewById(R.id.menu_item_layout);
        clickMask = (ViewGroup) findViewById(R.id.click_mask);
        clickMask.setClickable(true);

        clickMask.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                arcLayout.toggleArc();
                // Runs after toggleArc, so isOpened already reports the new state.
                playIconAnimation(arcLayout.isOpened());
            }
        });
        menuIcon = (ImageView)findViewById(R.id.menu_center_icon);
    }

    public final void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ArcMenu, 0, 0);
            float fromDegrees = attributes.getFloat(R.styleable.ArcMenu_fromDegrees, 270f);
            float toDegrees = attributes.getFloat(R.styleable.ArcMenu_toDegrees, 360f);
            arcLayout.setAngles(fromDegrees, toDegrees);
            // The ArcLayout's current size is the default, so when the attribute is absent
            // setChildSize sees no change and skips relayout.
            int childSize = attributes.getDimensionPixelSize(R.styleable.ArcMenu_childSize, arcLayout.getChildSize());
            arcLayout.setChildSize(childSize);
            attributes.recycle();
        }
    }

    public void setOnArcOpenListener(ArcLayout.ArcOpenListener listener) {
        arcLayout.setOnArcOpenListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Receives only touches that no child consumed; while open it consumes the event and
        // closes the arc, otherwise default handling applies.
        if (arcLayout.isOpened()) {
            arcLayout.toggleArc();
            playIconAnimation(arcLayout.isOpened());
            return true;
        }
        return super.onTouchEvent(event);
    }
    
    @Override
    public void setEnabled(boolean enabled){
        clickMask.setEnabled(enabled);
    }
    public void setHifiEnable(boolean enable) {
        // The arc child at index 4 must be an ImageView; with fewer than five children getChildAt
        // returns null and the method does nothing.
        ImageView imageView = (ImageView)arcLayout.getChildAt(4);
        if (imageView == null) return;
        imageView.setEnabled(enable);
    }
    
    public void setHifiDrawable(boolean normal) {
        ImageView imageView = (ImageView)arcLayout.getChildAt(4);
        if (imageView == null) return;
        imageView.setEnabled(true);
    }

    public void setAlarmDrawable(boolean isAlarmSet) {
        // Uses the arc child at index 1, which must be an ImageView when present.
        ImageView imageView = (ImageView)arcLayout.getChildAt(1);
        if (imageView == null) return;
        imageView.setEnabled(true);
    }

    public final void playIconAnimation(boolean opened) {
        // The center icon's drawable must be an AnimationDrawable, or the cast throws.
        AnimationDrawable drawable = (AnimationDrawable) menuIcon.getDrawable();
        drawable.start();
    }

}
