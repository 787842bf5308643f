/*
 * Switches a list between normal and edit mode by animating an edit control inside each visible
 * row. startEditing and endEditing set the editing flag and collect rows whose view with
 * checkBoxId implements EditableView. They play those views' beginEdit or endEdit animators
 * together over 200 ms, optionally followed by an extra animator. The combined animator is kept in
 * currentAnimator so isIdle and cancelAnimation can check or finish it. Each switch also posts a
 * message through ShareFolder.
 */
package com.mitara.music.ui.widgets;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.view.View;
import android.widget.ListView;

import com.mitara.music.R;
import com.mitara.music.entity.ShareFolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ModeChanger {
    public boolean editing;
    public int checkBoxId;

    public Animator currentAnimator;

    /**
     * Implemented by a row's edit control. Each method returns the animator for entering or
     * leaving edit mode.
     */
    public static interface EditableView {
        Animator beginEdit();

        Animator endEdit();
    }

    public ModeChanger(int checkBox) {
        checkBoxId = checkBox;
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * True when no switch has run yet, or when the last one has finished or been ended.
     */
    public boolean isIdle() {
        return currentAnimator == null || !currentAnimator.isRunning();
    }

    public void startEditing(ListView listView, AnimatorListener listener) {
        startEditing(listView, null, listener);
    }

    public void startEditing(ListView listView, Animator viewAnim, AnimatorListener listener) {
        editing = true;
        AnimatorSet setAnimator = new AnimatorSet();
        Animator checkboxAnim = createEditAnimator(listView, editing);
        if (viewAnim != null) {
            // The extra animator starts only after all row animations have finished.
            setAnimator.playSequentially(checkboxAnim, viewAnim);
        } else {
            setAnimator.play(checkboxAnim);
        }
        currentAnimator = setAnimator;
        if (listener != null) {
            currentAnimator.addListener(listener);
        }
        currentAnimator.start();
        ShareFolder.newClickFolder(false).toast(R.string.editmode_start).call();
    }

    /**
     * Clears the flag without animating rows or posting a message.
     */
    public void stopEditing() {
        editing = false;
    }

    public void endEditing(ListView listView, AnimatorListener listener) {
        endEditing(listView, null, listener);
    }

    public void endEditing(ListView listView, Animator viewAnim, AnimatorListener listener) {
        editing = false;
        AnimatorSet setAnimator = new AnimatorSet();
        Animator checkboxAnim = createEditAnimator(listView, editing);
        if (viewAnim != null) {
            setAnimator.playSequentially(checkboxAnim, viewAnim);
        } else {
            setAnimator.play(checkboxAnim);
        }
        currentAnimator = setAnimator;
        if (listener != null) {
            currentAnimator.addListener(listener);
        }
        currentAnimator.start();
        ShareFolder.newClickFolder(true).toast(R.string.editmode_start).call();
    }

    /**
     * Collects every position from the first to the last visible one; with first 5 and last 9 that
     * is 5, 6, 7, 8 and 9.
     */
    public final List<EditableView> getEditableViews(ListView listView) {
        if (listView == null) {
            return null;
        }
        int firstVisibleIndex = listView.getFirstVisiblePosition();
        int endVisibleIndex = listView.getLastVisiblePosition();
        List<Integer> visIndexes = new ArrayList<Integer>(endVisibleIndex - firstVisibleIndex + 1);
        for (int i = firstVisibleIndex; i <= endVisibleIndex; i++) {
            visIndexes.add(i);
        }
        return getEditableViews(listView, visIndexes);
    }

    public List<EditableView> getEditableViews(ListView listView, Collection<Integer> indexes) {
        List<EditableView> editables = new ArrayList<EditableView>();
        if (listView == null) {
            return editables;
        }
        int visible = listView.getChildCount();
        for (int i = 0; i < visible; i++) {
            View view = listView.getChildAt(i);
            if (view == null) {
                continue;
            }
            // Each child is mapped to its adapter position and kept only if that position is in
            // indexes.
            int index = listView.getPositionForView(view);
            if (!indexes.contains(index)) {
                continue;
            }
            // findViewById also matches the row itself. Rows with no view carrying checkBoxId, or
            // whose match does not implement EditableView, are skipped.
            if ((view = view.findViewById(checkBoxId)) != null && view instanceof EditableView) {
                editables.add((EditableView) view);
            }
        }
        return editables;
    }

    /**
     * Returns null only when listView is null; with no editable rows it returns an empty set.
     * setDuration on the set replaces the duration of every child animator with 200 ms.
     */
    public final Animator createEditAnimator(ListView listView, boolean isEditing) {
        List<EditableView> editables = getEditableViews(listView);
        if (editables != null) {
            List<Animator> animators = new ArrayList<Animator>(editables.size());
            for (EditableView editable : editables) {
                animators.add(isEditing ? editable.beginEdit() : editable.endEdit());
            }
            Animator ret = new AnimatorSet();
            ((AnimatorSet) ret).playTogether(animators);
            ret.setDuration(200);
            return ret;
        }
        return null;
    }


    public void cancelAnimation() {
        if (currentAnimator != null && currentAnimator.isRunning()) {
            // end() jumps to the final values and fires the end listeners, so a caller's listener
            // still runs.
            currentAnimator.end();
        }
    }

}
