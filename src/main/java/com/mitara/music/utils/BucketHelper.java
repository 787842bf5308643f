/*
 * Holds the set of selected bucket ids in memory and in private shared preferences, stored as
 * decimal strings under one key. Every change persists the whole set with apply(), then
 * notifyBucketsChanged signals a content URI, refreshes shared folders and calls the registered
 * listeners. One instance is shared through getInstance.
 */
package com.mitara.music.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.ShareFolder;
import com.mitara.music.provider.TrackAddonsProvider;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class BucketHelper {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile BucketHelper instance = null;
    public SharedPreferences preferences;
    public Set<Long> selectedBucketIds = new HashSet<Long>();
    public HashSet<BucketListener> listeners = new HashSet<BucketListener>();

    /**
     * A null context falls back to the application. Long.parseLong throws if a stored entry is not
     * numeric.
     */
    public BucketHelper(final Context context) {
        Context ctx = context != null ? context : SmartisanApplication.getApplication();
        this.preferences = ctx.getApplicationContext().getSharedPreferences("bucket_pref",
                Context.MODE_PRIVATE);
        Set<String> old = this.preferences.getStringSet("bucket_pref_key", null);
        if (old != null) {
            Iterator<String> it = old.iterator();
            for (; it.hasNext();) {
                selectedBucketIds.add(Long.parseLong(it.next()));
            }
        }
    }

    /**
     * Only the first caller's context is used to build the instance; contexts passed later are
     * ignored.
     */
    public static BucketHelper getInstance(final Context context) {
        if (instance == null) {
            synchronized (BucketHelper.class){
                if (instance == null) {
                    instance = new BucketHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the in-memory set and then persists it. Because apply() writes asynchronously,
     * memory holds the new set before the disk does.
     */
    public void setBucketIds(Set<Long> ids) {
        SharedPreferences.Editor editor = this.preferences.edit();
        this.selectedBucketIds.clear();
        this.selectedBucketIds.addAll(ids);
        editor.putStringSet("bucket_pref_key", toStringSet(ids));
        editor.apply();
        notifyBucketsChanged();
    }

    /**
     * Calls listeners only, skipping the content notification and folder refresh that
     * notifyBucketsChanged also performs.
     */
    public void notifyListeners() {
        for (BucketListener listener : listeners) {
            listener.onChanged();
        }
    }

    public boolean containsBucket(long bucketId) {
        boolean ret = (this.selectedBucketIds != null && this.selectedBucketIds.contains(bucketId));
        return ret;
    }

    /**
     * Removes only ids that are present, then passes a copy to setBucketIds. The copy is needed
     * because setBucketIds clears the live set before addAll, which would leave the set empty if
     * it received that same set.
     */
    public void removeBuckets(Set<Long> buckets) {
        for (Long bucketid : buckets) {
            if (this.selectedBucketIds.contains(bucketid)) {
                this.selectedBucketIds.remove(bucketid);
            }
        }
        Set<Long> newSelectedIds = new HashSet<Long>();
        for (Long newId : this.selectedBucketIds) {
            newSelectedIds.add(newId);
        }
        setBucketIds(newSelectedIds);
    }

    public void addBucket(long id) {
        SharedPreferences.Editor editor = this.preferences.edit();
        this.selectedBucketIds.add(id);
        editor.putStringSet("bucket_pref_key", toStringSet(this.selectedBucketIds));
        editor.apply();
        notifyBucketsChanged();
    }

    /**
     * The content notification is skipped when there is no application, but the folder refresh and
     * listeners still run.
     */
    public final void notifyBucketsChanged() {
        if (SmartisanApplication.getApplication() != null) {
            SmartisanApplication.getApplication().getContentResolver().notifyChange(TrackAddonsProvider.hideDirUri, null);
        }
        ShareFolder.newRefreshFolder().call();
        for (BucketListener listener : listeners) {
            listener.onChanged();
        }

    }

    public void removeBucket(long id) {
        SharedPreferences.Editor editor = this.preferences.edit();
        this.selectedBucketIds.remove(id);
        editor.putStringSet("bucket_pref_key", toStringSet(this.selectedBucketIds));
        editor.apply();
        notifyBucketsChanged();
    }

    /**
     * Returns a copy, so changes to it do not alter the stored selection.
     */
    public Set<Long> getBucketIds() {
        return new HashSet<Long>(this.selectedBucketIds);
    }

    /**
     * Example: {12, 7} becomes {"12", "7"}; order is not kept because both are hash sets.
     */
    public final Set<String> toStringSet(Set<Long> set) {
        Set<String> ret = new HashSet<String>();
        Iterator<Long> it = set.iterator();
        for (; it.hasNext();) {
            ret.add(String.valueOf(it.next()));
        }
        return ret;
    }

    public interface BucketListener {
        public void onChanged();
    }

    public void addListener(final BucketListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final BucketListener listener) {
        listeners.remove(listener);
    }
}
