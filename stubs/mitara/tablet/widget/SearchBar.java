// Stand-in for the phone vendor's tablet search bar: the same bar as mitara.widget.SearchBar, placed atop the first column.
package mitara.tablet.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchBar extends mitara.widget.SearchBar {
    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
