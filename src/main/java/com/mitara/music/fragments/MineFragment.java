/*
 * Shows the "mine" page: a title bar with an optional back image and a restore button, and four
 * entries that each push a fragment onto the parent FragmentController. Each resume reads a
 * private preferences file; if its stored flag is true it checks the restore state at once,
 * otherwise RestoreStateTask calls deleteAiTingData on a worker thread, stores whether more than
 * zero was returned, and checks afterwards. checkRestoreState shows the restore button when songs
 * or albums are still unrestored, and on the first such check prompts the user with a dialog
 * picked for tablet or phone. Restoring pushes RestoreCollectsFragment on tablets or starts
 * RestoreCollectsActivity for a result, and that result can hide the button again.
 */
package com.mitara.music.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.music.tablet.popup.CustomDialog;
import app.music.util.MusicUtils2;
import app.music.util.PrefUtils;
import app.music.util.TrackerReporter;
import app.data2.CollectionBackupManager;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.activities.RestoreCollectsActivity;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.data.SyncService;

import mitara.widget.SmartisanButton;
import mitara.widget.TitleBar;

public class MineFragment extends AnimationFragment implements View.OnClickListener {

    /**
     * Created only when needsRefresh is false, so it can stay null.
     */
    public ImageView leftButton;
    public TitleBar titleBar;
    public SmartisanButton rightButton;

    /**
     * This field and prefs are set in onResume and are needed by checkRestoreState and
     * RestoreStateTask.
     */
    public CollectionBackupManager collectionBackupManager;

    public SharedPreferences prefs;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the request code used in restoreCollects. With result 201, a true
        // "match_result_extra" hides the button, and false or absent shows it.
        if (requestCode == 200 && resultCode == 201
                && data != null) {
            setRightButtonVisible(!data.getBooleanExtra("match_result_extra", false));
        }
    }

    @Override
    public void onClick(View view) {
        // Switches on the four view ids that initContentView wires to this listener.
        switch (view.getId()) {
            case R.id.subscription_collects:
                openSubscriptionCollects();
                break;
            case R.id.followed_artists:
                openFollowedArtists();
                break;
            case R.id.saved_songs:
                openSavedSongs();
                break;
            case R.id.saved_albums:
                openSavedAlbums();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        collectionBackupManager = CollectionBackupManager.getInstance();
        prefs = getActivity().getSharedPreferences("restore_collects_preferences", Context.MODE_PRIVATE);
        // The flag is written true only when deleteAiTingData returns more than zero, so until
        // then the task runs again on every resume.
        boolean hasDeleted = PrefUtils.getBoolean(prefs, "key_has_deleted_aiting_from_v1", false);
        if (hasDeleted) {
            checkRestoreState();
        } else {
            // 放到worker线程去。
            // 异步任务中调用checkRestoreState()去设置“恢复”按钮的visibility。
            new RestoreStateTask().execute();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A sync request is sent on every start, using the application context and the user-data
        // action string.
        SyncService.startWithAction(SmartisanApplication.getApplication(), "com.mitara.music.SYNC_USER_DATA");
    }

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        this.titleBar = titleBar;

        // With needsRefresh true no back image is created, and one made on an earlier call is
        // hidden.
        if (!needsRefresh) {
            leftButton = titleBar.addLeftImageView(33685668);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pressActivityBack();
                }
            });
        }
        if (leftButton != null) {
            leftButton.setVisibility(needsRefresh ? View.GONE : View.VISIBLE);
        }
        titleBar.setCenterText(R.string.action_mine);
        // The restore button starts invisible; only checkRestoreState and onActivityResult make it
        // visible.
        rightButton = this.titleBar.addRightButton(0, R.string.restore_collects_title);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreOrPrompt(getActivity());
            }
        });
        rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup mainLayout) {
        // With attachToRoot true, inflate returns mainLayout itself, so the findViewById calls
        // search the whole main layout.
        ViewGroup mine = (ViewGroup) inflater.inflate(R.layout.mine, mainLayout, true);
        mine.findViewById(R.id.saved_songs).setOnClickListener(this);
        mine.findViewById(R.id.followed_artists).setOnClickListener(this);
        mine.findViewById(R.id.saved_albums).setOnClickListener(this);
        mine.findViewById(R.id.subscription_collects).setOnClickListener(this);
    }

    public final void restoreOrPrompt(Context context) {
        // Tablet main screens get CustomDialog and other screens get AlertDialog; both offer
        // restore and not-restore.
        if (MusicUtils2.isMusicTabletMain(getActivity())) {
            showRestoreConfirmDialog();
        } else {
            showRestoreAlert(context);
        }
    }

    public final void restoreCollects() {
        // The cast requires the parent fragment to be a FragmentController; the four open methods
        // below rely on the same rule.
        if (MusicUtils2.isMusicTabletMain(getActivity())) {
            ((FragmentController) getParentFragment())
                    .addFragmentToStack(new RestoreCollectsFragment());
        } else {
            Intent intent = new Intent(SmartisanApplication.getApplication(), RestoreCollectsActivity.class);
            try {
                startActivityForResult(intent, 200);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void openSubscriptionCollects() {
        ((FragmentController) getParentFragment())
                .addFragmentToStack(new SubscriptionCollectsFragment());
    }

    public final void openFollowedArtists() {
        ((FragmentController) getParentFragment())
                .addFragmentToStack(new FollowedArtistsFragment());
    }

    public final void openSavedSongs() {
        ((FragmentController) getParentFragment())
                .addFragmentToStack(new SavedSongsFragment());
    }

    public final void openSavedAlbums() {
        ((FragmentController) getParentFragment())
                .addFragmentToStack(new SavedAlbumsFragment());
    }

    public final void checkRestoreState() {
        // Defaults to true and is written false only after a prompt has been shown, so the prompt
        // appears at most once while the preference is kept.
        boolean first = PrefUtils.getBoolean(prefs, "key_first_login_check_restore", true);
        // Needs collectionBackupManager, prefs and rightButton to be set, which onResume and configureTitleBar
        // do.
        boolean visible = collectionBackupManager.hasUnrestoredSongs() || collectionBackupManager.hasUnrestoredAlbums();
        setRightButtonVisible(visible);
        // For example, first true with unrestored albums shows the button and a dialog and stores
        // false; the next check shows only the button.
        if (first && visible) {
            if (MusicUtils2.isMusicTabletMain(getActivity())) {
                showRestoreConfirmDialog();
            } else {
                showRestoreAlert(getActivity());
            }
            PrefUtils.putBoolean(prefs, "key_first_login_check_restore", false);
        }
    }

    public final void setRightButtonVisible(boolean visible) {
        if (visible) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the title bar, unlike GONE.
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    public final void showRestoreAlert(Context context) {
        TrackerReporter.getInstance().logEvent("A020032");
        new AlertDialog.Builder(context)
                .setTitle(R.string.collection_restore)
                .setMessage(R.string.collection_restore_from_net)
                .setPositiveButton(getString(R.string.restore),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                restoreCollects();
                            }
                        })
                .setNegativeButton(getString(R.string.not_restore),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    public final void showRestoreConfirmDialog() {
        CustomDialog dialog = CustomDialog.create(getActivity(), R.string.collection_restore, R.string.collection_restore_from_net,
                getString(R.string.restore), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restoreCollects();
                        dialog.dismiss();
                    }
                }, getString(R.string.not_restore), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.show();
    }

    /**
     * Inner task that holds the fragment. onPostExecute runs checkRestoreState on the main thread
     * once the background deletion has finished, unless the page has left its activity by then;
     * the next onResume checks again.
     */
    public class RestoreStateTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            // Runs off the main thread; the stored flag is true only when more than zero was
            // returned.
            boolean hasDeleted = collectionBackupManager.deleteAiTingData() > 0;
            PrefUtils.putBoolean(prefs, "key_has_deleted_aiting_from_v1", hasDeleted);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // The state is checked only while the fragment is still added; otherwise the next
            // onResume does it.
            if (isAdded()) {
                checkRestoreState();
            }
        }
    }
}
