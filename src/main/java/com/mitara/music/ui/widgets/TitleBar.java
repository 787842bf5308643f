/*
 * Drives a title bar made of a centred title, a left button and a right slot that a ViewSwitcher
 * flips between an image button and a text button. updateView must run after the children exist,
 * since it looks them up, and it then calls reset, which clears the title and gives both buttons
 * this bar's default click handling. The style setters then replace the icons, text and listeners
 * per screen, and without that lookup they dereference null fields.
 */
package com.mitara.music.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mitara.music.R;
import com.mitara.music.TitleActivity;
import com.mitara.music.activities.AudioPlayerHolder;
import com.mitara.music.menu.TitleMenuItem;
import com.mitara.music.utils.MusicUtils;

public class TitleBar extends RelativeLayout implements View.OnClickListener {

    /**
     * Declared for callers; nothing in this class invokes it.
     */
    public interface TitleClickListener {
        void onLeftClickListener();

        void onRightClickListener(int id);
    }

    public static final int TITLE_ID = R.id.tv_title, LEFT_BUTTON_ID = R.id.bt_left,
            RIGHT_BUTTON_ID = R.id.bt_right;
    private final Context context;
    private TextView tv_title;
    private Button bt_right;
    private ImageButton ib_right;
    private Button bt_left;
    private ViewSwitcher vs_swither;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TitleBar(Context context) {
        super(context);
        this.context = context;
    }

    public void updateView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        bt_left = (Button) findViewById(R.id.bt_left);
        bt_right = (Button) findViewById(R.id.bt_right);
        vs_swither = (ViewSwitcher) findViewById(R.id.vs_swither);
        ib_right = (ImageButton) findViewById(R.id.ib_right);
        reset();
    }

    /**
     * Null or empty titles are ignored, so clearing the title needs reset.
     */
    public void setTitle(CharSequence title) {
        if (tv_title != null && !TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
    }

    public void setLeftButtonStyle(CharSequence text, int res,
            View.OnClickListener onMenuItemClickListener) {
        // With no text and no background the button is hidden and emptied; otherwise it is shown,
        // with its text shortened by MusicUtils to the tab_left_width dimension, and the back
        // selector used when res is 0.
        if (TextUtils.isEmpty(text) && res == 0) {
            bt_left.setText("");
            bt_left.setVisibility(View.GONE);
        } else {
            bt_left.setVisibility(View.VISIBLE);
            bt_left.setText(text == null ? "" : MusicUtils.subTextEndWith3Point(text.toString(),
                    bt_left, getResources().getDimension(R.dimen.tab_left_width)));
            if (res != 0) {
                bt_left.setBackgroundResource(res);
            } else {
                bt_left.setBackgroundResource(R.drawable.btn_back_down_selector);
            }
            bt_left.setOnClickListener(onMenuItemClickListener);
        }
    }

    public void setRightButtonStyle(CharSequence text, int res,
            View.OnClickListener onMenuItemClickListener) {
        // Child 0 is the image button and child 1 the text button. No text and a non-positive res
        // hides the slot; an icon alone shows child 0; any text shows child 1 and ignores res.
        if (TextUtils.isEmpty(text) && res <= 0) {
            vs_swither.setVisibility(View.GONE);
            vs_swither.setDisplayedChild(1);
        } else if (TextUtils.isEmpty(text) && res > 0) {
            vs_swither.setVisibility(View.VISIBLE);
            ib_right.setImageResource(res);
            ib_right.setOnClickListener(onMenuItemClickListener);
            if (vs_swither.getDisplayedChild() != 0) {
                vs_swither.setDisplayedChild(0);
            }
        } else if (!TextUtils.isEmpty(text)) {
            vs_swither.setVisibility(View.VISIBLE);
            bt_right.setText(text);
            bt_right.setBackgroundResource(R.drawable.btn_selector);
            bt_right.setOnClickListener(onMenuItemClickListener);
            if (vs_swither.getDisplayedChild() != 1) {
                vs_swither.setDisplayedChild(1);
            }
        }
    }

    public void setRightButtonStyle(TitleMenuItem mi,
            TitleActivity.OnMenuItemClickListenerWrap onMenuItemClickListenerWrap) {
        // A null item leaves the right slot unchanged; the wrap is passed on as the click
        // listener.
        if (mi != null) {
            setRightButtonStyle(mi.getTextString(), mi.getDrawableRes(),
                    onMenuItemClickListenerWrap);
        }
    }

    /**
     * Default handling: the right text button opens AudioPlayerHolder and the left button acts as
     * Back, which needs an Activity context.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_right) {
            AudioPlayerHolder.startActivity(context);
        } else if (id == R.id.bt_left) {
            ((Activity) context).onBackPressed();
        }
    }

    /**
     * tv_title is used without a null check, so this relies on updateView having found it first.
     */
    public void reset() {
        if (bt_left != null) {
            bt_left.setOnClickListener(this);
        }
        if (bt_right != null) {
            bt_right.setOnClickListener(this);
        }
        tv_title.setText("");
    }
}
