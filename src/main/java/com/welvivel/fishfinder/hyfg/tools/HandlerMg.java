/*
 * Singleton that schedules a one-shot call of IMsgCall.onCall(what) on the main looper.
 */
package com.welvivel.fishfinder.hyfg.tools;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback on the UI thread after a delay.
 */
public class HandlerMg {
    public interface IMsgCall {
        void onCall(int what);

        void onCall(int what, Object val);
    }

    private static HandlerMg ob;

    public static synchronized HandlerMg getOb() {
        if (ob == null) {
            ob = new HandlerMg();
        }
        return ob;
    }

    public void sendUIMessage(final int what, long delayMillis, final IMsgCall call) {
        // A new main-looper Handler is made for each call, and only the one-argument onCall is
        // invoked; a delay of 0 still defers the call to a later main-thread turn.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                call.onCall(what);
            }
        }, delayMillis);
    }
}
