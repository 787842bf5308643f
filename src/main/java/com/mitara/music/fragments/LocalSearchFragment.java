/*
 * Shows a search box over the device's local music library and lists matching artists, albums and
 * songs in a sectioned list. Each change to the text starts a background query through MediaUtil.
 * Only the newest query's results are posted back to the UI thread and copied into mEntityList,
 * which the adapter reads. Tapping the box slides a cancel button in by animating its right
 * margin, and cancelling clears the text and slides it back out. Item clicks open artist or album
 * fragments through the parent ControllerFragment, or play a song or set it as a ringtone.
 * onCreateView must build the views before onActivityCreated attaches the adapter.
 */
package com.mitara.music.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.music.AnimationFragment;
import com.mitara.music.R;
import com.mitara.music.activities.AudioPlayerHolder;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.adapters.LocalSearchResultAdapter;
import com.mitara.music.adapters.SearchResultAdapter;
import com.mitara.music.menu.TitleMenu;
import com.mitara.music.menu.TitleMenuItem;
import com.mitara.music.netease.TrackEntity;
import com.mitara.music.service.PlayListService;
import com.mitara.music.ui.widgets.PinnedHeaderListView;
import com.mitara.music.utils.MediaUtil;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;

import java.util.ArrayList;

public class LocalSearchFragment extends AnimationFragment{

    public static final String ARTIST = "artist";
    public static final String ALBUM = "album";
    public static final String DATA1 = "data1";
    public static final String DATA2 = "data2";
    public static final String AUDIO = "audio";

    /**
     * True while the cancel button is slid in; toSearchMode sets it and the cancel click clears
     * it, so each slide animation runs once per change of state.
     */
    private boolean mSearch_cancel_isVisible;
    private TextView mSearchText;
    private EditText mSearchView;
    /**
     * Last trimmed, non-empty query. It outlives the view, so onActivityCreated can put it back
     * into the box, and the Enter handling reads it to decide whether to hide the keyboard.
     */
    private String mFilterString;
    private ImageView mClearButton;
    /**
     * Result sections shown by the adapter; the adapter is built on this same list, so the list is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<SearchResultAdapter.MediaStruct> mEntityList = new ArrayList<SearchResultAdapter.MediaStruct>();
    private PinnedHeaderListView mHeadersListView;
    /**
     * The most recent search worker; a finished query is applied only if its thread is still the
     * one held here.
     */
    private Thread mSearchThread;
    private InputMethodManager mInputMethodManager;
    private Button mSearch_cancel;
    /**
     * Natural width of the cancel button in pixels, measured once; the button is hidden by a right
     * margin of minus this width.
     */
    private int mIv_width;
    private RelativeLayout.LayoutParams mRightParams;
    public int mMime_typeIndex;
    public int mTitleIndex;
    public String mSongString;
    public int mAlbumIndex;
    public String mAlbumString;
    public int mArtistIndex;
    public String mArtistString;
    private LocalSearchResultAdapter mSearchResultAdapter;

    /**
     * Reports whether the track is already among PlayListService's added tracks; a null list from
     * the service counts as not contained.
     */
    public boolean isContainCheckedPosition(final int position, final TrackEntity entity) {
        ArrayList<TrackEntity> checkTracks = PlayListService.getInstance().getAllAddedTrack();
        if(checkTracks != null) {
            return checkTracks.contains(entity);
         }
         return false;
    }

    /**
     * Adds the track to the playlist service only while the host MusicMain is in add mode;
     * otherwise the call does nothing.
     */
    public void addCheckedPosition(final int position, final TrackEntity entity) {

        boolean playListMode = ((MusicMain)getActivity()).isAddModeState();
        if (playListMode) {
            PlayListService.getInstance().addTrack(entity);
        }
    }

    /**
     * Counterpart of addCheckedPosition: removes the track from the service, again only while in
     * add mode.
     */
    public void deleteCheckedPosition(final int position, final TrackEntity entity) {

        boolean playListMode = ((MusicMain)getActivity()).isAddModeState();
        if (playListMode) {
            PlayListService.getInstance().deleteTrack(entity);
        }
    }

    /**
     * Runs after onCreateView, so the list view exists when the adapter is attached. Putting a
     * saved filter back into the box fires the text watcher, which starts a new search.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mArtistString = getString(R.string.tab_artist);
        mAlbumString = getString(R.string.tab_album);
        mSongString = getString(R.string.tab_song);
        mSearchResultAdapter = new LocalSearchResultAdapter(this, mEntityList, false);
        mHeadersListView.setAdapter(mSearchResultAdapter);
        if (!TextUtils.isEmpty(mFilterString)) {
            mSearchView.setText(mFilterString);
        }
    }

    /**
     * initview must run before updateView, which reads the cancel button's layout params and
     * measures it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.f_search, container, false);
        initview(view);
        updateView();
        return view;
    }

    /**
     * The title shows the local search label, and the right button opens the player screen.
     */
    public void onCreateOptionsMenu(final TitleMenu menu) {
        menu.add(R.id.tv_title, 0, getString(R.string.tab_local_search));
        menu.add(R.id.bt_right, R.drawable.music_button_selector, "")
        .setOnTitleMenuItemClickListener(new TitleMenuItem.OnTitleMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(TitleMenuItem menuItem) {
                AudioPlayerHolder.startActivity(getActivity());
                return false;
            }
        });
    }

    /**
     * Blank input is ignored. A worker that is still running is interrupted and dropped. The new
     * worker reads the mFilterString field when it runs, not the argument.
     */
    private void search(String filterString) {
        if (!TextUtils.isEmpty(filterString)) {
            mFilterString = filterString.trim();
            if (mSearchThread != null && mSearchThread.isAlive()) {
                mSearchThread.interrupt();
                mSearchThread = null;
            }
            mSearchThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Thread worker = Thread.currentThread();
                        final ArrayList<SearchResultAdapter.MediaStruct> structList = MediaUtil.getMediaUriByMusicName(
                                getActivity().getContentResolver(),
                                mFilterString);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops stale results. If the user types "ab" and then "abc", the
                                // "ab" worker may finish last, but mSearchThread by then points at
                                // the "abc" worker, so only the "abc" list is shown.
                                if (mSearchThread == worker) {
                                    refershListView(structList);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // A failed query is only logged; the list keeps its previous contents.
                        e.printStackTrace();
                    }
                }
            });
            mSearchThread.start();
        }
    }

    /**
     * Runs on the UI thread. A null list only changes the message; it leaves the list contents and
     * visibility as they were.
     */
    private void refershListView(ArrayList<SearchResultAdapter.MediaStruct> structList) {
        if (structList == null) {
            mSearchText.setText(R.string.search_no_result);
        } else {
            // Refills the shared list in place, so the adapter, which holds the same list, shows
            // the new rows after notifyDataSetChanged.
            mEntityList.clear();
            mEntityList.addAll(structList);
            mSearchResultAdapter.notifyDataSetChanged();
            if (structList == null
                    || structList.size() == 0) {
                mSearchText.setVisibility(View.VISIBLE);
                mHeadersListView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(mSearchView.getText().toString().trim())) {
                    mSearchText.setText(R.string.search_text_view);
                } else {
                    mSearchText.setText(R.string.search_no_result);
                }
            }
            // Results are shown only when there are some and the box still holds text; if the box
            // was cleared while the query ran, the hint is shown instead.
            if (structList != null && structList.size() > 0 &&
                    !TextUtils.isEmpty(LocalSearchFragment.this.mSearchView.getText().toString().trim())) {
                mSearchText.setVisibility(View.GONE);
                mHeadersListView.setVisibility(View.VISIBLE);
            } else {
                mSearchText.setVisibility(View.VISIBLE);
                mHeadersListView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(LocalSearchFragment.this.mSearchView.getText().toString().trim())) {
                    mSearchText.setText(R.string.search_text_view);
                } else {
                    mSearchText.setText(R.string.search_no_result);
                }
            }
        }
    }

    private void initview(View view) {
        mSearchText = (TextView) view.findViewById(R.id.search_text);
        // Touching the message area hides the keyboard; returning false lets the touch go on to
        // normal handling.
        mSearchText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mInputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                return false;
            }
        });
        mSearchView = (EditText) view.findViewById(R.id.searchview);
        // On finger up, enters search mode with a visible cursor and the cancel button sliding in;
        // returning false lets the EditText still take focus and place the cursor.
        mSearchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean res = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        toSearchMode();
                        break;
                    default:
                        break;
                }
                return res;
            }
        });
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSearchMode();
            }
        });
        mSearch_cancel = (Button) view.findViewById(R.id.search_cancel);
        mSearch_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the button is shown. Clearing the text resets the list through
                // the text watcher, then the button slides back out. The keyboard is hidden in
                // either case.
                if (mSearch_cancel_isVisible) {
                    mSearch_cancel_isVisible = false;
                    mSearchView.setText("");
                    mSearchView.setCursorVisible(false);
                    // Posted so the animation starts after the current click has been handled.
                    mSearch_cancel.post(new Runnable() {
                        @Override
                        public void run() {
                            getAnimatorList(false).start();
                        }
                    });
                }
                mInputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            }
        });
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so input of only spaces counts as empty and shows the hint instead of
                // searching.
                String cs = mSearchView.getText().toString().trim();
                if (!TextUtils.isEmpty(cs)) {
                    search(cs.toString());
                    mClearButton.setVisibility(View.VISIBLE);
                } else {
                    mHeadersListView.setVisibility(View.GONE);
                    mSearchText.setVisibility(View.VISIBLE);
                    mSearchText.setText(R.string.search_text_view);
                    mClearButton.setVisibility(View.GONE);
                }
            }

        });
        mSearchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        // The keyboard is hidden only once some search has set mFilterString; the
                        // untrimmed text is passed on because search trims it itself.
                        if (!TextUtils.isEmpty(mFilterString)) {
                            mInputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                        }
                        String cs = mSearchView.getText().toString();
                        if (!TextUtils.isEmpty(cs)) {
                            search(cs);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves every key, Enter included, to the EditText's own
                // handling.
                return false;
            }
        });
        mClearButton = (ImageView) view.findViewById(R.id.clear_text);
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.setText("");
            }
        });
        mSearchView.requestFocus();
        // Assigned after the listeners above are set; they only use it later, when events arrive.
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mHeadersListView = (PinnedHeaderListView) view.findViewById(R.id.list);
        mHeadersListView.setDividerHeight(0);
        // section indexes mEntityList and position indexes that section's entityList; the struct's
        // section field then picks what the click does.
        mHeadersListView.setOnItemClickListener(new PinnedHeaderListView.SectionItemClickListener() {
            @Override
            public void onSectionItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
                mInputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                final SearchResultAdapter.MediaStruct mediaStruct = mEntityList.get(section);
                final  TrackEntity entity = mediaStruct.entityList.get(position);
                boolean isRingtone = ((MusicMain) getActivity()).isEditRingMode();
                switch (mediaStruct.section) {
                    // artist result: open the artist's albums
                    case 2:
                        final Bundle bundle = new Bundle();
                        bundle.putString("mimetype", "vnd.android.cursor.dir/albums");
                        bundle.putString("artist", entity.artistName);
                        bundle.putString("leftKey", getString(R.string.tab_local_search));
                        bundle.putLong("_id", entity._id);
                        final ArtistAlbumsFragment fragment = new ArtistAlbumsFragment();
                        fragment.setArguments(bundle);
                        addFragmentToStack(fragment);
                        break;
                    // album result: open the album
                    case 3:
                        final Bundle albumArgs = new Bundle();
                        albumArgs.putString("mimetype", "vnd.android.cursor.dir/albums");
                        albumArgs.putString("artist", entity.artistName);
                        albumArgs.putString("album", entity.album);
                        albumArgs.putString("leftKey", getString(R.string.tab_local_search));
                        albumArgs.putLong("_id", entity._id);
                        final AlbumFragment albumFragment = new AlbumFragment();
                        albumFragment.setArguments(albumArgs);
                        addFragmentToStack(albumFragment);
                        break;
                    // song result: set as ringtone or play it
                    case 1:
                        if (isRingtone) {
                            // In ringtone-editing mode the ringtone type comes from the activity's
                            // savedState field.
                            int type = ((MusicMain) getActivity()).savedState;
                            MusicUtils2.setRingtoneResult(getActivity(), entity.colidx, entity.absolutePath, type);
                        } else {
                            // Plays a queue of just this track, starting at index 0, then opens
                            // the player screen.
                            MusicUtils.playAll(getActivity(), new long[] { entity.colidx }, 0);
                            AudioPlayerHolder.startActivity(getActivity());
                        }
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onHeaderItemClick(AdapterView<?> adapterView, View view, int section, long id) {
            }
        });
        // Hides the keyboard as soon as the list is dragged; returning false keeps scrolling
        // working.
        mHeadersListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    mInputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                    break;
                default:
                    break;
                }
                return false;
            }
        });

    }

    /**
     * Shows the cursor on every call, but animates the cancel button in only on the first call
     * after it was hidden.
     */
    private void toSearchMode() {
        mSearchView.setCursorVisible(true);
        if (!mSearch_cancel_isVisible) {
            mSearch_cancel_isVisible = true;
            mSearch_cancel.post(new Runnable() {
                @Override
                public void run() {
                    getAnimatorList(true).start();
                }
            });
        }
    }

    /**
     * Places the cancel button without animation to match mSearch_cancel_isVisible. For example, a
     * measured width of 120 gives a right margin of -120 when hidden, pushing the button past the
     * parent's right edge.
     */
    private void updateView() {
        mRightParams = (RelativeLayout.LayoutParams)mSearch_cancel.getLayoutParams();
        // Measured with UNSPECIFIED specs because the button has not been laid out yet when this
        // runs from onCreateView.
        if (0 == mIv_width) {
            final int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            final int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            this.mSearch_cancel.measure(w, h);
            mIv_width = this.mSearch_cancel.getMeasuredWidth();
        }
        if (this.mSearch_cancel_isVisible) {
            mRightParams.rightMargin = 0;
        } else {
            mRightParams.rightMargin = -this.mIv_width;
        }
        this.mSearch_cancel.getParent().requestLayout();
    }

    /**
     * Builds a set holding a single margin animator: slide in for true, slide out for false.
     */
    private AnimatorSet getAnimatorList(boolean modeState) {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator[] animators = new Animator[2];
        if(modeState) {
            animators[1] = visibleView(mSearch_cancel, true);
        } else {
            animators[1] = visibleView(mSearch_cancel, false);
        }
        animatorSet.play(animators[1]);
        return animatorSet;
    }

    private Animator visibleView(final View target, boolean show) {
        // An animator still stored in the view's tag is cancelled first, so a quick show then hide
        // leaves only one animator driving the margin.
        ValueAnimator radioAnimator = (ValueAnimator) target.getTag(R.id.cb_del);
        if (radioAnimator != null) {
            radioAnimator.cancel();
        }
        if (show) {
            // Showing runs the margin from -width to 0. With a width of 120 it goes -120 to 0, and
            // hiding runs 0 to -120.
            radioAnimator = ValueAnimator.ofInt(-this.mIv_width, 0);
        } else {
            radioAnimator = ValueAnimator.ofInt(0, -this.mIv_width);
        }
        target.setTag(R.id.cb_del, radioAnimator);
        // setFrameDelay is static, so it applies to all ValueAnimators in the process, not just
        // this one.
        ValueAnimator.setFrameDelay(16L);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)target.getLayoutParams();
        radioAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int nowMargin = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                // params is the object the view holds, so changing it and asking the parent for a
                // new layout moves the button on each frame.
                params.rightMargin = nowMargin;
                target.getParent().requestLayout();
            }
        });

        return radioAnimator;
    }

    /**
     * Requires this fragment to be nested in a ControllerFragment, which owns the fragment stack;
     * the cast throws otherwise.
     */
    private void addFragmentToStack(Fragment fragment) {
        final ControllerFragment parentFragment = (ControllerFragment)getParentFragment();
        parentFragment.addFragmentToStack(fragment);
    }

    /**
     * Redraws the result rows whenever the player broadcasts a metadata change.
     */
    private final BroadcastReceiver mMediaStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mSearchResultAdapter != null) {
                mSearchResultAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Registered here and unregistered in onStop, so the receiver is active only while the
     * fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mitara.music.metachanged");
        getActivity().registerReceiver(mMediaStatusReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mMediaStatusReceiver);
        mInputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
    }
}
