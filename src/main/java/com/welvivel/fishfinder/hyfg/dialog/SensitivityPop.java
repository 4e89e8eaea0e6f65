/*
 * Shows a popup seek bar that sets the sonar gain through NDK, with values 0 to 99 shown to the
 * user as 1% to 100%. Each showPopWindow builds a fresh view, reads the current gain back into the
 * bar and keeps the given listener. The minus and plus buttons change the gain by one step right
 * away. Drags show the value live but apply it only after the touch ends and a 50 ms delay. Each
 * change that is applied reports "sensitivity" to the listener.
 */
package com.welvivel.fishfinder.hyfg.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvivel.fishfinder.hyfg.R;
import com.welvivel.fishfinder.hyfg.view.PSeekBar;
import com.welvivel.fishfinder.hyfg.view.sonar.SonarLayout;
import com.welvivel.fishfinder.ndk.NDK;

public class SensitivityPop {
    private Context mContext;
    private LayoutInflater inflater;
    private View view;
    private PopupWindow mPopupWindow;
    private PSeekBar mBar;
    private SonarLayout.ISettingListener mListener;
    private TextView mMinusBtn;
    private TextView mAddBtn;
    /**
     * Popup width taken from the seek_left_bg bitmap, capped at 780; this is separate from the
     * nWidth parameter of showPopWindow.
     */
    private int nWidth;

    public SensitivityPop(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Progress at the last touch release, read by mHandler when the delayed message runs.
     */
    private int nProgress;

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.equals(mMinusBtn)){
                // Each step is applied to the gain at once, and at 0 minus does nothing, just as
                // plus stops at 99. Example: progress 41 becomes 40 and shows "41%".
                int nCurrentPro = mBar.getProgress() - 1;
                if(nCurrentPro < 0)
                    return;
                NDK.setSonarGain(nCurrentPro);
                mBar.setProgress(nCurrentPro);
                mBar.showText((nCurrentPro + 1) + "%");
                if (mListener != null) {
                    mListener.onChange("sensitivity");
                }
            } else if (v.equals(mAddBtn)){
                int nCurrentPro = mBar.getProgress() + 1;
                if(nCurrentPro > 99)
                    return;
                NDK.setSonarGain(nCurrentPro);
                mBar.setProgress(nCurrentPro);
                mBar.showText((nCurrentPro + 1) + "%");
                if (mListener != null) {
                    mListener.onChange("sensitivity");
                }
            }
        }
    };

    /**
     * Optional outside label that mirrors the percent during drags; it stays null unless
     * setmButtonText is called.
     */
    private TextView mButtonText;

    /**
     * Inflates a new view and popup each time, so listeners and the bar are rebound on every show.
     */
    private void initPopWindow(int nHeight) {
        inflater = LayoutInflater.from(mContext);
        view = inflater
                .inflate(R.layout.pop_sensitivity, null);
        mBar = view.findViewById(R.id.seek_bar);
        mBar.setOnSeekBarChangeListener(changeListener);
        mBar.setMaxValue(99);
        mBar.setTextColor(Color.WHITE);
        mMinusBtn = view.findViewById(R.id.sensitivity_minus);
        mAddBtn = view.findViewById(R.id.sensitivity_add);
        mMinusBtn.setOnClickListener(listener);
        mAddBtn.setOnClickListener(listener);

        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.seek_left_bg);
        // Example: a bitmap 900 pixels wide gives a popup 780 pixels wide; the height always comes
        // from the caller.
        nWidth = bitmap.getWidth();
        if(nWidth > 780)
            nWidth = 780;
        mPopupWindow = new PopupWindow(view, nWidth, nHeight);
    }

    public void setmButtonText(TextView mButtonText) {
        this.mButtonText = mButtonText;
    }

    PSeekBar.OnSeekBarChangeListener changeListener = new PSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(PSeekBar seekBar, int progress) {
            nProgress = progress;
            // Dropping any pending update means only the last release within 50 ms sets the gain.
            mHandler.removeMessages(MSG_UPDATE_PROGRESS);
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 50);
        }

        @Override
        public void onStartTrackingTouch(PSeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(PSeekBar seekBar, int progress) {
            // While dragging only the labels change and the gain is not set here; mHandler applies
            // it after release.
            int nPercent = progress + 1;
            mBar.showText(nPercent + "%");

            if (mButtonText != null) {
                mButtonText.setText(nPercent + "%");
            }
        }
    };

    private static final int MSG_UPDATE_PROGRESS = 1;

    /**
     * Created with no looper, so it uses the looper of the thread that builds this object and runs
     * the delayed gain update there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_PROGRESS) {
                NDK.setSonarGain(nProgress);
                int nPercent = nProgress + 1;
                mBar.showText(nPercent + "%");
                if (mListener != null) {
                    mListener.onChange("sensitivity");
                }
            }
        }
    };

    /**
     * Stores the listener before building the popup so button clicks can report changes. The
     * popup's left edge is x plus half the passed nWidth plus 8; for example, x 100 and width 60
     * give 138.
     */
    public void showPopWindow(View v, int x, int y, int nWidth, int nHeight,
                              SonarLayout.ISettingListener listener) {
        mListener = listener;
        initPopWindow(nHeight);
        mPopupWindow.update();

        if(this.nWidth < 700)
            mPopupWindow.showAtLocation(v, Gravity.LEFT | Gravity.TOP, x + nWidth/2 + 8, y);
        else
            mPopupWindow.showAtLocation(v, Gravity.LEFT | Gravity.TOP, x + nWidth/2 + 8, y);

        // The bar is filled from the NDK gain after showing, so a previous session's value carries
        // over.
        int nSensitivity = NDK.getSonarGain();
        mBar.setProgress(nSensitivity);
        mBar.showText((nSensitivity + 1) + "%");
    }

    /**
     * Returns false until the first showPopWindow has built the popup.
     */
    public boolean isShow() {
        if (mPopupWindow != null) {
            return mPopupWindow.isShowing();
        } else {
            return false;
        }
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            // nClickCount is set only when a popup exists; calling this before the first show
            // changes nothing.
            SonarLayout.nClickCount = 10;
            mPopupWindow.dismiss();
        }
    }
}
