/*
 * A relative layout that pairs a text field with an optional clear button. After inflation it
 * looks up both child views by id and, when the button exists, wires it to empty the field. Both
 * fields are null until onFinishInflate runs.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitara.music.R;

public class EditorRightIconWidget extends RelativeLayout {

    public EditText editText;

    public ImageView clearButton;

    public EditorRightIconWidget(Context context) {
        this(context, null);
    }

    /**
     * Returns the same field as getEditText, and is likewise null before inflation finishes.
     */
    public static EditText editTextOf(EditorRightIconWidget widget) {
        return widget.editText;
    }

    public EditorRightIconWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorRightIconWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        editText = (EditText) findViewById(R.id.editor_name);
        clearButton = (ImageView) findViewById(R.id.clear_button);
        // Only a layout that contains the button gets the listener; the text field is looked up
        // either way.
        if (clearButton != null) {
            clearButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    editText.setText("");
                }
            });
        }
    }

    public EditText getEditText() {
        return editText;
    }

}
