/*
 * Runnable that closes the album track screen by calling the host activity's back action. It does
 * so when the fragment's cursor is null or empty, or when the cursor's only row is the given
 * track; with two or more rows it does nothing.
 */
package app.album;

import com.mitara.music.entity.Track;
import com.mitara.music.fragments.AlbumTrackFragment;

public class AlbumTrackBackRunnable implements Runnable {
    public final AlbumTrackFragment fragment;
    public final Track track;

    public AlbumTrackBackRunnable(AlbumTrackFragment albumTrackFragment, Track track) {
        this.fragment = albumTrackFragment;
        this.track = track;
    }

    @Override
    public void run() {
        if (AlbumTrackFragment.getCursor(this.fragment) != null) {
            if (AlbumTrackFragment.getCursor(this.fragment).getCount() == 0) {
                this.fragment.getActivity().onBackPressed();
            } else if (AlbumTrackFragment.getCursor(this.fragment).getCount() == 1) {
                Track mTemp = this.fragment.getTrackAt(AlbumTrackFragment.getCursor(this.fragment), 0);
                // Tracks are matched by id, not by object identity; a null row at position 0
                // leaves the screen open.
                if (mTemp != null && mTemp.getTrackId() == this.track.getTrackId()) {
                    this.fragment.getActivity().onBackPressed();
                }
            }
        } else {
            this.fragment.getActivity().onBackPressed();
        }
    }
}
