// Stand-in for the phone vendor's View shim: view info as Android tooltip, context-menu requests as Android context clicks.
package mitara.api;

import android.view.View;
import android.view.ViewInfo;

public class ViewSmt {
    public interface OnShowContextMenuListener {
        boolean OnShowContextMenu(View view, float x, float y);
    }

    private static final ViewSmt INSTANCE = new ViewSmt();

    public static ViewSmt getInstance() { return INSTANCE; }

    public void setViewInfo(View view, ViewInfo info) {
        view.setTooltipText(info.content == null ? info.title : info.title + "\n" + info.content);
    }

    /** The vendor's voice-input button on text fields has no Android twin. */
    public void setVoiceInputVisibility(View view, boolean visible) {
    }

    /** The vendor's text-find index has no Android twin. */
    public void setFindTextIndex(View view, int index) {
    }

    public void setOnShowContextMenuListener(View view, final OnShowContextMenuListener listener) {
        view.setOnContextClickListener(listener == null ? null : new View.OnContextClickListener() {
            @Override
            public boolean onContextClick(View v) {
                return listener.OnShowContextMenu(v, v.getWidth() / 2f, v.getHeight() / 2f);
            }
        });
    }
}
