// Stand-in for the phone vendor's search bar: a search icon, a text field, a clear button and a cancel button, reporting to its listener.
package mitara.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchBar extends LinearLayout {
    /** Receives the bar's events; each does nothing until overridden. */
    public static class ListenerAdapter {
        public void searchText(String text) { }
        public void onClickSearchEdit() { }
        public void onClickCancelButton() { }
        public void onClickSearchLeftIcon() { }
        public void onClickSearchRightView() { }
        public void exeAnimationStart() { }
        public void exeAnimationEnd() { }
    }

    private final TextView leftIcon;
    private final EditText editor;
    private final ImageView clearView;
    private final TextView cancelView;
    private ListenerAdapter listener = new ListenerAdapter();

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        leftIcon = new TextView(context);
        leftIcon.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0);
        editor = new EditText(context);
        editor.setSingleLine(true);
        editor.setHint(android.R.string.search_go);
        clearView = new ImageView(context);
        clearView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearView.setVisibility(GONE);
        cancelView = new TextView(context);
        cancelView.setText(android.R.string.cancel);
        cancelView.setTextColor(Color.BLACK);
        cancelView.setPadding(size / 4, 0, size / 4, 0);
        addView(leftIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(editor, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(clearView, new LayoutParams(size, size));
        addView(cancelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                clearView.setVisibility(s.length() == 0 ? GONE : VISIBLE);
                listener.searchText(s.toString().trim());
            }
        });
        editor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { listener.onClickSearchEdit(); }
        });
        leftIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { listener.onClickSearchLeftIcon(); }
        });
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setText(null);
                listener.onClickSearchRightView();
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                listener.onClickCancelButton();
            }
        });
    }

    public void setListener(ListenerAdapter listener) {
        this.listener = listener == null ? new ListenerAdapter() : listener;
    }

    public View getSearchEditor() {
        return editor;
    }

    public View getClearView() {
        return clearView;
    }

    public View getCancelView() {
        return cancelView;
    }

    public TextView getSearchLeftIcon() {
        return leftIcon;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
        }
    }
}
