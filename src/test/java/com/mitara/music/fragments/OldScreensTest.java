package com.mitara.music.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.TitleActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The older-generation library screens, each shown on a small library of the device's media store. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    private Activity host;

    /** A host with the title bar that these screens' menus fill (test helper). */
    public static class OldHost extends TitleActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.fragment_container);
        }

        @Override
        public boolean isEditMode() {
            return false;
        }
    }

    /** The device's media store as these screens query it (test helper): one audio table and the views over it. */
    public static class OldMediaStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio_meta (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, album TEXT,"
                    + " album_id INTEGER, album_key TEXT, artist TEXT, artist_id INTEGER, artist_key TEXT, _data TEXT,"
                    + " duration INTEGER, track INTEGER, year INTEGER, is_music INTEGER)");
            db.execSQL("CREATE VIEW audio AS SELECT * FROM audio_meta");
            db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums FROM audio_meta GROUP BY artist_id");
            db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, album_key, artist, artist_id,"
                    + " NULL AS album_art FROM audio_meta GROUP BY album_id");
            db.execSQL("CREATE TABLE audio_genres (_id INTEGER PRIMARY KEY, name TEXT)");
            db.execSQL("CREATE TABLE audio_genres_map_noid (audio_id INTEGER, genre_id INTEGER)");
            db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
            db.execSQL("CREATE TABLE members (playlist_id INTEGER, audio_id INTEGER)");
            track(1, "Yesterday", "Help", 10, "Beatles", 20, 1);
            track(2, "Bohemian Rhapsody", "A Night", 11, "Queen", 21, 2);
            track(3, "Queen Bee", "Hive", 12, "Taylor", 22, 1);
            db.execSQL("INSERT INTO audio_genres VALUES (1, 'Pop'), (2, 'Rock'), (3, 'Jazz')");
            db.execSQL("INSERT INTO playlists VALUES (1, 'Road')");
            db.execSQL("INSERT INTO members VALUES (1, 1), (1, 3)");
            return true;
        }

        private void track(long id, String title, String album, long albumId, String artist, long artistId, long genre) {
            db.execSQL("INSERT INTO audio_meta VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 180000, 1, 1998, 1)", new Object[] {
                    id, title, title, album, albumId, album, artist, artistId, artist, "/sdcard/Music/" + id + ".mp3"});
            db.execSQL("INSERT INTO audio_genres_map_noid VALUES (?, ?)", new Object[] {id, genre});
        }

        // external/audio/{media, artists, albums, genres, playlists, playlists/#/members}; the store puts the selection in brackets
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<String> s = uri.getPathSegments();
            String table = s.size() == 5 ? "audio JOIN members ON audio._id = audio_id AND playlist_id = " + s.get(3)
                    : s.get(2).equals("media") ? "audio" : s.get(2).equals("genres") ? "audio_genres" : s.get(2);
            return db.rawQuery("SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM " + table
                    + (selection == null ? "" : " WHERE (" + selection + ")")
                    + (sortOrder == null ? "" : " ORDER BY " + sortOrder), args);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(OldMediaStore.class, "media");
        host = Robolectric.buildActivity(OldHost.class).setup().get();
    }

    /** Shows the screen in the host, as a tab's root. */
    private Fragment open(Class<? extends Fragment> screen) throws Exception {
        Fragment fragment = screen.newInstance();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The non-empty texts of the list's rows in the view textId, once the list has rows. */
    private static List<String> rows(AbsListView list, int textId) throws InterruptedException {
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(textId);
            if (text != null && text.length() > 0) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void artistsWithTheirAlbumsAndSongs() throws Exception {
        AbsListView artists = open(ArtistsFragment.class).getView().findViewById(R.id.smart_list_view);
        assertEquals("[Beatles, Queen, Taylor]", rows(artists, R.id.listview_item_line_one).toString());
        assertEquals("1 album, 1 song", rows(artists, R.id.listview_item_line_two).get(1));
    }

    @Test
    public void genresWithSongs() throws Exception {
        View genres = open(GenresFragment.class).getView();
        assertEquals("[Pop, Rock]", rows(genres.findViewById(android.R.id.list), R.id.name).toString());
    }

    @Test
    public void playlistsToAddASongTo() throws Exception {
        Bundle args = new Bundle();
        args.putLong("audio_id", 2);
        args.putBoolean("add_audio", true);
        PlayListFragment picker = new PlayListFragment();
        picker.setArguments(args);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();
        AbsListView list = picker.getView().findViewById(R.id.listview);
        assertEquals("[Road]", rows(list, R.id.name).toString());
        assertEquals("[2 songs]", rows(list, R.id.singer).toString());
    }

    @Test
    public void searchingANameListsItsSongsAndArtists() throws Exception {
        View search = open(LocalSearchFragment.class).getView();
        ((EditText) search.findViewById(R.id.searchview)).setText("Queen");
        assertEquals("[Queen Bee, Queen]", rows(search.findViewById(R.id.list), R.id.listview_item_line_one).toString());
    }
}
