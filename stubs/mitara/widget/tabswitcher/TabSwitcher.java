// Stand-in for the phone vendor's bottom tab bar: a RadioGroup with one button per tab (its icon over its title), reporting the checked tab's id.
package mitara.widget.tabswitcher;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import mitara.widget.BottomBar;
import mitara.widget.tabswitcher.model.ITabManager;
import mitara.widget.tabswitcher.model.Tab;

/**
 * When editable, a long press on a tab opens the editing bar above this one (its title and the More
 * tabs). There a tab pressed and let go over another, or two tabs tapped in turn, trade places
 * through the manager; a tab that is not switchable stays put. Tapping the title ends editing.
 */
public class TabSwitcher extends RadioGroup {
    private ITabManager<? extends Tab> manager;
    private boolean editable;
    private LinearLayout editBar;
    private Tab picked;
    private boolean pickedOnDown;
    private boolean quiet;

    public TabSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Shows the manager's tabs and checks the one at the given position. */
    public void setup(ITabManager<? extends Tab> manager, int selection) {
        this.manager = manager;
        removeAllViews();
        List<? extends Tab> tabs = manager.getTabs();
        for (Tab tab : tabs) {
            RadioButton button = new RadioButton(getContext());
            button.setId(tab.getId());
            button.setTag(tab);
            button.setButtonDrawable(null);
            button.setGravity(Gravity.CENTER);
            button.setCompoundDrawablesWithIntrinsicBounds(0, tab.getDrawableResId(), 0, 0);
            button.setText(tab.getTextResId());
            button.setTextColor(getContext().getColorStateList(tab.getTextColorResId()));
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(0xFFE0E0E0));
            button.setBackground(bg);
            button.setOnLongClickListener(v -> {
                if (editable && editBar == null) {
                    showEditBar();
                }
                return editable;
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (selection >= 0 && selection < tabs.size()) {
            check(tabs.get(selection).getId());
        }
    }

    /** Whether the user may rearrange the tabs; turning it off ends editing. */
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (!editable) {
            stopEditing();
        }
    }

    private void stopEditing() {
        if (editBar != null) {
            ((ViewGroup) editBar.getParent()).removeView(editBar);
            editBar = null;
            picked = null;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setAlpha(1f);
            }
        }
    }

    public void setOnBottomCheckedChangeListener(final BottomBar.OnCheckedChangeListener listener) {
        setOnCheckedChangeListener(listener == null ? null : new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!quiet) {
                    listener.onCheckedChanged(group, checkedId);
                }
            }
        });
    }

    private void showEditBar() {
        ViewGroup parent = (ViewGroup) getParent();
        if (editBar != null) {
            parent.removeView(editBar);
        }
        editBar = new LinearLayout(getContext());
        editBar.setOrientation(VERTICAL);
        TextView title = new TextView(getContext());
        title.setGravity(Gravity.CENTER);
        title.setText(com.mitara.music.R.string.editable_tab_title);
        title.setOnClickListener(v -> stopEditing());
        editBar.addView(title);
        LinearLayout row = new LinearLayout(getContext());
        for (Tab tab : manager.getMoreTabs()) {
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setCompoundDrawablesWithIntrinsicBounds(0, tab.getMoreTabDrawableResId(), 0, 0);
            item.setText(tab.getTextResId());
            item.setTag(tab);
            item.setOnClickListener(v -> {
                if (picked == null || picked == tab) {
                    pick(picked == null ? tab : null);
                } else {
                    drop(tab);
                }
            });
            row.addView(item, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        editBar.addView(row);
        parent.addView(editBar, parent.indexOfChild(this));
    }

    /** While editing, touches on the bar pick and drop tabs instead of switching to them. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return editBar != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (editBar == null) {
            return super.onTouchEvent(ev);
        }
        Tab at = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()) {
                at = (Tab) child.getTag();
            }
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pickedOnDown = picked == null;
            if (pickedOnDown) {
                pick(at);
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && at != null) {
            if (at != picked) {
                drop(at);
            } else if (!pickedOnDown) {
                pick(null);
            }
        }
        return true;
    }

    private void pick(Tab tab) {
        picked = tab != null && tab.switchable() ? tab : null;
        View bar = (View) getParent();
        for (Tab each : manager.getTabs()) {
            bar.findViewWithTag(each).setAlpha(each == picked ? 0.5f : 1f);
        }
        for (Tab each : manager.getMoreTabs()) {
            bar.findViewWithTag(each).setAlpha(each == picked ? 0.5f : 1f);
        }
    }

    /** Trades the picked tab's place with this one's, shows the new order and has the manager keep it. */
    private void drop(Tab tab) {
        Tab from = picked;
        picked = null;
        if (from == null || !tab.switchable()) {
            pick(null);
            return;
        }
        exchange(manager, from, tab);
        manager.replaceTabList(from, tab);
        int position = indexOfChild(findViewById(getCheckedRadioButtonId()));
        quiet = true;
        clearCheck();
        setup(manager, position);
        quiet = false;
        showEditBar();
        manager.updateTabList();
    }

    private static <T extends Tab> void exchange(ITabManager<T> manager, Tab a, Tab b) {
        List<T> listA = manager.getTabs().contains(a) ? manager.getTabs() : manager.getMoreTabs();
        List<T> listB = manager.getTabs().contains(b) ? manager.getTabs() : manager.getMoreTabs();
        int indexA = listA.indexOf(a);
        int indexB = listB.indexOf(b);
        T tabA = listA.get(indexA);
        listA.set(indexA, listB.get(indexB));
        listB.set(indexB, tabA);
    }
}
