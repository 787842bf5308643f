package app.music.core.ui.widget.panel.keyboard.measure;

import android.view.View;

import com.mitara.music.ui.widgets.panels.widget.BottomPanelsView;

/**
 * Watches the height that the bottom panels are measured with: when it shrinks, the soft keyboard
 * came up in the window, and the switch panel gives way to it so the two are never shown at once.
 */
public class PanelMeasurer {
    private final BottomPanelsView view;
    private int lastHeight = -1;

    public PanelMeasurer(BottomPanelsView view) {
        this.view = view;
    }

    public void handleMeasure(int width, int height) {
        int oldHeight = lastHeight;
        lastHeight = height;
        if (oldHeight > 0 && height < oldHeight && view.switchPanel.getVisibility() == View.VISIBLE) {
            view.switchPanel.setVisibility(View.GONE);
        }
    }
}
