// Stand-in for the phone vendor's sidebar: there is no sidebar here, so it never shows; drags go through Android's drag and drop.
package mitara.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.io.File;

public class SidebarUtils {
    public static boolean isSidebarShowing(Context context) {
        return false;
    }

    public static boolean isSidebarInnerDragEnable(Context context) {
        return false;
    }

    public static boolean isSidebarLeftMode() {
        return false;
    }

    public static void dragText(View view, Context context, CharSequence text, Bitmap icon, Bitmap cover) {
        view.startDragAndDrop(ClipData.newPlainText(text, text), new View.DragShadowBuilder(view), null, View.DRAG_FLAG_GLOBAL);
    }

    public static void dragFile(View view, Context context, File file, String mimeType, Bitmap icon, Bitmap cover) {
        ClipData data = new ClipData(new ClipDescription(file.getName(), new String[]{mimeType}),
                new ClipData.Item(Uri.fromFile(file)));
        view.startDragAndDrop(data, new View.DragShadowBuilder(view), null, View.DRAG_FLAG_GLOBAL);
    }
}
