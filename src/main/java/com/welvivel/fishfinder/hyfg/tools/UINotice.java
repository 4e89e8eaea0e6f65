/*
 * Singleton that routes notices from string keys to listeners. sendNotice may be called from any
 * thread; delivery always happens on the main thread, and the listener is looked up only when the
 * post runs.
 */
package com.welvivel.fishfinder.hyfg.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * One listener per key; a notice reaches the listener registered under its key on the UI thread.
 */
public class UINotice {
    public interface IUINotice {
        void onNotice(String key, int code);

        void onNotice(String key, long id, double lat, String name);

        void onNotice(String key, Object rValue);
    }

    private static UINotice ob;
    /**
     * Guarded by this object's monitor; registering a key again replaces its listener.
     */
    private final HashMap<String, IUINotice> mNotices = new HashMap<String, IUINotice>();

    public static synchronized UINotice getOb() {
        if (ob == null) {
            ob = new UINotice();
        }
        return ob;
    }

    public synchronized void onRegister(String key, IUINotice notice) {
        mNotices.put(key, notice);
    }

    public synchronized void unRegister(String key) {
        mNotices.remove(key);
    }

    public void sendNotice(final String key, final int code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IUINotice notice;
                // Looked up when the post runs, not when it was sent, so a listener unregistered
                // in between gets nothing; the callback itself runs outside the lock.
                synchronized (UINotice.this) {
                    notice = mNotices.get(key);
                }
                if (notice != null) {
                    notice.onNotice(key, code);
                }
            }
        });
    }
}
