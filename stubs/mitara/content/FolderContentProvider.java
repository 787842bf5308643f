// Stand-in for the phone vendor's base of folder-sharing providers: an Android ContentProvider.
package mitara.content;

import android.content.ContentProvider;

public abstract class FolderContentProvider extends ContentProvider {
}
