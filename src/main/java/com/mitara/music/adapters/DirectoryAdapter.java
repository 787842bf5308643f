/*
 * Lists music directories from a cursor and lets the user toggle each one's membership in
 * BucketHelper, while keeping a separate multi-select set for edit mode. Each row's directory
 * comes from the IConverter at its position. Rows are given full or zero size depending on that
 * membership and on the ModeChanger's edit state. A tap on a row's checkbox goes through its
 * CheckToggle, which fades the row, flips the membership via applyDirCheck, shows a toast and
 * plays a frame animation. The edit-mode selection lives in checkedDirIds, changes through
 * setItemChecked or toggleChecked, and is reported to the OnCheckItemChangedListener.
 */
package com.mitara.music.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.music.util.ToastManager;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.ui.adapter.AnimatedListAdapter;

import com.mitara.music.R;
import com.mitara.music.converter.IConverter;
import com.mitara.music.entity.Directory;
import com.mitara.music.ui.widgets.EditableLayout;
import com.mitara.music.ui.widgets.ModeChanger;
import com.mitara.music.utils.BucketHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DirectoryAdapter extends AnimatedListAdapter {

    public interface OnCheckItemChangedListener {
        void onChanged(Set<Long> ids);
    }

    /**
     * Its editing state decides row sizes and whether each EditableLayout shows its edit state.
     */
    public ModeChanger modeChanger;
    /**
     * One CheckToggle per view holder, created on first bind and reused when that row is recycled.
     */
    public HashMap<DirectoryViewHolder, CheckToggle> viewAnimators = new HashMap<DirectoryViewHolder, CheckToggle>();
    /**
     * Edit-mode selection; the same set passed to the constructor and returned by
     * getCheckedDirIds, so the caller sees every change directly.
     */
    public HashSet<Long> checkedDirIds = null;
    public IConverter<Directory> converter;
    public LayoutInflater inflater;
    public OnCheckItemChangedListener checkListener;
    public final Context context;

    /**
     * Checked in getView: while it runs, a BucketHelper row in edit mode is given size 0.
     */
    public Animator animator;
    /**
     * Row size from the directory_width dimension, also returned as getExpandedHeight.
     */
    public int itemWidth;

    /**
     * Ties a row's checkbox to its directory's BucketHelper membership; update refreshes position
     * and checked on every bind, so a recycled row acts on the directory it now shows.
     */
    public class CheckToggle implements View.OnClickListener, Animator.AnimatorListener {

        public View itemView;
        public ImageView checkBox;
        public int position = -1;
        public Animator animator;
        /**
         * Membership before the next tap; flipped at the end of toggle.
         */
        public boolean checked = false;

        public CheckToggle(View itemView, ImageView checkBox) {
            this.itemView = itemView;
            this.checkBox = checkBox;
            this.checkBox.setOnClickListener(this);
        }

        public void update(int position, boolean checked) {
            this.position = position;
            this.checked = checked;
            // Ends a fade left running from this row's previous binding so it cannot change the
            // alpha set next.
            if (animator != null && animator.isRunning()) {
                animator.end();
            }
            itemView.setAlpha(checked ? 0.3f : 1.0f);
            checkBox.setImageResource(checked ? R.drawable.folder_check_selected_normal : R.drawable.folder_check_unselect_normal);
        }

        @Override
        public void onClick(View v) {
            toggle();
        }
        /**
         * Order matters because applyDirCheck needs the state before the flip: with checked true
         * the directory is removed from BucketHelper and the row fades from 0.3 to 1.0, after
         * which checked becomes false.
         */
        public void toggle() {

            animator = createAlphaAnimator(itemView, checked);
            animator.addListener(this);
            animator.setDuration(300);
            animator.start();

            applyDirCheck(checkBox, position, checked);

            checked = !checked;
        }

        /**
         * Fades from the alpha of the current state to the other one: 0.3 to 1.0 when checked, 1.0
         * to 0.3 otherwise.
         */
        public Animator createAlphaAnimator(View view, boolean checked) {
            float start = checked ? 0.3f : 1.0f;
            float end = checked ? 1.0f : 0.3f;
            return ObjectAnimator.ofFloat(view, View.ALPHA, start, end);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // The checkbox is re-enabled whether the fade ends or is cancelled.
            checkBox.setEnabled(true);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            checkBox.setEnabled(true);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationStart(Animator animator) {
            // Disabling the checkbox for the 300 ms fade stops a second tap from toggling again
            // mid-animation.
            checkBox.setEnabled(false);
        }

    }

    public DirectoryAdapter(Context context, int layout, Cursor c,
            String[] from, int[] to, int flags, IConverter<Directory> converter, ModeChanger changer,
            HashSet<Long> checkedDirIds) {
        super(context, layout, c, from, to, flags);
        this.converter = converter;
        this.checkedDirIds = checkedDirIds;
        this.inflater = LayoutInflater.from(context);
        this.modeChanger = changer;
        this.context = context;
        itemWidth = (int)context.getResources().getDimension(R.dimen.directory_width);
    }

    /**
     * Left empty because getView is overridden and builds rows itself, so the cursor adapter's
     * newView and bindView path is not used.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    public final Directory getDirectory(Cursor c, int pos) {
        // Null when no converter was given; callers then skip the row.
        return converter != null ? converter.getEntity(c, pos) : null;
    }
    /**
     * Also drops every CheckToggle, so new ones are built on the next bind and each sets itself as
     * its checkbox's click listener.
     */
    public void clearChecked() {
        checkedDirIds.clear();
        viewAnimators.clear();
    }
    public Directory getDirectoryAt(int position) {
        return getDirectory(getCursor(), position);
    }

    public boolean isDirChecked(int pos) {
        Directory dir = getDirectoryAt(pos);
        // A position without a directory is looked up as id -1.
        long dirId = dir == null ? -1 : dir.getDirId();
        return checkedDirIds.contains(dirId);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DirectoryViewHolder currentHolder = null;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.directory_body, null);
            currentHolder = new DirectoryViewHolder(convertView);
            convertView.setTag(currentHolder);
        } else {
            currentHolder = (DirectoryViewHolder) convertView.getTag();
        }
        convertView.setBackgroundResource(R.drawable.multi_select_list_selectable_background);
        Directory dir = getDirectoryAt(position);
        if (dir == null) {
            return convertView;
        }
        final long dirId = dir.getDirId();
        // Here checked means BucketHelper membership, not edit-mode selection.
        boolean checked = BucketHelper.getInstance(context).containsBucket(dirId);
        // In edit mode every row gets full size except a member row while the adapter's animator
        // runs; outside edit mode member rows get size 0 and the rest full size.
        if (modeChanger.isEditing()) {
            if (checked) {
                if (animator != null && animator.isRunning()) {
                    convertView.setLayoutParams(createLayoutParams(0));
                } else {
                    convertView.setLayoutParams(createLayoutParams(itemWidth));
                }
            } else {
                convertView.setLayoutParams(createLayoutParams(itemWidth));
            }
        } else {
            if (!checked) {
                convertView.setLayoutParams(createLayoutParams(itemWidth));
            } else {
                convertView.setLayoutParams(createLayoutParams(0));
            }
        }
        String name = dir.getDirName();
        String fullPath = dir.getDirPath();
        // Parent folder for display: /storage/Music/Rock gives /storage/Music. The path must
        // contain '/', since lastIndexOf returns -1 otherwise and substring throws.
        String path = fullPath.substring(0, fullPath.lastIndexOf('/'));
        DirectoryViewHolder.getNameText(currentHolder).setText(name);
        int numOfSong = dir.getNumOfSong();
        // Song count text, shown before the parent path with two spaces between them.
        final String folderPath = MusicUtils2.getSongCountText(context, 0, numOfSong, true);
        DirectoryViewHolder.getPathText(currentHolder).setText(folderPath + "  " + path);
        getCheckToggle(currentHolder).update(position, checked);
        boolean isEditable = modeChanger.isEditing();
        DirectoryViewHolder.getEditableLayout(currentHolder).setEditState(isEditable);
        // The edit-mode selection is shown apart from BucketHelper membership.
        if (checkedDirIds.contains(dirId)) {
            DirectoryViewHolder.getEditableLayout(currentHolder).setChecked(true);
        } else {
            DirectoryViewHolder.getEditableLayout(currentHolder).setChecked(false);
        }
        return convertView;
    }

    /**
     * Reports the current selection at once so the new listener starts in sync.
     */
    public void setOnCheckItemChangedListener(OnCheckItemChangedListener listener) {
        checkListener = listener;
        if (checkListener != null) {
            checkListener.onChanged(checkedDirIds);
        }
    }

    public HashSet<Long> getCheckedDirIds() {
        return checkedDirIds;
    }

    /**
     * Only acts on a visible row; if no child shows pos, a log line is written and checkedDirIds
     * stays unchanged.
     */
    public void setItemChecked(ListView listView, int pos, boolean checked) {
        View child = findChildView(listView, pos);
        if (child != null) {
            DirectoryViewHolder holder = (DirectoryViewHolder) child.getTag();
            Directory dir = getDirectoryAt(pos);
            if (dir == null) {
                return;
            }
            long dirId = dir.getDirId();
            if (!checked) {
                checkedDirIds.remove(dirId);
                DirectoryViewHolder.getEditableLayout(holder).setChecked(false);
            } else {
                checkedDirIds.add(dirId);
                DirectoryViewHolder.getEditableLayout(holder).setChecked(true);
            }

            if (checkListener != null) {
                checkListener.onChanged(checkedDirIds);
            }
        } else {
            Logger.logMessage("Can not got checked child");
        }
    }

    /**
     * Matches each attached child's adapter position against pos; a position scrolled out of view
     * gives null.
     */
    public final View findChildView(ListView listView, int pos) {
        final int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = listView.getChildAt(i);
            if (child != null) {
                int position = listView.getPositionForView(child);
                if (pos == position) {
                    return child;
                }
            }
        }
        return null;
    }

    public final CheckToggle getCheckToggle(DirectoryViewHolder holder) {
        CheckToggle toggle = viewAnimators.get(holder);
        if (toggle == null) {
            toggle = new CheckToggle(DirectoryViewHolder.getContainer(holder), DirectoryViewHolder.getCheckBox(holder));
            viewAnimators.put(holder, toggle);
        }
        return toggle;
    }

    /**
     * A checked directory is removed from BucketHelper, an unchecked one is added. The extra
     * ringtone call applies only when removing a directory whose last path segment starts with "Ringtones".
     */
    public void applyDirCheck(ImageView checkBox, final int position, boolean checked) {
        Directory dir = getDirectoryAt(position);
        if (dir == null) {
            return;
        }
        long dirId = dir.getDirId();
        String text = null;
        if (checked) {
            BucketHelper.getInstance(context).removeBucket(dirId);
            text = context.getString(R.string.dir_show_hint);
            String dirPath = dir.getDirPath();
            // Only the last path segment is tested: /sdcard/Ringtones and /sdcard/Ringtones2
            // match, /sdcard/Ringtones/Pop does not.
            if (dirPath.substring(dirPath.lastIndexOf('/') + 1).startsWith("Ringtones")) {
                MusicUtils2.clearFirstQueryRingtones();
            }
        } else {
            BucketHelper.getInstance(context).addBucket(dirId);
            text = context.getString(R.string.hide_success);
        }
        // The toast appears in both directions, then the checkbox plays the hide or show frames.
        Toast toast = ToastManager.getInstance().createToast(context, text, Toast.LENGTH_SHORT);
        toast.show();
        playCheckAnimation(checkBox, checked);
    }

    /**
     * Edit-mode counterpart of CheckToggle: flips the directory's id in checkedDirIds, updates the
     * EditableLayout from the view's tagged holder and reports the whole set.
     */
    public void toggleChecked(View view, int pos) {
        DirectoryViewHolder holder = (DirectoryViewHolder) view.getTag();

        Directory dir = getDirectoryAt(pos);
        if (dir == null) {
            return;
        }
        final long dirId = dir.getDirId();
        if (checkedDirIds.contains(dirId)) {
            checkedDirIds.remove(dirId);
            DirectoryViewHolder.getEditableLayout(holder).setChecked(false);
        } else {
            checkedDirIds.add(dirId);
            DirectoryViewHolder.getEditableLayout(holder).setChecked(true);
        }

        if (checkListener != null) {
            checkListener.onChanged(checkedDirIds);
        }
    }

    /**
     * checked is the state before the tap: true plays effect_hide, false effect_show; the cast
     * requires both resources to load as an AnimationDrawable.
     */
    public final void playCheckAnimation(ImageView view, boolean checked) {
        if (checked) {
            view.setImageResource(R.anim.effect_hide);
        } else {
            view.setImageResource(R.anim.effect_show);
        }
        ((AnimationDrawable) view.getDrawable()).start();
    }

    @Override
    public View getAnimatedView(View view) {
        // The view's tag must hold a DirectoryViewHolder, as views built by getView do.
        return DirectoryViewHolder.getRoot((DirectoryViewHolder) view.getTag());
    }

    @Override
    public boolean isPositionAnimatable(int position) {
        // Only BucketHelper member rows take part in the list animation; a position without a
        // directory does not.
        Directory dir = getDirectoryAt(position);
        return dir != null && BucketHelper.getInstance(context).containsBucket(dir.getDirId());
    }

    @Override
    public int getExpandedHeight() {
        return itemWidth;
    }

    /**
     * Looks up the row's child views once, when the row is inflated; the static getters read its
     * fields.
     */
    public static class DirectoryViewHolder {
        public final ViewGroup root;
        public final TextView nameText;
        public final TextView pathText;
        public final ImageView checkBox;
        public View container;
        public EditableLayout editableLayout;

        public DirectoryViewHolder(View v) {
            root = (ViewGroup) v;
            nameText = (TextView) v.findViewById(R.id.directory_item_name);
            pathText = (TextView) v.findViewById(R.id.directory_item_path);
            checkBox = (ImageView) v.findViewById(R.id.directory_checkbox);
            container = v.findViewById(R.id.directory_container);
            editableLayout = (EditableLayout) v.findViewById(R.id.rl_directory_editable_container);
        }

        public static TextView getNameText(DirectoryViewHolder h) {
            return h.nameText;
        }
        public static TextView getPathText(DirectoryViewHolder h) {
            return h.pathText;
        }
        public static EditableLayout getEditableLayout(DirectoryViewHolder h) {
            return h.editableLayout;
        }
        public static View getContainer(DirectoryViewHolder h) {
            return h.container;
        }
        public static ImageView getCheckBox(DirectoryViewHolder h) {
            return h.checkBox;
        }
        public static ViewGroup getRoot(DirectoryViewHolder h) {
            return h.root;
        }
    }
}
