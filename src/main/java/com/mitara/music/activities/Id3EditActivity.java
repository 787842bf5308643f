/*
 * Edits the tags of either one track or a whole album, passed in through intent extras, and writes
 * the changes to the media store. onCreate builds the label editors, reads the entity, sets the
 * title bar and fills the fields. For an album, a background thread collects the distinct genres,
 * artists, years and disc numbers of its tracks. Fields whose tracks disagree show "-", and some
 * are locked. The save icon runs validation and the write inside an Rx observable that emits one
 * integer result code. Codes 512 to 514 finish the screen with result 2, and any other code shows
 * a toast. The needToUpdate* flags, set while loading and saving, choose which album fields the
 * media store update touches.
 */
package com.mitara.music.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.NonNullChecks;
import app.database.audio.AudioColumns;
import app.library.query.TrackQuery;
import app.music.util.CursorUtils;
import app.music.util.Logger;
import app.music.util.MediaStoreHelper;
import app.music.util.MusicUtils2;
import app.music.util.NumberUtils;
import app.music.util.PathUtils;
import app.music.util.RxUtils;
import app.music.util.StorageUtils;
import app.music.util.ToastManager;
import app.music.util.TrackerReporter;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.base.TitleActivity;
import com.mitara.music.data.SyncService;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Track;

import java.util.ArrayList;
import java.util.Calendar;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import mitara.app.SmartisanProgressDialog;
import mitara.util.LogTag;
import mitara.widget.TitleBar;
import mitara.widget.editor.LabelEditor;
import mitara.widget.support.AbsSmartisanMenuItem;
import mitara.widget.support.ListPopMenuStandardAdapter;
import mitara.widget.support.SmartisanListPopupMenu;
import mitara.widget.support.SmartisanMenuItem;

/**
 * Implements the item click listener so that choices in the genre popup arrive in onItemClick.
 */
public class Id3EditActivity extends TitleActivity implements
        AdapterView.OnItemClickListener {
    public TitleBar titleBar;
    public ImageView leftImageView;
    public LabelEditor trackNameEditor;
    public LabelEditor albumNameEditor;
    public LabelEditor artistEditor;
    public LabelEditor albumArtistEditor;
    public LabelEditor yearEditor;
    public LabelEditor trackNumberEditor;
    public LabelEditor discNumberEditor;
    public LabelEditor genreEditor;
    public ImageView rightImageView;
    public CheckBox compilationCheckBox;
    public TextView hintText;
    /**
     * Filled from the intent extras. When both are present, fillEditors, onResume and
     * computeSaveResult take the track branch, but initTitleBar shows the album title.
     */
    public Track track;
    public Album album;
    public boolean hasTrack;
    public boolean hasAlbum;
    /**
     * Built only in album mode, so it stays null for a track; onDestroy checks for that.
     */
    public TrackQuery trackQuery;
    public SmartisanProgressDialog saveProgressDialog;
    /**
     * Holds the raw artist of the track, or of the album's single artist; it is only read in a log
     * line.
     */
    public String initialArtist;
    /**
     * Despite its name, this holds the album's single disc number as shown by showTrackNumbers. It
     * stays 0 when no track had a positive index. saveAlbumTags compares the entered disc number
     * with it to decide whether track indexes must be rewritten.
     */
    public int originalTrackNumber;
    /**
     * Set when the album's tracks span more than one disc. It skips disc validation and leaves the
     * disc number unwritten on save.
     */
    public boolean hasMultipleTrackIndexes;
    /**
     * Cleared by saveAlbumTags when the year field holds "-". As an instance field, it stays
     * cleared for any later save from the same screen.
     */
    public boolean needToUpdateYear = true;
    /**
     * Genre names from the resource array; onItemClick indexes into it by the clicked row
     * position.
     */
    public String[] popupOptions;
    public SmartisanListPopupMenu popupMenu;
    /**
     * Set only in saveAlbumTags, when a single-disc album gets a new disc number.
     */
    public boolean needToUpdateTrackIndex;
    public static final String TAG = Id3EditActivity.class.getSimpleName();

    /**
     * Locks a field by disabling its inner EditText. It does nothing when the editor or its
     * EditText is missing. It is used on fields that show "-" for mixed values.
     */
    public void setEditorEnabled(LabelEditor editor, boolean enabled) {
        if (editor != null) {
            EditText editText = editor.getEditText();
            if (editText != null) {
                editText.setEnabled(enabled);
            }
        }
    }

    /**
     * Posted 200 ms later from the genre click and from onResume; onStop removes it so the popup
     * never opens on a stopped screen.
     */
    public Runnable showPopupRunnable = new Runnable() {

        @Override
        public void run() {
            showPopupMenu();
        }
    };

    /**
     * Set by showGenres when the album's tracks carry more than one genre.
     */
    public boolean hasMultipleGenres;

    /**
     * Cleared only when the album has several genres and the genre field still reads "-".
     */
    public boolean needToUpdateGenre = true;

    /**
     * Cleared by showArtists when the album's tracks have several artists; the artist field is
     * then locked.
     */
    public boolean needToUpdateArtist = true;

    /**
     * An empty field and the "-" shown for an album with mixed years both pass. Any other value
     * must be from 1 to the current calendar year, so 0 or next year fails.
     */
    public final boolean isYearValid() {
        String year = "";
        if (yearEditor.getEditText().getText() != null) {
            year = yearEditor.getEditText().getText().toString();
        }

        final boolean empty = "-".equals(year);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        return empty || isNumberInRange(NonNullChecks.requireNonNull(yearEditor.getEditText()), currentYear, true);
    }

    /**
     * Checks the disc number field, not the track number, and requires 1 to 100 with empty
     * rejected. The check is skipped when an album spans several discs. Only showTrackNumbers sets
     * that flag, so in track mode the check always runs.
     */
    public final boolean isTrackIndexValid() {
        if (hasMultipleTrackIndexes) {
            return true;
        }

        return isNumberInRange(NonNullChecks.requireNonNull(discNumberEditor.getEditText()), 100, false);
    }

    /**
     * Empty text returns isEmptyValid. Otherwise the parsed value must lie in 1..maxNumber: with
     * maxNumber 100, "0" and "101" fail and "100" passes.
     */
    public final boolean isNumberInRange(EditText editText, int maxNumber, boolean isEmptyValid) {
        Editable editable = editText.getText();
        if (editable == null || TextUtils.isEmpty(editable.toString())) {
            return isEmptyValid;
        }

        int number = NumberUtils.parseInt(editable.toString());
        Logger.log(TAG, "number ==" + number + ",maxNumber ==" + maxNumber);
        return number > 0 && number <= maxNumber;
    }

    /**
     * Whitespace-only text counts as no album name.
     */
    public final boolean hasAlbumName() {
        EditText editText = albumNameEditor.getEditText();
        Editable editable = null;
        if (editText != null) {
            editable = editText.getText();
        }
        return editable != null && !TextUtils.isEmpty(editable.toString().trim());
    }

    /**
     * The checks run in a fixed order, so only the first failure is reported: album name, then
     * year, then disc number.
     */
    public final int computeAlbumSaveResult() {
        if (!hasAlbumName()) {
            return 4;
        }

        if (!isYearValid()) {
            return 0;
        }

        if (!isTrackIndexValid()) {
            return 1;
        }

        return 512;
    }

    /**
     * When the stored index is unset, beyond int range or a multiple of 100, the track number gets
     * stricter checks. Empty gives 2 and "0" gives 5. For example, index 2100, which fillEditors
     * shows as track 100, edited to "0" gives 5. For a normal index, "0" skips those checks and
     * fails the range check below with 2.
     */
    public final int computeTrackNumberResult() {
        long trackIndex = track.getTrackIndex();
        if (trackIndex <= 0 | trackIndex >= Integer.MAX_VALUE || trackIndex % 100 == 0) {
            Editable numberEditable = trackNumberEditor.getEditText().getText();
            if (numberEditable == null || TextUtils.isEmpty(numberEditable.toString().trim())) {
                return 2;
            }
            if (NumberUtils.parseInt(numberEditable.toString()) == 0) {
                return 5;
            }
        }
        // Every index ends here: the track number must be 1..100 and not empty.
        if (!isNumberInRange(NonNullChecks.requireNonNull(trackNumberEditor.getEditText()), 100, false)) {
            return 2;
        }
        return 512;
    }

    /**
     * The song title is checked first. The album checks follow, then the track number rules, so
     * the first failing field decides the code.
     */
    public final int computeTrackSaveResult() {
        String title = textOf(NonNullChecks.requireNonNull(trackNameEditor.getEditText()));
        if (title == null || TextUtils.isEmpty(title.trim())) {
            return 3;
        }

        if (!hasAlbumName()) {
            return 4;
        }

        if (!isYearValid()) {
            return 0;
        }

        if (!isTrackIndexValid()) {
            return 1;
        }

        return computeTrackNumberResult();
    }

    /**
     * Clicks are ignored while the popup is missing or already showing. If an input method is
     * active, the keyboard is hidden first and the popup opens 200 ms later instead of at once.
     */
    public View.OnClickListener genreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (popupMenu == null
                    || (popupMenu != null && popupMenu.isShowing())) {
                return;
            }
            if (isSoftKeyboardActive()) {
                hideSoftKeyboard();
                genreEditor.postDelayed(showPopupRunnable, 200);
            } else {
                showPopupMenu();
            }
        }

    };

    /**
     * InputMethodManager.isActive() reports whether any view is active in the input method, which
     * is used here as "keyboard is up".
     */
    public final boolean isSoftKeyboardActive() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.isActive();
    }

    /**
     * Each call rebuilds the menu through createPopupMenu and anchors it to the genre editor. The
     * offsets come from dimension resources. The computed x and y are only logged. After show, the
     * list view's height is forced to 670 pixels.
     */
    public final void showPopupMenu() {
        int x = genreEditor.getWidth()
                - getResources().getDimensionPixelSize(R.dimen.id3_tag_pop_width_offset);
        int y = MusicUtils2.dpToPx(Id3EditActivity.this, -24.7);
        Logger.log(TAG, "x ==" + x + ", y ==" + y);
        createPopupMenu();
        popupMenu.setAnchorView(genreEditor);
        int gravity = getResources()
                .getDimensionPixelSize(R.dimen.id3_xoffset);
        int offsetY = getResources()
                .getDimensionPixelSize(R.dimen.id3_arrowXoffset);
        int o_height = getResources()
                .getDimensionPixelSize(R.dimen.id3_yoffset);
        popupMenu.show(Gravity.NO_GRAVITY, gravity, -o_height, offsetY, 0);

        ViewGroup.LayoutParams params = popupMenu.getListView()
                .getLayoutParams();
        params.height = 670;
        popupMenu.getListView().setLayoutParams(params);
    }

    /**
     * Uses the genre editor's window token, which belongs to this activity's window, so the
     * keyboard hides whichever field has focus.
     */
    public final void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(genreEditor.getWindowToken(), 0);
        }
    }

    /**
     * The runnable is removed before the keyboard is hidden so a delayed popup cannot appear after
     * the screen stops.
     */
    @Override
    public void onStop() {
        genreEditor.removeCallbacks(showPopupRunnable);
        hideSoftKeyboard();
        super.onStop();
    }

    /**
     * Text-only popup row; its title is one genre name.
     */
    public class EditMenuItem extends AbsSmartisanMenuItem {
        public String title;

        @Override
        public boolean hasMenuIcon() {
            return false;
        }

        @Override
        public String getTitle() {
            return title;
        }
    }

    /**
     * Each call replaces popupMenu with a new instance. The loop reads exactly 30 entries, so the
     * genre array must hold at least 30. Rows keep the array order, which onItemClick relies on to
     * map a position back to popupOptions.
     */
    public final void createPopupMenu() {

        popupMenu = new SmartisanListPopupMenu(this);
        popupOptions = getResources().getStringArray(R.array.genre_list);
        int count = popupOptions.length;
        EditMenuItem[] postMenuItems = new EditMenuItem[30];
        for (int i = 0; i < postMenuItems.length; i++) {
            EditMenuItem popupMenuItem = new EditMenuItem();
            popupMenuItem.title = popupOptions[i];
            postMenuItems[i] = popupMenuItem;
        }

        popupMenu.setAdapter(new ListPopMenuStandardAdapter(this, (SmartisanMenuItem[]) postMenuItems));

        popupMenu.setMenuListTitleVisible(false);
        popupMenu.setBottomActionBarVisible(false);
        popupMenu.setOnItemClickListener(this);
        popupMenu.setContentAreaWidth(500);
    }

    /**
     * Binds and styles every editor, makes year, track and disc numeric, and blocks typing in the
     * genre field so it changes only through the popup. Text fields are capped at 300 characters.
     * Number fields are capped at 4 characters, which fits a year and a track or disc of 100.
     */
    public final void initEditors() {
        trackNameEditor = (LabelEditor) findViewById(R.id.id3_track_name);
        styleLabel(trackNameEditor, R.drawable.id3_label_bg_top);

        albumNameEditor = (LabelEditor) findViewById(R.id.id3_album_name);
        styleLabel(albumNameEditor, R.drawable.id3_label_bg_middle);

        artistEditor = (LabelEditor) findViewById(R.id.id3_artist);
        styleLabel(artistEditor, R.drawable.id3_label_bg_top);

        albumArtistEditor = (LabelEditor) findViewById(R.id.id3_album_artist);
        styleLabel(albumArtistEditor, R.drawable.id3_label_bg_middle);

        genreEditor = (LabelEditor) findViewById(R.id.id3_genre);
        styleLabel(genreEditor, R.drawable.id3_label_bg_top);
        genreEditor.setOnRightWidgetClickListener(genreClickListener);

        yearEditor = (LabelEditor) findViewById(R.id.id3_year);
        styleLabel(yearEditor, R.drawable.id3_label_bg_middle);

        trackNumberEditor = (LabelEditor) findViewById(R.id.id3_track_number);
        styleLabel(trackNumberEditor, R.drawable.id3_label_bg_bottom);

        discNumberEditor = (LabelEditor) findViewById(R.id.id3_disc_number);
        styleLabel(discNumberEditor, R.drawable.id3_label_bg_bottom);

        compilationCheckBox = (CheckBox) findViewById(R.id.id3_edit_compilation);
        hintText = (TextView) findViewById(R.id.id3_edit_hint);

        trackNameEditor.setEditorType(2);
        albumNameEditor.setEditorType(2);
        artistEditor.setEditorType(2);
        albumArtistEditor.setEditorType(2);
        yearEditor.setEditorType(2);
        yearEditor.setInputType(InputType.TYPE_CLASS_NUMBER);

        trackNumberEditor.setEditorType(2);
        trackNumberEditor.setInputType(InputType.TYPE_CLASS_NUMBER);

        discNumberEditor.setEditorType(2);
        discNumberEditor.setInputType(InputType.TYPE_CLASS_NUMBER);

        genreEditor.setEditorType(2);
        genreEditor.setEditable(false);

        InputFilter[] filtersNumber = new InputFilter[]{new InputFilter.LengthFilter(4)};
        InputFilter[] filtersString = new InputFilter[]{new InputFilter.LengthFilter(300)};
        setInputFilters(trackNameEditor, filtersString);
        setInputFilters(albumNameEditor, filtersString);
        setInputFilters(artistEditor, filtersString);
        setInputFilters(albumArtistEditor, filtersString);

        setInputFilters(yearEditor, filtersNumber);
        setInputFilters(discNumberEditor, filtersNumber);
        setInputFilters(trackNumberEditor, filtersNumber);
    }

    /**
     * Also forces single-line input, so every field filtered here rejects line breaks.
     */
    public final void setInputFilters(LabelEditor editor, InputFilter[] filters) {
        editor.setSingleLine(true);
        EditText editText = editor.getEditText();
        if (editText != null) {
            editText.setFilters(filters);
        }

    }

    /**
     * Left-aligns and centres the label vertically and gives it the shared title width from
     * resources.
     */
    public final void styleLabel(LabelEditor editor, int bgStyle) {
        editor.setLeftLabelGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        final int width = getResources().getDimensionPixelSize(R.dimen.id3_tag_title_width);
        editor.setLeftLabelWidth(width);
    }

    /**
     * Depends on hasAlbum and hasTrack, so it must run after readIntentParams. The left icon acts
     * as back and the right icon saves through update().
     */
    public final void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        if (MusicUtils2.hasNavigationBar(this)) {
            titleBar.setShadowVisible(false);
        }
        if (hasAlbum) {
            titleBar.setCenterText(R.string.album_edit_title);
        } else if (hasTrack) {
            titleBar.setCenterText(R.string.edit_song_title);
        }
        int leftSrc = 33685670;
        leftImageView = this.titleBar.addLeftImageView(leftSrc);
        leftImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        int rightSrc = 33685678;
        rightImageView = titleBar.addRightImageView(rightSrc);
        rightImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                update();
            }
        });
    }

    /**
     * Track mode fills every field from the track, focuses the title and keeps the keyboard
     * visible. Album mode hides the title, locks the track number at "-" and leaves year, genre
     * and disc to loadTagsAsync. The compilation box is checked only for the value 1.
     */
    public final void fillEditors() {
        int compilation = 0;
        String genre = "";
        if (hasTrack) {
            trackNameEditor.setVisibility(View.VISIBLE);
            String trackName = track.getTrackName();
            trackNameEditor.setText(trackName);
            trackNameEditor.getEditText().requestFocus();
            trackNameEditor.getEditText().setFocusableInTouchMode(true);
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            String albumName = track.getAlbumName();
            albumNameEditor.setText(albumName);

            String albumArtist = track.getAlbumArtist();
            albumArtistEditor.setText(albumArtist);

            initialArtist = track.getArtistName();
            String artist = MusicUtils2.getDisplayArtist(initialArtist);
            artistEditor.setText(artist);

            int year = track.getYear();
            // A year of 0 or below shows as an empty field rather than "0".
            String displayYear = year <= 0 ? "" : String.valueOf(year);
            yearEditor.setText(displayYear);

            genre = track.getTrackGenre();
            // Empty and the literal text "null" in any case both display as no genre.
            if (genre == null || TextUtils.isEmpty(genre)
                    || genre.equalsIgnoreCase("null")) {
                genre = "";
            }

            long trackIndex = track.getTrackIndex();
            Logger.log(TAG, "trackIndex ==" + trackIndex);
            if (trackIndex <= 0 | trackIndex >= Integer.MAX_VALUE) {
                trackNumberEditor.setText("");
            } else {
                // The last two digits are the track number, and 0 is shown as 100. For example,
                // 2005 shows track 5, 2100 shows track 100, and an index of 0 shows an empty
                // field.
                long trackNumber = trackIndex % 100;
                trackNumberEditor.setText(String.valueOf(trackNumber == 0 ? 100 : trackNumber));
            }
            // Even an unset index yields disc 1 here, since toDiscNumber falls back to 1.
            long discNumber = toDiscNumber(trackIndex);
            discNumberEditor.setText(String.valueOf(discNumber));
            hintText.setText(getString(R.string.song_compilation_title));

            compilation = track.getCompilation();
        } else if (hasAlbum) {
            // With the title row gone, the album row becomes the top row and takes the
            // bottom-style label background.
            trackNameEditor.setVisibility(View.GONE);
            albumNameEditor.setBackgroundStyle(1);
            albumNameEditor.setLeftWidgetBackgroundResource(R.drawable.id3_label_bg_bottom);

            String albumName = album.getAlbumName();
            albumNameEditor.setText(albumName);

            String artistName = album.getArtistName();
            artistEditor.setText(artistName);

            String albumArtist = album.getAlbumArtist();
            albumArtistEditor.setText(albumArtist);
            // "-" keeps the track number out of album saves; the field is also locked.
            trackNumberEditor.setText("-");

            setEditorEnabled(trackNumberEditor, false);

            compilation = album.getCompilation();

            hintText.setText(getString(R.string.album_compilation_title));
        }

        compilationCheckBox.setChecked(compilation == 1);
        // In album mode genre is still empty here, and showGenres later overwrites it.
        genreEditor.setText(genre);
    }


    /**
     * Order matters. The editors must exist before readIntentParams starts the album load that
     * writes into them. initTitleBar and fillEditors need the flags and entity it reads. The
     * load's UI callback is posted from another thread, so it runs after onCreate returns and
     * overrides fillEditors. The popup is built last so the first genre click is not ignored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.id3_edit_layout);

        initEditors();

        readIntentParams();

        initTitleBar();

        fillEditors();

        createPopupMenu();
    }

    /**
     * If the bundle lacks both entities, neither flag is set, and a later save makes
     * computeSaveResult throw.
     */
    public final void readIntentParams() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getBundleExtra("edit_id3_tag_param");
            if (extras != null) {
                album = extras.getParcelable("edit_album_id3_tag");
                track = extras.getParcelable("edit_song_id3_tag");
                hasAlbum = album != null;
                hasTrack = track != null;
                if (hasAlbum) {
                    trackQuery = new TrackQuery(album.getAlbumId());
                    loadTagsAsync();
                }
            }
        }
    }

    /**
     * Runs on a plain thread, closes the cursor there, and hands the four filled lists to the UI
     * thread, which is the only place they are read.
     */
    public final void loadTagsAsync() {
        new Thread() {
            public void run() {
                Cursor cursor = trackQuery.getCursor(SmartisanApplication.getApplication());
                final ArrayList<String> genres = new ArrayList<String>();
                final ArrayList<String> artists = new ArrayList<String>();
                final ArrayList<Integer> years = new ArrayList<Integer>();
                final ArrayList<Long> trackNumbers = new ArrayList<Long>();
                collectTagValues(genres, artists, years, trackNumbers, cursor);
                CursorUtils.closeQuietly(cursor);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showTrackNumbers(trackNumbers);
                        showArtists(artists);
                        showGenres(genres);
                        showYears(years);
                    }
                });
            }
        }.start();
    }

    /**
     * The list holds disc numbers. None gives an empty field and leaves originalTrackNumber at 0.
     * Several show "-" and lock the field. Exactly one is shown and kept as the baseline that
     * saveAlbumTags compares against.
     */
    public final void showTrackNumbers(final ArrayList<Long> trackNumbers) {
        int count = trackNumbers.size();
        if (count == 0) {
            discNumberEditor.setText("");
        } else if (count > 1) {
            discNumberEditor.setText("-");
            hasMultipleTrackIndexes = true;
            setEditorEnabled(discNumberEditor, false);
        } else {
            long discNumber = trackNumbers.get(0);
            originalTrackNumber = (int) discNumber;
            String discNumberText = String.valueOf(discNumber);
            discNumberEditor.setText(discNumberText);
        }

    }

    /**
     * No artist shows the unknown-artist text, which getArtistInput turns back into "" on save.
     * Several artists show "-", lock the field and turn off artist updates.
     */
    public final void showArtists(final ArrayList<String> artists) {
        int count = artists.size();
        if (count == 0) {
            String empty = getString(R.string.unknown_artist);
            artistEditor.setText(empty);
        } else if (count == 1) {
            initialArtist = artists.get(0);
            String artist = MusicUtils2.getDisplayArtist(initialArtist);
            artistEditor.setText(artist);
        } else {
            needToUpdateArtist = false;
            artistEditor.setText("-");
            setEditorEnabled(artistEditor, false);
        }
    }

    /**
     * With one genre, the raw value is also stored into album so saveAlbumTags has a baseline to
     * compare the edited genre against. Several genres show "-" and set hasMultipleGenres.
     */
    public final void showGenres(final ArrayList<String> genres) {
        int count = genres.size();
        if (count == 0) {
            genreEditor.setText("");
        } else if (count > 1) {
            genreEditor.setText("-");
            hasMultipleGenres = true;
        } else {
            String trackGenre = genres.get(0);
            String genre = "null".equalsIgnoreCase(trackGenre) ? ""
                    : genres.get(0);
            genreEditor.setText(genre);
            album.setGenre(trackGenre);
        }
    }

    /**
     * Mixed years show "-", which isYearValid accepts and saveAlbumTags treats as "leave years
     * alone". Years of 0 or below never reach this list.
     */
    public final void showYears(final ArrayList<Integer> years) {
        String yearText = "";
        int count = years.size();
        if (count == 0) {
            yearEditor.setText("");
        } else if (count == 1) {
            int year = years.get(0);
            yearText = (year <= 0) ? "" : String.valueOf(year);
            yearEditor.setText(yearText);
        } else {
            yearEditor.setText("-");
        }
    }

    /**
     * Collects the distinct values of all rows. Genre is read by fixed column 13, while artist and
     * year are read by name. Empty or "null" genres, empty artists, tracks without a positive
     * index and years of 0 or below are skipped. For example, indexes 1001, 1002 and 2001 give
     * discs [1, 2], so the album counts as multi-disc.
     */
    public final void collectTagValues(ArrayList<String> genres, ArrayList<String> artists, ArrayList<Integer> years, ArrayList<Long> trackNumbers, Cursor cursor) {
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            String trackGenre = cursor.getString(13);
            if (!TextUtils.isEmpty(trackGenre) && !trackGenre.equalsIgnoreCase("null")) {
                if (!genres.contains(trackGenre)) {
                    genres.add(trackGenre);
                }
            }

            long trackIndex = CursorUtils.getTrackNumber(cursor);
            if (trackIndex > 0) {
                long discNumber = toDiscNumber(trackIndex);
                if (!trackNumbers.contains(discNumber)) {
                    trackNumbers.add(discNumber);
                }
            }

            String artistName = cursor.getString(cursor
                    .getColumnIndex("artist"));
            if (!TextUtils.isEmpty(artistName)) {
                if (!artists.contains(artistName)) {
                    artists.add(artistName);
                }
            }

            String yearStr = cursor.getString(cursor.getColumnIndex("year"));
            // The year text is parsed with "-" passed as the second argument; only positive
            // results are kept.
            int year = CursorUtils.parseNumber(yearStr, "-");
            LogTag.d(TAG, "year --> " + year + " <==> " + yearStr);
            if (year > 0) {
                if (!years.contains(year)) {
                    years.add(year);
                }
            }
        }
    }

    // A track index keeps the disc number in its thousands.
    public final long toDiscNumber(long trackIndex) {
        // For example, 3007 gives 3, while 1000 and 999 both give 1 because the test is strictly
        // above 1000. 150000 gives 150, which is over 100, so it also falls back to 1.
        long discNumber = (trackIndex > 1000 ? (trackIndex / 1000) : 1);
        return discNumber > 100 ? 1 : discNumber;
    }

    /**
     * The first back press only closes an open genre popup. Otherwise the screen closes and an
     * unsuccessful edit is reported.
     */
    @Override
    public void onBackPressed() {
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        } else {
            finishWithTransition();
            logEditResult(false);
        }
    }

    /**
     * Rechecks, on every resume, that the edited entity still exists. A popup left open is closed
     * and reopened 200 ms later.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (hasTrack) {
            verifyTrackInMediaStore();
        } else if (this.hasAlbum) {
            verifyAlbumHasTracks();
        }

        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
            genreEditor.postDelayed(showPopupRunnable, 200);
        }
    }

    /**
     * Reports existence as "the album query returned at least one row", which lets the screen
     * close once all of the album's tracks are gone.
     */
    public final void verifyAlbumHasTracks() {
        MusicUtils2.executor.execute(new Runnable() {
            public void run() {
                Cursor cursor = trackQuery
                        .getCursor(SmartisanApplication.getApplication());
                boolean result = (cursor != null && cursor.moveToFirst());
                if (cursor != null) {
                    cursor.close();
                }
                final boolean checkResult = result;
                runOnUiThread(new Runnable() {
                    public void run() {
                        onTrackExistenceChecked(checkResult);
                    }
                });
            }
        });
    }

    /**
     * Looks up the track's _id in the audio table. If the query throws, exists stays true, so a
     * failed lookup does not close the screen.
     */
    public final boolean trackExistsInMediaStore() {
        Uri uri = AudioColumns.CONTENT_URI;
        long id = track.getTrackId();
        boolean exists = true;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[] { "_id" },
                    "_id = " + id, null, null);
            exists = (cursor != null && cursor.moveToFirst());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return exists;
    }

    /**
     * The check runs on the shared executor; onTrackExistenceChecked moves the outcome back to the
     * UI thread.
     */
    public final void verifyTrackInMediaStore() {
        MusicUtils2.executor.execute(new Runnable() {
            public void run() {
                final boolean result = trackExistsInMediaStore();
                onTrackExistenceChecked(result);
            }
        });
    }

    /**
     * Closes the screen and reports an unsuccessful edit only when the entity is gone; a present
     * entity changes nothing.
     */
    public final void onTrackExistenceChecked(final boolean exists) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!exists) {
                    finishWithTransition();
                    logEditResult(false);
                }
            }
        });
    }

    /**
     * Returns null for blank input, otherwise the text with its surrounding spaces kept.
     */
    public final String getAlbumArtistInput() {
        String artist = null;
        EditText editText = albumArtistEditor.getEditText();
        Editable editable = null;
        if (editText != null) {
            editable = editText.getText();
        }
        if (editable != null && !TextUtils.isEmpty(editable.toString().trim())) {
            artist = editable.toString();
        }
        return artist;
    }

    /**
     * The unknown-artist placeholder and whitespace-only text both become "". Empty text passes
     * through as is, and any other text is returned untrimmed.
     */
    public final String getArtistInput() {
        String artist = textOf(artistEditor.getEditText());
        boolean freezed = getString(R.string.unknown_artist)
                .equals(artist);
        if (!freezed && (TextUtils.isEmpty(artist)
                || artist.trim().length() != 0)) {
            return artist;
        }
        return "";
    }

    /**
     * Blank input becomes the literal "Null", and that value is written to the track.
     */
    public final String getGenreInputOrDefault() {
        String genre = textOf(NonNullChecks.requireNonNull(genreEditor.getEditText()));
        return (genre != null && !TextUtils.isEmpty(genre.trim())) ? genre : "Null";
    }

    /**
     * Returns null for blank input or the text "null" in any case, so album saves then compare and
     * write a null genre.
     */
    public final String getGenreInput() {
        String result = null;
        EditText editText = genreEditor.getEditText();
        Editable editable = null;
        if (editText != null) {
            editable = editText.getText();
        }
        if (editable != null && !TextUtils.isEmpty(editable.toString().trim())
                && !"null".equalsIgnoreCase(editable.toString())) {
            result = editable.toString();
        }
        return result;
    }

    /**
     * A changed disc number rebuilds the index as disc*1000+track. For example, disc 3 and track 7
     * give 3007. With the disc unchanged, only the last two digits are replaced. For example, 2005
     * with track 7 becomes 20*100+7 = 2007, and 2100, shown as track 100, stays 2100 with it. A
     * track of 0 keeps the old index.
     */
    public final int computeTrackIndex() {
        int index = (int) track.getTrackIndex();
        int trackNumber = this.parseNumber(NonNullChecks.requireNonNull(trackNumberEditor.getEditText()));
        long originalDiscNumber = toDiscNumber(index);
        int newDiscNumber = this
                .parseNumber(NonNullChecks.requireNonNull(this.discNumberEditor.getEditText()));
        // An empty disc field parses to 0, which never matches the original disc (always at least
        // 1). For example, a blank disc with track 7 gives index 7.
        if (newDiscNumber != originalDiscNumber) {
            index = newDiscNumber * 1000 + trackNumber;
        } else if (trackNumber > 0) {
            int discNumber = (index - 1) / 100;
            index = discNumber * 100 + trackNumber;
        }
        return index;
    }

    /**
     * Sends "1" for a written change and "0" otherwise, with a separate event code for tracks and
     * albums.
     */
    public final void logEditResult(boolean success) {
        String result = success ? "1" : "0";
        if (hasTrack) {
            TrackerReporter.getInstance().reportChange("A020013", result);
        } else if (hasAlbum) {
            TrackerReporter.getInstance().reportChange("A020014", result);
        }
    }

    /**
     * Posting to the main looper keeps the broadcast and the sync service start on the main
     * thread, whichever thread runs the save. The application context is used for the broadcast.
     */
    public final void sendTagChangedBroadcast() {
        final Context context = SmartisanApplication.getApplication();
        Handler handler = new Handler(context.getMainLooper());
        Runnable sendBroadcastRunnable = new Runnable() {

            @Override
            public void run() {
                Intent sdcardIntent = new Intent();
                sdcardIntent.setAction("com.mitara.music.id3_tag_changed");
                context.sendBroadcast(sdcardIntent);
                SyncService.startWithAction(Id3EditActivity.this,
                        "com.mitara.music.SYNC_MEDIA");
            }
        };
        handler.post(sendBroadcastRunnable);
    }

    /**
     * Only id, album id and path come from the stored track; every other field is read from the
     * editors, with blank numbers becoming 0.
     */
    private Track createNewTrack(Track track) {
        Track newEntity = new Track();
        newEntity.setTrackId(track.getTrackId());
        newEntity.setAlbumId(track.getAlbumId());
        newEntity.setPath(track.getPath());
        newEntity.setTrackName(textOf(NonNullChecks.requireNonNull(this.trackNameEditor.getEditText())));

        int compilation = this.compilationCheckBox.isChecked() ? 1 : 0;
        newEntity.setCompilation(compilation);

        newEntity.setAlbumName(textOf(NonNullChecks.requireNonNull(this.albumNameEditor.getEditText())));

        String artistName = this.getArtistInput();
        Logger.log(TAG,
                "updateSongId3Tag mInitialArtist ==" + this.initialArtist
                        + ",artistName ==" + artistName);
        newEntity.setArtistName(artistName);

        newEntity.setAlbumArtist(this.getAlbumArtistInput());

        int year = this.parseNumber(yearEditor.getEditText());
        newEntity.setYear(year);

        int newTrackNumber = this.computeTrackIndex();
        newEntity.setTrackIndex(newTrackNumber);

        String genreName = this.getGenreInputOrDefault();
        newEntity.setTrackGenre(genreName);
        Logger.log(TAG, "update song id3 newTrackNumber==" + newTrackNumber
                + ", year ==" + year + ",genreName ==" + genreName
                + ",compilation ==" + compilation + ", artistName ==" + artistName);
        return newEntity;
    }

    /**
     * Clears the reference after dismissing, so a second call from onError or onCompleted does
     * nothing.
     */
    public void dismissProgressDialog() {
        if (saveProgressDialog != null) {
            saveProgressDialog.dismiss();
            saveProgressDialog = null;
        }
    }

    /**
     * Writes and broadcasts only when isEquals finds a difference; the returned flag becomes code
     * 513 or 514.
     */
    public final boolean saveTrackTags() {
        Track newEntity = createNewTrack(track);
        boolean success = !track.isEquals(newEntity);
        if (success) {
            MediaStoreHelper.updateTrack(newEntity, track);
            sendTagChangedBroadcast();
        }
        return success;
    }

    /**
     * A missing editor or blank text gives 0, which callers treat as "no number".
     */
    public final int parseNumber(EditText editText) {
        int number = 0;
        if (editText == null) {
            return number;
        }
        Editable editable = editText.getText();
        if (editable != null && !TextUtils.isEmpty(editable.toString().trim())) {
            number = NumberUtils.parseInt(editable.toString());
        }
        return number;
    }

    /**
     * Builds a partial album. A year of "-" leaves years untouched. A trackIndex of -1 means no
     * disc change, and a changed disc is written as disc*1000, so disc 3 gives 3000. When isEquals
     * sees no change, each enabled field is compared on its own. The flags are then passed to the
     * media store update.
     */
    public final boolean saveAlbumTags() {
        Album newEntity = new Album();
        long albumId = album.getAlbumId();
        newEntity.setAlbumId(albumId);
        String yearNumberStr = this.textOf(yearEditor.getEditText());
        int year = this.parseNumber(yearEditor.getEditText());
        boolean isEmpty = "-".equals(yearNumberStr);
        if (isEmpty) {
            needToUpdateYear = false;
        } else {
            newEntity.setYear(year);
            Logger.log(TAG, "update album id3 tag year ==" + year);
        }

        int compilation = compilationCheckBox.isChecked() ? 1 : 0;
        newEntity.setCompilation(compilation);
        newEntity.setAlbumName(textOf(albumNameEditor.getEditText()));

        if (needToUpdateArtist) {
            String artistName = getArtistInput();
            newEntity.setArtistName(artistName);
            Logger.log(TAG, "update album id3 tag artistName ==" + artistName);
        }

        newEntity.setAlbumArtist(getAlbumArtistInput());

        int trackIndex = -1;
        if (!hasMultipleTrackIndexes) {
            int discNumber = parseNumber(discNumberEditor.getEditText());
            // With no disc loaded the baseline is 0, so an empty field means no change while any
            // entered disc counts as changed.
            if (originalTrackNumber != discNumber) {
                needToUpdateTrackIndex = true;
                trackIndex = discNumber * 1000;
            }
        }
        newEntity.setTrackIndex(trackIndex);

        String genre = getGenreInput();
        newEntity.setGenre(genre);
        // Leaving the mixed-genre "-" in place keeps each track's own genre.
        if (hasMultipleGenres && "-".equals(genre)) {
            needToUpdateGenre = false;
        }
        Logger.log(TAG, "update album id3 compilation ==" + compilation
                + ",trackIndex ==" + trackIndex + ", genre ==" + genre
                + ",mNeedToUpdateGenre ==" + needToUpdateGenre + ", mNeedToUpdateArtist ==" + needToUpdateArtist +
                ",mNeedToUpdateYear ==" + needToUpdateYear);
        // Each fallback below runs only while no change has been found and its field is enabled,
        // so the first real difference decides the result.
        boolean success = !album.isEquals(newEntity);
        if (!success && needToUpdateTrackIndex) {
            success = trackIndex != album.getTrackIndex();
        }

        if (!success && needToUpdateYear) {
            success = album.getYear() != year;
        }

        if (!success && needToUpdateArtist) {
            // Both artists go through the display mapping, so stored and edited forms that display
            // the same count as equal.
            final String originalArtist = MusicUtils2.getDisplayArtist(album.getArtistName());
            final String newArtist = MusicUtils2.getDisplayArtist(newEntity.getArtistName());
            success = !PathUtils.isEqual(originalArtist, newArtist);
        }

        if (!success && needToUpdateGenre) {
            success = !PathUtils.isEqual(album.getGenre(), newEntity.getGenre());
        }
        if (success) {
            MediaStoreHelper.updateAlbum(newEntity, album, needToUpdateTrackIndex,
                    needToUpdateGenre, needToUpdateArtist, needToUpdateYear);

            sendTagChangedBroadcast();
        }
        return success;
    }

    // Result codes: 0 year invalid, 1 disc number invalid, 2 track number empty or out of range,
    // 3 title empty, 4 album name empty, 5 track number zero, 512 input valid,
    // 513 tags written, 514 no tag changed.
    public final int computeSaveResult() {
        // Validation runs before any write, and only a valid result (512) leads to saving, which
        // turns it into 513 or 514. An intent without a track or album throws, and update's
        // onError handles that by dismissing the progress dialog.
        if (hasTrack) {
            int result = computeTrackSaveResult();
            if (result == 512) {
                boolean ok = saveTrackTags();
                result = ok ? 513 : 514;
            }
            return result;
        }

        if (hasAlbum) {
            int result = computeAlbumSaveResult();
            if (result == 512) {
                boolean ok = saveAlbumTags();
                result = ok ? 513 : 514;
            }
            return result;
        }
        throw new RuntimeException("did not support");
    }
    /**
     * Maps each validation code to its toast text. Any other code gives an empty string, which
     * showToast still passes on.
     */
    public final void showErrorMessage(int result) {
        String message;
        switch (result) {
            case 0:
                message = getResources().getString(R.string.year_invalid_toast);
                break;
            case 1:
                message = getResources().getString(R.string.disc_number_invalid_toast);
                break;
            case 2:
                message = getResources().getString(R.string.track_number_invalid_toast);
                break;
            case 3:
                message = getResources().getString(R.string.song_name_invalid_toast);
                break;
            case 4:
                message = getResources().getString(R.string.album_name_invalid_toast);
                break;
            case 5:
                message = getResources().getString(R.string.track_number_invalid_toast2);
                break;
            default:
                message = "";
        }
        showToast(message);
    }

    public final void showToast(String message) {
        if (message != null) {
            ToastManager.getInstance().showMessage(this,
                    message);
        }
    }

    /**
     * Finishes first, then overrides the exit animation with a fade-out and a second animation
     * resource.
     */
    public final void finishWithTransition() {
        super.finish();
        overridePendingTransition(R.anim.fade_out,
                33751041);
    }


    /**
     * The clicked position indexes popupOptions directly, which works because createPopupMenu
     * builds the rows in array order.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (popupOptions != null) {
            String item = popupOptions[pos];
            genreEditor.setText(item);
            if (popupMenu != null) {
                popupMenu.dismiss();
            }
        }
    }


    /**
     * The save in progress; onDestroy unsubscribes it.
     */
    public Subscription subscription;

    /**
     * A track outside writable storage is refused with a toast before any dialog appears.
     * Otherwise a non-cancelable progress dialog covers the save. The observable emits a single
     * code: the three success codes finish the screen with result 2, while error codes toast and
     * leave the screen open for correction.
     */
    public final void update() {
        if (track != null) {
            String path = track.getPath();
            if (path != null && !path.startsWith(StorageUtils.getExternalStoragePath())
                    && (!(StorageUtils.isExternalSdcardAvailable()) || !path.startsWith(StorageUtils.getExternalSdcardPath()))) {
                // only files on the internal storage or the sdcard can be written
                ToastManager.getInstance().showMessage(this, getString(R.string.save_failed));
                // The refusal closes the screen without setting a result or reporting the edit.
                finishWithTransition();
                return;
            }
        }
        if (saveProgressDialog != null) {
            saveProgressDialog = null;
        }
        saveProgressDialog = new SmartisanProgressDialog(this);
        saveProgressDialog.setCanceledOnTouchOutside(false);
        saveProgressDialog.show();
        subscription = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // A throwing save turns into onError, which also dismisses the progress dialog.
                try {
                    subscriber.onNext(computeSaveResult());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    subscriber.onError(throwable);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).compose(RxUtils.applySchedulers()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
            }

            @Override
            public void onNext(Integer integer) {
                switch (integer) {
                    case 512:
                        setResult(2, new Intent());
                        finishWithTransition();
                        break;
                    case 513:
                        logEditResult(true);
                        setResult(2, new Intent());
                        finishWithTransition();
                        break;
                    case 514:
                        logEditResult(false);
                        setResult(2, new Intent());
                        finishWithTransition();
                        break;
                    default:
                        showErrorMessage(integer);
                        break;
                }
            }
        });
    }

    /**
     * Unsubscribing stops a save result from reaching this destroyed activity. Album mode also
     * cancels its pending track query.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RxUtils.unsubscribeSafely(subscription);
        if (trackQuery != null) {
            trackQuery.cancelLoad();
        }
    }

}
