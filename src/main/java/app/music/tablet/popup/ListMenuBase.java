/*
 * Fills a popup with a list view and a cancel button. Subclasses pass an ActionMenuAdapter to
 * setAdapterData, and measureContent binds it to the list. inflateContent sets listView, so it has
 * to run before measureContent.
 */
package app.music.tablet.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.ui.menu.ActionMenuAdapter;

import com.mitara.music.R;

import mitara.widget.ShadowTextView;

public class ListMenuBase extends MenuPopupWindow {
    public ActionMenuAdapter adapter;
    public ListView listView;

    public ListMenuBase(Context context) {
        super(context);
    }

    /**
     * Only stores the adapter; the list shows it at the next measureContent.
     */
    public void setAdapterData(ActionMenuAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void measureContent() {
        super.measureContent();
        // Without an adapter, the list keeps the visibility set in its layout.
        if (adapter != null) {
            adapter.setCallback(this);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void inflateContent(ViewGroup parent) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_list_menu_class, parent, true);
        listView = (ListView) contentView.findViewById(R.id.list_menu);
        ShadowTextView cancelButton = (ShadowTextView) contentView.findViewById(R.id.menu_cancel);
        // The cancel button dismisses the popup.
        cancelButton.setOnClickListener(createCloseListener());
    }
}
