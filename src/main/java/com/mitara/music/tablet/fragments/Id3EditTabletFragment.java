/*
 * Edits the tags of one track or of a whole album, chosen by which parcelable argument onCreate
 * finds. In album mode a worker thread reads the album's tracks and, on the UI thread, fills the
 * genre, artist, year and disc fields, either with a single shared value or with "-" when the
 * tracks differ, and sets flags that the save step reads later. Saving runs update, which shows a
 * progress dialog and emits getSaveResult through an Rx observable. getSaveResult validates the
 * fields into a numeric code and, when they are valid, writes only changed tags through
 * MediaStoreHelper. A write then sends a broadcast and starts a sync. onResume checks again that
 * the track or album still exists and closes the editor if it does not.
 */
package com.mitara.music.tablet.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util.NonNullChecks;
import app.music.util.StorageUtils;
import app.music.util.PathUtils;
import app.music.util.RxUtils;
import app.music.util.Logger;
import app.music.util.CursorUtils;
import app.music.util.MediaStoreHelper;
import app.music.util.SmartisanCompat;
import app.music.util.MusicUtils2;
import app.ui.adapter.StringArrayAdapter;
import app.library.query.TrackQuery;
import app.database.audio.AudioColumns;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.data.SyncService;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Track;
import com.mitara.music.tablet.base.TitleTabletFragment;
import com.mitara.music.ui.widgets.RoundCornerListView;

import java.util.ArrayList;
import java.util.Calendar;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import mitara.app.SmartisanProgressDialog;
import mitara.widget.editor.LabelEditor;

public class Id3EditTabletFragment extends TitleTabletFragment
        implements AdapterView.OnItemClickListener {
    public LabelEditor mTitle;
    public LabelEditor mAlbumTitle;
    public LabelEditor mArtistTitle;
    public LabelEditor mAlbumArtist;
    public LabelEditor mYear;
    public LabelEditor mTrackNumber;
    public LabelEditor mAlbumTrackNumber;
    public LabelEditor mGenre;
    public CheckBox mCheckBox;
    public TextView mIsVariousTXT;
    public PopupWindow popupWindow;
    public View parentView;
    public RoundCornerListView parentListView;
    public Track mTrack;
    public Album mAlbum;
    /**
     * Mode flags, set in onCreate from whether each argument was present; most of the save and
     * bind paths branch on them.
     */
    public boolean mTrackEdit;
    public boolean mAlbumEdit;
    /**
     * Query over the album's tracks. It is created only in album mode, so only album-mode paths
     * use it.
     */
    public TrackQuery mTrackQuery;
    /**
     * Genre names shown in the popup; onItemClick indexes this array directly with the list
     * position.
     */
    public String[] genres = null;
    /**
     * Height of one popup row in pixels, used to cap the list at three or five rows.
     */
    public int dropdownHeight;
    /**
     * Records whether the last showGenrePopup placed the popup above the genre editor; onResume
     * reads it.
     */
    public boolean popupAboveAnchor = false;
    /**
     * Disc number shared by all album tracks when there is just one; saveAlbumTags compares the
     * edited disc against it. It stays 0 when no track had a positive index.
     */
    public int mInitialDiscNumber;
    /**
     * Artist as first loaded, for a track or for a single-artist album; it is only logged when a
     * track is saved.
     */
    public String mInitialArtist;
    /**
     * True when the album's tracks span more than one disc; this skips disc validation and leaves
     * discs unchanged on save.
     */
    public boolean mDiscNumberDiff;
    /**
     * Set by saveAlbumTags when the edited disc differs from mInitialDiscNumber, and passed to
     * MediaStoreHelper.updateAlbum.
     */
    public boolean mDiscNumberChanged;
    /**
     * The three update flags start true and are cleared only when the matching field holds a mixed
     * "-" value, so updateAlbum leaves that tag alone.
     */
    public boolean mNeedToUpdateGenre = true;
    public boolean mNeedToUpdateArtist = true;
    public boolean mNeedToUpdateYear = true;
    /**
     * Set when album tracks have more than one genre; with a "-" genre at save it turns off the
     * genre update.
     */
    public boolean mGenresDiff;
    public SmartisanProgressDialog mProgressDialog;
    /**
     * Kept so onDestroy can unsubscribe a save that is still running, so its callbacks no longer
     * reach a destroyed fragment.
     */
    public Subscription mProgressSubscription;

    @Override
    public void onLeftClick() {
        // The left title-bar button follows the same path as the back key, so an open popup is
        // dismissed first.
        onBackPressed();
    }

    @Override
    public void onRightClick() {
        // The right title-bar button starts validation and save.
        update();
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        // Album mode is tested first here. The two image resources are given as raw ids.
        if (mAlbumEdit) {
            setTitle(getString(R.string.title_edit_album));
        } else if (mTrackEdit) {
            setTitle(getString(R.string.title_edit_track));
        }
        setLeftImageVisible(true);
        setRightImageVisible(true);
        setRightImageResource(33685678);
        setLeftImageResource(33685668);
    }

    @Override
    public boolean onBackPressed() {
        // When the genre popup is open, back only dismisses it. Otherwise closeEditor drops the
        // progress dialog and asks the activity to go back. The super result is returned in both
        // cases.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            closeEditor();
        }
        return super.onBackPressed();
    }

    /**
     * Blocking content-resolver lookup of the track's _id, run from checkTrackExistsAsync on a
     * worker thread. It returns false when the fragment is detached or no row matches. The cursor
     * is closed whether or not a row was found.
     */
    public final boolean isTrackStillPresent() {
        if (attachedActivity == null) {
            return false;
        }
        long id = mTrack.getTrackId();
        boolean exists = false;
        Cursor cursor = attachedActivity.getContentResolver().query(AudioColumns.CONTENT_URI, new String[]{"_id"}, "_id = " + id, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            exists = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }

    public final void finishIfMissing(final boolean stillPresent) {
        // Posts to the UI thread so closeEditor touches views and the activity only there. When
        // the activity is gone the runnable is dropped.
        runOnActivityUi(new Runnable() {
            public void run() {
                if (!stillPresent) {
                    closeEditor();
                }
            }
        });
    }

    /**
     * Toggles the voice-input widget on all eight editors. bindViews turns it off and
     * initContentView turns it back on 300 ms later.
     */
    public final void setEditorsEnabled(boolean enabled) {
        SmartisanCompat.setVoiceInputVisible(this.mTitle, enabled);
        SmartisanCompat.setVoiceInputVisible(this.mAlbumTitle, enabled);
        SmartisanCompat.setVoiceInputVisible(this.mArtistTitle, enabled);
        SmartisanCompat.setVoiceInputVisible(this.mAlbumArtist, enabled);
        SmartisanCompat.setVoiceInputVisible(this.mYear, enabled);
        SmartisanCompat.setVoiceInputVisible(this.mTrackNumber, enabled);
        SmartisanCompat.setVoiceInputVisible(this.mAlbumTrackNumber, enabled);
        SmartisanCompat.setVoiceInputVisible(this.mGenre, enabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            // The two keys decide the mode. In album mode the load starts at once, and its results
            // reach the views later through runOnActivityUi.
            this.mAlbum = (Album) data.getParcelable("edit_album_id3_tag");
            this.mTrack = (Track) data.getParcelable("edit_song_id3_tag");
            this.mAlbumEdit = this.mAlbum != null;
            this.mTrackEdit = this.mTrack != null;
            if (this.mAlbumEdit) {
                this.mTrackQuery = new TrackQuery(this.mAlbum.getAlbumId());
                loadAlbumInfoAsync();
            }
        }
    }

    public final void showGenrePopup() {
        // x pushes the popup rightwards by the editor width less a margin dimension, and y lifts
        // it by 24.7 dp converted to pixels. Example: an editor 600 px wide with a 40 px margin
        // gives x = 560.
        int x = this.mGenre.getWidth() - getResources().getDimensionPixelSize(R.dimen.tablet_genre_input_margin_left);
        int y = MusicUtils2.dpToPx(getActivity(), -24.7d);
        Logger.log("showPopupWindow x ==" + x + ", y ==" + y);
        this.popupWindow.showAsDropDown(this.mGenre, x, y);
        // The window decides where it fits; only after showing can the list styling follow. Above
        // the anchor the list is capped at three rows with top-rounded backgrounds. Below it is
        // capped at five rows. Example: 48 px rows give 144 px above and 240 px below.
        if (this.popupWindow.isAboveAnchor()) {
            this.popupAboveAnchor = true;
            this.parentListView.setPositionTopState(true);
            this.parentListView.setMaxHeight(this.dropdownHeight * 3);
            this.parentView.setBackgroundResource(R.drawable.blue_top_rounded_bg);
            this.parentListView.setBackgroundResources(R.drawable.blue_top_rounded_bg, R.drawable.blue_bottom_rounded_bg);
            return;
        }
        this.popupAboveAnchor = false;
        this.parentListView.setPositionTopState(false);
        this.parentListView.setMaxHeight(this.dropdownHeight * 5);
        this.parentView.setBackgroundResource(R.drawable.blue_rounded_bg);
        this.parentListView.setBackgroundResources(R.drawable.blue_rounded_bg, R.drawable.id3_popup_list_bottom_bg);
    }

    /**
     * Runs showGenrePopup after a delay. It is posted on the genre editor and removed in onStop so
     * it cannot fire once the fragment is stopped.
     */
    public Runnable hidePoppupRunnable = new Runnable() {
        @Override
        public void run() {
            showGenrePopup();
        }
    };

    public View.OnClickListener onRightWidgetClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Acts only when the popup was built and is closed. With the keyboard up it first asks
            // the keyboard to hide, then shows the popup 200 ms later so the keyboard has time to
            // close before the popup picks its position.
            if (Id3EditTabletFragment.this.popupWindow != null && !Id3EditTabletFragment.this.popupWindow.isShowing()) {
                if (Id3EditTabletFragment.this.isKeyboardActive()) {
                    Id3EditTabletFragment.this.hideKeyboard();
                    Id3EditTabletFragment.this.mGenre.postDelayed(Id3EditTabletFragment.this.hidePoppupRunnable, 200);
                    return;
                }
                Id3EditTabletFragment.this.showGenrePopup();
            }
        }
    };

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        // The layout is attached straight into the container. bindViews must run before bindData,
        // which writes into the editors it looks up.
        bindViews(inflater.inflate(R.layout.id3_editor, container, true));
        bindData();
        initGenrePopup();
        // Voice input stays off for the first 300 ms after the views are built, then is enabled
        // from the main looper.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Id3EditTabletFragment.this.setEditorsEnabled(true);
            }
        }, 300);
    }

    public final void initGenrePopup() {
        // The popup is built only when the genre array has entries. Otherwise popupWindow stays
        // null, and the genre widget click and onResume skip it.
        this.genres = getResources().getStringArray(R.array.genre_entry_2);
        if (this.genres != null && this.genres.length > 0) {
            this.parentView = LayoutInflater.from(getActivity()).inflate(R.layout.id3_popup_settings, null);
            this.parentListView = (RoundCornerListView) this.parentView.findViewById(R.id.primaryListView);
            this.dropdownHeight = (int) getResources().getDimension(R.dimen.tablet_list_item_height);
            this.parentListView.setMaxHeight(this.dropdownHeight * 5);
            StringArrayAdapter primaryAdapter = new StringArrayAdapter(getActivity(), this.genres);
            this.parentListView.setAdapter(primaryAdapter);
            this.parentListView.setOnItemClickListener(this);
            this.parentListView.setParentBackgroundStateChangeable(true);
            // The popup is focusable and accepts outside touches. Its width is then fixed from a
            // dimension instead of the content.
            this.popupWindow = new PopupWindow(this.parentView, -2, -2);
            this.popupWindow.setBackgroundDrawable(getResources().getDrawable(17170445));
            this.popupWindow.setContentView(this.parentView);
            this.popupWindow.setClippingEnabled(false);
            this.popupWindow.setFocusable(true);
            this.popupWindow.setInputMethodMode(2);
            this.popupWindow.setOutsideTouchable(true);
            this.popupWindow.setWindowLayoutMode(0, -2);
            this.popupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.tablet_popup_window_width));
            this.parentView.setBackgroundResource(R.drawable.blue_rounded_bg);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Because the adapter was built from the same array, the clicked position maps straight to
        // a genre name. The choice fills the read-only genre editor and closes the popup.
        if (this.genres != null) {
            String genre = this.genres[position];
            this.mGenre.setText(genre);
            if (this.popupWindow != null) {
                this.popupWindow.dismiss();
            }
        }
    }

    /**
     * Uses the genre editor's window token. All the editors share one window, so this hides the
     * keyboard for the whole screen.
     */
    public final void hideKeyboard() {
        if (this.attachedActivity != null) {
            InputMethodManager imm = (InputMethodManager) this.attachedActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(this.mGenre.getWindowToken(), 0);
            }
        }
    }

    /**
     * Asks the input method manager whether any view is active for input. It returns false when
     * the fragment is detached or the manager is absent.
     */
    public final boolean isKeyboardActive() {
        boolean active = false;
        if (this.attachedActivity != null) {
            InputMethodManager imm = (InputMethodManager) this.attachedActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                active = imm.isActive();
            }
        }
        return active;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The track or album may have been removed while the screen was away, so its existence is
        // checked again on every resume.
        if (this.mTrackEdit) {
            checkTrackExistsAsync();
        } else if (this.mAlbumEdit) {
            checkAlbumHasTracks();
        }
        // A popup shown above the anchor is dismissed and laid out again after 200 ms. A popup
        // below stays open, and the runnable still runs.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            if (this.popupAboveAnchor) {
                this.popupWindow.dismiss();
            }
            this.mGenre.postDelayed(this.hidePoppupRunnable, 200);
        }
    }

    /**
     * In album mode, reads the album's track query on a worker thread. The album counts as present
     * when the cursor has a first row, and otherwise the editor closes.
     */
    public final void checkAlbumHasTracks() {
        new Thread() {
            public void run() {
                Cursor cursor = Id3EditTabletFragment.this.mTrackQuery.getCursor(SmartisanApplication.getApplication());
                final boolean stillPresent = cursor != null && cursor.moveToFirst();
                if (cursor != null) {
                    cursor.close();
                }
                Id3EditTabletFragment.this.runOnActivityUi(new Runnable() {
                    public void run() {
                        Id3EditTabletFragment.this.finishIfMissing(stillPresent);
                    }
                });
            }
        }.start();
    }

    /**
     * Track-mode check: the lookup runs off the UI thread, and finishIfMissing moves the outcome
     * back onto it.
     */
    public final void checkTrackExistsAsync() {
        new Thread() {
            public void run() {
                final boolean stillPresent = Id3EditTabletFragment.this.isTrackStillPresent();
                Id3EditTabletFragment.this.finishIfMissing(stillPresent);
            }
        }.start();
    }

    @Override
    public void onStop() {
        // Removes a pending popup show, then hides the keyboard before the fragment stops.
        this.mGenre.removeCallbacks(this.hidePoppupRunnable);
        hideKeyboard();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes a save that is still in progress and cancels the album query's load, if
        // album mode created one.
        RxUtils.unsubscribeSafely(this.mProgressSubscription);
        if (this.mTrackQuery != null) {
            this.mTrackQuery.cancelLoad();
        }
    }

    /**
     * Looks up each editor and gives it the shared label layout. The genre editor is read-only and
     * filled only through its right-widget popup. The three numeric editors take only number input
     * of at most four characters, so integer parsing of them stays within range.
     */
    public final void bindViews(View rootView) {
        this.mTitle = (LabelEditor) rootView.findViewById(R.id.title);
        styleLabelEditor(this.mTitle, R.drawable.zte_item_middle_card_bg);
        this.mAlbumTitle = (LabelEditor) rootView.findViewById(R.id.album_title);
        styleLabelEditor(this.mAlbumTitle, R.drawable.zte_item_first_card_bg);
        this.mArtistTitle = (LabelEditor) rootView.findViewById(R.id.artist_title);
        styleLabelEditor(this.mArtistTitle, R.drawable.zte_item_middle_card_bg);
        this.mAlbumArtist = (LabelEditor) rootView.findViewById(R.id.album_artist);
        styleLabelEditor(this.mAlbumArtist, R.drawable.zte_item_first_card_bg);
        this.mGenre = (LabelEditor) rootView.findViewById(R.id.genre);
        styleLabelEditor(this.mGenre, R.drawable.zte_item_middle_card_bg);
        this.mGenre.setOnRightWidgetClickListener(this.onRightWidgetClickListener);
        this.mGenre.setEditable(false);
        // One filter array object is shared by the year, track-number and disc editors.
        InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(4)};
        this.mYear = (LabelEditor) rootView.findViewById(R.id.year);
        styleLabelEditor(this.mYear, R.drawable.zte_item_first_card_bg);
        this.mYear.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.mYear.getEditText().setFilters(filterArray);
        this.mTrackNumber = (LabelEditor) rootView.findViewById(R.id.number);
        styleLabelEditor(this.mTrackNumber, R.drawable.id3_label_bg_bottom);
        this.mTrackNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.mTrackNumber.getEditText().setFilters(filterArray);
        this.mAlbumTrackNumber = (LabelEditor) rootView.findViewById(R.id.suppliedTrackNumber);
        styleLabelEditor(this.mAlbumTrackNumber, R.drawable.id3_label_bg_bottom);
        this.mAlbumTrackNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.mAlbumTrackNumber.getEditText().setFilters(filterArray);
        this.mCheckBox = (CheckBox) rootView.findViewById(R.id.checkbox);
        this.mIsVariousTXT = (TextView) rootView.findViewById(R.id.is_various);
        setEditorsEnabled(false);
    }

    /**
     * Right-aligns and sizes the left label and sets its margins from dimensions, so all label
     * columns line up.
     */
    public final void styleLabelEditor(LabelEditor labelEditor, int rightWidgetBg) {
        labelEditor.setLeftLabelGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        labelEditor.setLeftLabelWidth(getResources().getDimensionPixelSize(R.dimen.labeleditor_left_label_width));
        labelEditor.setLeftLabelLeftMargin(0);
        labelEditor.setLeftLabelRightMargin(getResources().getDimensionPixelSize(R.dimen.labeleditor_left_label_right_margin));
    }

    /**
     * Fills the editors from the entity passed in. Track mode shows every field from the Track.
     * Album mode shows what the Album holds and leaves genre blank until the loader runs. When
     * neither mode is set, compilation stays 0, the box is unchecked and the genre is blank.
     */
    public final void bindData() {
        int compilation = 0;
        String genre = "";
        if (this.mTrackEdit) {
            int pos;
            long trackPos;
            this.mTitle.setText(this.mTrack.getTrackName());
            this.mAlbumTitle.setText(this.mTrack.getAlbumName());
            this.mAlbumArtist.setText(this.mTrack.getAlbumArtist());
            this.mInitialArtist = this.mTrack.getArtistName();
            this.mArtistTitle.setText(MusicUtils2.getDisplayArtist(this.mInitialArtist));
            pos = this.mTrack.getYear();
            LabelEditor editLabel = this.mYear;
            String yearText;
            // A year of 0 or less means unknown and shows an empty field.
            if (pos <= 0) {
                yearText = "";
            } else {
                yearText = String.valueOf(pos);
            }
            editLabel.setText(yearText);
            genre = this.mTrack.getTrackGenre();
            // Empty and literal "null" genres are both shown as blank.
            if (genre == null || TextUtils.isEmpty(genre) || genre.equalsIgnoreCase("null")) {
                genre = "";
            }
            trackPos = this.mTrack.getTrackIndex();
            Logger.log("bindData trackIndex ==" + trackPos);
            // Indexes of 0 or less, or of Integer.MAX_VALUE and above, count as having no
            // position.
            if (trackPos <= 0 || trackPos >= Integer.MAX_VALUE) {
                this.mTrackNumber.setText("");
            } else {
                // The field shows the last two digits as the position, so index 2005 shows 5. A
                // remainder of 0 leaves the field blank, so index 2100 shows nothing rather than 0.
                long songTrackPos = trackPos % 100;
                LabelEditor labelEditor = this.mTrackNumber;
                if (songTrackPos == 0) {
                    labelEditor.setText("");
                } else {
                    labelEditor.setText(String.valueOf(songTrackPos));
                }
            }
            // The disc field is filled even for an unusable index: getAlbumTrackNumber gives 1 for
            // any index up to 1000. Example: 2005 shows disc 2.
            this.mAlbumTrackNumber.setText(String.valueOf(getAlbumTrackNumber(trackPos)));
            this.mIsVariousTXT.setText(getString(R.string.is_various_hint_text));
            compilation = this.mTrack.getCompilation();
        } else if (this.mAlbumEdit) {
            // Album mode hides the track title and shows a disabled "-" position. The loader
            // later fills the disc field through setTrackNumbers.
            this.mTitle.setVisibility(View.GONE);
            this.mAlbumTitle.setBackgroundStyle(1);
            this.mAlbumTitle.setLeftWidgetBackgroundResource(R.drawable.id3_label_bg_bottom);
            this.mAlbumTitle.setText(this.mAlbum.getAlbumName());
            this.mArtistTitle.setText(this.mAlbum.getArtistName());
            this.mAlbumArtist.setText(this.mAlbum.getAlbumArtist());
            this.mTrackNumber.setText("-");
            this.mTrackNumber.setEnabled(false);
            compilation = this.mAlbum.getCompilation();
            this.mIsVariousTXT.setText(getString(R.string.is_various_hint_text_album));
        }
        // Only a compilation value of exactly 1 ticks the box.
        this.mCheckBox.setChecked(compilation == 1);
        this.mGenre.setText(genre);
    }

    public final void update() {
        if (this.mTrack != null) {
            // Tracks whose path is outside the primary external storage, and outside the removable
            // card path when that card is available, get a toast and the editor closes. A null
            // path passes this check.
            String path = this.mTrack.getPath();
            if (!(path == null || path.startsWith(StorageUtils.getExternalStoragePath()) || (StorageUtils.isExternalSdcardAvailable() && path.startsWith(StorageUtils.getExternalSdcardPath())))) {
                showToast2(R.string.cannot_change_file_name);
                closeEditor();
                return;
            }
        }
        if (this.mProgressDialog != null) {
            this.mProgressDialog = null;
        }
        // The dialog cannot be dismissed by touching outside it. It is closed by the subscriber's
        // onCompleted or onError, or by closeEditor.
        this.mProgressDialog = new SmartisanProgressDialog(getActivity());
        this.mProgressDialog.setCanceledOnTouchOutside(false);
        this.mProgressDialog.show();
        // The result code comes from getSaveResult. Any exception goes to onError, which only
        // closes the dialog. The threads used depend on RxUtils.applySchedulers.
        this.mProgressSubscription = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                try {
                    subscriber.onNext(getSaveResult());
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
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
            public void onNext(Integer result) {
                // 512 to 514 are the non-error outcomes. Each sets activity result 2, only when
                // attached, and closes the editor. Any other value is a validation code from 0 to
                // 5 shown as a toast, and the editor stays open for correction.
                switch (result.intValue()) {
                    case 512:
                        if (Id3EditTabletFragment.this.attachedActivity != null) {
                            Id3EditTabletFragment.this.attachedActivity.setResult(2, new Intent());
                            closeEditor();
                            return;
                        }
                        return;
                    case 513:
                        if (Id3EditTabletFragment.this.attachedActivity != null) {
                            Id3EditTabletFragment.this.attachedActivity.setResult(2, new Intent());
                            closeEditor();
                            return;
                        }
                        return;
                    case 514:
                        if (Id3EditTabletFragment.this.attachedActivity != null) {
                            Id3EditTabletFragment.this.attachedActivity.setResult(2, new Intent());
                            closeEditor();
                            return;
                        }
                        return;
                    default:
                        setStatusText(result.intValue());
                        return;
                }
            }
        });
    }

    /**
     * Clears the reference after dismissing, so the later calls from onCompleted, onError and
     * closeEditor do nothing.
     */
    public void dismissProgressDialog() {
        if (this.mProgressDialog != null) {
            this.mProgressDialog.dismiss();
            this.mProgressDialog = null;
        }
    }

    public final void closeEditor() {
        // The dialog is dismissed first so it does not outlive the screen that the activity's back
        // step leaves.
        dismissProgressDialog();
        if (this.attachedActivity != null) {
            this.attachedActivity.onBackPressed();
        }
    }

    /**
     * A validation code other than 512 is returned as is. Otherwise the save runs: 513 means tags
     * were written and 514 means nothing differed. With no mode set it throws, and the observable
     * turns that into onError.
     */
    public final int getSaveResult() {
        int validate;
        if (this.mTrackEdit) {
            validate = validateTrackFields();
            if (validate != 512) {
                return validate;
            }
            return !saveSongTags() ? 514 : 513;
        } else if (this.mAlbumEdit) {
            validate = validateAlbumFields();
            if (validate != 512) {
                return validate;
            }
            return !saveAlbumTags() ? 514 : 513;
        } else {
            throw new RuntimeException("did not support");
        }
    }

    /**
     * Checks run in a fixed order and the first failure decides the message: track title 3, album
     * title 4, year 0, disc 1, then track position 2 or 5. Example: an empty title with a bad year
     * gives 3.
     */
    public final int validateTrackFields() {
        Editable titleStr;
        EditText editText = this.mTitle.getEditText();
        if (editText == null) {
            titleStr = null;
        } else {
            titleStr = editText.getText();
        }
        if (titleStr == null || TextUtils.isEmpty(titleStr.toString().trim())) {
            return 3;
        }
        if (!isTitleFilled()) {
            return 4;
        }
        if (!isYearValid()) {
            return 0;
        }
        if (!isAlbumTrackNumberValid()) {
            return 1;
        }
        return validateTrackNumber();
    }

    public final int validateTrackNumber() {
        long trackIndex = this.mTrack.getTrackIndex();
        // When the stored index has no usable position (not in range, or last two digits 00), a
        // blank field is accepted as 512 and an explicit 0 gives 5. Example: stored 2100 and a
        // cleared field gives 512.
        if (trackIndex <= 0 || trackIndex >= Integer.MAX_VALUE || trackIndex % 100 == 0) {
            Editable trackNumberStr = this.mTrackNumber.getEditText().getText();
            if (trackNumberStr == null || TextUtils.isEmpty(trackNumberStr.toString().trim())) {
                return 512;
            }
            if (Integer.parseInt(trackNumberStr.toString()) == 0) {
                return 5;
            }
        }
        // Otherwise the position must be 1 to 100, and blank is not allowed. Example: stored 2005
        // and a cleared field gives 2, and so does 150.
        EditText editText = this.mTrackNumber.getEditText();
        NonNullChecks.requireView(editText);
        if (isNumberValid(editText, 100, false)) {
            return 512;
        }
        return 2;
    }

    /**
     * The same checks as for a track, minus track title and position, which album mode does not
     * edit.
     */
    public final int validateAlbumFields() {
        if (!isTitleFilled()) {
            return 4;
        }
        if (!isYearValid()) {
            return 0;
        }
        if (!isAlbumTrackNumberValid()) {
            return 1;
        }
        return 512;
    }

    /**
     * Tests the album-title editor. Text made only of whitespace counts as empty.
     */
    public final boolean isTitleFilled() {
        Editable titleStr = this.mAlbumTitle.getEditText().getText();
        return (titleStr == null || TextUtils.isEmpty(titleStr.toString().trim())) ? false : true;
    }

    public final boolean isYearValid() {
        // "-" marks an album with mixed years and is accepted. Otherwise the year may be blank or
        // from 1 up to the current calendar year.
        if ("-".equals(readEditText(this.mYear.getEditText()))) {
            return true;
        }
        return isNumberValid(this.mYear.getEditText(), Calendar.getInstance().get(1), true);
    }

    public final boolean isAlbumTrackNumberValid() {
        // When the disc field shows "-" for mixed discs, it is not checked. Otherwise the disc
        // must be 1 to 100 and may not be blank.
        if (this.mDiscNumberDiff) {
            return true;
        }
        EditText editText = this.mAlbumTrackNumber.getEditText();
        NonNullChecks.requireView(editText);
        return isNumberValid(editText, 100, false);
    }

    /**
     * Returns allowNull for a missing editor or empty text. Text that fails to parse counts as 0
     * and so fails. The range 1..maxNumber includes both ends. Example: maxNumber 100 accepts
     * "100" and rejects "0" and "101".
     */
    public final boolean isNumberValid(EditText editText, int maxNumber, boolean allowNull) {
        if (editText == null) {
            return allowNull;
        }
        int number;
        Editable editable = editText.getText();
        if (TextUtils.isEmpty(editable)) {
            return allowNull;
        }
        try {
            number = Integer.parseInt(editable.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            number = 0;
        }
        Logger.log("isNumberValid number ==" + number + ",maxNumber ==" + maxNumber);
        if (number <= 0 || number > maxNumber) {
            return false;
        }
        return true;
    }

    public final void setStatusText(int errorCode) {
        String txt = "";
        // Maps the validation codes to messages. Any other code leaves the text empty, and that
        // empty text is still shown.
        switch (errorCode) {
            case 0:
                txt = getResources().getString(R.string.error_year_message);
                break;
            case 1:
                txt = getResources().getString(R.string.error_album_track_count_message);
                break;
            case 2:
                txt = getResources().getString(R.string.error_track_count_message);
                break;
            case 3:
                txt = getResources().getString(R.string.error_title_message);
                break;
            case 4:
                txt = getResources().getString(R.string.album_title_hint);
                break;
            case 5:
                txt = getResources().getString(R.string.track_count_zero);
                break;
        }
        showToast3(txt);
    }

    public final void runOnActivityUi(Runnable runnable) {
        // With no attached activity the runnable is dropped silently.
        if (this.attachedActivity != null) {
            this.attachedActivity.runOnUiThread(runnable);
        }
    }

    /**
     * Collects the album's distinct values on a worker thread, then applies all four to the
     * editors in one UI runnable.
     */
    public final void loadAlbumInfoAsync() {
        new Thread() {
            public void run() {
                final ArrayList<String> genresSet = new ArrayList<>();
                final ArrayList<String> artistsSet = new ArrayList<>();
                final ArrayList<Integer> yearsSet = new ArrayList<>();
                final ArrayList<Long> trackNumbersSet = new ArrayList<>();
                // A null cursor leaves the lists empty, so each setter shows its blank or unknown
                // state.
                Cursor cursor = Id3EditTabletFragment.this.mTrackQuery.getCursor(SmartisanApplication.getApplication());
                if (cursor != null) {
                    Id3EditTabletFragment.this.collectAlbumInfo(genresSet, artistsSet, yearsSet, trackNumbersSet, cursor);
                    cursor.close();
                }
                Id3EditTabletFragment.this.runOnActivityUi(new Runnable() {
                    public void run() {
                        Id3EditTabletFragment.this.setGenreChoices(genresSet);
                        Id3EditTabletFragment.this.setArtistChoices(artistsSet);
                        Id3EditTabletFragment.this.setYearText(yearsSet);
                        Id3EditTabletFragment.this.setTrackNumbers(trackNumbersSet);
                    }
                });
            }
        }.start();
    }

    /**
     * Walks every row and keeps first-seen order. List contains is used for de-duplication, so
     * repeated values across tracks collapse to one entry. Genre is read from column position 13,
     * while artist and year are looked up by name.
     */
    public final void collectAlbumInfo(ArrayList<String> genresSet, ArrayList<String> artistsSet, ArrayList<Integer> yearsSet, ArrayList<Long> trackNumbersSet, Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            int[] columnIndex = new int[]{cursor.getColumnIndex("artist"), cursor.getColumnIndex("year")};
            int numarray = cursor.getCount();
            for (int i = 0; i < numarray; i++) {
                cursor.moveToPosition(i);
                String genre = cursor.getString(13);
                // Empty and literal "null" genres are skipped, so they do not count as a distinct
                // genre.
                if (!(TextUtils.isEmpty(genre) || genre.equalsIgnoreCase("null") || genresSet.contains(genre))) {
                    genresSet.add(genre);
                }
                long trackIndex = CursorUtils.getTrackNumber(cursor);
                // Only positive indexes add a disc number. An album whose tracks have no index
                // gives an empty list and a blank disc field.
                if (trackIndex > 0) {
                    long albumTrackNum = getAlbumTrackNumber(trackIndex);
                    if (!trackNumbersSet.contains(Long.valueOf(albumTrackNum))) {
                        trackNumbersSet.add(Long.valueOf(albumTrackNum));
                    }
                }
                String artist = cursor.getString(columnIndex[0]);
                if (!(TextUtils.isEmpty(artist) || artistsSet.contains(artist))) {
                    artistsSet.add(artist);
                }
                try {
                    int year = cursor.getInt(columnIndex[1]);
                    // Only positive years are counted, so unknown years do not make the album look
                    // mixed.
                    if (year > 0 && !yearsSet.contains(year)) {
                        yearsSet.add(year);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The disc is the index divided by 1000, once the index is above 1000. Otherwise the disc is
     * 1, and a quotient over 100 is also reset to 1. Examples: 2005 gives 2, 1000 gives 1, 150000
     * gives 1.
     */
    public final long getAlbumTrackNumber(long trackIndex) {
        long discNumberTmp = 1;
        if (trackIndex > 1000) {
            discNumberTmp = trackIndex / 1000;
        }
        return discNumberTmp > 100 ? 1 : discNumberTmp;
    }

    public final void setGenreChoices(ArrayList<String> genreChoices) {
        int count = genreChoices.size();
        // No genre shows blank. Several show "-" and set mGenresDiff. One is shown, or blank if it
        // is the literal "null".
        if (count == 0) {
            this.mGenre.setText("");
        } else if (count > 1) {
            this.mGenre.setText("-");
            this.mGenresDiff = true;
        } else {
            String genre = genreChoices.get(0);
            if ("null".equalsIgnoreCase(genre)) {
                this.mGenre.setText("");
            } else {
                this.mGenre.setText(genreChoices.get(0));
            }
            // A single genre is also stored on mAlbum, so the genre comparison in saveAlbumTags
            // has a baseline.
            this.mAlbum.setGenre(genre);
        }
    }

    public final void setTrackNumbers(ArrayList<Long> trackNumbers) {
        int count = trackNumbers.size();
        // With several discs the field shows "-", is disabled and sets mDiscNumberDiff. With one
        // disc its value becomes mInitialDiscNumber for change detection.
        if (count == 0) {
            this.mAlbumTrackNumber.setText("");
        } else if (count > 1) {
            this.mAlbumTrackNumber.setText("-");
            this.mDiscNumberDiff = true;
            this.mAlbumTrackNumber.setEnabled(false);
        } else {
            long discNumTmp = trackNumbers.get(0).longValue();
            this.mInitialDiscNumber = (int) discNumTmp;
            this.mAlbumTrackNumber.setText(String.valueOf(discNumTmp));
        }
    }

    public final void setArtistChoices(ArrayList<String> artistChoices) {
        int count = artistChoices.size();
        // No artist shows the unknown-artist text, which getArtistInput turns back into "" on
        // save. Several artists show a disabled "-" and stop the artist from being updated.
        if (count == 0) {
            this.mArtistTitle.setText(getString(R.string.unknown_artist_name));
        } else if (count == 1) {
            this.mInitialArtist = artistChoices.get(0);
            this.mArtistTitle.setText(MusicUtils2.getDisplayArtist(this.mInitialArtist));
        } else {
            this.mNeedToUpdateArtist = false;
            this.mArtistTitle.setText("-");
            this.mArtistTitle.setEnabled(false);
        }
    }

    /**
     * Mixed years show "-". isYearValid accepts that value, and saveAlbumTags uses it to skip the
     * year.
     */
    public final void setYearText(ArrayList<Integer> yearChoices) {
        String yearText = "";
        int count = yearChoices.size();
        if (count == 0) {
            this.mYear.setText("");
        } else if (count == 1) {
            int year = yearChoices.get(0).intValue();
            LabelEditor labelEditor = this.mYear;
            if (year > 0) {
                yearText = String.valueOf(year);
            }
            labelEditor.setText(yearText);
        } else {
            this.mYear.setText("-");
        }
    }

    public final boolean saveSongTags() {
        // Builds a new Track carrying the id, album id and path of the original plus every edited
        // field. The tags are written only when isEquals finds a difference, and the return value
        // says whether they were.
        Track updateTrack = new Track();
        updateTrack.setTrackId(this.mTrack.getTrackId());
        updateTrack.setAlbumId(this.mTrack.getAlbumId());
        updateTrack.setPath(this.mTrack.getPath());
        updateTrack.setTrackName(this.mTitle.getEditText().getText().toString());
        // The checkbox maps to compilation 1 or 0, matching how bindData reads it.
        int compilation = this.mCheckBox.isChecked() ? 1 : 0;
        updateTrack.setCompilation(compilation);
        Editable albumtitle = this.mAlbumTitle.getEditText().getText();
        String albumTitle = albumtitle == null ? "" : albumtitle.toString();
        updateTrack.setAlbumName(albumTitle);
        String artistName = getArtistInput();
        Logger.log("updateSongId3Tag mInitialArtist ==" + this.mInitialArtist + ",artistName ==" + artistName);
        updateTrack.setArtistName(artistName);
        updateTrack.setAlbumArtist(getAlbumArtistText());
        EditText yearEditText = this.mYear.getEditText();
        NonNullChecks.requireView(yearEditText);
        int year = readEditorInt(yearEditText);
        updateTrack.setYear(year);
        // The new index keeps the disc-times-1000 layout; computeTrackIndex shows the cases.
        int newTrackNumber = computeTrackIndex();
        updateTrack.setTrackIndex(newTrackNumber);
        String genreText = getGenreName();
        updateTrack.setTrackGenre(genreText);
        Logger.log("updateSongId3Tag update song id3 newTrackNumber==" + newTrackNumber + ", year ==" + year + ",genreName ==" + genreText + ",compilation ==" + compilation + ", artistName ==" + artistName);
        boolean changed = !this.mTrack.isEquals(updateTrack);
        if (changed) {
            MediaStoreHelper.updateTrack(updateTrack, this.mTrack);
            notifyTagChanged();
        }
        return changed;
    }

    public final String getArtistInput() {
        // The unknown-artist placeholder and text made only of whitespace both become "". Example:
        // "   " is saved as "".
        String artistName = readEditText(this.mArtistTitle.getEditText());
        return (getString(R.string.unknown_artist_name).equals(artistName) || (!TextUtils.isEmpty(artistName) && artistName.trim().length() == 0)) ? "" : artistName;
    }

    /**
     * A blank genre is saved on a track as the literal text "Null", not as null or "".
     */
    public final String getGenreName() {
        int blank;
        String blankGenre = "Null";
        EditText editText = this.mGenre.getEditText();
        Editable genreStr;
        if (editText == null) {
            genreStr = null;
        } else {
            genreStr = editText.getText();
        }
        if (genreStr == null || TextUtils.isEmpty(genreStr.toString().trim())) {
            blank = -1;
        } else {
            blank = 0;
        }
        if (blank != 0) {
            return blankGenre;
        }
        return genreStr.toString();
    }

    /**
     * A blank album artist becomes null; otherwise the text is kept untrimmed.
     */
    public final String getAlbumArtistText() {
        EditText editText = this.mAlbumArtist.getEditText();
        Editable albumArtistStr = null;
        if (editText == null) {
            albumArtistStr = null;
        } else {
            albumArtistStr = editText.getText();
        }
        return (albumArtistStr == null || TextUtils.isEmpty(albumArtistStr.toString().trim())) ? null : albumArtistStr.toString();
    }

    // A track index is the disc number * 1000 plus the position on that disc.
    public final int computeTrackIndex() {
        // A new disc rebuilds the index from scratch: old 2005, disc 3, position 7 gives 3007, and
        // a blank disc reads as 0, so position 4 gives 4. With the same disc, only the last two
        // digits are replaced: 2005 with position 9 gives 2009, and 2105 gives 2109. A blank
        // position keeps the old index.
        int newTrackNumber;
        int oldTrackIndex = (int) this.mTrack.getTrackIndex();
        int newPosition = readEditorInt(this.mTrackNumber.getEditText());
        long oldDisc = getAlbumTrackNumber((long) oldTrackIndex);
        int newDisc = readEditorInt(this.mAlbumTrackNumber.getEditText());
        if (newDisc != oldDisc) {
            newTrackNumber = (newDisc * 1000) + newPosition;
        } else if (newPosition > 0) {
            newTrackNumber = ((oldTrackIndex / 100) * 100) + newPosition;
        } else {
            newTrackNumber = oldTrackIndex;
        }
        return newTrackNumber;
    }

    /**
     * The album variant of the genre read: blank or literal "null" becomes null, where the track
     * path saves "Null".
     */
    public final String getGenreText() {
        Editable genreStr = this.mGenre.getEditText().getText();
        if (genreStr == null || TextUtils.isEmpty(genreStr.toString().trim()) || "null".equalsIgnoreCase(genreStr.toString())) {
            return null;
        }
        return genreStr.toString();
    }

    public final boolean saveAlbumTags() {
        // Builds an Album with only the id and edited values. Mixed fields are either left unset
        // or have their update flag cleared, so updateAlbum leaves them alone.
        long mAlbumId = this.mAlbum.getAlbumId();
        Album updateAlbum = new Album();
        updateAlbum.setAlbumId(mAlbumId);
        String yearStr = readEditText(this.mYear.getEditText());
        int year = readEditorInt(this.mYear.getEditText());
        // A "-" year leaves the year unset and clears mNeedToUpdateYear.
        if ("-".equals(yearStr)) {
            this.mNeedToUpdateYear = false;
        } else {
            updateAlbum.setYear(year);
            Logger.log("updateAlbumId3Tag update album id3 tag year ==" + year);
        }
        int compilation = this.mCheckBox.isChecked() ? 1 : 0;
        updateAlbum.setCompilation(compilation);
        Editable title = this.mAlbumTitle.getEditText().getText();
        String albumName = "";
        if (title != null) {
            albumName = this.mAlbumTitle.getEditText().getText().toString();
        }
        updateAlbum.setAlbumName(albumName);
        // The artist is set only when the loader found at most one artist.
        if (this.mNeedToUpdateArtist) {
            String artistName = getArtistInput();
            updateAlbum.setArtistName(artistName);
            Logger.log("updateAlbumId3Tag update album id3 tag artistName ==" + artistName);
        }
        updateAlbum.setAlbumArtist(getAlbumArtistText());
        // -1 means the disc is unchanged. A changed disc on a single-disc album becomes disc times
        // 1000, for example disc 2 gives 2000, and mDiscNumberChanged is set.
        int newTrackNumber = -1;
        if (!this.mDiscNumberDiff) {
            int newDiscNumber = readEditorInt(this.mAlbumTrackNumber.getEditText());
            if (this.mInitialDiscNumber != newDiscNumber) {
                this.mDiscNumberChanged = true;
                newTrackNumber = newDiscNumber * 1000;
            }
        }
        updateAlbum.setTrackIndex(newTrackNumber);
        String genreStr = getGenreText();
        updateAlbum.setGenre(genreStr);
        // A genre still showing "-" on a mixed-genre album is not written.
        if (this.mGenresDiff && "-".equals(genreStr)) {
            this.mNeedToUpdateGenre = false;
        }
        Logger.log("updateAlbumId3Tag update album id3 compilation ==" + compilation + ",trackIndex ==" + newTrackNumber + ", genre ==" + genreStr + ",mNeedToUpdateGenre ==" + this.mNeedToUpdateGenre + ", mNeedToUpdateArtist ==" + this.mNeedToUpdateArtist + ",mNeedToUpdateYear ==" + this.mNeedToUpdateYear);
        boolean changed = !this.mAlbum.isEquals(updateAlbum);
        // After isEquals, each further check can only switch changed on, and each is gated by its
        // update flag: the disc index, the year, the displayed artist and the genre.
        if (!(changed || !this.mDiscNumberChanged || newTrackNumber == this.mAlbum.getTrackIndex())) {
            changed = true;
        }
        if (!(changed || !this.mNeedToUpdateYear || this.mAlbum.getYear() == year)) {
            changed = true;
        }
        if (!changed && this.mNeedToUpdateArtist && !PathUtils.isEqual(MusicUtils2.getDisplayArtist(this.mAlbum.getArtistName()), MusicUtils2.getDisplayArtist(updateAlbum.getArtistName()))) {
            changed = true;
        }
        if (!(changed || !this.mNeedToUpdateGenre || PathUtils.isEqual(this.mAlbum.getGenre(), updateAlbum.getGenre()))) {
            changed = true;
        }
        // updateAlbum receives the update flags so it can skip the tags the user did not resolve.
        if (changed) {
            MediaStoreHelper.updateAlbum(updateAlbum, this.mAlbum, this.mDiscNumberChanged, this.mNeedToUpdateGenre, this.mNeedToUpdateArtist, this.mNeedToUpdateYear);
            notifyTagChanged();
        }
        return changed;
    }

    /**
     * Blank or whitespace-only text gives 0. Text that is not a number throws
     * NumberFormatException from parseInt.
     */
    public final int readEditorInt(EditText editText) {
        Editable numStr = editText.getText();
        if (numStr == null || TextUtils.isEmpty(numStr.toString().trim())) {
            return 0;
        }
        return Integer.parseInt(numStr.toString());
    }

    public final void notifyTagChanged() {
        // Posts to the application's main looper, so the save path can call this from any thread.
        // It broadcasts the tag-changed action, and when the fragment is attached it also starts
        // the media sync action.
        final Context context = SmartisanApplication.getApplication();
        new Handler(context.getMainLooper()).post(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.setAction("com.mitara.music.id3_tag_changed");
                context.sendBroadcast(intent);
                if (Id3EditTabletFragment.this.attachedActivity != null) {
                    SyncService.startWithAction(Id3EditTabletFragment.this.attachedActivity, "com.mitara.music.SYNC_MEDIA");
                }
            }
        });
    }
}
