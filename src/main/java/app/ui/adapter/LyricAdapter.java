/*
 * Renders lyric lines as single text rows and colors one chosen row differently.
 * setHighlightedIndex stores the position and redraws, and getView compares each position against
 * it. The line list is copied once in the constructor, and both colors are read from resources up
 * front. getOffsetForPoint maps a touch point inside a row to a character offset in that row's
 * text.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.lyrics.LyricLine;

import com.mitara.music.R;

import java.util.ArrayList;

public class LyricAdapter extends BaseAdapter{
    public ArrayList<LyricLine> lines = new ArrayList<LyricLine>();
    public Context context;
    /**
     * -1 matches no position, so no row is highlighted until setHighlightedIndex is called.
     */
    public int highlightedIndex = -1;
    public int highlightColor;
    public int normalColor;
    public LyricAdapter(Context context, ArrayList<LyricLine> lines) {
        this.lines.addAll(lines);
        this.context = context;
        this.highlightColor = context.getResources().getColor(R.color.lyric_clock_text_color);
        this.normalColor = context.getResources().getColor(R.color.lyric_clock_normal_text_color);
    }

    /**
     * Any int is accepted; a value outside 0 to getCount()-1 leaves every row in the normal color.
     */
    public void setHighlightedIndex(int index) {
        highlightedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public Object getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LyricViewHolder viewHolder = null;
        if(convertView == null) {
            viewHolder = new LyricViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.lyric_item, null);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.lyric_clock_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LyricViewHolder) convertView.getTag();
        }
        LyricLine line = lines.get(position);
        // A null entry shows as an empty row instead of throwing.
        String timeText = line != null ? line.getContent() : "";
        viewHolder.textView.setText(timeText);
        // Both branches set a color because a recycled row may still carry the highlight from its
        // previous position.
        if(position == highlightedIndex) {
            viewHolder.textView.setTextColor(highlightColor);
        } else {
            viewHolder.textView.setTextColor(normalColor);
        }
        return convertView;
    }

    /**
     * Returns 0 when contentView has no lyric text view; otherwise x and y are read in that text
     * view's own coordinates.
     */
    public int getOffsetForPoint(View contentView, float x, float y) {
        TextView textView = (TextView) contentView.findViewById(R.id.lyric_clock_text);
        if(textView == null) {
            return 0;
        }
        return textView.getOffsetForPosition(x, y);
    }


    public class LyricViewHolder {
        public TextView textView;
    }
}
