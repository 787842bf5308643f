package com.mitara.music;

import android.os.Bundle;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mitara.music.activities.MusicMain;
import com.mitara.music.menu.TitleMenu;
import com.mitara.music.menu.TitleMenuItem;
import com.mitara.music.ui.widgets.TitleBar;

import java.util.HashMap;
import java.util.Set;

public abstract class TitleActivity extends Activity {

    private TitleBar mTitleBar;

    public interface OnCreateTileViewListener {
        void onCreateOptionsMenu(TitleMenu menu);
    }

    /**
     * Adapts a TitleMenuItem to a View click; the clicked view is ignored.
     */
    public class OnMenuItemClickListenerWrap implements View.OnClickListener {
        final private TitleMenuItem item;

        public OnMenuItemClickListenerWrap(TitleMenuItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            item.onMenuItemClick();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Wraps every screen in title_view, with the given layout inflated as children after the title
     * bar. mTitleBar is set only here, so setTitle, the title bar methods and the menu methods
     * need this overload to have run first.
     */
    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout mLinearLayout = (LinearLayout) inflater.inflate(R.layout.title_view, null);
        inflater.inflate(layoutResID, mLinearLayout);
        super.setContentView(mLinearLayout, new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Looked up after super.setContentView, because findViewById searches the window content
        // set just above.
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.updateView();
    }

    public void goneTitleBar() {
        mTitleBar.animate().setDuration(1000).translationY(-mTitleBar.getHeight());
    }
    public void showTitleBar() {
        mTitleBar.animate().setDuration(1000).translationY(0);
    }

    @Override
    public void setTitle(int textResourceId) {
        mTitleBar.setTitle(getText(textResourceId));
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleBar.setTitle(title);
    }

    public boolean onCreateTitleView(TitleMenu menu) {
        return createOption(menu);
    }

    /**
     * Each key is handled on its own, so the unordered HashMap iteration does not matter. Keys
     * other than the three ids are skipped, and the result is always true.
     */
    private boolean createOption(TitleMenu menu) {
        HashMap<Integer, TitleMenuItem> item = menu.getItem();
        Set<Integer> keySet = item.keySet();
        for (Integer key : keySet) {
            TitleMenuItem temp = item.get(key);
            if (key.equals(R.id.bt_left)) {
                mTitleBar.setLeftButtonStyle(temp.getTextString(), temp.getDrawableRes(),
                        new OnMenuItemClickListenerWrap(temp));
            } else if (key.equals(R.id.bt_right)) {
                boolean editRingMode = false;
                if ((Object) this instanceof MusicMain) {
                    MusicMain mainActivity = (MusicMain) (Object) this;
                    editRingMode = mainActivity.isEditRingMode();
                }
                // While either edit mode is on, the right button is not restyled and keeps its
                // current look and handler.
                if (!isEditMode() && !editRingMode) {
                    mTitleBar.setRightButtonStyle(temp, new OnMenuItemClickListenerWrap(temp));
                }
            } else if (key.equals(R.id.tv_title)) {
                setTitle(temp.getTextString());
            }
        }
        return true;
    }

    /**
     * Null and unknown ids are ignored. Unlike createOption, this sets the right button even in
     * edit mode.
     */
    public void setTitleViewItem(TitleMenuItem item) {
        if (item == null)
            return;
        if (item.getId() == R.id.bt_left) {
            mTitleBar.setLeftButtonStyle(item.getTextString(), item.getDrawableRes(),
                    new OnMenuItemClickListenerWrap(item));
        } else if (item.getId() == R.id.bt_right) {
            mTitleBar.setRightButtonStyle(item.getTextString(), item.getDrawableRes(),
                    new OnMenuItemClickListenerWrap(item));
        } else if (item.getId() == R.id.tv_title) {
            setTitle(item.getTextString());
        }
    }

    public abstract boolean isEditMode();
}
