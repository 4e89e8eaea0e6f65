package com.welvivel.fishfinder.hyfg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinner shown while a connection is made.
 */
public class WelvivelProgressView extends ProgressBar {
    public WelvivelProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
