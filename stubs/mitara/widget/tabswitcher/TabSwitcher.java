// Stand-in for the phone vendor's bottom tab bar: a RadioGroup with one button per tab (its icon over its title), reporting the checked tab's id.
package mitara.widget.tabswitcher;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import mitara.widget.BottomBar;
import mitara.widget.tabswitcher.model.ITabManager;
import mitara.widget.tabswitcher.model.Tab;

public class TabSwitcher extends RadioGroup {
    public TabSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Shows the manager's tabs and checks the one at the given position. */
    public void setup(ITabManager<? extends Tab> manager, int selection) {
        removeAllViews();
        List<? extends Tab> tabs = manager.getTabs();
        for (Tab tab : tabs) {
            RadioButton button = new RadioButton(getContext());
            button.setId(tab.getId());
            button.setButtonDrawable(null);
            button.setGravity(Gravity.CENTER);
            button.setCompoundDrawablesWithIntrinsicBounds(0, tab.getDrawableResId(), 0, 0);
            button.setText(tab.getTextResId());
            button.setTextColor(getContext().getColorStateList(tab.getTextColorResId()));
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(0xFFE0E0E0));
            button.setBackground(bg);
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (selection >= 0 && selection < tabs.size()) {
            check(tabs.get(selection).getId());
        }
    }

    /** Whether the user may rearrange the tabs; this bar has no rearranging, so it keeps its order. */
    public void setEditable(boolean editable) {
    }

    public void setOnBottomCheckedChangeListener(final BottomBar.OnCheckedChangeListener listener) {
        setOnCheckedChangeListener(listener == null ? null : new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                listener.onCheckedChanged(group, checkedId);
            }
        });
    }
}
