/*
 * Binds genre rows from a cursor whose rows the superclass turns into Genre entities, writing each
 * genre's name and a song-count text into the row. getView lets the superclass build the row, then
 * attaches a holder and sets the selector background. It also hides the row's check box and fills
 * the text views from the entity at that position. The holder shifts the row's edit layout by the
 * common horizontal margin.
 */
package app.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.library.query.ActivityCursorAdapter;
import app.music.util.MusicUtils2;

import com.mitara.music.R;
import com.mitara.music.converter.IConverter;
import com.mitara.music.entity.Genre;

public class GenreAdapter extends ActivityCursorAdapter<Genre> {
	
	public final Context context;

	public GenreAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, IConverter<Genre> converter) {
		super(context, layout, c, from, to, flags, converter);
		this.context = context;
	}

	public static Context getContext(GenreAdapter adapter) {
		return adapter.context;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final GenreHolder holder;
        // Whenever the superclass returns a view, a new holder is built and stored as its tag, so
        // the view lookups and the padding change run on every bind; only a null view falls back
        // to the tag of convertView.
        if (view != null) {
        	holder = new GenreHolder(view);
        	view.setTag(holder);
			view.setBackgroundResource(R.drawable.song_list_selector_holo_dark);
		} else {
			holder = (GenreHolder) convertView.getTag();
			convertView.setBackgroundResource(R.drawable.song_list_selector_holo_dark);
		}
		final Genre genrer = getEntityAt(position);
		// When getEntityAt returns null, the name and count are not rewritten.
		if (genrer != null) {
			String genreName = genrer.getGenreName();
			getNameView(holder).setText(genreName);
			int numOfSong = genrer.getNumOfSong();
			// The count text comes from the shared helper with 0 and true fixed, so for a genre
			// with 12 songs only the 12 varies between rows.
			getCountView(holder).setText(MusicUtils2.getSongCountText(context, 0, numOfSong, true));
		}
    	// Genre rows never offer selection, so the check box is hidden on every bind, including
    	// rows that have no entity.
    	getCheckBox(holder).setVisibility(View.GONE);
        
        return view;
    }

    public class GenreHolder {
    	public final TextView nameView;
    	public final TextView countView;
		public CheckBox checkBox;

		public GenreHolder(View view) {
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.edit_layout);
			if (layout != null) {
				// The margin goes into the left padding, and the top, right and bottom padding are
				// reset to 0.
				int rightPadding = (int) (context.getResources().getDimension(R.dimen.common_activity_horizontal_margin));
				layout.setPadding(rightPadding, 0, 0, 0);
			}
    		nameView = (TextView) view.findViewById(R.id.name);
    		countView = (TextView) view.findViewById(R.id.singer);
			checkBox = (CheckBox) view.findViewById(R.id.checkbox);
    	}
    }
    
    public static TextView getNameView(GenreHolder holder) {
    	return holder.nameView;
    }
    
    public static TextView getCountView(GenreHolder holder) {
    	return holder.countView;
    }
    
    public static CheckBox getCheckBox(GenreHolder holder) {
    	return holder.checkBox;
    }

}
