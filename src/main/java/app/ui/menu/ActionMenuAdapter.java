/*
 * Shows a list of text labels as menu rows, where each row runs the click listener at the same
 * index in a parallel listener list. Labels and listeners are paired only by position, so both
 * lists must stay the same length. When a callback has been set, a tap first dismisses that
 * callback's popup and then runs the row's listener. The first row can optionally get a distinct
 * background and horizontal padding.
 */
package app.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.music.tablet.popup.MenuDialog2;

import com.mitara.music.R;

import java.util.ArrayList;
import java.util.List;

public class ActionMenuAdapter extends BaseAdapter {
    public Context context;
    public List<String> labels = new ArrayList<String>();
    public List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
    public boolean highlightFirst = false;
    public MenuDialog2 callback;

    public ActionMenuAdapter(Context context,List<String> labels,List<View.OnClickListener> listeners) {
        this(context, labels, listeners,false);
    }

    /**
     * Throws IllegalArgumentException if either list is null or their sizes differ (for example 3
     * labels and 2 listeners). The fields are assigned before the check, but the throw means no
     * adapter is returned.
     */
    public ActionMenuAdapter(Context context,List<String> labels,List<View.OnClickListener> listeners,boolean highlightFirst) {
        this.context = context;
        this.labels = labels;
        this.listeners = listeners;
        if(labels == null || listeners == null || labels.size() != listeners.size()){
            throw new IllegalArgumentException();
        }
        this.highlightFirst = highlightFirst;
    }

    public void setCallback(MenuDialog2 callback){
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position, matching the index into both lists.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are. The view is later cast to TextView, so the root
        // of the inflated layout must be a TextView or the cast throws ClassCastException.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.child_menu_cell2,
                    null);
        }
        // A background is set on both branches, so a recycled view that once held the highlighted
        // first row gets the normal background again.
        if(highlightFirst && position == 0){
            convertView.setBackgroundResource(R.drawable.listview_selector_common_item);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.load_more_menu_iteml_btn_padding);
            convertView.setPadding(padding, 0, padding, 0);
        }else{
            convertView.setBackgroundResource(R.drawable.dialog_menu_item_bg);
        }
        final TextView textView = (TextView) convertView;
        textView.setText(labels.get(position));
        // A fresh listener is attached on every bind and captures this call's position. A recycled
        // view therefore fires the listener for the row it currently shows.
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is dismissed before the row's listener runs. With no callback set,
                // only the listener runs.
                if(callback != null){
                    callback.dismissPopup();
                }
                View.OnClickListener listener = listeners.get(position);
                listener.onClick(textView);
            }
        });
        return convertView;
    }
}
