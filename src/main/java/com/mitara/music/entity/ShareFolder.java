/*
 * Carries a method name, an argument string and a Bundle of extras to a folder content provider,
 * either through ContentResolver.call or as a Parcelable. Static factories build the refresh,
 * click-enable and drag-content messages, and the put and toast(int) methods store values in the
 * extras and return the same object for chaining. On the receiving side, execute acts on the
 * method: a change notice copies the click flag and toast id from another instance and notifies
 * observers of the provider URI, while a click-enable notice is only acknowledged.
 */
package com.mitara.music.entity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.music.util.ToastManager;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.provider.ShareProvider;

import mitara.content.FolderContentProvider;

public class ShareFolder implements Parcelable {
    public String mMethod;
    public String mArg;
    public Bundle mExtras;

    public static final String NOTIFY_CHANGED = "notify_changed";
    public static final String NOTIFY_CLICK_ENABLE = "notify_click_enable";
    public static final String NOTIFY_DRAG_CONTENT = "notify_drag_content";

    public static final String TAG_CLICK_ENABLE = "tag_click_enable";
    public static final String TOAST_ID = "toast_id";


    /**
     * Empty method and argument with clicking enabled; as a shared mutable static, any put on it
     * changes it for every user.
     */
    public static ShareFolder NULL = new ShareFolder("", "").put(TAG_CLICK_ENABLE, true);

    public static ShareFolder newClickFolder(boolean disable) {
        return new ShareFolder(NOTIFY_CLICK_ENABLE, "").put(TAG_CLICK_ENABLE, disable);
    }

    public static ShareFolder newDragFolderContent(Class<?> clazz, String data) {
        // The data is keyed by the class's fully qualified name, so the receiver must look it up
        // with that same class.
        return new ShareFolder(NOTIFY_DRAG_CONTENT, "").put(clazz.getName(), data);
    }

    public static ShareFolder newRefreshFolder() {
        return new ShareFolder(NOTIFY_CHANGED, "");
    }

    public ShareFolder(String method, String arg) {
        this(method, arg, new Bundle());
    }

    public ShareFolder(String method, String arg, Bundle extras) {
        mMethod = method;
        mArg = arg;
        mExtras = extras;
        // Keeps mExtras non-null so that put, isClickEnable and toast can use it without checks.
        if (mExtras == null) {
            mExtras = new Bundle();
        }
    }


    public void call() {
        // Does nothing until the application object exists.
        if (SmartisanApplication.getApplication() != null) {
            SmartisanApplication.getApplication().getContentResolver().call(getUri(), mMethod, mArg, mExtras);
        }
    }

    public boolean execute(ShareProvider provider, ShareFolder folder) {
        if (provider == null) {
            return false;
        }
        if (NOTIFY_CHANGED.equals(mMethod)) {
            if (folder != null) {
                put(TAG_CLICK_ENABLE, folder.isClickEnable());
                // Copies the other folder's toast id, or -1 when it has none, which toast() then
                // skips.
                toast(folder.mExtras.getInt(TOAST_ID, -1));
            }
            ((FolderContentProvider) provider).getContext().getContentResolver().notifyChange(getUri(), null);
            return true;
        } else if (NOTIFY_CLICK_ENABLE.equals(mMethod)) {
            return true;
        }
        return false;
    }

    public Uri getUri() {
        return Uri.parse("content://com.mitara.music.FolderContentProvider");
    }

    public ShareFolder put(String key, String value) {
        mExtras.putString(key, value);
        return this;
    }

    public ShareFolder put(String key, boolean boo) {
        mExtras.putBoolean(key, boo);
        return this;
    }

    public boolean isClickEnable() {
        // Defaults to true when the flag was never stored.
        return mExtras.getBoolean(TAG_CLICK_ENABLE, true);
    }

    public ShareFolder toast(int resId) {
        mExtras.putInt(TOAST_ID, resId);
        return this;
    }

    public void toast() {
        // -1 marks no toast; any other value goes to ToastManager as a message id.
        int id = mExtras.getInt(TOAST_ID, -1);
        if (id != -1) {
            ToastManager.getInstance().showMessageById(SmartisanApplication.getApplication(), id);
        }
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ShareFolder{");
        sb.append("mMethod='").append(mMethod).append('\'');
        sb.append(", mArg='").append(mArg).append('\'');
        sb.append(", mExtras=").append(mExtras);
        sb.append('}');
        return sb.toString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match ShareFolder(Parcel).
        dest.writeString(mMethod);
        dest.writeString(mArg);
        dest.writeBundle(mExtras);
    }

    public ShareFolder(Parcel in) {
        mMethod = in.readString();
        mArg = in.readString();
        mExtras = in.readBundle();
    }

    public static final Creator<ShareFolder> CREATOR = new Creator<ShareFolder>() {
        @Override
        public ShareFolder createFromParcel(Parcel source) {
            return new ShareFolder(source);
        }

        @Override
        public ShareFolder[] newArray(int size) {
            return new ShareFolder[size];
        }
    };
}
