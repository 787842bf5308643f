/*
 * Shows a progress dialog while a cover image, whose URL comes from the arguments, loads through
 * Universal Image Loader, then opens the cached result in the system gallery and closes itself.
 * onStart turns the load into an Observable via CoverImageSubscribe, whose listener callbacks
 * become single Boolean emissions. The subscriber in onStart copies the disk-cached file to a .jpg
 * path and launches the viewer. The load's subscription is kept in the shared
 * CompositeSubscription, so clearing it in onDestroy also cancels an unfinished load.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.music.util.FileUtils;
import app.music.util.RxUtils;
import app.music.util.StorageUtils;
import app.music.util.SmartisanCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.mitara.music.utils.ImageGetter;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

import mitara.app.SmartisanProgressDialog;

public class LoadPicDialog extends DialogFragment {
    /**
     * Stays null when the fragment has no arguments and is "" when the "image_url" key is absent;
     * onStart treats both as empty and dismisses without loading.
     */
    public String imageUrl;

    public CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            imageUrl = args.getString("image_url", "");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SmartisanProgressDialog progressDialog = new SmartisanProgressDialog(getActivity());
        // Touches outside do not close the progress dialog, so it normally ends through the
        // dismiss calls in onStart's subscriber.
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing unsubscribes a pending load, which runs the cancel hook registered in
        // CoverImageSubscribe.call.
        subscriptions.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        // TextUtils.isEmpty covers both null and "", so a missing URL closes the dialog at once.
        if (TextUtils.isEmpty(imageUrl)) {
            dismiss();
        } else {
            // Each call of onStart adds a new load to subscriptions. The subscriber dismisses on
            // every outcome: completion, error, a failed or empty load, or after launching the
            // viewer.
            subscriptions.add(Observable.create(new CoverImageSubscribe(imageUrl))
                    .compose(RxUtils.<Boolean>applySchedulers())
                    .subscribe(new Subscriber<Boolean>() {

                        @Override
                        public void onCompleted() {
                            dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismiss();
                        }

                        @Override
                        public void onNext(Boolean isSuccess) {
                            final Activity activity = getActivity();
                            // The fragment may be detached by the time the load reports back; with
                            // no Activity there is nothing to launch from, so the result is
                            // dropped.
                            if (activity == null) {
                                return;
                            }
                            File file = null;
                            if (isSuccess) {
                                // Only a successful load looks for the image on disk, and a miss
                                // there is handled below like a failed load.
                                file = ImageLoader.getInstance().getDiskCache().get(imageUrl);
                            }
                            if (file == null) {
                                dismiss();
                            } else {
                                dismiss();
                                // Copy the cached image to a .jpg file and open it in the gallery
                                String filePath = file.getAbsolutePath();
                                // Example: a cache entry at /cache/abc gives /cache/abc.jpg, a
                                // name with an image extension that matches the image/jpeg type
                                // set on the intent.
                                String longPicUrl = filePath + ".jpg";
                            FileUtils.copyFile(filePath, longPicUrl);
                            // The gallery opens the copy. The cached original is scheduled for
                            // deletion when the VM exits and is dropped from the disk cache, so a
                            // later request for the same URL loads it again.
                            file.deleteOnExit();
                            ImageLoader.getInstance().getDiskCache().remove(imageUrl);
                            Intent intent = new Intent();
                            intent.putExtra("photo_full_screen", true);
                            // The gallery gets the music covers storage folder as a download
                            // target, resolved through StorageUtils.
                            intent.putExtra("download_path", StorageUtils.getStorageFile(activity, "storage_path_music", "/exampleco/music/covers/").getAbsolutePath());
                            intent.putExtra(SmartisanCompat.KEY_ANIM_RESOURCE_ID, new int[] {0, 33751041});
                            intent.setAction(Intent.ACTION_VIEW);
                            // The intent names the gallery component explicitly instead of letting
                            // the system choose a viewer.
                            intent.setComponent(new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.Gallery"));
                            intent.setDataAndType(Uri.fromFile(new File(longPicUrl)), "image/jpeg");
                            activity.startActivity(intent);
                            activity.overridePendingTransition(33751040, 33751047);
                            }
                        }
                    }));
        }
    }

    /**
     * Emits one Boolean per load: true for a bitmap, false for a null bitmap or a failed load,
     * null on cancel. It never calls onCompleted or onError.
     */
    public static class CoverImageSubscribe implements Observable.OnSubscribe<Boolean> {
        public final String url;

        public CoverImageSubscribe(String url) {
            this.url = url;
        }

        @Override
        public void call(final Subscriber<? super Boolean> subscriber) {
            SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    subscriber.onNext(loadedImage != null);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    subscriber.onNext(false);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                    subscriber.onNext(null);
                }
            };
            // The cancel hook is attached before loadImage, so an unsubscribe at any point after
            // call starts reaches ImageLoader; it passes a NonViewAware for the same url at size
            // 0x0.
            subscriber.add(Subscriptions.create(new Action0() {
                @Override
                public void call() {
                    ImageLoader.getInstance().cancelDisplayTask(new com.nostra13.universalimageloader.core.imageaware.NonViewAware(url, new com.nostra13.universalimageloader.core.assist.ImageSize(0, 0), com.nostra13.universalimageloader.core.assist.ViewScaleType.CROP));
                }
            }));
            ImageLoader.getInstance().loadImage(url, ImageGetter.getDisplayOptions(), listener);
        }
    }
}
