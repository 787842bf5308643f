// Stand-in for the phone vendor's alphabet bar: touching a letter reports it; a long press opens a grid of all letters to pick from.
package mitara.widget.letters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

public class QuickBarEx extends View {
    /** Hears of letters touched on the bar (type 0 while moving, 1 when let go or picked in the grid) and of the grid. */
    public interface QBListener {
        void onLetterGridHidden();

        default void onLetterGridShow() {
        }

        default boolean onLetterChanged(String letter, int type) {
            return false;
        }
    }

    private static final String[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".split("(?!^)");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private QBListener listener;
    private boolean longPressEnabled = true;
    private PopupWindow grid;

    public QuickBarEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!longPressEnabled) {
                    return false;
                }
                showLetterGrid();
                return true;
            }
        });
    }

    public void setQBListener(QBListener listener) {
        this.listener = listener;
    }

    public void setLongPressEnabled(boolean enabled) {
        longPressEnabled = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getHeight() / (float) LETTERS.length;
        paint.setTextSize(Math.min(11 * getResources().getDisplayMetrics().scaledDensity, step * 0.9f));
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, step * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (listener != null && getHeight() > 0 && action != MotionEvent.ACTION_CANCEL) {
            int index = (int) (event.getY() * LETTERS.length / getHeight());
            index = Math.max(0, Math.min(LETTERS.length - 1, index));
            listener.onLetterChanged(LETTERS[index], action == MotionEvent.ACTION_UP ? 1 : 0);
        }
        return true;
    }

    private void showLetterGrid() {
        if (isLetterGridShown()) {
            return;
        }
        GridView view = new GridView(getContext());
        view.setNumColumns(6);
        view.setBackgroundColor(Color.WHITE);
        view.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, LETTERS));
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (listener != null) {
                    listener.onLetterChanged(LETTERS[position], 1);
                }
                hideLetterGrid();
            }
        });
        grid = new PopupWindow(view, getRootView().getWidth(), android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        grid.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        grid.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                grid = null;
                if (listener != null) {
                    listener.onLetterGridHidden();
                }
            }
        });
        grid.showAtLocation(this, Gravity.CENTER, 0, 0);
        if (listener != null) {
            listener.onLetterGridShow();
        }
    }

    public void hideLetterGrid() {
        hideLetterGrid(true);
    }

    /** Closes the letter grid; an Android popup closes at once, so the animate flag changes nothing. */
    public void hideLetterGrid(boolean animate) {
        if (grid != null) {
            grid.dismiss();
        }
    }

    public boolean isLetterGridShown() {
        return grid != null && grid.isShowing();
    }

    public boolean isLetterGridShow() {
        return isLetterGridShown();
    }

    public boolean isLetterGridHidden() {
        return !isLetterGridShown();
    }
}
