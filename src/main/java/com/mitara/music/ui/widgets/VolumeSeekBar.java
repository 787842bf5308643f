/*
 * Lays out a SeekBar between two optional icons inflated from a layout and exposes its max and
 * progress. Seek events pass through one internal listener to whichever listener is set later, so
 * it can be replaced or left null at any time. The icons come from styled attributes and are
 * hidden unless both are given.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.mitara.music.R;

public class VolumeSeekBar extends RelativeLayout {

    public SeekBar seekBar;
    public ImageView startIcon;
    public ImageView endIcon;

    /**
     * Receives forwarded seek events; while null, events are dropped.
     */
    public SeekBar.OnSeekBarChangeListener seekListener;

    public VolumeSeekBar(Context context) {
        this(context, null);
    }

    public VolumeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);

        // Attaches the inflated children to this layout, so root is this view.
        View root = inflater.inflate(R.layout.view_volume_seekbar, this, true);

        startIcon = (ImageView) root.findViewById(R.id.icon_volume_start);
        endIcon = (ImageView) root.findViewById(R.id.icon_volume_end);

        seekBar = (SeekBar) root.findViewById(R.id.seekbar);

        // Registered once; each callback reads seekListener at call time.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekListener != null) {
                    seekListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekListener != null) {
                    seekListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekListener != null) {
                    seekListener.onStopTrackingTouch(seekBar);
                }
            }
        });

        // Indexes 0 and 1 follow the attribute order in R.styleable.VolumeSeekBar; a missing
        // attribute yields -1.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VolumeSeekBar, defStyleAttr, 0);
        int starResId = typedArray.getResourceId(0, -1);
        int endResId = typedArray.getResourceId(1, -1);
        // Both ids must be set; if either is missing, both icons are hidden.
        if (starResId > 0 && endResId > 0) {
            startIcon.setImageResource(starResId);
            endIcon.setImageResource(endResId);
        } else {
            startIcon.setVisibility(GONE);
            endIcon.setVisibility(GONE);
        }

        // The array must be recycled once read.
        typedArray.recycle();

    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setProgress(int i) {
        seekBar.setProgress(i);
    }

    /**
     * Sets a listener to receive notifications of changes to the SeekBar's
     * progress level. Also provides notifications of when the user starts and
     * stops a touch gesture within the SeekBar.
     *
     * @param l The seek bar notification listener
     * @see SeekBar.OnSeekBarChangeListener
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        seekListener = l;
    }
}
