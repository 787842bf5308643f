/*
 * Keeps a view group's bottom padding in step with navigation bar visibility by registering a
 * listener with NavigationBarHelper. The bar height is read once from resources when the listener
 * is installed, and the closure reuses it on every status change. Each change rewrites only the
 * bottom padding and leaves left, top and right as they are.
 */
package app.music.util;

import android.view.ViewGroup;

import com.mitara.music.R;

import mitara.util.NavigationBarHelper;

public class NavigationBarPadding {

    public static void applyNavigationBarPadding(final ViewGroup view) {
        final int navBarHeight = view.getContext().getResources()
                .getDimensionPixelSize(R.dimen.navigation_bar_height);
        NavigationBarHelper.setAutoAdapterNavigationBarEnabled(view,
                new NavigationBarHelper.NavigationBarStatusListener() {

                    @Override
                    public void onApplyNavigationBarStatusChange(boolean isShowing) {
                        int bottomHeight;
                        // Padding is zero while the bar shows and equals the bar height while it
                        // is hidden.
                        if (isShowing) {
                            bottomHeight = 0;
                        } else {
                            bottomHeight = navBarHeight;
                        }
                        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                                view.getPaddingRight(), bottomHeight);
                        // Turning off clipping lets children draw into the bottom padding area
                        // instead of being cut off at it.
                        view.setClipToPadding(false);
                        view.setClipChildren(false);
                    }
                }, true);
    }
}
