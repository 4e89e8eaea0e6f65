/*
 * A reusable two-button prompt. showDialog sets the tip, keeps the callback, sizes the window and
 * shows it. The shared click listener later routes the tapped button to that callback. Subclasses
 * change labels after construction.
 */
package com.welvivel.fishfinder.hyfg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welvivel.fishfinder.hyfg.R;
import com.welvivel.fishfinder.hyfg.tools.ContextUtil;
import com.welvivel.fishfinder.hyfg.tools.LanguageMg;

/**
 * A tip with OK and Cancel. Either button closes the dialog, then calls the callback if there is
 * one.
 */
public class ConfirmDialog extends Dialog {
    public interface IConfirmDialog {
        void onConfirm();

        void onCancel();
    }

    private final TextView mTipTxt;
    private final Button mOkBtn;
    private final Button mCancelBtn;
    /**
     * Replaced on every showDialog, so a reused dialog reports to its most recent caller; null
     * means the buttons only close it.
     */
    private IConfirmDialog mCall;

    public ConfirmDialog(Context context) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.confirm_dialog);
        mTipTxt = findViewById(R.id.tip_txt);
        mOkBtn = findViewById(R.id.ok_btn);
        mCancelBtn = findViewById(R.id.cancel_btn);
        // Default labels in the current language; setOkText and setCancelText overwrite them
        // afterwards.
        mOkBtn.setText(LanguageMg.getOb().getString(R.string.ok));
        mCancelBtn.setText(LanguageMg.getOb().getString(R.string.cancel));
        mOkBtn.setOnClickListener(listener);
        mCancelBtn.setOnClickListener(listener);
    }

    public void hideCancel() {
        mCancelBtn.setVisibility(View.GONE);
    }

    public void setOkText(String text) {
        mOkBtn.setText(text);
    }

    public void setCancelText(String text) {
        mCancelBtn.setText(text);
    }

    /**
     * Five sixths of the screen wide, as high as its content.
     */
    public void showDialog(String tip, IConfirmDialog call) {
        // On a 1080-pixel-wide screen this is 1080 * 5 / 6 = 900 pixels; integer division drops
        // any remainder.
        showDialog(tip, call, ContextUtil.getWidth() * 5 / 6, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void showDialog(String tip, IConfirmDialog call, int width, int height) {
        mTipTxt.setText(tip);
        mCall = call;
        // The attributes are written back before show, so the size applies to this showing.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = width;
        lp.height = height;
        getWindow().setAttributes(lp);
        show();
    }

    /**
     * Shared by both buttons; closing with the back key does not go through here, so no callback
     * fires then.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closing comes first, so the dialog is already dismissed when the callback runs.
            dismiss();
            if (mCall == null) {
                return;
            }
            // Any view other than mOkBtn counts as cancel; only the two buttons carry this
            // listener.
            if (v.equals(mOkBtn)) {
                mCall.onConfirm();
            } else {
                mCall.onCancel();
            }
        }
    };
}
