/*
 * Binds playlist rows: the base adapter, given the converter, builds the row and supplies the
 * Playlist at each position, and getView then writes the playlist's name and song count into it.
 */
package app.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.library.query.ActivityCursorAdapter;

import com.mitara.music.R;
import com.mitara.music.converter.IConverter;
import com.mitara.music.entity.Playlist;

/** Rows of playlists: the name over the number of songs. */
public class PlaylistCursorAdapter extends ActivityCursorAdapter<Playlist> {
    public final Context context;
    /** The list is shown to pick the playlist a song is added to. */
    public final boolean addAudio;

    public PlaylistCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
            int flags, boolean addAudio, IConverter<Playlist> converter) {
        super(context, layout, c, from, to, flags, converter);
        this.context = context;
        this.addAudio = addAudio;
    }

    public Playlist getPlaylist(int position) {
        return getEntityAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Playlist playlist = getPlaylist(position);
        // A position with no Playlist keeps the view as the base adapter built it.
        if (playlist != null) {
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView count = (TextView) view.findViewById(R.id.singer);
            if (name != null) {
                name.setText(playlist.getPlaylistName());
            }
            if (count != null) {
                int n = playlist.getNumOfSong();
                // The count selects the plural form and also fills it, so 1 and 3 can read
                // differently, each showing its number.
                count.setText(context.getResources().getQuantityString(R.plurals.Nsongs, n, n));
            }
        }
        return view;
    }
}
