/*
 * Custom root of the sonar screen. Once inflated, it binds the sensitivity button to a
 * SensitivityPop popup and keeps the button label in step with NDK's gain through settingListener,
 * which it hands to the popup.
 */
package com.welvivel.fishfinder.hyfg.view.sonar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.welvivel.fishfinder.hyfg.R;
import com.welvivel.fishfinder.hyfg.dialog.SensitivityPop;
import com.welvivel.fishfinder.ndk.NDK;

/**
 * The sonar screen. Its sensitivity button shows the gain in percent and opens SensitivityPop
 * beside it; a tap while the popup shows closes it.
 */
public class SonarLayout extends FrameLayout {
    public interface ISettingListener {
        void onChange(String type);
    }

    public static int nClickCount;
    private Button mSensitivityBtn;
    private SensitivityPop mSensitivityPop;

    public SonarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Done in onFinishInflate, not in the constructor, because the children from the layout
        // exist only at this point.
        mSensitivityBtn = findViewById(R.id.sensitivity_btn);
        mSensitivityPop = new SensitivityPop(getContext());
        mSensitivityPop.setmButtonText(mSensitivityBtn);
        mSensitivityBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSensitivityPop.isShow()) {
                    mSensitivityPop.dismiss();
                    return;
                }
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // Anchors at the button's horizontal centre and top edge in screen coordinates: a
                // 200-wide button at x 40 gives x 140.
                mSensitivityPop.showPopWindow(v, location[0] + v.getWidth() / 2, location[1],
                        v.getWidth(), v.getHeight(), settingListener);
            }
        });
        // Called once directly so that the label shows the current gain before the popup changes
        // anything.
        settingListener.onChange("sensitivity");
    }

    /**
     * The type argument is ignored; every call relabels the button.
     */
    ISettingListener settingListener = new ISettingListener() {
        @Override
        public void onChange(String type) {
            // The 0..99 gain is shown plus one, so the default 49 reads 50%.
            mSensitivityBtn.setText((NDK.getSonarGain() + 1) + "%");
        }
    };
}
