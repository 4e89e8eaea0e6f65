/*
 * Shows the sonar layout; SonarLayout wires up its own controls once it is inflated.
 */
package com.welvivel.fishfinder.hyfg.ui;

import android.app.Activity;
import android.os.Bundle;

import com.welvivel.fishfinder.hyfg.R;

/**
 * The sonar screen.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sonar);
    }
}
