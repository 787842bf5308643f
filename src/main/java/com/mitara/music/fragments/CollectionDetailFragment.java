/*
 * Shows one online music collection: a header with logo, name, owner and styles sits above its
 * song list, with actions to play, queue, share, favourite, download or add the songs to a
 * playlist. The id comes from the fragment arguments in onCreate. CollectDetailPresenter loads the
 * collection in onStart and reports back through showLoading, showError, showCollectInfo,
 * onCollected and enableFavoriteBtn. showCollectInfo stores the result in mCollectionInfo, which
 * the click, menu and item handlers then read. Views are built in inflateLayout and
 * initContentView, the presenters are attached in onViewCreated, and onStop and onDestroy release
 * them. A playlist chosen in the picker comes back through the host activity into onGot, which
 * downloads the songs into that playlist.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import app.music.util.ViewUtils;
import app.music.util.ListEmptyView;
import app.music.util.DragHelper;
import app.music.util.TrackUtils;
import app.music.util.SmartisanCompat;
import app.ui.adapter.SongListAdapter;
import app.cloud.bean.MusicCollection;
import app.cloud.bean.SongInfo;
import app.data2.ShareHelper2;
import app.presenter.CollectDetailPresenter;
import app.presenter.DownloadPresenter;

import com.mitara.music.R;
import com.mitara.music.base.DownloadFragment;
import com.mitara.music.base.OnGotPickerResult;
import com.mitara.music.base.OnGotPickerResultListener;
import com.mitara.music.mvp.views.CollectDetailView;
import com.mitara.music.ui.widgets.BackgroundListView;
import com.mitara.music.utils.ImageGetter;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

import mitara.app.MenuDialog;
import mitara.app.MenuDialogListAdapter;
import mitara.widget.TitleBar;

public class CollectionDetailFragment extends DownloadFragment implements CollectDetailView,
        OnClickListener, OnItemClickListener, OnGotPickerResultListener,
        OnItemLongClickListener {
    /**
     * Read from the "online_collection_id" argument in onCreate, and -1 when that argument is
     * absent. It is sent to the presenter on every onStart and retry, and passed on to the share
     * action and the info screen.
     */
    private long collectionId;

    private BackgroundListView mListView;
    private ImageLoader mImageLoader;
    /**
     * Square display options with the default icon and failure icon, and a corner radius taken
     * from a dimension resource. They are used for every header logo load.
     */
    private DisplayImageOptions mImageOptions;

    private ImageView mLogoView;
    private TextView mNameView;
    private TextView mUserNameView;
    private TextView mStyleView;

    /**
     * Stays null until the presenter first calls showCollectInfo. onItemClick, onItemLongClick and
     * onGot check for null before using it.
     */
    private MusicCollection mCollectionInfo;

    private SongListAdapter mListAdapter;

    /**
     * Built in onCreate, before any view exists. onDestroyView dismisses it if it is still
     * showing.
     */
    private MenuDialog mMenuDialog;
    private TitleBar mTitleBar;
    private ImageButton mAddToPlaylistBtn;
    private TextView mFirstActionView;
    private TextView mSecondActionView;
    private ImageButton mShareButton;
    private ImageButton mFavoriteButton;
    private DownloadPresenter mDownloadPresenter;
    private CollectDetailPresenter mDetailPresenter;
    private ImageView mBackButton;
    private ListEmptyView mStatusView;
    private View mRootView;

    /***
     * Called when onCreate();
     */
    private void initImageLoader() {
        mImageLoader = ImageLoader.getInstance();

        // The radius dimension is cast to int, so a fractional pixel size is truncated, for
        // example 6.75 becomes 6.
        mImageOptions = ImageGetter.buildSquareOptions(R.drawable.default_album_icon,
                R.drawable.default_album_icon_fail,
                (int) getResources().getDimension(R.dimen.online_collect_logo_radius));
    }

    private void openCollectInfo() {
        Bundle argument = new Bundle();
        // The id and name go to CollectInfoFragment under the same keys this fragment reads.
        // Reading the name needs mCollectionInfo to be loaded already.
        argument.putLong("online_collection_id", collectionId);
        argument.putString("online_collection_name", mCollectionInfo.getCollectionName());
        Fragment fragment = new CollectInfoFragment();
        fragment.setArguments(argument);
        getFragmentController().addFragmentToStack(fragment);
    }

    /**
     * Called when onCreate();
     */
    private void setupMenuDialog() {
        mMenuDialog = new MenuDialog(getActivity());
        mMenuDialog.setTitle(R.string.collection_menu_title);

        // Titles and click listeners are handed to the adapter as two separate lists built in the
        // same order. Entry 0 opens the playlist picker and entry 1 plays all songs.
        List<String> titleList = new ArrayList<>();
        titleList.add(getString(R.string.action_add_to_playlist));
        titleList.add(getString(R.string.collection_add_to_queue));

        List<OnClickListener> listeners = new ArrayList<>();
        OnClickListener listener1 = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing this fragment to the playlist picker lets the chosen playlist id come
                // back through onGot.
                ShareHelper2.openPlayList(
                        mCollectionInfo.getSongs(), getActivity(),
                        CollectionDetailFragment.this);
            }
        };
        OnClickListener listener2 = new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetailPresenter.playAllSongs();
            }
        };
        listeners.add(listener1);
        listeners.add(listener2);

        MenuDialogListAdapter adapter = new MenuDialogListAdapter(getActivity(), titleList, listeners);
        mMenuDialog.setAdapter(adapter);

        // Registers this fragment again as the picker-result listener each time the menu shows.
        // This way a pick made from the menu still reaches onGot even if the activity's listener
        // was changed after onCreate.
        mMenuDialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                setOnGotPickerResultListener(CollectionDetailFragment.this);
            }
        });
    }

    private void bindCollectionInfo(MusicCollection collectionInfo) {
        // The field is assigned first because the lines below read the logo, user and styles
        // through mCollectionInfo rather than through the parameter.
        mCollectionInfo = collectionInfo;
        String title = collectionInfo.getCollectionName();
        // The header uses the 400-size thumbnail. Tapping the logo loads the 720-size one instead.
        String logo = TrackUtils.getThumbUrl400(this.mCollectionInfo.getCollectionLogo());
        mImageLoader.displayImage(logo, new ImageViewAware(mLogoView, true), mImageOptions);
        mNameView.setText(title);
        // Marks the name view as selected, which a TextView needs before a marquee-ellipsized
        // title will scroll.
        mNameView.setSelected(true);
        mUserNameView.setText(mCollectionInfo.getUserName());
        // The style names are joined using the separator string resource id.
        String style = mCollectionInfo.getStyles(R.string.short_seprator);
        mStyleView.setText(style);

        // The title bar shows the same collection name as the header.
        mTitleBar.setCenterText(title);
    }

    /**
     * Looks up the header views inside the detached header layout and wires them. Except for the
     * logo, which gets its own listener, each clickable view routes to this fragment's onClick,
     * which switches on the view id.
     */
    private void bindHeaderViews(View parent) {
        mLogoView = (ImageView) parent.findViewById(R.id.collect_logo);
        mLogoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the logo opens LoadPicDialog with the larger 720-size thumbnail URL,
                // passed under "image_url".
                String imageUrl = TrackUtils
                        .getThumbUrl720(mCollectionInfo.getCollectionLogo());
                DialogFragment dialog = new LoadPicDialog();
                Bundle arg = new Bundle();
                arg.putString("image_url", imageUrl);
                dialog.setArguments(arg);
                dialog.show(getFragmentManager(), "showCollectInfo Dialog");
                ViewUtils.disableBriefly(v);
            }
        });

        mNameView = (TextView) parent.findViewById(R.id.collect_title);
        mUserNameView = (TextView) parent.findViewById(R.id.collect_user);
        mStyleView = (TextView) parent.findViewById(R.id.collect_style);

        mShareButton = (ImageButton) parent.findViewById(R.id.online_share_btn);
        parent.findViewById(R.id.collect_info).setOnClickListener(this);

        parent.findViewById(R.id.collect_details).setOnClickListener(this);
        mFirstActionView = (TextView) parent.findViewById(R.id.first_action_view);
        mSecondActionView = (TextView) parent.findViewById(R.id.second_action_view);
        mFirstActionView.setOnClickListener(this);
        mSecondActionView.setOnClickListener(this);
        mAddToPlaylistBtn = (ImageButton) parent.findViewById(R.id.add_to_playlist);
        mAddToPlaylistBtn.setOnClickListener(this);

        mShareButton.setOnClickListener(this);
        mFavoriteButton = (ImageButton) parent.findViewById(R.id.save_favorite);
        // The favourite button starts disabled and only becomes clickable when the presenter calls
        // enableFavoriteBtn.
        mFavoriteButton.setEnabled(false);
        mFavoriteButton.setOnClickListener(this);

        // Caps the text size of the user and style labels at dimension-resource values, through
        // SmartisanCompat.
        SmartisanCompat.setMaxTextSize(mUserNameView,
                getResources().getDimension(R.dimen.collection_detail_user_max_textsize));
        SmartisanCompat.setMaxTextSize(mStyleView,
                getResources().getDimension(R.dimen.collection_detail_style_max_textsize));
    }

    /**
     * Used when the collection has no songs. It only disables the three actions and leaves their
     * alpha unchanged.
     */
    private void disableActions() {
        mFirstActionView.setEnabled(false);
        mSecondActionView.setEnabled(false);
        mAddToPlaylistBtn.setEnabled(false);
    }


    private void enableActions() {
        mFirstActionView.setEnabled(true);
        mSecondActionView.setEnabled(true);
        mAddToPlaylistBtn.setEnabled(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_info:
                openCollectInfo();
                break;
            case R.id.online_share_btn:
                ShareHelper2.getInstance().shareCollection(getActivity(),
                        mCollectionInfo.getUserName(),
                        mCollectionInfo.getCollectionName(), collectionId);
                break;
            case R.id.save_favorite:
                // The button is disabled before toggling, so repeated taps cannot start another
                // toggle until the presenter calls enableFavoriteBtn again.
                mFavoriteButton.setEnabled(false);
                mDetailPresenter.toggleFavorite();
                break;
            case R.id.collect_details:
                // Opens the menu that setupMenuDialog built in onCreate.
                mMenuDialog.show();
                break;
            case R.id.first_action_view:
                mDetailPresenter.playSongsFromFirst();
                break;
            case R.id.second_action_view:
                mDetailPresenter.addToQueue();
                break;
            case R.id.add_to_playlist:
                // Downloads every song in the collection with a null playlist, unlike onGot, which
                // passes the picked playlist id.
                mDownloadPresenter.downloadSongs(mCollectionInfo.getSongs(), null, 2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onGot(long playlistId) {
        // Only a positive playlist id with a loaded collection starts a download. An id of 0 or
        // below, or a result that arrives before any collection is loaded, does nothing.
        if (playlistId > 0 && mCollectionInfo != null) {
            mDownloadPresenter.downloadSongs(mCollectionInfo.getSongs(), playlistId);
        }
    }

    private void setOnGotPickerResultListener(OnGotPickerResultListener listener) {
        // The listener is handed on only when the host activity implements OnGotPickerResult, and
        // otherwise the call does nothing. Passing null, as onDestroy does, clears it.
        Activity activity = getActivity();
        if (activity instanceof OnGotPickerResult) {
            ((OnGotPickerResult) activity).setOnGotPickerResultListener(listener);
        }
    }

    @Override
    public void showLoading() {
        mStatusView.showLoading();
    }

    @Override
    public void hideLoading() {
        mStatusView.hideAll();
    }

    @Override
    public void showError() {
        // Tapping the error view retries by asking the presenter to load the same collectionId
        // again.
        mStatusView.showError(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetailPresenter.showCollection(collectionId);
            }
        });
    }

    @Override
    public void showCollectInfo(MusicCollection collectionInfo) {
        // An empty song list disables play, queue and the add button. Otherwise all three are
        // enabled, and the add button's final state is then set by the presenter callback below.
        if (collectionInfo.getSongs().size() <= 0) {
            disableActions();
        } else {
            enableActions();
        }
        bindCollectionInfo(collectionInfo);
        mListAdapter.setData(collectionInfo.getSongs());

        // The presenter reports whether the songs can be downloaded. If not, the add button is
        // disabled and dimmed to 0.3 alpha. If the check fails, the button falls back to enabled
        // at full opacity.
        mDetailPresenter.addToPlaylist(collectionInfo.getSongs(), new Action1<Boolean>() {
            @Override
            public void call(Boolean canDownload) {
                mAddToPlaylistBtn.setEnabled(canDownload);
                if (canDownload) {
                    mAddToPlaylistBtn.setAlpha(1f);
                } else {
                    mAddToPlaylistBtn.setAlpha(0.3f);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                mAddToPlaylistBtn.setEnabled(true);
                mAddToPlaylistBtn.setAlpha(1f);
            }
        });
    }

    @Override
    public void onCollected(boolean isCollected) {
        // Swaps only the background and the accessibility description. Whether the button is
        // enabled is handled separately by enableFavoriteBtn and onClick.
        if (isCollected) {
            mFavoriteButton.setBackgroundResource(R.drawable.bg_online_saved_collection);
            mFavoriteButton.setContentDescription(getString(R.string.online_collect_saved));
        } else {
            mFavoriteButton.setBackgroundResource(R.drawable.bg_online_save_collection);
            mFavoriteButton.setContentDescription(getString(R.string.online_collect_save));
        }
    }

    @Override
    public void enableFavoriteBtn() {
        mFavoriteButton.setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image loader and menu dialog are set up here, before any view exists. The presenters
        // are created and initialised now but only attached to views in onViewCreated.
        initImageLoader();
        setupMenuDialog();
        collectionId = getArguments().getLong("online_collection_id", -1L);
        mDetailPresenter = new CollectDetailPresenter();
        mDetailPresenter.init();
        mDownloadPresenter = new DownloadPresenter();
        mDownloadPresenter.init();
        setOnGotPickerResultListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindPresenters();
    }

    private void bindPresenters() {
        mDetailPresenter.attachView(this);
        mDownloadPresenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mMenuDialog != null && mMenuDialog.isShowing()) {
            mMenuDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen fetches the collection again.
        mDetailPresenter.showCollection(collectionId);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Scrolling by zero stops any fling in progress before the adapter's holders are recycled
        // and the presenters are released.
        mListView.smoothScrollBy(0, 0);
        mListAdapter.recycleHolders();
        mDetailPresenter.onUnbind();
        mDownloadPresenter.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDetailPresenter.onPause();
        mDownloadPresenter.onPause();
        // Clears the activity's picker-result listener so it no longer points at this fragment.
        setOnGotPickerResultListener(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mCollectionInfo == null) {
            return;
        }
        // ListView positions count the header row, so the header count is subtracted. With one
        // header, tapping position 1 gives song index 0, and tapping the header (position 0) gives
        // -1, which is ignored below.
        if (mListView.getHeaderViewsCount() != 0) {
            position -= mListView.getHeaderViewsCount();
        }
        // Positions past the song list, and the header itself, are ignored.
        if (position >= mCollectionInfo.getSongs().size() || position < 0) {
            return;
        }
        ShareHelper2.getInstance().playSongs(mCollectionInfo.getSongs(), position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mCollectionInfo == null) {
            return false;
        }

        if (mListView.getHeaderViewsCount() != 0) {
            position -= mListView.getHeaderViewsCount();
        }
        if (position >= mCollectionInfo.getSongs().size() || position < 0) {
            return false;
        }
        SongInfo song = mCollectionInfo.getSongs().get(position);
        DragHelper.getInstance().dragSong(view, song);
        return true;
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        // Inflates the shared list shell and fills its content container through initContentView.
        // The outer view is what gets returned.
        View parent = inflater.inflate(
                R.layout.common_list_activity,
                container, false);
        ViewGroup contentContainer = (ViewGroup) parent.findViewById(R.id.ui8_content_container);
        initContentView(inflater, contentContainer);
        return parent;
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        // The list layout is attached straight into the container, while the header is inflated
        // without a parent so it can be added to the list as a header view.
        mRootView = inflater.inflate(R.layout.smartisan_list_layout_material, container, true);

        View headerView = inflater.inflate(R.layout.collection_detail_header_material, null,
                false);
        bindHeaderViews(headerView);

        mListAdapter = new SongListAdapter(getActivity(), getFragmentController());
        mListAdapter.setFragment(this);

        mListView = (BackgroundListView) mRootView.findViewById(R.id.content_list);
        mListView.setOnItemClickListener(this);
        // compact mode not drag drop
        if (!isCompactMode(getActivity())) {
            mListView.setOnItemLongClickListener(this);
        }
        // ListEmptyView switches between the list and this empty view to show the loading and
        // error states.
        LinearLayout emptyView = (LinearLayout) mRootView.findViewById(R.id.empty_view);
        mStatusView = new ListEmptyView(mListView, emptyView, getActivity());

        // The header is added before setAdapter, an order that older ListView versions require.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mListAdapter);
        mListView.setDividerHeight(0);
        mListView.setHeaderBackground(getResources().getDrawable(R.drawable.collection_detail_bg_color));

        // Connects the list to the adapter's touch handling, using the setup from the base
        // fragment.
        setupTouchListener(mListView, mListAdapter);

        mTitleBar = (TitleBar) mRootView.findViewById(R.id.title_bar);
        mBackButton = mTitleBar.addLeftImageView(33685668);
        // The title-bar back image passes the tap to the activity's normal back handling.
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        bindInsets((ViewGroup) mListView, null);
    }
}
