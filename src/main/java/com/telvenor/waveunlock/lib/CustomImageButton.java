package com.telvenor.waveunlock.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The toolbar's navigation button, inflated from the layout.
 */
public class CustomImageButton extends ImageButton {

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
