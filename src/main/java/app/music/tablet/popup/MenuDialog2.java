/*
 * Base popup that inflates a dialog layout with a title bar and a content container, then passes
 * that container to inflateContent for subclasses to fill. initViews runs inside the constructor,
 * so an overriding inflateContent runs before subclass field initializers and constructor bodies.
 */
package app.music.tablet.popup;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitara.music.R;

import mitara.widget.MenuDialogTitleBar;

public class MenuDialog2 extends BasePopupWindow {
    public MenuDialogTitleBar titleBar;
    public boolean titleEnabled = true;
    public Resources resources;

    public MenuDialog2(Context context, boolean titleEnabled) {
        super(context);
        resources = context.getResources();
        contentWidth = resources.getDimensionPixelSize(R.dimen.menu_dialog_width);
        // Assigned before initViews so overrides of inflateContent called from it can already read
        // titleEnabled.
        this.titleEnabled = titleEnabled;
        initViews();
    }

    public View.OnClickListener createCloseListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuDialog2.this.dismissPopup();
            }
        };
    }

    public void initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.menu_dialog_class, null);

        titleBar = (MenuDialogTitleBar) contentView.findViewById(R.id.menu_dialog_title_bar);

        // The title bar may be absent from the layout, so every title setter checks it for null.
        if (titleBar != null) {
            titleBar.showTopShadow(false);
            titleBar.setOnRightButtonClickListener(createCloseListener());
            setTitleBarBackground(R.drawable.menu_dialog_title_bg);
        }

        // Placeholder title; subclasses replace it through setTitleRes.
        setTitleRes(R.string.dialog_title_default);

        ViewGroup content = (ViewGroup) contentView.findViewById(R.id.menu_dialog_content);
        inflateContent(content);
    }

    public void setTitleBarBackground(int res) {
        if (titleBar != null) {
            titleBar.setTitleBarBackgroundResource(res);
        }
    }

    @Override
    public void measureContent() {
    }

    public void inflateContent(ViewGroup parent) {
    }

    @Override
    public void dismissPopup() {
        super.dismissPopup();
    }

    public void setTitleRes(int res) {
        if (titleBar != null) {
            CharSequence title = resources.getText(res);
            titleBar.setTitle(title);
        }
    }
}
