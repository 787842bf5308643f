// Stand-in for the phone vendor's menu-dialog list: one row per title, each with the action run when it is chosen.
package mitara.app;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class MenuDialogListAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> titles;
    private final List<View.OnClickListener> actions;

    public MenuDialogListAdapter(Context context, List<String> titles, List<View.OnClickListener> actions) {
        this.context = context;
        this.titles = titles;
        this.actions = actions;
    }

    /** Runs the action of the chosen row. */
    void choose(int position, View row) {
        View.OnClickListener action = position < actions.size() ? actions.get(position) : null;
        if (action != null) {
            action.onClick(row);
        }
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public String getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            row.setGravity(Gravity.CENTER);
            row.setTextColor(Color.BLACK);
            row.setTextSize(16);
            row.setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        }
        row.setText(titles.get(position));
        return row;
    }
}
