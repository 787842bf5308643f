// Stand-in for the phone vendor's labelled text field: a label (android:text of its layout tag), a text field and a right button.
package mitara.widget.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LabelEditor extends LinearLayout {
    private final TextView label;
    private final EditText editText;
    private final ImageView rightWidget;

    public LabelEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        label = new TextView(context);
        label.setTextColor(Color.DKGRAY);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        label.setText(a.getText(0));
        a.recycle();
        editText = new EditText(context);
        editText.setTextColor(Color.BLACK);
        rightWidget = new ImageView(context);
        rightWidget.setImageResource(android.R.drawable.arrow_down_float);
        rightWidget.setVisibility(GONE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightWidget, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /** The vendor's editor types change only its look; the field stays a plain text field. */
    public void setEditorType(int type) {
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setEditable(boolean editable) {
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
        editText.setCursorVisible(editable);
    }

    public void setSingleLine(boolean singleLine) {
        editText.setSingleLine(singleLine);
    }

    /** The vendor's grouped-row backgrounds have no Android twin; the row keeps its background. */
    public void setBackgroundStyle(int style) {
    }

    public void setLeftLabelGravity(int gravity) {
        label.setGravity(gravity);
    }

    public void setLeftLabelWidth(int width) {
        label.setWidth(width);
    }

    public void setLeftLabelLeftMargin(int margin) {
        ((MarginLayoutParams) label.getLayoutParams()).leftMargin = margin;
        label.requestLayout();
    }

    public void setLeftLabelRightMargin(int margin) {
        ((MarginLayoutParams) label.getLayoutParams()).rightMargin = margin;
        label.requestLayout();
    }

    public void setLeftWidgetBackgroundResource(int resId) {
        label.setBackgroundResource(resId);
    }

    public void setOnRightWidgetClickListener(View.OnClickListener listener) {
        rightWidget.setOnClickListener(listener);
        rightWidget.setVisibility(listener == null ? GONE : VISIBLE);
    }
}
