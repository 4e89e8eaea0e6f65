package com.welvivel.fishfinder.hyfg;

import android.app.Application;

import com.welvivel.fishfinder.hyfg.tools.ContextUtil;

/**
 * Hands the application context to ContextUtil before any activity starts.
 */
public class FishApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ContextUtil.setContext(this);
    }
}
