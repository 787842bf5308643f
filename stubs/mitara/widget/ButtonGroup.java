// Stand-in for the phone vendor's segmented buttons: the ShadowButton children of its layout, one of them activated.
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ButtonGroup extends LinearLayout {
    public ButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    List<ShadowButton> buttons() {
        List<ShadowButton> list = new ArrayList<ShadowButton>();
        collect(this, list);
        return list;
    }

    static void collect(View view, List<ShadowButton> list) {
        if (view instanceof ShadowButton) {
            list.add((ShadowButton) view);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), list);
            }
        }
    }

    public ShadowButton getButton(int index) {
        return buttons().get(index);
    }

    public int getButtonCount() {
        return buttons().size();
    }

    public void setButtonText(int index, String text) {
        getButton(index).setText(text);
    }

    public void setButtonActivated(int index) {
        List<ShadowButton> list = buttons();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setActivated(i == index);
        }
    }

    public void setButtonGroupBackgroundColor(int color) {
        setBackgroundColor(color);
    }
}
