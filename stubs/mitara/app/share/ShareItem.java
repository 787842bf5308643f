// Stand-in for the phone vendor's share-sheet entry: a custom target (package, icon, label, action) that travels in an Intent.
package mitara.app.share;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareItem implements Parcelable {
    public final String packageName;
    public final int iconRes;
    public final int labelRes;
    public final String action;

    private ShareItem(String packageName, int iconRes, int labelRes, String action) {
        this.packageName = packageName;
        this.iconRes = iconRes;
        this.labelRes = labelRes;
        this.action = action;
    }

    public static ShareItem createForCustom(String packageName, int iconRes, int labelRes, String action) {
        return new ShareItem(packageName, iconRes, labelRes, action);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(packageName);
        out.writeInt(iconRes);
        out.writeInt(labelRes);
        out.writeString(action);
    }

    public static final Creator<ShareItem> CREATOR = new Creator<ShareItem>() {
        @Override
        public ShareItem createFromParcel(Parcel in) {
            return new ShareItem(in.readString(), in.readInt(), in.readInt(), in.readString());
        }

        @Override
        public ShareItem[] newArray(int size) { return new ShareItem[size]; }
    };
}
