/*
 * Base for tablet pages whose title bar carries one left and one right image button.
 * configureTitleBar keeps the bar, turns off image scaling, drops the shadow when the host is the
 * tablet main screen, adds both buttons wired to onLeftClick and onRightClick, hides the right one
 * and only then calls initTitleBar. Subclasses therefore override initTitleBar to retitle or
 * re-icon a bar whose buttons already exist. The setters and setTitle use the stored views, so
 * they need configureTitleBar to have run first.
 */
package com.mitara.music.tablet.base;

import android.view.View;
import android.widget.ImageView;

import app.music.util.MusicUtils2;

import com.mitara.music.R;
import com.mitara.music.base.AnimationFragment;

import mitara.widget.TitleBar;

public class TitleTabletFragment extends AnimationFragment {

    public TitleBar mTitleBar;

    /**
     * Both image fields stay null until configureTitleBar runs, and every setter below
     * dereferences them.
     */
    public ImageView mLeftImage;
    public ImageView mRightImage;

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        mTitleBar = titleBar;
        mTitleBar.setImageScaleEnable(false);
        if (MusicUtils2.isMusicTabletMain(getActivity())) {
            mTitleBar.setShadowVisible(false);
        }
        mLeftImage = mTitleBar.addLeftImageView(33685668);
        mLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
        mRightImage = mTitleBar.addRightImageView(R.drawable.tablet_title_right_icon);
        mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
        // INVISIBLE keeps the right button's space in the bar, while setRightImageVisible(false)
        // uses GONE, which removes the space too.
        mRightImage.setVisibility(View.INVISIBLE);

        initTitleBar();
    }

    public void setLeftImageVisible(boolean show) {
        mLeftImage.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRightImageVisible(boolean show) {
        mRightImage.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Empty hook, called at the end of configureTitleBar; subclasses put their title and icon
     * changes here.
     */
    public void initTitleBar() {

    }

    /**
     * By default the left button goes back: the page's own controller pops it (in the settings
     * dialog too), else the activity goes back. Nothing happens while no activity is attached.
     */
    public void onLeftClick() {
        if (attachedActivity != null && !getFragmentManager().popBackStackImmediate()) {
            attachedActivity.onBackPressed();
        }
    }

    /**
     * Empty by default, so the right button does nothing unless a subclass overrides this.
     */
    public void onRightClick() {

    }

    public void setRightImageResource(int resId) {
        mRightImage.setImageResource(resId);
    }

    public void setLeftImageResource(int resId) {
        mLeftImage.setImageResource(resId);
    }

    /**
     * Resolves the string id and passes the text on to showToast3.
     */
    public void showToast2(int strId) {
        showToast3(getString(strId));
    }

    public void showToast3(String text) {
        // With no attached activity the toast is dropped rather than shown against a null context.
        if (attachedActivity != null) {
            MusicUtils2.showToast(attachedActivity, text);
        }
    }


    public void setTitle(String title) {
        mTitleBar.setCenterText(title);
    }

}
