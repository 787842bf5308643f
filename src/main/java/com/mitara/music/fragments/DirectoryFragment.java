/*
 * Shows the music library's folders in a list, loads them through a cursor loader, and runs a
 * multi-select edit mode for deleting folders. Each load passes through onLoadFinished, which
 * recounts visible items, swaps the cursor into the adapter, restores the saved scroll position
 * and refreshes the title-bar buttons. The title-bar buttons are dispatched by integer tags that
 * updateButtons assigns for the current mode. Deleting runs in a fixed order: delayed
 * confirmation, then a dialog, then a row animation, then marking and hiding the selected folders.
 * The checkedIds set is shared with the adapter and pruned against each new cursor.
 */
package com.mitara.music.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.util.NonNullChecks;
import app.data2.Navigator;
import app.library.query.DirectoryQuery;
import app.music.util.FilterCursorLoader;
import app.music.util.IdeaPillsUtils;
import app.music.util.MusicUtils;
import app.music.util.SimpleAnimatorListener;

import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.adapters.DirectoryAdapter;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.converter.IConverter;
import com.mitara.music.entity.Directory;
import com.mitara.music.ui.widgets.ListViewFooter;
import com.mitara.music.ui.widgets.ModeChanger;
import com.mitara.music.ui.widgets.SlideListView;
import com.mitara.music.utils.BucketHelper;
import com.mitara.music.utils.MultiDeleteAnimation;
import com.mitara.music.utils.OnConfirmCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import mitara.app.MenuDialog;
import mitara.widget.TitleBar;

public class DirectoryFragment extends AnimationFragment
		implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener,
		SlideListView.Listener,
		DirectoryAdapter.OnCheckItemChangedListener {

	/**
	 * The latest loaded cursor, stored only after the adapter has it; row lookups in onItemClick
	 * and getAllDirectories use it, and onDestroy closes it.
	 */
	private Cursor cursor;
	private DirectoryAdapter adapter;
	private SlideListView listView;
	/**
	 * The same set instance is passed to the adapter, so selections the adapter makes are seen
	 * here by refreshUiState and syncCheckedIds.
	 */
	private final HashSet<Long> checkedIds = new HashSet<>();
	private ModeChanger modeChanger;
	private TitleBar titleBar;
	private ImageView leftButton;
	private ImageView rightButton;
	private ImageView secondRightButton;
	private View emptyView;
	private ListViewFooter footer;
	/**
	 * Number shown in the footer: all rows while editing, otherwise rows whose folder id is not
	 * held by BucketHelper.
	 */
	private int itemCount;
	private MenuDialog menuDialog;
	/**
	 * Scroll state captured in onPause and applied once on the next successful load, then cleared
	 * so later reloads keep the user's position.
	 */
	private Parcelable listState;
	private IConverter<Directory> converter;
	private MultiDeleteAnimation<SlideListView> deleteAnimation;

	/**
	 * Replaced in onCreate by the one from the arguments; while it is not idle, updateButtons
	 * leaves the title bar untouched.
	 */
	private ActivityState activityState = new ActivityState();

	/**
	 * Set when opened from the "more" tab; the left button then acts as back, and both search and
	 * multi-select move to the right.
	 */
	private boolean fromMore;

	/**
	 * Runs after each expand or collapse animation: it re-enables sliding only if editing is still
	 * on, and reloads so item counts and hidden-row handling match the new mode.
	 */
	private SimpleAnimatorListener animationEndListener = new SimpleAnimatorListener() {

		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			if (modeChanger != null && modeChanger.isEditing()) {
				listView.setSlideEnable(true);
			}
			getLoaderManager().restartLoader(0, null, DirectoryFragment.this);
		}

	};

	@Override
	public void initContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.content_listview_without_divider, container, true);
		listView = ((SlideListView) view.findViewById(android.R.id.list));
		// The adapter starts without a cursor and with empty column mappings, and it shares
		// converter, modeChanger and checkedIds, so onCreate must have set those first.
		adapter = new DirectoryAdapter(getActivity(), R.layout.dir_list_item, null, new String[0], new int[0], 0, converter, modeChanger, checkedIds);
		listView.setSlideListener(this);
		emptyView = view.findViewById(R.id.tv_empty);

		bindInsetsFor(activityState.isIdle(), listView, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		modeChanger = new ModeChanger(R.id.layout_edit_root_multiple_delete);
		converter = new DirectoryQuery();
		Bundle arguments = getArguments();
		if (arguments != null) {
			fromMore = arguments.getBoolean("is_tab_from_more", false);
			// When no arguments bundle exists, the default ActivityState from the field
			// initializer is kept.
			activityState = arguments.getParcelable("activity_state");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads on every resume so folders changed elsewhere appear when the fragment comes
		// back.
		getLoaderManager().restartLoader(0, null, this);

		setActivityTitle(getString(R.string.tabbar_item_directory));
	}

	/**
	 * The query and cursor format come from the converter, the same object that later maps rows to
	 * Directory entities.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Activity activity = getActivity();
		NonNullChecks.requireNonNull(activity);
		return converter.getLoader(activity);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The count is taken before the null check, so on a null cursor the footer still shows the
		// previous itemCount.
		updateItemCount(cursor);
		listView.setEmptyView(emptyView);
		updateLeftButtonEnabled(cursor);
		// A null result clears selection, leaves edit mode and resets the list decorations instead
		// of binding data.
		if (cursor == null) {
			resetView();
            return;
        }
		adapter.swapCursor(cursor);
		if (listState != null) {
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		if (modeChanger != null && modeChanger.isEditing()) {
			listView.setSlideEnable(true);
		} else {
			listView.setSlideEnable(false);
		}
		// Stored only after swapCursor, so row lookups always match what the adapter displays.
		DirectoryFragment.this.cursor = cursor;
		refreshUiState();
	}

	/**
	 * Leaves the list empty and not in edit mode; in the "more" layout the right button is
	 * multi-select, which has nothing to act on.
	 */
	private void resetView() {
        adapter.clearChecked();
        adapter.swapCursor(null);
		listView.setDrawLineEnable(true);
		listView.setVerticalScrollBarEnabled(true);
		if (modeChanger != null) {
			modeChanger.stopEditing();
		}
		updateButtons();
		if (fromMore) {
			rightButton.setEnabled(false);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	@Override
	public void onPause() {
		super.onPause();
		modeChanger.cancelAnimation();
		if (listView != null) {
			listState = listView.onSaveInstanceState();
		}
	}

	/**
	 * While editing, a tap toggles the row's check; otherwise it opens the folder's tracks on the
	 * parent fragment's stack.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The entity is read before the mode check although only the browse branch uses it, so the
		// cursor must be loaded before any click.
		Directory dirEntry = converter.getEntity(cursor, position);
		if (modeChanger.isEditing()) {
			adapter.toggleChecked(view, position);
		} else {
			Bundle bundle = new Bundle();
			bundle.putParcelable("dir_entity_key", dirEntry);
			FragmentController controller = (FragmentController) getParentFragment();

            Fragment fragment = new DirTrackFragment();
            fragment.setArguments(bundle);
			controller.addFragmentToStack(fragment);
		}
	}

	@Override
	public void configureTitleBar(TitleBar titleBar) {
		this.titleBar = titleBar;
		this.titleBar.setCenterText(R.string.tabbar_item_directory);
		leftButton = this.titleBar.addLeftImageView(R.drawable.multi_select_button_selector);
		// Tag -1 matches no case in the click switches, so clicks do nothing until updateButtons
		// assigns a real tag.
		leftButton.setTag(-1);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored while a mode animation is running.
				if (!modeChanger.isIdle()) {
					return;
				}
				// Tags: 0 finishes editing, 1 goes back, 3 enters editing; 2 (search) and 4
				// (delete) are handled only by the right-hand buttons.
				switch (((Integer) leftButton.getTag())) {
				case 0:
					finishEditMode();
					break;
				case 1:
					Activity activity = getActivity();
					if (activity != null) {
						activity.onBackPressed();
					}
					break;
				case 3:
					enterEditMode();
					break;
				default:
					break;
				}
			}
		});
		rightButton = titleBar.addRightImageView(R.drawable.search_button_selector, 0);
		rightButton.setTag(-1);
		secondRightButton = titleBar.addRightImageView(R.drawable.search_button_selector, 1);
		secondRightButton.setTag(-1);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch ((Integer) rightButton.getTag()) {
				case 2:
					Activity activity = getActivity();
					NonNullChecks.requireNonNull(activity);
					Navigator.openSearch(activity);
					break;
				case 3:
					enterEditMode();
					break;
				case 4:
					showConfirmAfterDelay(v);
					break;
				default:
					break;
				}
			}
		});
		secondRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch ((Integer) secondRightButton.getTag()) {
				case 2:
					Navigator.openSearch(getActivity());
					break;
				case 3:
					enterEditMode();
					break;
				case 4:
					showConfirmAfterDelay(v);
					break;
				default:
					break;
				}
			}
		});
		updateButtons();
	}

	/**
	 * MusicUtils.deferDelete is raised before the confirmation and lowered only on confirm; on
	 * cancel the tracks marked as deleted are restored.
	 */
	private void showConfirmAfterDelay(final View v) {
		MusicUtils.deferDelete = true;
		// The confirmation starts 100 ms after the click, posted on the clicked view.
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				IdeaPillsUtils.confirmPillsFiles(getActivity(), MusicUtils.deleteUris, new OnConfirmCallback() {
					@Override
					public void onConfirm() {
						MusicUtils.deferDelete = false;
						showDeleteDialog();
                    }

					@Override
					public void onCancel() {
						Activity activity = DirectoryFragment.this.getActivity();
						if (activity != null) {
							MusicUtils.restoreDeletedTracks(activity);
						}
                    }
				});
			}
		}, 100);
	}

	/**
	 * The right button stays disabled after updateButtons turns it into the delete button;
	 * onChanged enables it once something is checked.
	 */
	private void enterEditMode() {
		rightButton.setEnabled(false);
		Animator animator = adapter.createExpandAnimator(listView);
		modeChanger.startEditing(listView, animator, animationEndListener);
		updateButtons();
	}

	/**
	 * The collapse animation is built while the old checks are still there, then the checks are
	 * cleared and the right button enabled again.
	 */
	private void finishEditMode() {
		Animator animator = adapter.createCollapseAnimator(listView);
		modeChanger.endEditing(listView, animator, animationEndListener);
		adapter.clearChecked();
		rightButton.setEnabled(true);
		updateButtons();
	}

	/**
	 * Shows the footer only for 8 or more items, with "{count}" in the string resource replaced by
	 * the number; for example 12 gives that string with "12".
	 */
	private void updateFooter(int pItemCount) {
		if (pItemCount >= 8) {
			String footerText = getResources().getString(R.string.folder_item_count);
			String result = footerText.replace("{count}", String.valueOf(pItemCount));
			footer.setText(result);
			if (!footer.isVisible()) {
				footer.show();
			}
		} else {
			footer.hide();
		}
	}

	/**
	 * Assigns each button's icon and click tag for the current mode: editing gives done(0) and
	 * delete(4); "more" gives back(1), multi-select(3) and search(2); the default layout gives
	 * multi-select(3) on the left and, in one case, search(2) on the right.
	 */
	private void updateButtons() {
		if (!activityState.isIdle()) {
			return;
		}
		if (modeChanger != null && modeChanger.isEditing()) {
			leftButton.setImageResource(R.drawable.done_button_selector);
			leftButton.setTag(0);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setImageResource(R.drawable.item_select_all_button_selector);
			rightButton.setTag(4);
			secondRightButton.setVisibility(View.GONE);
		} else {
			if (fromMore) {
				leftButton.setImageResource(R.drawable.return_button_selector);
				leftButton.setTag(1);
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setImageResource(R.drawable.multi_select_button_selector);
				rightButton.setTag(3);
				secondRightButton.setVisibility(View.VISIBLE);
				secondRightButton.setImageResource(R.drawable.search_button_selector);
				secondRightButton.setTag(2);
			} else {
				leftButton.setImageResource(R.drawable.multi_select_button_selector);
				leftButton.setTag(3);
				rightButton.setVisibility(View.GONE);
				secondRightButton.setVisibility(View.GONE);
				if (!needsRefresh) {
					rightButton.setVisibility(View.VISIBLE);
					rightButton.setImageResource(R.drawable.search_button_selector);
					rightButton.setTag(2);
					rightButton.setEnabled(true);
				}
			}
		}
	}

	/**
	 * The dialog is created once and reused; cancelling it restores the tracks marked as deleted,
	 * and it is shown only while the activity is alive and not finishing.
	 */
	private void showDeleteDialog() {
		if (menuDialog == null) {
			menuDialog = new MenuDialog(getActivity());
		}
		menuDialog.setCanceledOnTouchOutside(true);
		menuDialog.setTitle(R.string.delete_dir_message);
		menuDialog.setPositiveButton(R.string.button_delete_text, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The delete runs only while the fragment is still attached, since it works on the
				// list view and the adapter.
				if (!DirectoryFragment.this.isDetached()) {
					doRemoveAction();
				}
			}
		});
		menuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Activity activity = getActivity();
				if (activity != null) {
					MusicUtils.restoreDeletedTracks(activity);
				}
			}
		});
		if (getActivity() != null && !getActivity().isFinishing()) {
			menuDialog.show();
		}
	}

	/**
	 * This method would be called when directory in selected while in edit
	 * mode.
	 *
	 * @param position
	 *            the index (not the id) of the selected item.
	 * @param checked
	 *            true means selected false means non-selected.
	 */
	@Override
	public void setChecked(int position, boolean checked) {
		if (modeChanger != null && modeChanger.isEditing()) {
			adapter.setItemChecked(listView, position, checked);
		}
	}

	@Override
	public boolean onBackPressed() {
		return handleBackPressed();
	}

	/**
	 * Returns true when the press was used to leave edit mode. Running delete, slide and mode
	 * animations are cancelled first so the collapse starts from a settled list.
	 */
	private boolean handleBackPressed() {
		if (isEditMode()) {
			if (deleteAnimation != null) {
				deleteAnimation.cancelAnimation();
			}
			listView.cancelAnimation();
			modeChanger.cancelAnimation();
			listView.setSlideEnable(false);
			Animator animator = adapter.createCollapseAnimator(listView);
			modeChanger.endEditing(listView, animator, animationEndListener);
			adapter.clearChecked();
			updateButtons();
			return true;
		} else {
			return false;
		}
	}

	public boolean isEditMode() {
		return modeChanger.isEditing();
	}

	/**
	 * Outside editing, or while the activity is not idle, the right button is always enabled;
	 * while editing it works only with at least one selection, and the delete dialog closes when
	 * the last check goes away.
	 */
	@Override
	public void onChanged(Set<Long> selectedId) {
		if (!activityState.isIdle() || modeChanger == null || !modeChanger.isEditing()) {
			rightButton.setEnabled(true);
		} else {
			if (selectedId != null && selectedId.size() > 0) {
				rightButton.setEnabled(true);
			} else {
				rightButton.setEnabled(false);
				dismissMenuDialog();
			}
		}
	}

	/**
	 * Splits row positions into deleted and kept by checked folder id; for example, with four rows
	 * and rows 1 and 3 checked, deleteIds is [1, 3] and remainIds is [0, 2]. Positions come from
	 * the loop counter, so they stay the full-list indices even after iterator.remove.
	 */
	private void doRemoveAction() {
		ArrayList<Directory> directories = getAllDirectories();
		ArrayList<Integer> deleteIds = new ArrayList<Integer>();
		final ArrayList<Integer> remainIds = new ArrayList<Integer>();
		int count = 0;
		for (Iterator<Directory> iterator = directories.iterator(); iterator.hasNext(); count++) {
			Directory directory = iterator.next();
			if (checkedIds.contains(directory.getDirId())) {
				deleteIds.add(count);
				iterator.remove();
			} else {
				remainIds.add(count);
			}
		}
		// When the animation ends, a filtered cursor is narrowed to the kept positions, the footer
		// shows the kept count, the adapter redraws and the selected folders are then marked
		// deleted.
		deleteAnimation = new MultiDeleteAnimation<SlideListView>(listView) {
			@Override
			public void onDeleteFinished() {
				rightButton.setEnabled(false);
				if (cursor instanceof FilterCursorLoader.FilteredCursor) {
					((FilterCursorLoader.FilteredCursor) cursor).applyFilter(remainIds);
				}
				updateFooter(remainIds.size());
				adapter.notifyDataSetChanged();
				deleteSelectedDirs();
			}

			@Override
			public void onDeleteStarted() {
			}

		};
		deleteAnimation.setDeleteMode(remainIds.size());
		deleteAnimation.startDelete(deleteIds, remainIds);
	}

	/**
	 * The ids are copied before anything is cleared. Buckets are removed and checks cleared only
	 * when deferDelete is not set.
	 */
	private void deleteSelectedDirs() {
		HashSet<Long> checkIds = new HashSet<Long>(adapter.getCheckedDirIds());
		if (!checkIds.isEmpty()) {
			MusicUtils.markDeletedAsync(SmartisanApplication.getApplication(), checkIds, 2);
		}
		if (!MusicUtils.deferDelete) {
			BucketHelper.getInstance(getActivity()).removeBuckets(checkIds);
			adapter.clearChecked();
		}
	}

	private void dismissMenuDialog() {
		if (menuDialog != null && menuDialog.isShowing()) {
			menuDialog.cancel();
		}
	}

	@Override
	public boolean isChecked(int position) {
		return adapter.isDirChecked(position);
	}

	/**
	 * Builds one Directory per cursor row through the adapter, in row order, so list indices match
	 * list positions.
	 */
	private ArrayList<Directory> getAllDirectories() {
		int count = cursor.getCount();
		ArrayList<Directory> directories = new ArrayList<Directory>();
		for (int i = 0; i < count; i++) {
			directories.add(adapter.getDirectoryAt(i));
		}
		return directories;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Copies every argument key into the saved state; with no arguments an empty bundle adds
	 * nothing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle arguments = getArguments();
		arguments = arguments != null ? arguments : new Bundle();
		outState.putAll(arguments);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter.setOnCheckItemChangedListener(this);
		footer = new ListViewFooter(getActivity());
		// The footer is added before setAdapter, and in ListView this order matters on older
		// platform versions.
		listView.addFooterView(footer, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Hides divider lines and the scrollbar when every folder is hidden and editing is off. While
	 * editing, it first prunes stale checks, then enables delete only when checks remain; an empty
	 * or closed cursor stops editing and disables the right button.
	 */
	private void refreshUiState() {
		if (cursor != null && adapter != null) {
			if (allDirsHidden(cursor) && !modeChanger.isEditing()) {
				listView.setDrawLineEnable(false);
				listView.setVerticalScrollBarEnabled(false);
			} else {
				listView.setDrawLineEnable(true);
				listView.setVerticalScrollBarEnabled(true);
			}
		} else {
			listView.setDrawLineEnable(true);
			listView.setVerticalScrollBarEnabled(true);
		}
		if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
			if (modeChanger.isEditing()) {
				if (checkedIds.size() > 0) {
					syncCheckedIds(checkedIds);
				}
				if (adapter == null || checkedIds.size() <= 0) {
					rightButton.setEnabled(false);
					dismissMenuDialog();
				} else {
					rightButton.setEnabled(true);
				}
			} else {
				rightButton.setEnabled(true);
			}
		} else {
			if (modeChanger.isEditing()) {
				modeChanger.stopEditing();
			}
			rightButton.setEnabled(false);
		}
	}

	/**
	 * Keeps only the checked ids that still exist in the cursor; for example, checks {5, 9}
	 * against cursor ids {5, 7} leave {5}. A cursor with no rows clears the whole set.
	 */
	private void syncCheckedIds(HashSet<Long> idSet) {
		HashSet<Long> newSet = null;
		if (cursor != null && cursor.moveToFirst()) {
			newSet = new HashSet<Long>();
			do {
				Directory dir = converter.getEntity(cursor, cursor.getPosition());
				if (dir != null) {
					newSet.add(dir.getDirId());
				}
			} while (cursor.moveToNext());
		}
		if (newSet == null) {
			idSet.clear();
		} else {
			idSet.retainAll(newSet);
		}
	}

	/**
	 * An empty or null cursor counts as not all hidden; rows that map to no entity are skipped.
	 */
	private boolean allDirsHidden(Cursor cursor) {
		if (cursor == null || !cursor.moveToFirst()) {
			return false;
		}
		do {
			Directory dir = converter.getEntity(cursor, cursor.getPosition());
			if (dir == null) {
				// Inside do-while, continue jumps to the moveToNext test, so the cursor still
				// advances.
				continue;
			}
			if (!BucketHelper.getInstance(getActivity()).containsBucket(dir.getDirId())) {
				return false;
			}
		} while (cursor.moveToNext());
		return true;
	}

	/**
	 * With 10 rows of which 3 are held by BucketHelper, itemCount becomes 10 while editing and 7
	 * otherwise, so the footer shows only in edit mode.
	 */
	private void updateItemCount(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			int count = cursor.getCount();
			int countHidden = 0;
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				Directory dir = converter.getEntity(cursor, i);
				if (dir != null && BucketHelper.getInstance(getActivity()).containsBucket(dir.getDirId())) {
					countHidden++;
				}
			}
			if (modeChanger.isEditing()) {
				itemCount = count;
			} else {
				itemCount = count - countHidden;
			}
		}
		updateFooter(itemCount);
	}

	/**
	 * In the "more" layout the left button is back and stays enabled; otherwise it is multi-select
	 * and is enabled only when the cursor has a first row.
	 */
	private void updateLeftButtonEnabled(Cursor cursor) {
		if (fromMore) {
			leftButton.setEnabled(true);
		} else if (cursor != null && cursor.moveToFirst()) {
			leftButton.setEnabled(true);
		} else {
			leftButton.setEnabled(false);
		}
	}

}
