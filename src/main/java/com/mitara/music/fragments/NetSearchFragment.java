/*
 * Runs a cloud music screen that switches between a scroll view of category buttons and a search
 * mode whose results appear in a child fragment. Touching the search box slides the cancel button
 * in by animating its right margin from minus its measured width to zero, and shows the result
 * container in place of the scroll view; cancel reverses both. Pressing Enter with new text clears
 * the three result lists this fragment owns, then search replaces the child with the song, album
 * or artist list that matches the checked radio button. Each nested list fragment reads the search
 * text, its shared list, its footer flag and its saved scroll position from this parent, so
 * results survive tab switches, and it appends a page whenever the list asks for more. Category
 * buttons and taps on artist or album rows push detail fragments onto the stack of the controller
 * fragment above.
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
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mitara.music.AnimationFragment;
import com.mitara.music.R;
import com.mitara.music.activities.AudioPlayerHolder;
import com.mitara.music.adapters.NetArtistAlbumsAdapter;
import com.mitara.music.adapters.NetMusicTrackAdapter;
import com.mitara.music.adapters.NetSearchSongAdapter;
import com.mitara.music.menu.TitleMenu;
import com.mitara.music.menu.TitleMenuItem;
import com.mitara.music.netease.APIParam;
import com.mitara.music.netease.Album;
import com.mitara.music.netease.Artist;
import com.mitara.music.netease.NeteaseApiUtils;
import com.mitara.music.netease.Result;
import com.mitara.music.netease.Song;
import com.mitara.music.ui.widgets.XListView;
import app.music.util.Logger;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;

import java.util.ArrayList;
import java.util.List;

public class NetSearchFragment extends AnimationFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private RadioGroup mRg_sort_by;
	private EditText mSearchView;
	private InputMethodManager mInputMethodManager;
	private ScrollView mScrollView;
	private LinearLayout mFrameLayout;
	private View mSearch_cancel;
	/**
	 * The last keyword submitted with Enter. A new search runs only when the trimmed box text
	 * differs from it, so pressing Enter again on the same text just hides the keyboard and keeps
	 * the current results; cancel resets it.
	 */
	protected String mSearchKeyWords = "";
	/**
	 * Set only by turnView; updateView reads it to choose between the category view and the result
	 * view when the view is rebuilt.
	 */
	private boolean mNetsearchIsShown;
	private RelativeLayout.LayoutParams mRightParams;
	/**
	 * Width of the cancel button, measured once in updateView. A right margin of minus this value
	 * pushes the button just past the right edge, which is its hidden position.
	 */
	private int iv_width;
	/**
	 * Radio button id that search and onCheckedChanged map to a child list; it starts on the songs
	 * tab and cancel resets it to that tab.
	 */
	private int mCurrentCheckedId = R.id.rb_top50;
	/**
	 * First visible position and its pixel offset in the song list. The child's scroll listener
	 * writes them and a newly created child restores them with setSelectionFromTop, so the list
	 * keeps its place across tab switches.
	 */
	protected int mScrollSongPos;
	protected int mScrollSongTop;
	/**
	 * Footer flags, one per result type. True means the last page was short or reported no more,
	 * and a newly created child reads this to start with load more already turned off.
	 */
	private boolean mArtistFooterViewhasRemove;
	private boolean mAlbumFooterViewhasRemove;
	private boolean mSongFooterViewhasRemove;
	private int mScrollArtistPos;
	private int mScrollArtistTop;
	private int mScrollAlbumPos;
	private int mScrollAlbumTop;
	/**
	 * Vertical scroll of the category view, saved in onPause and restored in onResume.
	 */
	private float mScrollY;
	private ImageView mClearButton;
	/**
	 * Page size threshold. A page with fewer items than this, for example 12, marks that list as
	 * fully loaded and turns load more off.
	 */
	private static final int SEARCH_ONCE_SIZE = 20;

	/**
	 * The result lists belong to the parent so they outlive the child fragments, which are
	 * replaced on every tab switch; the children's adapters wrap these same lists.
	 */
	private final List<Song> mSongList = new ArrayList<Song>();
	private final List<Artist> mArtistList = new ArrayList<Artist>();
	private final List<Album> mAlbumList = new ArrayList<Album>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Uses the child fragment manager, so the container is inside this fragment's own layout.
	 * commitAllowingStateLoss avoids the exception that commit throws after the state has been
	 * saved.
	 */
	private void replaceFragment(Fragment fragment) {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.fragment_container, fragment);
		ft.commitAllowingStateLoss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.f_netmusic, container, false);
		mRg_sort_by = (RadioGroup) root.findViewById(R.id.rg_sort_by);
		mRg_sort_by.setOnCheckedChangeListener(this);
		mSearch_cancel = root.findViewById(R.id.search_cancel);
		mSearch_cancel.setOnClickListener(this);
		mSearchView = (EditText) root.findViewById(R.id.searchview);
		// Switches to search mode on finger up. Returning false lets the EditText still handle the
		// touch itself, for focus and cursor placement.
		mSearchView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					toSearchMode();
				}
				return false;
			}
		});
		mSearchView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on the key-down half of Enter, so one press is handled once. Empty
				// text shows a toast, the same keyword is left alone, and a new keyword resets the
				// results; the keyboard is hidden in every case.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (TextUtils.isEmpty(mSearchView.getText().toString().trim())) {
							MusicUtils2.showToast(getActivity(), getString(R.string.nosearch));
						} else if (!mSearchKeyWords.equals(mSearchView.getText().toString().trim())) {
							// clearView runs before mSearchKeyWords is updated. This order is
							// harmless because the child fragments take the keyword from the
							// search box text, not from this field.
							clearView();
							Logger.d("clearView");
							mSearchKeyWords = mSearchView.getText().toString().trim();
						}
						mInputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
						return false;
					}
				}
				return false;
			}
		});
		mSearchView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button follows the trimmed text, so a box holding only spaces keeps
				// the button hidden.
				String query = mSearchView.getText().toString().trim();
				if (!TextUtils.isEmpty(query)) {
					mClearButton.setVisibility(View.VISIBLE);
				} else {
					mClearButton.setVisibility(View.GONE);
				}
			}
		});
		// The watcher above reads mClearButton only when the text changes later, so assigning it
		// after the watcher is registered is enough.
		mClearButton = (ImageView)root.findViewById(R.id.clear_text);
		mClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchView.setText("");
			}
		});
		mSearchView.requestFocus();
		// Fetched after the listeners are attached; they use it only on later key, scroll and
		// click events.
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// initView must run before updateView, because turnView inside updateView changes the
		// visibility of mScrollView and mFrameLayout.
		initView(root);
		updateView();
		return root;
	}

	/**
	 * Always creates a fresh child, even for the current tab. Its shared list is empty after
	 * clearView, so the new child fetches the first page for the box text in onActivityCreated.
	 */
	protected void search() {
		if (mCurrentCheckedId == R.id.rb_top50) {
			replaceFragment(new NetSearchSongsFragment());

		} else if (mCurrentCheckedId == R.id.rb_albums) {
			replaceFragment(new NetSearchAlbumsFragment());
		} else if (mCurrentCheckedId == R.id.rb_like_artists) {
			replaceFragment(new NetSearchArtistsFragment());
		}
	}

	/**
	 * Positions the cancel button to match mNetsearchIsShown without animating. For example, a
	 * button measured at 48 px gets a right margin of -48 while hidden and 0 while shown.
	 */
	private void updateView() {
		mRightParams = (RelativeLayout.LayoutParams) mSearch_cancel.getLayoutParams();
		if (iv_width == 0) {
			// Measured with UNSPECIFIED specs because this runs during onCreateView, before
			// layout, when getWidth would still return 0.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			mSearch_cancel.measure(widthSpec, heightSpec);
			iv_width = mSearch_cancel.getMeasuredWidth();
		}
		if (mNetsearchIsShown) {
			turnView(true);
			mRightParams.rightMargin = 0;
		} else {
			turnView(false);
			mRightParams.rightMargin = -iv_width;
		}
		// Changing a LayoutParams field has no visible effect until a layout pass runs, so a
		// layout is requested on the parent.
		mSearch_cancel.getParent().requestLayout();
	}

	/**
	 * Returns a set that plays the cancel button's slide: in when isEditMode is true, out when it
	 * is false.
	 */
	private AnimatorSet getAnimatorList(boolean isEditMode) {
		AnimatorSet set = new AnimatorSet();
		Animator[] animatorArray = new Animator[2];
		if (isEditMode) {
			animatorArray[1] = visibleView(mSearch_cancel, true);
		} else {
			animatorArray[1] = visibleView(mSearch_cancel, false);
		}
		set.play(animatorArray[1]);
		return set;
	}

	/**
	 * Any animator still running on this view, kept in its tag under R.id.cb_del, is cancelled
	 * first, so fast toggling never leaves two animators writing the same margin. Showing animates
	 * the margin from -iv_width to 0, for example -48 to 0, and hiding does the reverse.
	 */
	private Animator visibleView(final View view, boolean isshow) {
		ValueAnimator valueAnimator = (ValueAnimator) view.getTag(R.id.cb_del);
		if (valueAnimator != null) {
			valueAnimator.cancel();
		}
		if (isshow) {
			valueAnimator = ValueAnimator.ofInt(-iv_width, 0);
		} else {
			valueAnimator = ValueAnimator.ofInt(0, -iv_width);
		}
		view.setTag(R.id.cb_del, valueAnimator);
		// setFrameDelay is static, so it changes the frame delay for every ValueAnimator in the
		// process, not only this one.
		ValueAnimator.setFrameDelay(16);
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				Integer value = (Integer) valueAnimator.getAnimatedValue();
				// Each frame writes the current margin and requests a layout, the same way
				// updateView does.
				params.rightMargin = value.intValue();
				view.getParent().requestLayout();
			}
		});
		return valueAnimator;
	}

	@Override
	public void onPause() {
		super.onPause();
		mScrollY = mScrollView.getScrollY();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posted so that the scroll happens after the pending layout pass, once the content has
		// its height again.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.scrollTo(0, (int) mScrollY);
			}
		});
	}

	/**
	 * Every category button goes to onClick, which tells them apart by view id.
	 */
	private void initView(View v) {
		mFrameLayout = (LinearLayout) v.findViewById(R.id.fl_netmusic);
		mScrollView = (ScrollView) v.findViewById(R.id.netnusic_scorolview);
		v.findViewById(R.id.searchview).setOnClickListener(this);
		v.findViewById(R.id.cn_men).setOnClickListener(this);
		v.findViewById(R.id.cn_women).setOnClickListener(this);
		v.findViewById(R.id.cn_team).setOnClickListener(this);
		v.findViewById(R.id.ou_men).setOnClickListener(this);
		v.findViewById(R.id.ou_women).setOnClickListener(this);
		v.findViewById(R.id.ou_team).setOnClickListener(this);
		v.findViewById(R.id.jp_men).setOnClickListener(this);
		v.findViewById(R.id.jp_women).setOnClickListener(this);
		v.findViewById(R.id.jp_team).setOnClickListener(this);
		v.findViewById(R.id.qt_men).setOnClickListener(this);
		v.findViewById(R.id.qt_women).setOnClickListener(this);
		v.findViewById(R.id.qt_team).setOnClickListener(this);
	}

	@Override
	public void onCreateOptionsMenu(TitleMenu menu) {
		menu.add(R.id.tv_title, 0, getString(R.string.cloud_music));
		menu.add(R.id.bt_right, R.drawable.music_button_selector, "").setOnTitleMenuItemClickListener(
				new TitleMenuItem.OnTitleMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(TitleMenuItem menu) {
						AudioPlayerHolder.startActivity(getActivity());
						return false;
					}
				});
	}

	/**
	 * Swaps the category scroll view for the result container (true) or back (false), and records
	 * the mode in mNetsearchIsShown.
	 */
	private void turnView(boolean turn) {
		if (turn) {
			mScrollView.setVisibility(View.GONE);
			mFrameLayout.setVisibility(View.VISIBLE);
			mNetsearchIsShown = true;
		} else {
			mFrameLayout.setVisibility(View.GONE);
			mScrollView.setVisibility(View.VISIBLE);
			mNetsearchIsShown = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchview:
			toSearchMode();
			break;
		// Cancel empties the box and runs clearView, so the current child is replaced by one with
		// an empty keyword that fetches nothing. The slide-out animation and the reset to the
		// songs tab run only when the result container is showing; if the tab actually changes,
		// onCheckedChanged replaces the child again with a songs list.
		case R.id.search_cancel:
			mSearchView.setText("");
			mSearchView.setCursorVisible(false);
			clearView();
			mSearchKeyWords = "";
			if (mFrameLayout.getVisibility() == View.VISIBLE) {
				mSearch_cancel.post(new Runnable() {

					@Override
					public void run() {
						getAnimatorList(false).start();
						mCurrentCheckedId = R.id.rb_top50;
						mRg_sort_by.check(mCurrentCheckedId);
					}
				});
				mInputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
				turnView(false);
			}
			break;
		case R.id.cn_men:
			// Each category button passes two integers and its label string to tracksBrowser,
			// which forwards them to the track fragment unchanged.
			tracksBrowser(7, 1, getActivity().getString(R.string.cn_men));
			break;
		case R.id.cn_women:
			tracksBrowser(7, 2, getActivity().getString(R.string.cn_women));
			break;
		case R.id.cn_team:
			tracksBrowser(7, 3, getActivity().getString(R.string.cn_team));
			break;
		case R.id.ou_men:
			tracksBrowser(96, 1, getActivity().getString(R.string.ou_men));
			break;
		case R.id.ou_women:
			tracksBrowser(96, 2, getActivity().getString(R.string.ou_women));
			break;
		case R.id.ou_team:
			tracksBrowser(96, 3, getActivity().getString(R.string.ou_team));
			break;
		case R.id.jp_men:
			tracksBrowser(24, 1, getActivity().getString(R.string.jp_men));
			break;
		case R.id.jp_women:
			tracksBrowser(24, 2, getActivity().getString(R.string.jp_women));
			break;
		case R.id.jp_team:
			tracksBrowser(24, 3, getActivity().getString(R.string.jp_team));
			break;
		case R.id.qt_men:
			tracksBrowser(0, 1, getActivity().getString(R.string.qt_men));
			break;
		case R.id.qt_women:
			tracksBrowser(0, 2, getActivity().getString(R.string.qt_women));
			break;
		case R.id.qt_team:
			tracksBrowser(0, 3, getActivity().getString(R.string.qt_team));
			break;
		}
	}

	/**
	 * Called from both the touch listener and onClick. After the first call turnView makes the
	 * container visible, so the guard turns any later call into a no-op that only shows the
	 * cursor, and the animation does not restart.
	 */
	private void toSearchMode() {
		mSearchView.setCursorVisible(true);
		if (mFrameLayout.getVisibility() == View.GONE) {
			mSearch_cancel.post(new Runnable() {

				@Override
				public void run() {
					getAnimatorList(true).start();
				}
			});
			turnView(true);
		}
	}

	/**
	 * Empties all three shared lists, then rebuilds the current tab's child so that it loads fresh
	 * results.
	 */
	private void clearView() {
		mSongList.clear();
		mAlbumList.clear();
		mArtistList.clear();
		search();
	}

	/**
	 * Packs the arguments into a bundle and pushes a track fragment. The cast requires this
	 * fragment to be hosted as a child of NetMusicControllerFragment; any other parent throws
	 * ClassCastException.
	 */
	private void tracksBrowser(int area, int type, String artist) {
		Bundle args = new Bundle();
		args.putInt("area", area);
		args.putInt("type", type);
		args.putString("artist", artist);
		NetMusicControllerFragment parentFragment = (NetMusicControllerFragment) getParentFragment();
		parentFragment.addFragmentToStack(new NetMusicTrackFragment(args));
	}

	/**
	 * The search box and the lists are read from the fragment returned by getParentFragment.
	 */
	public static class NetSearchSongsFragment extends Fragment implements AdapterView.OnItemClickListener {
		private XListView mListView;
		private View emptyView_pgb;
		private TextView emptyView_tv;
		private LinearLayout emptyView;
		private NetSearchFragment parentFragment;
		private NetSearchSongAdapter mNetSearchSongAdapter;
		/**
		 * Blocks overlapping page requests. It is set when a request is posted and again in
		 * onStart, and cleared in onFinish.
		 */
		private boolean isLoading;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.lv, container, false);
			// Set here as well as in onActivityCreated, because the load-more listener attached
			// below reads the parent.
			parentFragment = (NetSearchFragment) getParentFragment();
			mListView = (XListView) rootView.findViewById(R.id.list);
			mListView.setDividerHeight(0);
			emptyView = (LinearLayout) rootView.findViewById(R.id.emtyView);
			emptyView_pgb = rootView.findViewById(R.id.emtyView_progress);
			emptyView_tv = (TextView) rootView.findViewById(R.id.emtyView_text);
			emptyView_pgb.setVisibility(View.GONE);
			emptyView_tv.setVisibility(View.GONE);
			mListView.setEmptyView(emptyView);
			// The offset for the next page is the number of songs already loaded, so with 40 songs
			// in the list the request starts at 40.
			mListView.setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onLoadMore() {
					if (!isLoading && !TextUtils.isEmpty(parentFragment.mSearchView.getText().toString())) {
						getSearchSongs(parentFragment.mSearchView.getText().toString(), parentFragment.mSongList.size());
						isLoading = true;
					}
				}
			});
			mListView.setOnScrollListener(scrollListener);
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			parentFragment = (NetSearchFragment) getParentFragment();
			// The adapter wraps the parent's list itself, so addAll followed by
			// notifyDataSetChanged is enough to show new rows.
			mNetSearchSongAdapter = new NetSearchSongAdapter(getActivity(), parentFragment.mSongList);
			mListView.setOnItemClickListener(NetSearchSongsFragment.this);
			mListView.setAdapter(mNetSearchSongAdapter);
			// Restores the footer state recorded by an earlier child, so a list that was fully
			// loaded does not offer load more again.
			if (parentFragment.mSongFooterViewhasRemove) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			// A fresh search (empty list with a keyword) fetches the first page; otherwise the
			// list already has data and goes back to its saved scroll position.
			if (parentFragment.mSongList.isEmpty() && !TextUtils.isEmpty(parentFragment.mSearchView.getText().toString())) {
				getSearchSongs(parentFragment.mSearchView.getText().toString(), parentFragment.mSongList.size());
			} else {
				mNetSearchSongAdapter.notifyDataSetChanged();
				mListView.setSelectionFromTop(parentFragment.mScrollSongPos, parentFragment.mScrollSongTop);
			}
		}

		/**
		 * Posts the keyword and offset to the search endpoint. The handler appends results to the
		 * parent's list and updates the footer and the empty view.
		 */
		private void getSearchSongs(String keyword, final int offset) {
			Logger.d("+++-----" + keyword);
			NeteaseApiUtils.post("/smartisan/search", APIParam.getSearchResult(keyword, 1, offset),
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable error) {
							super.onFailure(error);
							// The response can arrive after the fragment has left its activity, so
							// the UI is touched only while it is still attached.
							if (getActivity() != null && parentFragment != null) {
								// With no songs at all, load more is turned off so the footer does
								// not show under an empty list; a tap on the empty view retries
								// instead.
								if (parentFragment.mSongList.size() <= 0) {
									mListView.setPullLoadEnable(false);
								}
								MusicUtils2.showToast(getActivity(), getString(R.string.load_flase));
								emptyView_tv.setText(getString(R.string.load_flase) + ", "
										+ getString(R.string.agenload));
								setEmpViewClick();
							}
							Logger.d(error.toString() + "------------");
						}

						// The response handler calls this after success or failure, so the footer
						// stops spinning and isLoading is cleared either way.
						public void onFinish() {
							super.onFinish();
							mListView.stopLoadMore();
							isLoading = false;
							emptyView_pgb.setVisibility(View.GONE);
						}

						public void onStart() {
							super.onStart();
							isLoading = true;
							emptyView_tv.setVisibility(View.VISIBLE);
							emptyView_pgb.setVisibility(View.VISIBLE);
							emptyView_tv.setText(R.string.loading);
						}

						public void onSuccess(String content) {
							super.onSuccess(content);
							if (getActivity() != null) {
								// A null result means the response could not be parsed, which
								// leads to the retry message at the end of this method.
								Result<Song> tempAlbumSongs = Song.parseToBeanList(content);
								if (tempAlbumSongs != null) {
									if (tempAlbumSongs.code == 200) {
										List<Song> tempList = tempAlbumSongs.data;
										if (tempList != null) {
											parentFragment.mSongList.addAll(tempList);
											mNetSearchSongAdapter.notifyDataSetChanged();
										} else {
											MusicUtils2.showToast(getActivity(), getString(R.string.nosongs));
											emptyView_tv.setText(R.string.nosongs);
										}
									} else {
										MusicUtils2.showToast(getActivity(), getString(R.string.no_song));
										emptyView_tv.setText(R.string.no_song);
									}
									// Load more stays on only when hasMore is set and the page is
									// full. For example, 20 songs with hasMore keep it on, while
									// 13 songs turn it off and set the flag so that a recreated
									// fragment keeps it off.
									if (!tempAlbumSongs.hasMore || tempAlbumSongs.data == null || tempAlbumSongs.data.size() < SEARCH_ONCE_SIZE) {
										mListView.setPullLoadEnable(false);
										parentFragment.mSongFooterViewhasRemove = true;
									} else {
										parentFragment.mSongFooterViewhasRemove = false;
									}
								} else {
									MusicUtils2.showToast(getActivity(), getString(R.string.load_flase));
									emptyView_tv.setText(getString(R.string.load_flase) + ", "
											+ getString(R.string.agenload));
									setEmpViewClick();
								}
							}
						}
					});
		}

		/**
		 * Makes the empty view retry the search when tapped. The listener removes itself once a
		 * request is sent; with an empty box it stays in place.
		 */
		private void setEmpViewClick() {
			emptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!TextUtils.isEmpty(parentFragment.mSearchView.getText().toString())) {
						getSearchSongs(parentFragment.mSearchView.getText().toString(), parentFragment.mSongList.size());
						emptyView.setOnClickListener(null);
					}
				}
			});
		}

		/**
		 * Registered in onStart and unregistered in onStop, so the receiver is active only while
		 * the fragment is visible.
		 */
		@Override
		public void onStart() {
			super.onStart();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.mitara.music.metachanged");
			getActivity().registerReceiver(mMediaStatusReceiver, filter);
		}

		@Override
		public void onStop() {
			getActivity().unregisterReceiver(mMediaStatusReceiver);
			// Also hides the keyboard when the song list stops.
			parentFragment.mInputMethodManager.hideSoftInputFromWindow(parentFragment.mSearchView.getWindowToken(), 0);
			super.onStop();
		}

		@Override
		public void onResume() {
			super.onResume();
			if (mNetSearchSongAdapter != null && parentFragment != null && parentFragment.mSongList.size() > 0) {
				mNetSearchSongAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Any scroll state change hides the keyboard. The position is saved only when scrolling
		 * comes to rest, and the top offset of the first child row is saved on every state change,
		 * or 0 when no row is laid out.
		 */
		private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				parentFragment.mInputMethodManager.hideSoftInputFromWindow(parentFragment.mSearchView.getWindowToken(), 0);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					parentFragment.mScrollSongPos = mListView.getFirstVisiblePosition();
				}
				if (parentFragment.mAlbumList != null) {
					View v = mListView.getChildAt(0);
					parentFragment.mScrollSongTop = (v == null) ? 0 : v.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};

		/**
		 * Plays the whole result list starting at the tapped position, then opens the player.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			parentFragment.mInputMethodManager.hideSoftInputFromWindow(parentFragment.mSearchView.getWindowToken(), 0);
			MusicUtils.playAll(getActivity(), parentFragment.mSongList, position);
			AudioPlayerHolder.startActivity(getActivity());
		}

		/**
		 * Refreshes the song rows whenever the broadcast arrives.
		 */
		private final BroadcastReceiver mMediaStatusReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				if (mNetSearchSongAdapter != null) {
					mNetSearchSongAdapter.notifyDataSetChanged();
				}
			}
		};
	}

	public static class NetSearchArtistsFragment extends Fragment implements AdapterView.OnItemClickListener {
		private XListView mListView;
		private ProgressBar emptyView_pgb;
		private TextView emptyView_tv;
		private LinearLayout emptyView;
		/**
		 * Holds the last response that came back with code 200.
		 */
		private Result<?> result;
		private NetSearchFragment parentFragment;
		private NetMusicTrackAdapter musicTrackAdapter;
		private boolean isLoading;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.lv, container, false);
			mListView = (XListView) rootView.findViewById(R.id.list);
			emptyView = (LinearLayout) rootView.findViewById(R.id.emtyView);
			emptyView_pgb = (ProgressBar) rootView.findViewById(R.id.emtyView_progress);
			emptyView_tv = (TextView) rootView.findViewById(R.id.emtyView_text);
			emptyView_pgb.setVisibility(View.GONE);
			emptyView_tv.setVisibility(View.GONE);
			mListView.setOnItemClickListener(NetSearchArtistsFragment.this);
			mListView.setDividerHeight(0);
			mListView.setEmptyView(emptyView);
			mListView.setOnScrollListener(scrollListener);
			mListView.setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onLoadMore() {
					if (!isLoading && !TextUtils.isEmpty(parentFragment.mSearchView.getText().toString())) {
						// As with songs, the next page starts at the number of artists already
						// loaded.
						getSearchArtists(parentFragment.mSearchView.getText().toString(), parentFragment.mArtistList.size());
						isLoading = true;
						Logger.d("onLoadMore");
					}
				}
			});
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			parentFragment = (NetSearchFragment) getParentFragment();
			musicTrackAdapter = new NetMusicTrackAdapter(getActivity(), parentFragment.mArtistList);
			// Restores the saved footer state before the adapter is attached.
			if (parentFragment.mArtistFooterViewhasRemove) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			mListView.setAdapter(musicTrackAdapter);
			if (parentFragment.mArtistList.isEmpty() && !TextUtils.isEmpty(parentFragment.mSearchView.getText().toString())) {
				getSearchArtists(parentFragment.mSearchView.getText().toString(), parentFragment.mArtistList.size());
			} else {
				musicTrackAdapter.notifyDataSetChanged();
				mListView.setSelectionFromTop(parentFragment.mScrollArtistPos, parentFragment.mScrollArtistTop);
			}
		}

		private void setEmpViewClick() {
			emptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!TextUtils.isEmpty(parentFragment.mSearchView.getText().toString())) {
						getSearchArtists(parentFragment.mSearchView.getText().toString(), parentFragment.mArtistList.size());
						emptyView.setOnClickListener(null);
					}
				}
			});
		}

		/**
		 * The offset sent with the request is read here from the artist list's size; the size
		 * argument is used only in the log line.
		 */
		private void getSearchArtists(String keyWord, int size) {
			Logger.d(keyWord + "++++++++" + size);
			NeteaseApiUtils.post("/smartisan/search", APIParam.getSearchResult(keyWord, 100, parentFragment.mArtistList.size()),
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							if (getActivity() != null) {
								MusicUtils2.showToast(getActivity(), getString(R.string.load_flase));
								emptyView_tv.setText(getString(R.string.load_flase) + ", "
										+ getString(R.string.agenload));
								setEmpViewClick();
							}
							Logger.d(error.toString());
						}

						@Override
						public void onFinish() {
							super.onFinish();
							mListView.stopLoadMore();
							isLoading = false;
							emptyView_pgb.setVisibility(View.GONE);
						}

						@Override
						public void onStart() {
							super.onStart();
							isLoading = true;
							emptyView_pgb.setVisibility(View.VISIBLE);
							emptyView_tv.setVisibility(View.VISIBLE);
							emptyView_tv.setText(R.string.loading);
						}

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							if (getActivity() != null) {
								Result<Artist> tempList = Artist.parseToList(content);
								if (tempList != null) {
									// Load more stays on only when hasMore is set and at least 20
									// artists came back. A short page, or a response without data,
									// turns it off and records the flag in the parent.
									if (tempList.hasMore && tempList.data != null && tempList.data.size() >= SEARCH_ONCE_SIZE) {
										parentFragment.mArtistFooterViewhasRemove = false;
									} else {
										mListView.setPullLoadEnable(false);
										parentFragment.mArtistFooterViewhasRemove = true;
									}
									// Artists are appended only when the call succeeded and
									// returned at least one entry; anything else shows the
									// no-artist message.
									if (tempList.code == 200) {
										result = tempList;
										if (result.data != null && result.data.size() > 0) {
											parentFragment.mArtistList.addAll((List<Artist>) result.data);
											musicTrackAdapter.notifyDataSetChanged();
										} else {
											MusicUtils2.showToast(getActivity(), getString(R.string.no_artist));
											emptyView_tv.setText(R.string.no_artist);
										}
									} else {
										MusicUtils2.showToast(getActivity(), getString(R.string.no_artist));
										emptyView_tv.setText(R.string.no_artist);
									}
								} else {
									MusicUtils2.showToast(getActivity(), getString(R.string.load_flase));
									emptyView_tv.setText(getString(R.string.load_flase) + ", "
											+ getString(R.string.agenload));
									setEmpViewClick();
								}
							}
						}
					});
		}

		private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				parentFragment.mInputMethodManager.hideSoftInputFromWindow(parentFragment.mSearchView.getWindowToken(), 0);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					parentFragment.mScrollArtistPos = mListView.getFirstVisiblePosition();
				}
				if (parentFragment.mAlbumList != null) {
					View v = mListView.getChildAt(0);
					parentFragment.mScrollArtistTop = (v == null) ? 0 : v.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};

		/**
		 * Opens the artist's album list with the row's id, name and avatar, plus a back label. The
		 * grandparent is the controller because this fragment lives in NetSearchFragment's child
		 * manager.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle args = new Bundle();
			args.putLong("artistId", parentFragment.mArtistList.get(position).getId());
			args.putString("artist", parentFragment.mArtistList.get(position).getName());
			args.putString("avatar", parentFragment.mArtistList.get(position).getAvatar());
			args.putString("back", getString(R.string.cloud_music));
			NetMusicControllerFragment parentFragment = (NetMusicControllerFragment) getParentFragment().getParentFragment();
			parentFragment.addFragmentToStack(new NetArtistAlbumListFragment(args));
		}
	}

	public static class NetSearchAlbumsFragment extends Fragment implements AdapterView.OnItemClickListener {
		private View emptyView_pgb;
		private TextView emptyView_tv;
		private LinearLayout emptyView;
		private XListView mListView;
		private NetSearchFragment parentFragment;
		private NetArtistAlbumsAdapter mAdapter;
		private boolean isLoading;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.lv, container, false);
			parentFragment = (NetSearchFragment) getParentFragment();
			mListView = (XListView) rootView.findViewById(R.id.list);
			emptyView = (LinearLayout) rootView.findViewById(R.id.emtyView);
			emptyView_pgb = rootView.findViewById(R.id.emtyView_progress);
			emptyView_tv = (TextView) rootView.findViewById(R.id.emtyView_text);
			emptyView_pgb.setVisibility(View.GONE);
			emptyView_tv.setVisibility(View.GONE);
			mListView.setEmptyView(emptyView);
			mListView.setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onLoadMore() {
					if (!isLoading && !TextUtils.isEmpty(parentFragment.mSearchView.getText().toString())) {
						getSearchAlbums(parentFragment.mSearchView.getText().toString(), parentFragment.mAlbumList.size());
						isLoading = true;
					}
				}
			});
			mListView.setOnScrollListener(scrollListener);
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// parentFragment was already set in onCreateView, which runs before this callback.
			mAdapter = new NetArtistAlbumsAdapter(getActivity(), parentFragment.mAlbumList);
			mListView.setOnItemClickListener(this);
			mListView.setDividerHeight(0);
			if (parentFragment.mAlbumFooterViewhasRemove) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			mListView.setAdapter(mAdapter);
			if (parentFragment.mAlbumList.isEmpty() && !TextUtils.isEmpty(parentFragment.mSearchView.getText().toString())) {
				getSearchAlbums(parentFragment.mSearchView.getText().toString(), parentFragment.mAlbumList.size());
			} else {
				mAdapter.notifyDataSetChanged();
				mListView.setSelectionFromTop(parentFragment.mScrollAlbumPos, parentFragment.mScrollAlbumTop);
			}
		}

		/**
		 * Same flow as the song search. The offset is the current album count, and the handler
		 * appends each page to the parent's album list.
		 */
		private void getSearchAlbums(String keyWord, int offset) {
			NeteaseApiUtils.post("/smartisan/search", APIParam.getSearchResult(keyWord, 10, offset),
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable error) {
							super.onFailure(error);
							if (getActivity() != null) {
								// With no albums loaded yet, load more is turned off so the footer
								// does not show under an empty list.
								if (parentFragment.mAlbumList.size() <= 0) {
									mListView.setPullLoadEnable(false);
								}
								MusicUtils2.showToast(getActivity(), getString(R.string.load_flase));
								emptyView_tv.setText(getString(R.string.load_flase) + ", "
										+ getString(R.string.agenload));
								setEmpViewClick();
							}
							Logger.d(error.toString() + "------------");
						}

						@Override
						public void onFinish() {
							super.onFinish();
							mListView.stopLoadMore();
							emptyView_pgb.setVisibility(View.GONE);
							isLoading = false;
						}

						@Override
						public void onStart() {
							super.onStart();
							isLoading = true;
							emptyView_pgb.setVisibility(View.VISIBLE);
							emptyView_tv.setVisibility(View.VISIBLE);
							emptyView_tv.setText(R.string.loading);
						}

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							if (getActivity() != null) {
								Result<Album> tempList = Album.parseToList(content);
								if (tempList != null) {
									// Albums are appended only for code 200 with data present; any
									// other result shows the no-album message.
									if (tempList.code == 200 && tempList.data != null) {
										List<Album> mAlbums = tempList.data;
										parentFragment.mAlbumList.addAll(mAlbums);
										mAdapter.notifyDataSetChanged();
									} else {
										MusicUtils2.showToast(getActivity(), getString(R.string.no_album));
										emptyView_tv.setText(R.string.no_album);
									}
									// Load more stays on when hasMore is set and the page is
									// either missing or full. For example, 20 albums with hasMore
									// keep it on, while 7 albums turn it off and record the flag
									// in the parent.
									if (tempList.hasMore && (tempList.data == null || tempList.data.size() >= SEARCH_ONCE_SIZE)) {
										parentFragment.mAlbumFooterViewhasRemove = false;
									} else {
										mListView.setPullLoadEnable(false);
										parentFragment.mAlbumFooterViewhasRemove = true;
										Logger.d("---setPullLoadEnable---!!!");
									}
								} else {
									MusicUtils2.showToast(getActivity(), getString(R.string.load_flase));
									emptyView_tv.setText(getString(R.string.load_flase) + ", "
											+ getString(R.string.agenload));
									setEmpViewClick();
								}
							}
						}
					});
		}

		/**
		 * Unlike the song and artist versions, this listener removes itself after any tap, even
		 * when no request was sent, and it also respects isLoading.
		 */
		private void setEmpViewClick() {
			emptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!isLoading && !TextUtils.isEmpty(parentFragment.mSearchView.getText().toString())) {
						getSearchAlbums(parentFragment.mSearchView.getText().toString(), parentFragment.mAlbumList.size());
						isLoading = true;
					}
					emptyView.setOnClickListener(null);
				}
			});
		}

		private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				parentFragment.mInputMethodManager.hideSoftInputFromWindow(parentFragment.mSearchView.getWindowToken(), 0);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					parentFragment.mScrollAlbumPos = mListView.getFirstVisiblePosition();
				}
				if (parentFragment.mAlbumList != null) {
					View v = mListView.getChildAt(0);
					parentFragment.mScrollAlbumTop = (v == null) ? 0 : v.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};

		/**
		 * A position equal to the album count is the row just past the last album, which loads the
		 * next page. Any other position opens that album, taking its publish time from the text
		 * shown in the tapped row.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			if (position == parentFragment.mAlbumList.size()) {
				if (!isLoading && !TextUtils.isEmpty(parentFragment.mSearchView.getText().toString())) {
					getSearchAlbums(parentFragment.mSearchView.getText().toString(), parentFragment.mAlbumList.size());
					isLoading = true;
				}
			} else {
				TextView publisTime = (TextView) view.findViewById(R.id.listview_item_line_two);
				Album mAlbum = parentFragment.mAlbumList.get(position);
				tracksBrowser(mAlbum.getId(), mAlbum.getName(), publisTime.getText().toString(), mAlbum.getCover());
			}
		}

		/**
		 * Pushes the album song fragment through the controller fragment, two levels up, with the
		 * album fields and a back label.
		 */
		private void tracksBrowser(long albumId, String albumName, String publishTime, String cover) {
			Bundle args = new Bundle();
			args.putLong("albumId", albumId);
			args.putString("albumName", albumName);
			args.putString("publishTime", publishTime);
			args.putString("cover", cover);
			args.putString("back", getString(R.string.cloud_music));
			NetMusicControllerFragment parentFragment = (NetMusicControllerFragment) getParentFragment().getParentFragment();
			parentFragment.addFragmentToStack(new NetAlbumSongsFragment(args));
		}
	}

	/**
	 * Records the tab and replaces the child with a new list. The new child fetches if its shared
	 * list is empty; otherwise it shows the kept results at their saved scroll position.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.rb_top50) {
			mCurrentCheckedId = R.id.rb_top50;
			replaceFragment(new NetSearchSongsFragment());
		} else if (checkedId == R.id.rb_albums) {
			mCurrentCheckedId = R.id.rb_albums;
			replaceFragment(new NetSearchAlbumsFragment());
		} else if (checkedId == R.id.rb_like_artists) {
			mCurrentCheckedId = R.id.rb_like_artists;
			replaceFragment(new NetSearchArtistsFragment());
		}
	}

}
