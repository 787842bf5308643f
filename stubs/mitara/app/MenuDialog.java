// Stand-in for the phone vendor's menu dialog: a bottom sheet with a title, a list of choices, a confirm button and a cancel button.
package mitara.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import mitara.widget.ShadowButton;

public class MenuDialog extends Dialog {
    private final TextView title;
    private final ListView listView;
    private final ShadowButton positiveButton;
    private final ShadowButton negativeButton;
    private View.OnClickListener negativeListener;

    public MenuDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.DKGRAY);
        title.setPadding(0, 0, 0, pad);
        title.setVisibility(View.GONE);
        listView = new ListView(context);
        listView.setVisibility(View.GONE);
        positiveButton = new ShadowButton(context);
        positiveButton.setVisibility(View.GONE);
        setPositiveRedBg(true);
        negativeButton = new ShadowButton(context);
        negativeButton.setText(android.R.string.cancel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
                cancel();
            }
        });
        root.addView(title);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(positiveButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(negativeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
        title.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public void setPositiveButton(int textRes, final View.OnClickListener listener) {
        positiveButton.setText(textRes);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
    }

    public void setNegativeButton(View.OnClickListener listener) {
        negativeListener = listener;
    }

    public void setAdapter(final MenuDialogListAdapter adapter) {
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // a row that its owner has disabled takes no choice
                if (view.isEnabled()) {
                    adapter.choose(position, view);
                    dismiss();
                }
            }
        });
    }

    public ListView getListView() {
        return listView;
    }

    /** A red confirm button marks a choice that destroys something; otherwise it is plain. */
    public void setPositiveRedBg(boolean red) {
        positiveButton.setBackground(red ? ShadowButton.background(ShadowButton.RED, ShadowButton.RED_PRESSED, ShadowButton.RED)
                : ShadowButton.background(ShadowButton.NORMAL, ShadowButton.NORMAL_PRESSED, ShadowButton.NORMAL_ACTIVE));
        positiveButton.setTextColor(red ? Color.WHITE : Color.BLACK);
    }

    public void setPositiveBgStyle(ShadowButton.LongButtonStyle style) {
        if (style == ShadowButton.LongButtonStyle.HIGH_LIGHT) {
            positiveButton.setBackground(ShadowButton.background(ShadowButton.BLUE, ShadowButton.BLUE_PRESSED, ShadowButton.BLUE));
            positiveButton.setTextColor(Color.WHITE);
        }
    }
}
